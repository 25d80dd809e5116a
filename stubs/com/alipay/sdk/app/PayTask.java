// Stand-in for the Alipay SDK: there is no payment; pay answers the result string
// "resultStatus={6001};memo={unpaid};result={}" (6001: not paid; "9000" is what callers take as
// paid). Only a test's own call to setResult changes the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String result = "resultStatus={6001};memo={unpaid};result={}";

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setResult(String answer) {
		result = answer;
	}

	public String pay(String payInfo) {
		return result;
	}
}
