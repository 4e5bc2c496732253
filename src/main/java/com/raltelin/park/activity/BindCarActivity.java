/*
 * Lets the user bind a licence plate, then refreshes the stored car list and moves on to the main
 * screen. The text field forces upper case as the user types, and complete validates the plate and
 * posts it. A success reply to that post triggers loadCarList, whose reply is saved under
 * "carList" in the user-info preferences before MainActivity starts. The skip button opens the
 * login screen instead.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

/**
 * 绑定车牌
 * 
 * 
 */
public class BindCarActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_complete;
	private TextView topbar_text;
	private ImageView topbar_left_img;
	private Button btn_skip;
	private EditText et_car_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_car);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("绑定车牌");
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_skip = (Button) findViewById(R.id.btn_skip);
		et_car_number = (EditText) findViewById(R.id.et_car_number);
	}

	@Override
	protected void initEvents() {
		btn_complete.setOnClickListener(this);
		btn_skip.setOnClickListener(this);
		topbar_left_img.setOnClickListener(this);
		// Upper-cases the input on every change. The watcher removes itself before setText and
		// adds itself back afterwards, because setText fires onTextChanged again and would
		// otherwise recurse without end.
		et_car_number.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				et_car_number.removeTextChangedListener(this);
				et_car_number.setText(s.toString().toUpperCase());
				// Puts the cursor at the end of the replaced text, so typing continues where the
				// user left off.
				et_car_number.setSelection(s.toString().length());
				et_car_number.addTextChangedListener(this);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			complete();
			break;
		case R.id.btn_skip:
			Intent intent = new Intent(BindCarActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.topbar_left_img:
			finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates before any request is sent: empty input, and any plate that CheckUtils.isCarNumber
	 * rejects, each show a toast and stop there. Only a valid plate is sent, upper-cased, together
	 * with the session token.
	 */
	private void complete() {
		String car_number = et_car_number.getText().toString();
		if (car_number.equals("") || car_number == null) {
			ToastBuilder
					.showCustomToast("请填写车牌号码", BindCarActivity.this);
		} else if (!CheckUtils.isCarNumber(car_number)) {
			ToastBuilder.showCustomToast("请填写正确格式的车牌号码",
					BindCarActivity.this);
		} else {
			ProgressDialogBuilder.showPorgressDialog("正在绑定车牌",
					BindCarActivity.this);
			String url = ConstantUrls.HOST + "user/car/bind.do";
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("token",MyApplication.getInstance().getToken());
			hashMap.put("carNo", car_number.toUpperCase());
			ApiCaller.getInstance().bindCar(url, hashMap, BindCarActivity.this,
					new HandlerCallback() {

						public void onHandlerCallback(JSONObject result) {
							// The progress dialog is closed on both outcomes, before the car list
							// is requested.
							ProgressDialogBuilder.dismissPorgressDialog();
							handlerBindCarResponse(result);
						}

						public void onErrorResponse(VolleyError error) {
							ProgressDialogBuilder.dismissPorgressDialog();
						}

					});
		}
	}

	/**
	 * Does not inspect the bind reply; every success callback goes straight on to reloading the
	 * car list.
	 */
	protected void handlerBindCarResponse(JSONObject result) {
		loadCarList();
	}

	private void loadCarList() {
		String url = ConstantUrls.HOST + "user/car/getCarList.do";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token",MyApplication.getInstance().getToken());
		ApiCaller.getInstance().getCarLicense(url, hashMap, this,
				new HandlerCallback() {

					public void onHandlerCallback(JSONObject result) {
						handlerCarListResponse(result);
					}

					// A failed list fetch does nothing, so the user stays on this screen with the
					// plate already bound.
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	/**
	 * Expects "data" to be a JSON array, which is stored as its JSON text. commit writes it
	 * synchronously, so the saved list is in place before MainActivity is started.
	 */
	protected void handlerCarListResponse(JSONObject result) {
		String carList = result.getJSONArray("data").toString();
		SharedPreferences preferences = PreferencesManager
				.getUserInfoInstance(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("carList", carList);
		editor.commit();
		Intent intent = new Intent(BindCarActivity.this, MainActivity.class);
		startActivity(intent);

	}

}
