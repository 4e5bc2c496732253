// Stand-in for the UnionPay SDK's pay screen com.unionpay.uppay.PayActivity (billing; the real
// SDK cannot be had). Started by UPPayAssistEx.startPayByJAR; it shows nothing and finishes at
// once, handing its starter the result extra "pay_result" = "cancel" (unpaid).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", UPPayAssistEx.RESULT_CANCEL);
		setResult(RESULT_OK, data);
		finish();
	}
}
