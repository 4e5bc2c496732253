// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; the real SDK cannot be had).
// No payment is made: pay() answers at once with the result string the app parses,
// "resultStatus={..};memo={..};result={..}", status 6001 (cancelled by the user) unless a test has
// set nextResultStatus (e.g. "9000" paid, "8000" pending, "6002" network error), which holds for
// one payment only. A paid answer carries the order info in its result part.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String STATUS_CANCELLED = "6001";

	/** Test hook: the resultStatus the next payment answers with; reset to 6001 once used. */
	public static String nextResultStatus = STATUS_CANCELLED;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call, so it must not run on the UI thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// isShowPayLoading is ignored here; the real SDK shows a loading dialog when it is true.
		String status;
		synchronized (PayTask.class) {
			status = nextResultStatus;
			nextResultStatus = STATUS_CANCELLED;
		}
		String memo = STATUS_CANCELLED.equals(status) ? "用户取消" : "";
		String result = "9000".equals(status) ? orderInfo : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
