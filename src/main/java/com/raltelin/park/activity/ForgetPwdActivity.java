/*
 * First step of a password reset. The user types a phone number, asks for an SMS or voice
 * verification code, then submits the code for the server to check. On success, executeNext opens
 * ConfirmPwdActivity with the phone and code. An SMSObserver registered on the SMS content URI
 * posts to the handler hd, which fills in the code field; onDestroy unregisters it and cancels the
 * countdown. After each SMS request the button stays disabled for a 60-second TimeCount. It is
 * re-enabled when the count finishes, on a network error, or when checkResponseArgs rejects the
 * reply.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.raltelin.park.observer.SMSObserver;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.CloseActivityApplication;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView topbar_left_img;
	private TextView topbar_text;
	private TextView btn_get_verification_code;
	private EditText et_phone_number;
	private EditText et_verification_code;
	private Button btn_next;
	/**
	 * Created in getVerificationCode for each accepted SMS request. The callbacks of that request
	 * cancel this field.
	 */
	private TimeCount timeCount;
	/**
	 * phone and verifyCode are taken from the fields when next() runs and forwarded by
	 * executeNext. next() does not check the phone format again, so the number sent is whatever
	 * the field holds at submit time.
	 */
	private String phone;
	private String verifyCode;
	private SMSObserver SOB;  
	private TextView tv_get_yy_verification;
	
	
	/**
	 * Watched together with its descendant URIs (notifyForDescendants is true).
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms");
	/**
	 * A message with what 1 puts its String obj into the code field; other messages are ignored.
	 * The Handler is bound to the thread that creates the activity, so setText runs on that
	 * thread.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				et_verification_code.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ydt_login_veri);
		CloseActivityApplication.getInstance().addActivity(this);
		initViews();
		initEvents();	
	}

	@Override
	protected void initViews() {
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("找回密码");
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		btn_get_verification_code = (TextView) findViewById(R.id.btn_get_verification_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		tv_get_yy_verification = (TextView) findViewById(R.id.tv_get_yy_verification);
	}

	@Override
	protected void initEvents(){
		btn_get_verification_code.setOnClickListener(this);
		topbar_left_img.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_get_yy_verification.setOnClickListener(this);
		// The observer gets the application context and the handler, then is registered here;
		// onDestroy unregisters the same instance.
		SOB = new SMSObserver(getApplicationContext(), SMS_INBOX, hd);  
		getContentResolver().registerContentObserver(SMS_INBOX, true, SOB);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_get_verification_code:
			getVerificationCode();
			break;
		case R.id.tv_get_yy_verification:
			getVoiceCode();
			break;
		case R.id.btn_next:
			next();
			break;
		case R.id.topbar_left_img:
			finishActivity(this);
			break;
		default: 
			break;
		}
	}
	
	
	private void next() {
		
		phone = et_phone_number.getText().toString();
		
		verifyCode = et_verification_code.getText().toString();
		// Only an empty code is rejected locally; the server does every other check.
		if(verifyCode.equals("") || verifyCode == null){
			ToastBuilder.showCustomToast("请输入验证码", this);
			return;
		}
			
		// The dialog is dismissed in both the response and the error callback.
		ProgressDialogBuilder.showPorgressDialog("正在校验验证码", ForgetPwdActivity.this);
		String url = ConstantUrls.HOST + "user/sms/verifyCode.do";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", MyApplication.getInstance().getToken());
		hashMap.put("phone", phone);
		hashMap.put("verifyCode", verifyCode);
		
		ApiCaller.getInstance().checkVerificationCode(url, hashMap, this,new HandlerCallback() {
					@Override
					public void onHandlerCallback(JSONObject result) {
						LogUtils.i("checkVerificationCode",result.toJSONString());
						ProgressDialogBuilder.dismissPorgressDialog();
						handlerVerifyResponse(result);
					}
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogBuilder.dismissPorgressDialog();
					}
				});
	}
	
	protected void handlerVerifyResponse(JSONObject result) {
		// The next screen opens only when checkResponseArgs accepts the reply.
		if (ApiCaller.getInstance().checkResponseArgs(result, ForgetPwdActivity.this)) {
			executeNext();
		}
	}

	/**
	 * This screen is not finished, so it stays below ConfirmPwdActivity.
	 */
	private void executeNext() {
		Intent intent = new Intent(this,ConfirmPwdActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("verifyCode", verifyCode);
		this.startActivity(intent);
	}
	
	private void getVerificationCode() {
		String phone = et_phone_number.getText().toString();
		// An invalid number only shows a toast: no request is sent and no countdown starts.
		if (!CheckUtils.isCellphone(phone)) {
			ToastBuilder.showCustomToast("请输入正确格式的手机", ForgetPwdActivity.this);
		}else{
			// The text color changes as soon as the request is issued, before any reply arrives.
			btn_get_verification_code.setTextColor(Color.parseColor("#cccccc"));
			String url = ConstantUrls.HOST + "user/user/sendResetPwdVerifyCode.do";
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("token", MyApplication.getInstance().getToken());
			hashMap.put("phone", phone);
			ApiCaller.getInstance().getVerificationCode(url, hashMap, this,new HandlerCallback() {
						@Override
						public void onHandlerCallback(JSONObject result) {
							handlerVerificationCode(result);
						}
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error, the countdown stops and the button returns to
							// the same state that onFinish leaves it in.
							timeCount.cancel();
							btn_get_verification_code.setEnabled(true);
							btn_get_verification_code.setTextColor(Color.parseColor("#ffffff"));
							btn_get_verification_code.setText("重新获取");
						}
					});
			//倒计时
			timeCount = new TimeCount(60 * 1000, 1000);
			// The countdown is 60 000 ms with 1000 ms ticks. The button stays disabled until
			// onFinish or a failed request re-enables it, so taps during the countdown send
			// nothing.
			btn_get_verification_code.setEnabled(false);
			timeCount.start();
		}
	}
	
	protected void handlerVerificationCode(JSONObject result) {
		// On success the server's "message" is shown. On rejection the countdown stops and the
		// button is reset, so the user can ask again at once.
		if(ApiCaller.getInstance().checkResponseArgs(result, ForgetPwdActivity.this)){
			ToastBuilder.showCustomToast(result.getString("message"), ForgetPwdActivity.this);
		}else {
			timeCount.cancel();
			btn_get_verification_code.setEnabled(true);
			btn_get_verification_code.setTextColor(Color.parseColor("#ffffff"));
			btn_get_verification_code.setText("重新获取");
		}
	}
	
	private void getVoiceCode(){
		String phone = et_phone_number.getText().toString();
		// Voice codes start no countdown, so they can be requested again right away. Only the
		// dialog shows while the request runs.
		if (CheckUtils.isCellphone(phone)) {
			ProgressDialogBuilder.showPorgressDialog("正在获取验证码", ForgetPwdActivity.this);
			String url = ConstantUrls.HOST + "user/user/sendResetPwdVoiceCode.do";
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("token", MyApplication.getInstance().getToken());
			hashMap.put("phone", phone);
			ApiCaller.getInstance().getVoiceCode(url, hashMap, this,new HandlerCallback() {
						@Override
						public void onHandlerCallback(JSONObject result) {
							LogUtils.i("VerificationCode",result.toJSONString());
							ProgressDialogBuilder.dismissPorgressDialog();
							ToastBuilder.showCustomToast("获取验证码成功，请等待接听电话。", ForgetPwdActivity.this);
							
						}
						@Override
						public void onErrorResponse(VolleyError error) {
							ProgressDialogBuilder.dismissPorgressDialog();
						}
			});
		}else {
			ToastBuilder.showCustomToast("请输入正确格式的手机", ForgetPwdActivity.this);
		}
	}
	
	//和验证码有关的  
	class TimeCount extends CountDownTimer {
		/**
		 * Drives the resend button: each tick shows the remaining seconds, and the finish restores
		 * the button.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_verification_code.setEnabled(true);
			btn_get_verification_code.setTextColor(Color.parseColor("#ffffff"));
			btn_get_verification_code.setText("重新获取");
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59 400 ms left shows 59.
			btn_get_verification_code.setText((millisUntilFinished / 1000) + "秒后重发");
		}
	}
	
	//注销contentObserver  
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	    // Unregistering stops SMS changes from reaching hd after the screen is gone. The null
	    // check covers a screen that never started a countdown.
	    getContentResolver().unregisterContentObserver(SOB);  
	    if (timeCount != null) {
	        timeCount.cancel();
	    }
	}
}
