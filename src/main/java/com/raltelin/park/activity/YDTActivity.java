/*
 * Entry screen titled 一点停 with two buttons that open LoginActivity or RegisterActivity, and a
 * top-bar back image that closes the screen through BaseActivity's finishActivity. onCreate
 * registers the activity with CloseActivityApplication, then finds the views before it attaches
 * the listeners, since initEvents uses the fields that initViews fills.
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
import com.raltelin.park.utils.CloseActivityApplication;

public class YDTActivity extends BaseActivity implements View.OnClickListener {
	private ImageView topbar_left_img;
	private TextView topbar_text;
	private Button btn_reg, btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ydt);
		CloseActivityApplication.getInstance().addActivity(this);
		// 初始化组件
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("一点停");
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);

		btn_reg = (Button) findViewById(R.id.bt_ydt_reg);
		btn_login = (Button) findViewById(R.id.bt_ydt_login);
	}

	@Override
	protected void initEvents() {
		btn_reg.setOnClickListener(this);
		topbar_left_img.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three views and branches on the clicked view's id; an id that
		// matches no case does nothing.
		switch (v.getId()) {
		case R.id.bt_ydt_login:
			Intent loginIntent = new Intent(YDTActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.bt_ydt_reg:
			Intent registerIntent = new Intent(YDTActivity.this,
					RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.topbar_left_img:
			finishActivity(YDTActivity.this);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
