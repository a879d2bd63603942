// A stand-in for LeanCloud's AVOSCloud (SDK setup), which can't be had here. It only keeps the
// application context; nothing is reached over the network.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	/** Set by initialize; null before. */
	public static Context applicationContext;

	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext();
	}
}
