// A stand-in for LeanCloud's PushService (channel push), which can't be had here. No push is
// received, so subscribing and unsubscribing do nothing.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}

	public static void unsubscribe(Context context, String channel) {
	}
}
