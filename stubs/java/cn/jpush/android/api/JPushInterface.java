// A stand-in for the JPush Android client's JPushInterface (push), which can't be had here.
// It receives no push; it only keeps whether push is stopped, so the app can read it back.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

public class JPushInterface {

	private static boolean stopped;

	public static void init(Context context) {
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void clearAllNotifications(Context context) {
	}
}
