// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (billing; the real SDK cannot be
// had). No payment is made: starting a payment opens the pay activity the app names
// (com.unionpay.uppay.PayActivity) for a result; it finishes at once and its answer reaches the
// caller's onActivityResult as the extra "pay_result", always "cancel" (unpaid).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static final String RESULT_CANCEL = "cancel";

	/** Request code the pay activity is started with. */
	public static final int REQUEST_CODE_PAY = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity), REQUEST_CODE_PAY);
	}
}
