// A stand-in for leanchatlib's ChatManager (the chat library over LeanCloud IM), which can't be had
// here. It drives the in-process IM stand-in (com.avos.avoscloud.im.v2) for the signed-in user's
// client and keeps the conversations the app registers. Callbacks run on the main thread.
package com.avoscloud.leanchatlib.controller;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

public class ChatManager {

	private static ChatManager instance;

	private String selfId;
	private final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();

	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	/** The application context that AVOSCloud.initialize was given (null before). */
	public static Context getContext() {
		return AVOSCloud.applicationContext;
	}

	/** Sets the client id of the signed-in user ("p1_" plus the user id). */
	public synchronized void setupManagerWithUserId(String userId) {
		selfId = userId;
	}

	public synchronized String getSelfId() {
		return selfId;
	}

	/** Opens the signed-in user's client; fails when no user is set up. */
	public void openClient(final AVIMClientCallback callback) {
		String id = getSelfId();
		if (id == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.done(null, new AVException(401, "No user set up"));
				}
			});
			return;
		}
		AVIMClient.getInstance(id).open(callback);
	}

	/** Closes the signed-in user's client, if any; callback may be null. */
	public void closeWithCallback(AVIMClientCallback callback) {
		String id = getSelfId();
		if (id != null) {
			AVIMClient.getInstance(id).close(callback);
		}
	}

	/** Finds the conversation of the signed-in user and userId only, making it when there is none. */
	public void fetchConversationWithUserId(String userId,
			final AVIMConversationCreatedCallback callback) {
		String id = getSelfId();
		if (id == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.done(null, new AVException(401, "No user set up"));
				}
			});
			return;
		}
		AVIMClient.getInstance(id).createConversation(Collections.singletonList(userId), callback);
	}

	public synchronized void registerConversation(AVIMConversation conversation) {
		conversations.put(conversation.getConversationId(), conversation);
	}

	/** A conversation registered with registerConversation, or null. */
	public synchronized AVIMConversation lookUpConversationById(String conversationId) {
		return conversations.get(conversationId);
	}
}
