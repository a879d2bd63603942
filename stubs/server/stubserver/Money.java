/*
 * Stub backend, money and family: the balance, recharges, orders (a consultation paid from a remaining count or the
 * balance), the account details, a doctor's shelf with the user's remaining counts, and the family members (users
 * themselves, listed under the main user with their relation).
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;

class Money {

	/** Relations a family has at most one of. */
	private static final List<String> ONLY_ONE = Arrays.asList("父亲", "母亲", "配偶");

	private final StubServer s;
	private final Map<Long, Double> balances = new HashMap<>();
	/** Per "user:doctor:goods": the consultations left. */
	private final Map<String, Integer> remains = new HashMap<>();
	/** Account entries, newest first: kind "1" recharge, "2" payment. */
	private final List<JSONObject> entries = new ArrayList<>();
	/** Per main user: the family members {userid, relationname, contact}. */
	private final Map<Long, List<JSONObject>> families = new HashMap<>();

	Money(StubServer s) {
		this.s = s;
		s.on("retrieveRByUserid.do", true, this::account);
		s.on("retrieveShelfByUserid.do", true, this::shelf);
		s.on("createOrder.do", true, this::order);
		s.on("createRechargeItemAndAddRemaindsum.do", true, this::recharge);
		s.on("retrieveConsumeDetail.do", true, this::details);
		s.on("retrievePatientfamilyByUserid.do", true, this::family);
		s.on("createPatientfamily.do", true, this::saveMember);
		s.on("deletePatientfamilyById.do", true, r -> members(r).removeIf(m -> m.getLongValue("userid") == r.getLong(
				"patientfamilyid", -1)) ? ok("删除成功") : fail("未找到该家庭成员"));
		s.on("isExistRelationShip.do", true, r -> ONLY_ONE.contains(r.str("relationship")) && members(r).stream()
				.anyMatch(m -> r.str("relationship").equals(m.getString("relationname"))) ? fail("该关系的家庭成员已存在")
						: ok("可以添加"));
	}

	/** The consultations left of these goods ("user:doctor:goods"); at first data.json's remain (a free trial). */
	private int remain(String key, JSONObject goods) {
		return remains.getOrDefault(key, goods.getIntValue("remain"));
	}

	private double balance(long userId) {
		return balances.getOrDefault(userId, 0.0);
	}

	private Object account(Request r) {
		JSONObject u = s.accounts.user(r.userId);
		JSONObject o = new JSONObject();
		o.put("total", balance(r.userId));
		o.put("patientname", u.getString("name"));
		o.put("payusername", u.getString("name"));
		return ok(o);
	}

	private Object shelf(Request r) {
		long doctorId = r.getLong("doctorid", -1);
		JSONObject d = s.catalogue.doctor(doctorId);
		JSONArray out = new JSONArray();
		for (Object o : d == null ? new JSONArray() : d.getJSONArray("shelves")) {
			JSONObject g = ((JSONObject) o).clone();
			g.put("remain", remain(r.userId + ":" + doctorId + ":" + g.getLong("goodsid"), g));
			out.add(g);
		}
		return ok(out);
	}

	/**
	 * Begins a consultation with the doctor: "020041" while one is open, else paid from a remaining count or the
	 * balance ("020044" when too low), then "010032".
	 */
	private Object order(Request r) {
		long doctorId = r.getLong("doctorid", -1), goodsId = r.getLong("goodsid", -1);
		JSONObject d = s.catalogue.doctor(doctorId);
		JSONObject goods = null;
		for (Object o : d == null ? new JSONArray() : d.getJSONArray("shelves"))
			if (((JSONObject) o).getLongValue("goodsid") == goodsId)
				goods = (JSONObject) o;
		if (goods == null)
			return fail("该服务不存在");
		if (s.chat.isOpen(r.userId, doctorId))
			return result("020041", "当前处于咨询中，可以直接互动，无需再发起咨询");
		String key = r.userId + ":" + doctorId + ":" + goodsId;
		double paid = 0;
		if (remain(key, goods) > 0)
			remains.put(key, remain(key, goods) - 1);
		else if (balance(r.userId) >= goods.getDoubleValue("price")) {
			paid = goods.getDoubleValue("price");
			balances.put(r.userId, balance(r.userId) - paid);
		} else
			return result("020044", "余额不足，请先充值");
		JSONObject u = s.accounts.user(r.userId);
		JSONObject e = entry(r.userId, "2", "图文咨询", paid);
		e.put("goodsid", goodsId);
		e.put("username", d.getString("name"));
		e.put("patientname", u.getString("name"));
		e.put("payusername", u.getString("name"));
		s.chat.open(r.userId, doctorId);
		return result("010032", "咨询已开始");
	}

	private JSONObject entry(long userId, String kind, String name, double money) {
		JSONObject e = new JSONObject();
		e.put("withdrawalsid", s.nextId("entry"));
		e.put("userid", userId);
		e.put("kind", kind);
		e.put("goodsname", name);
		e.put("withdrawalsmoney", money);
		e.put("withdrawalsdate", System.currentTimeMillis());
		entries.add(0, e);
		return e;
	}

	/** A paid recharge (rechargeresult_syn 1) adds to the balance. */
	private Object recharge(Request r) {
		double sum = Double.parseDouble(r.str("rechargesum").isEmpty() ? "0" : r.str("rechargesum"));
		if (!"1".equals(r.get("rechargeresult_syn")) || sum <= 0)
			return fail("充值未完成");
		balances.put(r.userId, balance(r.userId) + sum);
		entry(r.userId, "1", "账户充值", sum).put("outtradeno", r.get("outtradeno"));
		return ok("充值成功");
	}

	/** The user's recharges (type "1") or payments (type "2"), newest first; total: the sum of them all. */
	private Object details(Request r) {
		List<JSONObject> out = new ArrayList<>();
		double total = 0;
		for (JSONObject e : entries)
			if (e.getLongValue("userid") == r.userId && e.getString("kind").equals(r.get("type"))) {
				out.add(e);
				total += e.getDoubleValue("withdrawalsmoney");
			}
		for (JSONObject e : out)
			e.put("total", total);
		return page(out, r);
	}

	/** The family of the session's main user (the session user, or its main user while switched to a member). */
	private List<JSONObject> members(Request r) {
		Long main = s.accounts.user(r.userId).getLong("mainuser");
		return families.computeIfAbsent(main != null ? main : r.userId, k -> new ArrayList<>());
	}

	private JSONObject memberVo(long userId, String relation, String contact) {
		JSONObject o = pick(s.accounts.user(userId), "userid", "name", "gender", "birthday", "oid", "email", "mobile",
				"portrait", "password");
		o.put("relationname", relation);
		o.put("contact", contact);
		return o;
	}

	/** The main user first (relation "本人"), then the members; pageSize 0 (what the family screen sends): all. */
	private Object family(Request r) {
		Long main = s.accounts.user(r.userId).getLong("mainuser");
		List<JSONObject> out = new ArrayList<>();
		out.add(memberVo(main != null ? main : r.userId, "本人", null));
		for (JSONObject m : members(r))
			out.add(memberVo(m.getLongValue("userid"), m.getString("relationname"), m.getString("contact")));
		return r.getLong("pageSize", 0) > 0 ? page(out, r) : ok(out);
	}

	/**
	 * Adds or changes a family member: userid (a member being changed), newbinduserid (a user found by mobile),
	 * else the user of the mobile sent, else a new user; the fields sent are stored on that user.
	 */
	private Object saveMember(Request r) {
		long id = r.getLong("userid", -1);
		if (id <= 0)
			id = r.getLong("newbinduserid", -1);
		if (id <= 0 && s.accounts.byAccount(r.get("mobile")) != null)
			id = s.accounts.byAccount(r.get("mobile")).getLongValue("userid");
		if (id <= 0)
			id = s.accounts.addUser(r.get("mobile"), null, null, s.accounts.user(r.userId).getString("tenantcode"));
		JSONObject u = s.accounts.user(id);
		Long main = s.accounts.user(r.userId).getLong("mainuser");
		if (u == null || id == (main != null ? main : r.userId))
			return fail("不能添加该用户");
		for (String k : new String[] { "name", "oid", "email", "mobile", "portrait" })
			if (r.get(k) != null)
				u.put(k, r.get(k));
		if (r.get("gender") != null)
			u.put("gender", (short) r.getLong("gender", 0));
		if (r.get("birthday") != null)
			u.put("birthday", StubServer.time(r.get("birthday")));
		if (r.files.get("file") != null)
			u.put("portrait", s.store(r.files.get("file"), r.fileNames.get("file")));
		final long memberId = id;
		List<JSONObject> members = members(r);
		JSONObject link = members.stream().filter(m -> m.getLongValue("userid") == memberId).findFirst().orElse(null);
		if (link == null) {
			link = new JSONObject();
			link.put("userid", id);
			members.add(link);
		}
		if (r.get("relationname") != null)
			link.put("relationname", r.get("relationname"));
		if (r.get("contact") != null)
			link.put("contact", r.get("contact"));
		return ok("保存成功");
	}
}
