// A small replacement for afinal's AjaxCallBack (an HTTP library that can't be had here): the
// callback of FinalHttp.download. All of its methods are called on the main thread.
package net.tsz.afinal.http;

import java.io.File;

/**
 * Only file downloads are served, so the result type is bounded by File; callers also use the raw
 * type and override onSuccess(File).
 */
public abstract class AjaxCallBack<T extends File> {

	/** Bytes received so far (current) of count; count is -1 when the server sends no length. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
