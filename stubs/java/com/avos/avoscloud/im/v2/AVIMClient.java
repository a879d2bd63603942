// Part of the in-process stand-in for the LeanCloud IM service, which can't be had here: a chat
// client, one per client id. Only an open client receives messages and may join, send and query.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

public class AVIMClient {

	private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();

	private final String clientId;
	private final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();
	private boolean open;

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	public static AVIMClient getInstance(String clientId) {
		synchronized (AVIMServer.LOCK) {
			AVIMClient client = clients.get(clientId);
			if (client == null) {
				client = new AVIMClient(clientId);
				clients.put(clientId, client);
			}
			return client;
		}
	}

	/** Closes and forgets every client, so handles kept from before fail. Call with LOCK held. */
	static void clearAll() {
		for (AVIMClient client : clients.values()) {
			client.open = false;
			client.conversations.clear();
		}
		clients.clear();
	}

	public String getClientId() {
		return clientId;
	}

	boolean isOpen() {
		synchronized (AVIMServer.LOCK) {
			return open;
		}
	}

	public void open(final AVIMClientCallback callback) {
		setOpen(true, callback);
	}

	public void close(final AVIMClientCallback callback) {
		setOpen(false, callback);
	}

	private void setOpen(boolean value, final AVIMClientCallback callback) {
		synchronized (AVIMServer.LOCK) {
			open = value;
		}
		if (callback != null) {
			AVIMServer.post(new Runnable() {
				public void run() {
					callback.done(AVIMClient.this, null);
				}
			});
		}
	}

	/** This client's handle on the conversation of that id; it need not exist or be joined yet. */
	public AVIMConversation getConversation(String conversationId) {
		synchronized (AVIMServer.LOCK) {
			AVIMConversation conv = conversations.get(conversationId);
			if (conv == null) {
				conv = new AVIMConversation(this, conversationId);
				conversations.put(conversationId, conv);
			}
			return conv;
		}
	}

	/**
	 * Makes a conversation of this client and clientIds. When one with exactly these members
	 * exists already, that one is returned instead.
	 */
	public void createConversation(List<String> clientIds,
			final AVIMConversationCreatedCallback callback) {
		List<String> members = new ArrayList<String>();
		members.add(clientId);
		for (String id : clientIds) {
			if (!members.contains(id)) {
				members.add(id);
			}
		}
		AVException error = null;
		AVIMConversation conv = null;
		synchronized (AVIMServer.LOCK) {
			if (!open) {
				error = new AVException(AVIMServer.NOT_OPEN, "Client " + clientId + " is not open");
			} else {
				AVIMServer.Room room = AVIMServer.findRoom(members);
				String id = room != null ? room.id : AVIMServer.createConversation(null, members);
				conv = getConversation(id);
			}
		}
		final AVException e = error;
		final AVIMConversation result = conv;
		AVIMServer.post(new Runnable() {
			public void run() {
				callback.done(result, e);
			}
		});
	}
}
