/*
 * Stub backend, chat: consultations (opened by an order, see Money) with their chat rooms in the IM stand-in, chat
 * records (sent through the backend, or recorded after an IM message), history, unread messages, and the list of
 * the user's consultations.
 */
package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;

class Chat {

	private final StubServer s;
	private final List<JSONObject> messages = new ArrayList<>();
	/** Per "user:doctor": the consultation {userid, doctorid, roomid, open}. */
	private final Map<String, JSONObject> consults = new HashMap<>();
	/** The consultations begun by an order, latest first. */
	private final List<JSONObject> consultOrder = new ArrayList<>();

	Chat(StubServer s) {
		this.s = s;
		s.on("createChat.do", true, r -> ok(add(r.getLong("sender.userid", r.userId), r.getLong("receiver.userid", -1),
				r.get("content"), (short) r.getLong("type", 0), r.get("chatdate"))));
		s.on("createChatAndFile.do", true, this::sendFile);
		s.on("retrieveChatMessage.do", true, this::history);
		s.on("retrieveUnreadChatMessage.do", true, this::unread);
		s.on("retrieveNewChatRecordList.do", true, this::consultList);
		s.on("retrieveChatStatus.do", true, r -> ok(isOpen(r.userId, r.getLong("doctorid", -1))));
		s.on("retrieveRoomid.do", true, r -> ok(room(r.userId, r.getLong("doctorid", -1))));
		s.on("updateChatRecord.do", true, this::record);
	}

	/** The room of the user and the doctor in the IM stand-in (members "p1_user", "d3_doctor"), made once. */
	String room(long userId, long doctorId) {
		JSONObject c = consult(userId, doctorId);
		if (c.getString("roomid") == null)
			c.put("roomid", AVIMServer.createConversation(null, Arrays.asList("p1_" + userId, "d3_" + doctorId)));
		return c.getString("roomid");
	}

	private JSONObject consult(long userId, long doctorId) {
		return consults.computeIfAbsent(userId + ":" + doctorId, k -> {
			JSONObject c = new JSONObject();
			c.put("userid", userId);
			c.put("doctorid", doctorId);
			c.put("open", false);
			return c;
		});
	}

	boolean isOpen(long userId, long doctorId) {
		return consult(userId, doctorId).getBooleanValue("open");
	}

	/** A paid consultation begins: it is open and listed first among the user's consultations. */
	void open(long userId, long doctorId) {
		JSONObject c = consult(userId, doctorId);
		room(userId, doctorId);
		c.put("open", true);
		consultOrder.remove(c);
		consultOrder.add(0, c);
	}

	/** The consultation is over: it stays listed, as ended. */
	void close(long userId, long doctorId) {
		consult(userId, doctorId).put("open", false);
	}

	/** The contents of the messages between the two, oldest first. */
	List<String> contents(long a, long b) {
		List<String> out = new ArrayList<>();
		for (JSONObject m : between(a, b))
			out.add(0, m.getString("content"));
		return out;
	}

	long add(long sender, long receiver, String content, short type, String date) {
		JSONObject m = new JSONObject();
		long id = s.nextId("chat");
		Long time = StubServer.time(date);
		m.put("chatid", id);
		m.put("senderid", sender);
		m.put("receiverid", receiver);
		m.put("content", content);
		m.put("type", type);
		m.put("chatdate", time == null ? System.currentTimeMillis() : time);
		m.put("read", false);
		messages.add(m);
		return id;
	}

	/** A voice or picture message: the file is kept and its path is the message content. */
	private Object sendFile(Request r) {
		byte[] file = r.files.get("file");
		String path = file == null ? null : s.store(file, r.fileNames.get("file"));
		return ok(add(r.getLong("sender.userid", r.userId), r.getLong("receiver.userid", -1), path,
				(short) r.getLong("type", 0), r.get("chatdate")));
	}

	/** Records a message sent in the IM room; sendtype "1": the user sent it, otherwise the doctor. */
	private Object record(Request r) {
		long doctor = r.getLong("doctorid", -1);
		boolean mine = "1".equals(r.get("sendtype"));
		add(mine ? r.userId : doctor, mine ? doctor : r.userId, r.get("content"), (short) r.getLong("type", 0), null);
		return ok(null);
	}

	/** Messages between the two, newest first. */
	private List<JSONObject> between(long a, long b) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : messages) {
			long from = m.getLongValue("senderid"), to = m.getLongValue("receiverid");
			if (from == a && to == b || from == b && to == a)
				out.add(0, m);
		}
		return out;
	}

	private Object history(Request r) {
		return page(between(r.userId, r.getLong("userid", -1)), r);
	}

	/** The unread messages from senderid to the user, newest first as history; they count as read once fetched. */
	private Object unread(Request r) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : messages)
			if (m.getLongValue("senderid") == r.getLong("senderid", -1) && m.getLongValue("receiverid") == r.userId
					&& !m.getBooleanValue("read")) {
				m.put("read", true);
				out.add(0, m);
			}
		return ok(out);
	}

	/**
	 * The user's consultations (latest begun first) as VoChat: doctor, latest message, unread count, open. A page
	 * size of 0 (the consultation history asks so) means all of them.
	 */
	private Object consultList(Request r) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : consultOrder) {
			long doctorId = c.getLongValue("doctorid");
			JSONObject d = s.catalogue.doctor(doctorId);
			if (c.getLongValue("userid") != r.userId || d == null)
				continue;
			List<JSONObject> talk = between(r.userId, doctorId);
			JSONObject o = new JSONObject();
			o.put("userid", doctorId);
			o.put("nickname", d.getString("name"));
			o.put("portrait", d.getString("portrait"));
			o.put("departmentname", s.catalogue.departmentName(d.getLongValue("departmentid")));
			o.put("content", talk.isEmpty() ? "" : talk.get(0).getString("content"));
			o.put("latestchatdate", talk.isEmpty() ? null : talk.get(0).get("chatdate"));
			o.put("count", talk.stream().filter(m -> m.getLongValue("senderid") == doctorId
					&& !m.getBooleanValue("read")).count());
			o.put("roomid", c.getString("roomid"));
			o.put("orderstatus", c.getBooleanValue("open"));
			out.add(o);
		}
		return r.getLong("pageSize", 10) == 0 ? page(out, 0, out.size()) : page(out, r);
	}
}
