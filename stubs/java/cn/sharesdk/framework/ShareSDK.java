// A stand-in for ShareSDK (third-party sign-in), which can't be had here. No provider is
// reached: a platform signs in only an account handed to it with setAccount (by a test or the
// start example); any other authorization fails.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	private static final Map<String, String> accounts = new HashMap<String, String>();

	public static void initSDK(Context context) {
	}

	/** The platform of that name (SinaWeibo.NAME, QQ.NAME, Wechat.NAME), or null for another. */
	public static synchronized Platform getPlatform(String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo();
			} else if (QQ.NAME.equals(name)) {
				p = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				p = new Wechat();
			} else {
				return null;
			}
			platforms.put(name, p);
		}
		return p;
	}

	/**
	 * Test hook: the account whose user id the named platform's next authorization returns.
	 * A null userId takes it away again, so authorizations fail.
	 */
	public static synchronized void setAccount(String platformName, String userId) {
		if (userId == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, userId);
		}
	}

	static synchronized String getAccount(String platformName) {
		return accounts.get(platformName);
	}
}
