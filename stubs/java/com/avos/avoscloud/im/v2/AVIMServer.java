// Part of the in-process stand-in for the LeanCloud IM service, which can't be had here: the
// "server" side. It keeps conversations (members and messages) in memory for all clients of the
// process. createConversation and reset are hooks for tests, the start example and the stub
// backend (which, like the real backend, makes the rooms it hands out).
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;

public class AVIMServer {

	/** Guards all IM stand-in state: rooms, clients, handlers. */
	static final Object LOCK = new Object();

	static final int NOT_OPEN = 401;
	static final int NOT_MEMBER = 403;
	static final int NOT_FOUND = 404;

	static class Room {
		final String id;
		final List<String> members = new ArrayList<String>();
		final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();

		Room(String id) {
			this.id = id;
		}
	}

	private static final Map<String, Room> rooms = new HashMap<String, Room>();

	/**
	 * Makes a conversation with these members (client ids such as "p1_7", "d3_5") and returns its
	 * id. A null conversationId gets a new id; an existing conversation of that id gains the
	 * members.
	 */
	public static String createConversation(String conversationId, List<String> memberIds) {
		synchronized (LOCK) {
			if (conversationId == null) {
				conversationId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
			}
			Room room = rooms.get(conversationId);
			if (room == null) {
				room = new Room(conversationId);
				rooms.put(conversationId, room);
			}
			for (String m : memberIds) {
				if (!room.members.contains(m)) {
					room.members.add(m);
				}
			}
			return conversationId;
		}
	}

	/** Forgets all conversations, clients and message handlers (static state outlives a test). */
	public static void reset() {
		synchronized (LOCK) {
			rooms.clear();
			AVIMClient.clearAll();
			AVIMMessageManager.clearAll();
		}
	}

	/** The room of that id, or null. Call with LOCK held. */
	static Room room(String conversationId) {
		return rooms.get(conversationId);
	}

	/** A room whose members are exactly these, or null. Call with LOCK held. */
	static Room findRoom(List<String> memberIds) {
		for (Room room : rooms.values()) {
			if (room.members.size() == memberIds.size() && room.members.containsAll(memberIds)) {
				return room;
			}
		}
		return null;
	}

	/** The error for an operation of client on a room, or null when it may go ahead. */
	static AVException check(AVIMClient client, Room room, String conversationId) {
		if (!client.isOpen()) {
			return new AVException(NOT_OPEN, "Client " + client.getClientId() + " is not open");
		}
		if (room == null) {
			return new AVException(NOT_FOUND, "Conversation " + conversationId + " not found");
		}
		return null;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
