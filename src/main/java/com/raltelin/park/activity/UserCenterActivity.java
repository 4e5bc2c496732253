/*
 * Personal centre screen that shows the account number, the default car plate and the balance, all
 * read from the user-info preferences, and links to plate management and recharge. The preferences
 * handle is fetched once in onCreate, and onResume redraws the three values each time the screen
 * returns, so changes made on other screens appear there. The account row asks for confirmation,
 * then logs out on the server, clears the stored login data and resets push settings before
 * closing the screen.
 */
package com.raltelin.park.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.CarDescription;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.JpushUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

/**
 * 个人中心
 * 
 */
public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView topbar_text;
	private ImageView topbar_left_img;
	private RelativeLayout rl_account;
	private RelativeLayout rl_car_number;
	private RelativeLayout rl_balance;
	private TextView tv_accout;
	private TextView tv_car_number;
	private TextView tv_balance;
	private SharedPreferences userPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		initViews();
		initEvents();
		loadData();
	}

	/**
	 * Must run in onCreate because onResume, which always follows it, reads userPreferences.
	 */
	private void loadData() {
		userPreferences = PreferencesManager.getUserInfoInstance(this);
	}

	@Override
	protected void initViews() {
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("个人中心");
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		topbar_left_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen through the base class helper rather than a plain finish.
				finishActivity(UserCenterActivity.this);
			}
		});
		rl_account = (RelativeLayout) findViewById(R.id.rl_account);
		rl_car_number = (RelativeLayout) findViewById(R.id.rl_car_number);
		rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		tv_car_number = (TextView) findViewById(R.id.tv_car_number);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
	}

	@Override
	protected void initEvents() {
		rl_account.setOnClickListener(this);
		rl_car_number.setOnClickListener(this);
		rl_balance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account:
			// Logout happens only after the user confirms; cancel does nothing.
			CommDialog.showSelectDialog(this, "退出", "您确定要退出当前账户", new CommDialog.DialogRLClickListener() {
				@Override
				public void confirm(String text) {
					logOut();
				}

				@Override
				public void cancel(String text) {
				}
			});
			break;
			
		case R.id.rl_car_number:
			// 点击显示车牌管理
			startActivity(MyCarLicenseActivity.class);
			break;
			
		case R.id.rl_balance:
			// 点击显示余额管理
			startActivity(RechargeActivity.class);
			break;

		}
	}
	
	/**
	 * Logs out on the server and clears local login data only after a successful reply, so a
	 * failed request leaves the user logged in.
	 */
	private void logOut() {
		ProgressDialogBuilder.showPorgressDialog("正在退出登录", this);
		ApiCaller.getInstance().logOut(this, new HandlerCallback() {
			@Override
			public void onHandlerCallback(JSONObject result) {
				ProgressDialogBuilder.dismissPorgressDialog();
				SharedPreferences prefernce = PreferencesManager.getUserInfoInstance(UserCenterActivity.this);
				SharedPreferences.Editor editor = prefernce.edit();
				// Removes the id, balance, invite code and mobile number; commit writes them
				// synchronously before the push calls below.
				editor.remove("id");
				editor.remove("balance");
				editor.remove("myInvitedCode");
				editor.remove("mobile");
				editor.commit();
				// 恢复推送
				JPushInterface.resumePush(getApplicationContext());
				// 别名清除
				JpushUtils.getInstance().setAlias("", UserCenterActivity.this);
				finishActivity(UserCenterActivity.this);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the dialog is closed, a toast is shown and the stored login
				// data is kept.
				ProgressDialogBuilder.dismissPorgressDialog();
				ToastBuilder.showCustomToast("网络连接异常，请检查网络连接", UserCenterActivity.this);
			}
		});
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// A stored mobile of 0, which is also the default when the key is missing, means nobody is
		// logged in.
		long accout = userPreferences.getLong("mobile", 0l);
		float balance = userPreferences.getFloat("balance", 0);
		String str_CarList = userPreferences.getString("carList", null);
		
		// When logged out, the plate text is set here, but the car list check below may still
		// overwrite it with a stored plate.
		if (accout == 0) {
			tv_accout.setText("请登录");
			tv_car_number.setText("暂无车牌");
		} else {
			tv_accout.setText(accout+"");
		}
		// The balance defaults to 0 and is shown through CheckUtils.twoToFloat followed by the
		// yuan unit.
		tv_balance.setText(CheckUtils.twoToFloat(balance) + "元");
		// Both a missing key (null) and an empty string mean no plates; otherwise the string is
		// parsed as a JSON array.
		if (str_CarList != null && !str_CarList.equals("")) {
			JSONArray carList = JSONArray.parseArray(str_CarList);
			if (carList.isEmpty()) {
				tv_car_number.setText("暂无车牌");
			} else {
				// For a non-empty list, the plate shown is the one from
				// CarDescription.getDefaultUseCar.
				CarDescription car = CarDescription.getDefaultUseCar(carList);
				tv_car_number.setText(car.getCarNo());
			}
		} else {
			tv_car_number.setText("暂无车牌");
		}
	}
}
