// A stand-in for the Alipay payment SDK's PayTask, which can't be had here. No payment service is
// reached and no money moves: every payment answers unpaid (resultStatus 4000). Only a test may
// make the next payment answer paid (resultStatus 9000), through its own call of setNextPaid(true);
// nothing in the app calls it.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {

	private static boolean nextPaid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next payV2 answers paid (true) or unpaid (false). Used once. */
	public static synchronized void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	private static synchronized boolean takeNextPaid() {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}

	/**
	 * Pays the order described by orderInfo. Answers a map with "resultStatus" ("9000" paid,
	 * "4000" not paid), "memo" and "result" (the order info when paid).
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		if (takeNextPaid()) {
			answer.put("resultStatus", "9000");
			answer.put("memo", "");
			answer.put("result", orderInfo);
		} else {
			answer.put("resultStatus", "4000");
			answer.put("memo", "支付服务不可用");
			answer.put("result", "");
		}
		return answer;
	}
}
