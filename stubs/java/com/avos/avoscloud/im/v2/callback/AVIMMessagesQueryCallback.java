// A stand-in for the LeanCloud IM callback AVIMMessagesQueryCallback (a conversation's messages),
// which can't be had here. Called on the main thread; e is null on success.
package com.avos.avoscloud.im.v2.callback;

import java.util.List;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMMessage;

public abstract class AVIMMessagesQueryCallback {

	public abstract void done(List<AVIMMessage> messages, AVException e);
}
