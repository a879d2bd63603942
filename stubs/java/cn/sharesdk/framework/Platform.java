// A stand-in for ShareSDK's Platform (one sign-in provider), which can't be had here.
// showUser completes only for the account given with ShareSDK.setAccount; callbacks run on the
// main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Whether to sign in through the provider's own app; there is none here. */
	public void SSOSetting(boolean disable) {
	}

	/** Authorizes and fetches the signed-in user's profile; account is not used here. */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		final String userId = ShareSDK.getAccount(name);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l == null) {
					return;
				}
				if (userId == null) {
					l.onError(Platform.this, ACTION_USER_INFOR,
							new Throwable("No " + name + " account to sign in"));
				} else {
					db.setUserId(userId);
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", userId);
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	/** Forgets the local authorization. */
	public void removeAccount(boolean removeCookie) {
		db.setUserId("");
	}
}
