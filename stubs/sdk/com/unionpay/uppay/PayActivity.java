// Stand-in for the UnionPay SDK's pay screen com.unionpay.uppay.PayActivity (billing; the real
// SDK cannot be had). Started by UPPayAssistEx.startPayByJAR; it shows nothing and finishes at
// once, handing its starter the result extra "pay_result" (cancel unless a test set otherwise).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer = getIntent().getStringExtra(UPPayAssistEx.EXTRA_ANSWER);
		Intent data = new Intent();
		data.putExtra("pay_result", answer != null ? answer : UPPayAssistEx.RESULT_CANCEL);
		setResult(RESULT_OK, data);
		finish();
	}
}
