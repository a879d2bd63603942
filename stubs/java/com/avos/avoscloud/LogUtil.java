// A stand-in for LeanCloud's LogUtil (the SDK's logger), which can't be had here. It writes to
// android.util.Log.
package com.avos.avoscloud;

public class LogUtil {

	public static final Logger log = new Logger();

	public static class Logger {

		public void d(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}
	}
}
