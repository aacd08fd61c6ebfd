// Stand-in for the Alipay SDK's PayTask (billing): no payment is made; pay answers resultStatus 6001 (user
// cancelled), i.e. unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Test-only: the resultStatus pay answers. Tests alone may set it (e.g. "9000" = paid); the app never does. */
	public static String testResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		String status = testResultStatus;
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "") + "};result={}";
	}
}
