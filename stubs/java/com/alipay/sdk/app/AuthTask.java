// A stand-in for the Alipay SDK's AuthTask (account authorization, used to bind an account),
// which can't be had here. No service is reached and nothing is bound: every authorization
// answers failed (resultStatus 4000).
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class AuthTask {

	public AuthTask(Activity activity) {
	}

	/** Answers a map with "resultStatus" ("4000": failed), "memo" and an empty "result". */
	public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("resultStatus", "4000");
		answer.put("memo", "支付宝绑定暂不可用");
		answer.put("result", "");
		return answer;
	}
}
