// A stand-in for the LeanCloud IM callback AVIMClientCallback (a client opened or closed), which
// can't be had here. Called on the main thread; e is null on success.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;

public abstract class AVIMClientCallback {

	public abstract void done(AVIMClient client, AVException e);
}
