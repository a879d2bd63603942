// A stand-in for the Alipay SDK's AuthTask (account authorization, used to bind an account),
// which can't be had here. No service is reached and nothing is bound: every authorization
// answers failed (resultStatus 4000). Only a test may make the next authorization succeed
// (resultStatus 9000), through its own call of setNextAuthorized(true); nothing in the app calls it.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class AuthTask {

	private static boolean nextAuthorized = false;

	public AuthTask(Activity activity) {
	}

	/** For tests only: the next authV2 answers authorized (true) or failed (false). Used once. */
	public static synchronized void setNextAuthorized(boolean authorized) {
		nextAuthorized = authorized;
	}

	private static synchronized boolean takeNextAuthorized() {
		boolean authorized = nextAuthorized;
		nextAuthorized = false;
		return authorized;
	}

	/**
	 * Authorizes the account described by authInfo. Answers a map with "resultStatus" ("9000"
	 * authorized, "4000" failed), "memo" and "result" (the auth info when authorized).
	 */
	public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		if (takeNextAuthorized()) {
			answer.put("resultStatus", "9000");
			answer.put("memo", "");
			answer.put("result", authInfo);
		} else {
			answer.put("resultStatus", "4000");
			answer.put("memo", "支付宝绑定暂不可用");
			answer.put("result", "");
		}
		return answer;
	}
}
