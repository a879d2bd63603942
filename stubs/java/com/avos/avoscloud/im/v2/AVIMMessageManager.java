// Part of the in-process stand-in for the LeanCloud IM service, which can't be had here: the
// registry of message handlers, each registered for a message class (AVIMMessage.class takes all).
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

public class AVIMMessageManager {

	private static class Entry {
		final Class<? extends AVIMMessage> type;
		final AVIMMessageHandler handler;

		Entry(Class<? extends AVIMMessage> type, AVIMMessageHandler handler) {
			this.type = type;
			this.handler = handler;
		}
	}

	private static final List<Entry> entries = new ArrayList<Entry>();

	public static void registerMessageHandler(Class<? extends AVIMMessage> type,
			AVIMMessageHandler handler) {
		synchronized (AVIMServer.LOCK) {
			entries.add(new Entry(type, handler));
		}
	}

	public static void unregisterMessageHandler(Class<? extends AVIMMessage> type,
			AVIMMessageHandler handler) {
		synchronized (AVIMServer.LOCK) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				Entry e = entries.get(i);
				if (e.type == type && e.handler == handler) {
					entries.remove(i);
				}
			}
		}
	}

	static void clearAll() {
		entries.clear();
	}

	/** Posts message to every handler registered for its class, on the main thread. */
	static void deliver(final AVIMMessage message, final AVIMConversation conversation,
			final AVIMClient client) {
		List<AVIMMessageHandler> handlers = new ArrayList<AVIMMessageHandler>();
		synchronized (AVIMServer.LOCK) {
			for (Entry e : entries) {
				if (e.type.isInstance(message)) {
					handlers.add(e.handler);
				}
			}
		}
		for (final AVIMMessageHandler h : handlers) {
			AVIMServer.post(new Runnable() {
				public void run() {
					h.onMessage(message, conversation, client);
				}
			});
		}
	}
}
