/*
 * Stub backend, accounts: registration, sign-in (password, third party, switching to a family member), sessions and
 * the other-device check, verification codes (kept here, as SMS can't go out), passwords, the bound mobile, the
 * user's own details and portrait, and the notification / record permission switches.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Request;

class Accounts {

	/** A code is good for 10 minutes. */
	private static final long CODE_LIFE = 10 * 60 * 1000;

	private final StubServer s;
	private final Map<Long, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeTimes = new HashMap<>();
	/** Third-party accounts ("type:uid") and the user each is bound to. */
	private final Map<String, Long> bound = new HashMap<>();
	private final Random random = new Random();
	/** How far the server's clock runs ahead of the real one (StubServer.passTime). */
	private long later;

	Accounts(StubServer s) {
		this.s = s;
		s.on("register.do", false, this::register);
		s.on("login.do", false, this::login);
		s.on("logout.do", true, this::logout);
		s.on("validateLogin.do", false, this::validateLogin);
		s.on("genveritycode.do", false, this::genCode);
		s.on("veritycode.do", false, this::checkCode);
		s.on("existMobile.do", false, this::existMobile);
		s.on("resetUserPassword.do", false, this::resetPassword);
		s.on("updateUserPassword.do", true, this::updatePassword);
		s.on("updateMobile.do", true, this::updateMobile);
		s.on("thirdPartyLogin.do", false, this::thirdPartyLogin);
		s.on("bindingThirdParty.do", false, this::bindThirdParty);
		s.on("validateDPCode.do", false, r -> validInvite(r.get("invitecode")) ? ok("邀请码有效") : fail("邀请码无效"));
		s.on("existAccountName.do", true, this::existAccountName);
		s.on("retrievePatientDetail.do", true, r -> ok(pick(user(r.userId), "name", "accountname", "portrait",
				"mobile", "email", "oid", "dpcode", "gender", "birthday")));
		s.on("updatePatientInformation.do", true, this::updateInformation);
		s.on("updatePatientPortrait.do", true, this::updatePortrait);
		s.on("retrieveProfileList.do", true, this::profiles);
		s.on("updateProfileList.do", true, this::updateProfile);
	}

	JSONObject user(long id) {
		return users.get(id);
	}

	/** The user whose mobile or account name this is, or null. */
	JSONObject byAccount(String account) {
		for (JSONObject u : users.values())
			if (account != null && (account.equals(u.getString("mobile")) || account.equals(u.getString("accountname"))))
				return u;
		return null;
	}

	/** A new user; a null password becomes a made-up one (a family member or a third-party account's user). */
	long addUser(String mobile, String password, String name, String tenantcode) {
		long id = s.nextId("user");
		JSONObject u = new JSONObject();
		u.put("userid", id);
		u.put("mobile", mobile);
		u.put("password", password != null ? password : String.format("%06d", random.nextInt(1000000)));
		u.put("name", name);
		u.put("gender", (short) 0);
		u.put("tenantcode", tenantcode);
		u.put("profiles", new JSONObject());
		users.put(id, u);
		return id;
	}

	String code(String mobile) {
		return codes.get(mobile);
	}

	void passTime(long ms) {
		later += ms;
	}

	private long now() {
		return System.currentTimeMillis() + later;
	}

	/** The user as DtoUser; with the password when the app is to keep it (switching back to the main user). */
	static JSONObject dtoUser(JSONObject u, boolean withPassword) {
		JSONObject o = pick(u, "userid", "name", "accountname", "mobile", "portrait", "mainuser");
		if (withPassword)
			o.put("password", u.get("password"));
		return o;
	}

	private boolean validInvite(String code) {
		return code != null && s.data.getJSONArray("inviteCodes").contains(code);
	}

	/** Whether code is the live code last made for this mobile. */
	private boolean codeOk(String mobile, String code) {
		return code != null && code.equals(codes.get(mobile))
				&& now() - codeTimes.get(mobile) < CODE_LIFE;
	}

	/** A device id as the app sends it; a missing one counts as "". */
	private static String imei(String v) {
		return v == null ? "" : v;
	}

	/** Signs the user in on this request's device. */
	private JSONObject signIn(Request r, JSONObject u) {
		u.put("imei", imei(r.get("imei")));
		s.login(r, u.getLongValue("userid"));
		return ok(dtoUser(u, false));
	}

	private Object register(Request r) {
		String invite = r.get("invitecode");
		if (!r.str("mobile").matches("1\\d{10}"))
			return fail("请输入正确的手机号码");
		if (byAccount(r.get("mobile")) != null)
			return fail("该手机号已注册");
		if (invite != null && !invite.isEmpty() && !validInvite(invite))
			return fail("邀请码无效");
		JSONObject u = user(addUser(r.get("mobile"), r.str("password"), null, r.get("tenantcode")));
		u.put("dpcode", invite);
		u.put("imei", imei(r.get("imei")));
		return ok(dtoUser(u, false));
	}

	/**
	 * Signs in with mobile or account name and password; with subuserid, switches to that family member
	 * (mainuser.userid: the main user, or -1 when switching back to the main user).
	 */
	private Object login(Request r) {
		long sub = r.getLong("subuserid", -1);
		JSONObject u = sub > 0 ? user(sub) : byAccount(r.get("accountname"));
		if (u == null || !r.str("password").equals(u.getString("password")))
			return fail("用户名或密码错误");
		long main = r.getLong("mainuser.userid", -1);
		u.put("mainuser", main > 0 ? main : null);
		return signIn(r, u);
	}

	/** Signs out; a family member's session goes back to the main user, whose details the app then keeps. */
	private Object logout(Request r) {
		JSONObject u = user(r.userId);
		Long main = u.getLong("mainuser");
		u.remove("mainuser");
		if (main != null && user(main) != null) {
			s.setSession(r, main);
			return ok(dtoUser(user(main), true));
		}
		s.setSession(r, null);
		return ok(null);
	}

	/**
	 * Whether the user's latest sign-in (if any) came from this device. If not, type "0" (the poll) answers code = this
	 * device's imei; type "1" (the app giving up) closes this session and answers "020004".
	 */
	private Object validateLogin(Request r) {
		long id = r.getLong("userid", -1);
		JSONObject u = user(id > 0 ? id : r.userId == null ? -1 : r.userId);
		String imei = imei(r.get("imei"));
		if (u == null || u.getString("imei") == null || imei.equals(u.getString("imei")))
			return ok(null);
		if ("1".equals(r.get("type"))) {
			if (r.session != null)
				s.setSession(r, null);
			return result("020004", "您的账号已在其他设备登录");
		}
		return result(imei, "您的账号已在其他设备登录");
	}

	private Object genCode(Request r) {
		String mobile = r.get("mobile");
		if (!r.str("mobile").matches("1\\d{10}"))
			return fail("请输入正确的手机号码");
		codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
		codeTimes.put(mobile, now());
		return ok("验证码已发送");
	}

	/** Checks a code; type "1" (verifying a family member's phone) answers the user of that mobile, or "". */
	private Object checkCode(Request r) {
		if (!codeOk(r.get("mobile"), r.get("code")))
			return fail("验证码错误或已过期");
		if (!"1".equals(r.get("type")))
			return ok("验证成功");
		JSONObject u = byAccount(r.get("mobile"));
		return ok(u == null ? "" : pick(u, "userid", "name", "gender", "birthday", "oid", "email", "mobile", "portrait"));
	}

	/** Type "0" (forgotten password) wants a registered mobile; the others (register, new binding) a free one. */
	private Object existMobile(Request r) {
		boolean exists = byAccount(r.get("mobile")) != null;
		if ("0".equals(r.get("type")))
			return exists ? ok("该手机号已注册") : fail("该手机号未注册");
		return exists ? fail("该手机号已注册") : ok("该手机号可以使用");
	}

	private Object resetPassword(Request r) {
		JSONObject u = byAccount(r.get("mobile"));
		if (!codeOk(r.get("mobile"), r.get("code")))
			return fail("验证码错误或已过期");
		if (u == null)
			return fail("该手机号未注册");
		u.put("password", r.str("password"));
		return ok(dtoUser(u, false));
	}

	private Object updatePassword(Request r) {
		JSONObject u = user(r.userId);
		if (!r.str("oldpassword").equals(u.getString("password")))
			return fail("原密码错误");
		u.put("password", r.str("password"));
		return ok("修改密码成功");
	}

	private Object updateMobile(Request r) {
		String mobile = r.get("newMobile");
		if (!codeOk(mobile, r.get("code")))
			return fail("验证码错误或已过期");
		if (byAccount(mobile) != null)
			return fail("该手机号已注册");
		user(r.userId).put("mobile", mobile);
		return ok("手机号修改成功");
	}

	private Object thirdPartyLogin(Request r) {
		Long id = bound.get(r.get("type") + ":" + r.get("uid"));
		return id == null ? result("010041", "请绑定手机号") : signIn(r, user(id));
	}

	/** Binds the third-party account to the user of this mobile (a new user if none) and signs in. */
	private Object bindThirdParty(Request r) {
		JSONObject u = byAccount(r.get("mobile"));
		if (u == null)
			u = user(addUser(r.get("mobile"), null, null, r.get("tenantcode")));
		bound.put(r.get("type") + ":" + r.get("uid"), u.getLong("userid"));
		return signIn(r, u);
	}

	private Object existAccountName(Request r) {
		JSONObject u = byAccount(r.get("accountname"));
		return u != null && u.getLongValue("userid") != r.userId ? fail("该用户名已存在") : ok("该用户名可以使用");
	}

	private Object updateInformation(Request r) {
		JSONObject u = user(r.userId);
		for (String k : new String[] { "accountname", "name", "oid", "email" })
			u.put(k, r.get(k));
		// The invite code binds once: the app sends "" when it was not edited.
		if (!r.str("dpcode").isEmpty())
			u.put("dpcode", r.get("dpcode"));
		u.put("gender", (short) r.getLong("gender", 0));
		u.put("birthday", StubServer.time(r.get("birthday")));
		return result("010001", "信息保存成功");
	}

	private Object updatePortrait(Request r) {
		byte[] file = r.files.get("file");
		if (file == null)
			return fail("请选择头像");
		String path = s.store(file, r.fileNames.get("file"));
		user(r.userId).put("portrait", path);
		return ok(path);
	}

	/** The switches of this type (data.json's defaults, with the user's own values). */
	private Object profiles(Request r) {
		JSONObject own = user(r.userId).getJSONObject("profiles");
		JSONArray list = new JSONArray();
		JSONArray defaults = s.data.getJSONObject("profiles").getJSONArray(r.str("type"));
		for (Object o : defaults == null ? new JSONArray() : defaults) {
			JSONObject p = ((JSONObject) o).clone();
			if (own.containsKey(p.getString("dictionaryid")))
				p.put("value", own.get(p.getString("dictionaryid")));
			list.add(p);
		}
		return ok(list);
	}

	private Object updateProfile(Request r) {
		user(r.userId).getJSONObject("profiles").put(r.str("dictionaryid"), (short) r.getLong("value", 1));
		return ok(null);
	}
}
