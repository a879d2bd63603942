// A stand-in for the LeanCloud IM callback AVIMConversationCallback (a conversation operation
// done), which can't be had here. Called on the main thread; e is null on success.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;

public abstract class AVIMConversationCallback {

	public abstract void done(AVException e);
}
