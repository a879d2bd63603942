// Part of the in-process stand-in for the LeanCloud IM service, which can't be had here: one
// client's handle on a conversation. A message sent here goes to the handlers of the other
// members whose clients are open. Callbacks run on the main thread.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

public class AVIMConversation {

	private final AVIMClient client;
	private final String conversationId;

	AVIMConversation(AVIMClient client, String conversationId) {
		this.client = client;
		this.conversationId = conversationId;
	}

	public String getConversationId() {
		return conversationId;
	}

	/** The members' client ids; empty when the conversation does not exist. */
	public List<String> getMembers() {
		synchronized (AVIMServer.LOCK) {
			AVIMServer.Room room = AVIMServer.room(conversationId);
			return room == null ? new ArrayList<String>() : new ArrayList<String>(room.members);
		}
	}

	/** Adds this client to the members. Fails when the client is not open or there is no such conversation. */
	public void join(final AVIMConversationCallback callback) {
		AVException error;
		synchronized (AVIMServer.LOCK) {
			AVIMServer.Room room = AVIMServer.room(conversationId);
			error = AVIMServer.check(client, room, conversationId);
			if (error == null && !room.members.contains(client.getClientId())) {
				room.members.add(client.getClientId());
			}
		}
		done(callback, error);
	}

	/**
	 * Stores message (setting its sender, conversation, time and id) and hands it to the
	 * message handlers of every other member whose client is open.
	 */
	public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
		AVException error;
		List<AVIMClient> receivers = new ArrayList<AVIMClient>();
		synchronized (AVIMServer.LOCK) {
			AVIMServer.Room room = AVIMServer.room(conversationId);
			error = AVIMServer.check(client, room, conversationId);
			if (error == null && !room.members.contains(client.getClientId())) {
				error = new AVException(AVIMServer.NOT_MEMBER, client.getClientId()
						+ " is not a member of " + conversationId);
			}
			if (error == null) {
				message.stamp(client.getClientId(), conversationId, System.currentTimeMillis(),
						room.id + "-" + room.messages.size());
				room.messages.add(message);
				for (String member : room.members) {
					AVIMClient other = AVIMClient.getInstance(member);
					if (other != client && other.isOpen()) {
						receivers.add(other);
					}
				}
			}
		}
		for (AVIMClient other : receivers) {
			AVIMMessageManager.deliver(message, other.getConversation(conversationId), other);
		}
		done(callback, error);
	}

	/** The last limit messages, oldest first. */
	public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
		AVException error;
		List<AVIMMessage> list = null;
		synchronized (AVIMServer.LOCK) {
			AVIMServer.Room room = AVIMServer.room(conversationId);
			error = AVIMServer.check(client, room, conversationId);
			if (error == null) {
				int from = Math.max(0, room.messages.size() - limit);
				list = new ArrayList<AVIMMessage>(room.messages.subList(from, room.messages.size()));
			}
		}
		final AVException e = error;
		final List<AVIMMessage> result = list;
		AVIMServer.post(new Runnable() {
			public void run() {
				callback.done(result, e);
			}
		});
	}

	private static void done(final AVIMConversationCallback callback, final AVException e) {
		if (callback == null) {
			return;
		}
		AVIMServer.post(new Runnable() {
			public void run() {
				callback.done(e);
			}
		});
	}
}
