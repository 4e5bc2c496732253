/*
 * Displays a finished recharge: the bill code, channel label, amount and mobile number that
 * RechargeActivity passes as extras. onCreate first finds the views, then initEvents reads the
 * extras into fields and sets both the back arrow and the button to close the screen, and finally
 * initData copies those fields into the text views.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;

public class RechargeConfirmActivity extends BaseActivity {

	private TextView tv_billCode;
	private TextView topbar_text;
	private TextView tv_payWay;
	private TextView tv_rechargeMoney;
	private TextView tv_mobile;
	private Button recharge_btn;
	private ImageView topbar_left_img;
	private String billCode = "";
	private String payWay = "微信";
	private String rechargeMoney = "";
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_confirm);
		initViews();
		initEvents();
		// Must follow initEvents, which fills the fields; reversing the order would show the
		// defaults instead.
		initData();
	}

	@Override
	protected void initViews() {
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText(R.string.recharge_title);
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		tv_billCode = (TextView) findViewById(R.id.tv_billCode);
		tv_payWay = (TextView) findViewById(R.id.tv_payWay);
		tv_rechargeMoney = (TextView) findViewById(R.id.tv_rechargeMoney);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
	}

	@Override
	protected void initEvents() {
		Intent mIntent = getIntent();
		// A missing extra yields null, which replaces the default; setText(null) then shows empty
		// text.
		billCode = mIntent.getStringExtra("billCode");
		payWay = mIntent.getStringExtra("payWay");
		rechargeMoney = mIntent.getStringExtra("rechargeMoney");
		mobile = mIntent.getStringExtra("mobile");
		topbar_left_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Confirm();
			}
		});
		recharge_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Confirm();
			}
		});
	}

	private void initData() {
		tv_billCode.setText(billCode);
		tv_payWay.setText(payWay);
		tv_rechargeMoney.setText(rechargeMoney);
		tv_mobile.setText(mobile);
	}

	/**
	 * Both controls only close this screen; nothing is sent or saved.
	 */
	private void Confirm() {
		finishActivity(this);

	}
}
