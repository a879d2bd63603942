/*
 * Stub backend, applies and messages: extra registrations (made by the user, handled by the doctor through the Java
 * API), follow-ups (planned by the doctor), the counts on the home screen, system messages (sent by the platform
 * through the Java API; read, counted, deleted) and feedback.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.result;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;

class Applies {

	private final StubServer s;
	private final Map<Long, JSONObject> applies = new LinkedHashMap<>();
	private final List<JSONObject> followups = new ArrayList<>();
	private final Map<Long, JSONObject> messages = new LinkedHashMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();

	Applies(StubServer s) {
		this.s = s;
		s.on("createExtraregister.do", true, this::apply);
		s.on("retrieveExtraregisterListByPatient.do", true, this::applyList);
		s.on("retrieveExtraregisterDetail.do", true, r -> {
			JSONObject a = applies.get(r.getLong("extraregisterid", -1));
			return a != null && a.getLongValue("userid") == r.userId ? ok(a) : fail("未找到该申请");
		});
		s.on("retrieveChatsettingListByStatus.do", true, r -> page(followups(r.userId, r.getLong("status", 0) == 0), r));
		s.on("retrieveChatsettingAndExtraregisterCountByStatus.do", true, this::counts);
		s.on("retrieveMessageByUserid.do", true, r -> page(messages(r.userId), r));
		s.on("retrieveMessageById.do", true, this::message);
		s.on("retrieveMessageCount.do", true,
				r -> ok((int) messages(r.userId).stream().filter(m -> m.getIntValue("infostatus") == 0).count()));
		s.on("deleteMessage.do", true, r -> mine(r.getLong("id", -1), r.userId) && messages.remove(r.getLong("id", -1))
				!= null ? result("010012", "消息删除成功") : fail("未找到该消息"));
		s.on("deleteMessageAll.do", true, this::deleteOrRead);
		s.on("createFeedback.do", true, r -> {
			JSONObject f = new JSONObject();
			f.put("userid", r.userId);
			f.put("content", r.get("content"));
			f.put("date", System.currentTimeMillis());
			feedback.add(f);
			return ok("感谢您的反馈");
		});
	}

	/** The contents of the feedback this user sent, oldest first. */
	List<String> feedback(long userId) {
		List<String> out = new ArrayList<>();
		for (JSONObject f : feedback)
			if (f.getLongValue("userid") == userId)
				out.add(f.getString("content"));
		return out;
	}

	/** The extra registrations made to this doctor. */
	long countFor(long doctorId) {
		return applies.values().stream().filter(a -> a.getString("doctorId").equals(String.valueOf(doctorId))).count();
	}

	/** Applies for the visit time of the practice point on that date and period; "010028" when made. */
	private Object apply(Request r) {
		JSONObject pp = s.catalogue.practicepoint(r.getLong("practicepoint.practicepointid", -1));
		Long date = StubServer.time(r.get("visittime"));
		long period = r.getLong("period", -1);
		if (pp == null || date == null)
			return fail("未找到该出诊时间");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		JSONObject slot = null;
		for (Object t : pp.getJSONArray("visittime"))
			if (((JSONObject) t).getIntValue("week") == c.get(Calendar.DAY_OF_WEEK) - 1
					&& ((JSONObject) t).getLongValue("period") == period)
				slot = (JSONObject) t;
		if (slot == null || slot.getIntValue("remain") <= 0)
			return fail("该时段已无加号");
		slot.put("remain", slot.getIntValue("remain") - 1);
		JSONObject d = pp.getJSONObject("doctor");
		JSONObject a = new JSONObject();
		long id = s.nextId("apply");
		a.put("extraregisterId", id);
		a.put("userid", r.userId);
		a.put("doctorId", d.getString("userid"));
		a.put("doctorName", d.getString("name"));
		a.put("headUrl", d.getString("portrait"));
		a.put("hospitalName", s.catalogue.hospitalName(pp.getLongValue("hospitalid")));
		a.put("departmentId", pp.getLong("departmentid"));
		a.put("departmentName", s.catalogue.departmentName(pp.getLongValue("departmentid")));
		a.put("medicalCard", r.get("medicalcard"));
		a.put("etiology", r.get("etiology"));
		a.put("visitTime", date);
		a.put("period", (short) period);
		a.put("applyDate", System.currentTimeMillis());
		a.put("status", (short) 0);
		a.put("attentionstatus", (short) s.catalogue.status(r.userId, d.getLongValue("userid")));
		applies.put(id, a);
		return result("010028", "申请加号成功");
	}

	/** The user's applies of this status (0 waiting, 1 accepted, 2 refused, 3 expired), newest first. */
	private Object applyList(Request r) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : applies.values())
			if (a.getLongValue("userid") == r.userId && a.getLongValue("status") == r.getLong("status", 0))
				out.add(0, a);
		return page(out, r);
	}

	/** The doctor's answer; an accepted apply gets a reserved number and a time range in its period. */
	void setStatus(long id, short status, String message) {
		JSONObject a = applies.get(id);
		a.put("status", status);
		a.put("approvedMessage", message);
		a.put("approveDate", System.currentTimeMillis());
		if (status == 1) {
			long start = a.getLongValue("visitTime") + (8 + 5 * a.getLongValue("period")) * 3600000L;
			a.put("reservedcard", String.format("%03d", id));
			a.put("approvedTime", start);
			a.put("endapprovedtime", start + 3 * 3600000L);
		}
	}

	long addFollowup(long userId, long doctorId, String content, long sendDate) {
		JSONObject d = s.catalogue.doctor(doctorId);
		JSONObject f = new JSONObject();
		long id = s.nextId("followup");
		f.put("chatsettingid", id);
		f.put("userid", userId);
		f.put("doctorname", d.getString("name"));
		f.put("doctorportrait", d.getString("portrait"));
		f.put("content", content);
		f.put("senddate", sendDate);
		followups.add(f);
		return id;
	}

	/** The user's follow-ups still to come (pending) or past, soonest or latest first. */
	private List<JSONObject> followups(long userId, boolean pending) {
		List<JSONObject> out = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (JSONObject f : followups)
			if (f.getLongValue("userid") == userId && f.getLongValue("senddate") >= now == pending)
				out.add(f);
		out.sort((a, b) -> Long.compare(a.getLongValue("senddate"), b.getLongValue("senddate")) * (pending ? 1 : -1));
		return out;
	}

	/** Home screen counts: accepted extra registrations and follow-ups to come. */
	private Object counts(Request r) {
		JSONObject o = new JSONObject();
		o.put("extraregisteredCount", applies.values().stream().filter(a -> a.getLongValue("userid") == r.userId
				&& a.getIntValue("status") == 1).count());
		o.put("chatSettingCount", (long) followups(r.userId, true).size());
		return ok(o);
	}

	long addMessage(long userId, long type, String title, String content, Long courseid) {
		JSONObject m = new JSONObject();
		long id = s.nextId("message");
		m.put("messageid", id);
		m.put("userid", userId);
		m.put("ddictionaryid", type);
		m.put("title", title);
		m.put("content", content);
		m.put("courseid", courseid);
		m.put("messagedate", System.currentTimeMillis());
		m.put("infostatus", (short) 0);
		messages.put(id, m);
		return id;
	}

	private boolean mine(long messageId, long userId) {
		JSONObject m = messages.get(messageId);
		return m != null && m.getLongValue("userid") == userId;
	}

	/** The user's messages, newest first (infostatus 0 unread, 1 read). */
	private List<JSONObject> messages(long userId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : messages.values())
			if (m.getLongValue("userid") == userId)
				out.add(0, m);
		return out;
	}

	/** Marks the message read; the result is itself code and result, the message (with its course id). */
	private Object message(Request r) {
		long id = r.getLong("messageid", -1);
		if (!mine(id, r.userId))
			return fail("未找到该消息");
		messages.get(id).put("infostatus", (short) 1);
		return ok(ok(messages.get(id)));
	}

	/** The messages id[0], id[1]...: type "0" / "2" deletes them ("010012"), "1" / "3" marks them read. */
	private Object deleteOrRead(Request r) {
		boolean delete = "0".equals(r.get("type")) || "2".equals(r.get("type"));
		for (int i = 0; r.get("id[" + i + "]") != null; i++) {
			long id = r.getLong("id[" + i + "]", -1);
			if (!mine(id, r.userId))
				continue;
			if (delete)
				messages.remove(id);
			else
				messages.get(id).put("infostatus", (short) 1);
		}
		return delete ? result("010012", "消息删除成功") : ok("已标记为已读");
	}
}
