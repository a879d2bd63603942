// Part of the in-process stand-in for the LeanCloud IM service, which can't be had here: receives
// the messages other members send, on the main thread (see AVIMMessageManager).
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

	/**
	 * message arrived in conversation for client (the receiving member). With several open
	 * clients in one process, a handler is called once for each receiving client.
	 */
	public abstract void onMessage(AVIMMessage message, AVIMConversation conversation,
			AVIMClient client);
}
