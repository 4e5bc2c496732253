// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (billing; the real SDK cannot be
// had). No payment is made: starting a payment opens the pay activity the app names
// (com.unionpay.uppay.PayActivity) for a result; it finishes at once and its answer reaches the
// caller's onActivityResult as the extra "pay_result". The answer is "cancel" unless a test has
// set nextPayResult ("success" / "fail" / "cancel"), which holds for one payment only.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static final String RESULT_CANCEL = "cancel";

	/** Test hook: the pay_result the next payment answers with; reset to "cancel" once used. */
	public static String nextPayResult = RESULT_CANCEL;

	/** Request code the pay activity is started with. */
	public static final int REQUEST_CODE_PAY = 10;

	/** Intent extra carrying the answer to PayActivity. */
	public static final String EXTRA_ANSWER = "uppay_stub_answer";

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		String answer = nextPayResult;
		nextPayResult = RESULT_CANCEL;
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		intent.putExtra(EXTRA_ANSWER, answer);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
	}
}
