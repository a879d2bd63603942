// A stand-in for the LeanCloud IM callback AVIMConversationCreatedCallback (a conversation made or
// found), which can't be had here. Called on the main thread; e is null on success.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

public abstract class AVIMConversationCreatedCallback {

	public abstract void done(AVIMConversation conversation, AVException e);
}
