/*
 * Final step of a password reset, reached from ForgetPwdActivity with the phone number and
 * verification code as Intent extras. The user enters a new password twice, and complete() checks
 * it and posts it to the reset endpoint together with those extras. loadData runs in onCreate, so
 * phone and verifyCode are set before any click can call complete(). When checkResponseArgs
 * accepts the reply, reLogin removes the stored user fields and opens LoginActivity.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

public class ConfirmPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView topbar_left_img;
	private TextView topbar_text;
	private EditText et_passwork;
	private EditText et_confirm_passwork;
	private Button btn_complete;
	private CheckBox cb_pwd;
	/**
	 * Copied from the launching Intent in loadData. It is null if the extra is absent.
	 */
	private String phone;
	private String verifyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ydt_forget_pwd_finsh);
		initViews();
		initEvents();
		loadData();
		
	}
	
	private void loadData() {
		Intent forgetIntent = getIntent();
		phone = forgetIntent.getStringExtra("phone");
		verifyCode = forgetIntent.getStringExtra("verifyCode");
	}
	
	@Override
	protected void initViews() {
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("密码修改");
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);	
		et_passwork = (EditText) findViewById(R.id.et_passwork);
		et_confirm_passwork = (EditText) findViewById(R.id.et_confirm_passwork);
		cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
		btn_complete = (Button) findViewById(R.id.btn_complete);
	}

	@Override
	protected void initEvents() {		
		btn_complete.setOnClickListener(this);
		topbar_left_img.setOnClickListener(this);
		// The eye toggle changes only the first password field: checked shows plain text,
		// unchecked masks it. The confirmation field keeps its own input type.
		cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					cb_pwd.setBackgroundResource(R.drawable.ydt_eye_close);
					et_passwork.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}else{
					cb_pwd.setBackgroundResource(R.drawable.ydt_eye);
					et_passwork.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT); 
				}
				// Changing the input type moves the cursor, so it is placed back at the end of the
				// text.
				et_passwork.setSelection(et_passwork.getText().length());
			}	
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_complete:
			complete();
			break;
		case R.id.topbar_left_img:
			finishActivity(this);
			break;
		default:
			break;
		}
	}
	
	private void complete() {
		
		String pwd = et_passwork.getText().toString();
		String confirmPwd = et_confirm_passwork.getText().toString();
		// Checks run in this order: mismatch, then empty, then fewer than 6 characters. "12345"
		// typed twice passes the equality check and fails on length. "abcdef" against "abcdeg" is
		// rejected as a mismatch before length is looked at. Because both values must be equal,
		// only pwd needs the later checks.
		if(pwd.equals(confirmPwd)){
			if(pwd.equals("")||pwd == null){
				ToastBuilder.showCustomToast("请输入密码", this);
				return;
			}else if(pwd.length()<6){
				ToastBuilder.showCustomToast("输入密码的长度为6位以上", this);
				return;
			}
		}else{
			ToastBuilder.showCustomToast("两次输入的密码不一致", this);
			return;
		}
		// The dialog is shown before the request, and both callbacks dismiss it.
		ProgressDialogBuilder.showPorgressDialog("正在修改密码", this);
		String url = ConstantUrls.HOST + "user/user/resetPwd.do";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", MyApplication.getInstance().getToken());
		hashMap.put("phone", phone);
		hashMap.put("pwd", pwd);
		hashMap.put("verifyCode", verifyCode);
		// On a network error only the dialog is dismissed; no message is shown here, and the user
		// stays on this screen to try again.
		ApiCaller.getInstance().resetPwd(url, hashMap, this,new HandlerCallback() {	
			@Override
			public void onHandlerCallback(JSONObject result) {
				LogUtils.i("Login",result.toJSONString());
				ProgressDialogBuilder.dismissPorgressDialog();
				handlerResetResponse(result);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogBuilder.dismissPorgressDialog();
			}
		});
	}
	
	protected void handlerResetResponse(JSONObject result) {
		// checkResponseArgs decides whether the reset succeeded. When it returns false, nothing
		// more happens here.
		if (ApiCaller.getInstance().checkResponseArgs(result, ConfirmPwdActivity.this)) {
			reLogin();
		}
	}
	
	/**
	 * Removes exactly four keys from the user-info preferences: id, balance, myInvitedCode and
	 * mobile. Other keys stay. commit writes them synchronously before the login screen starts, so
	 * screens that read "id" with a default of 0 then get 0.
	 */
	private void reLogin() {
		SharedPreferences preferences = PreferencesManager
				.getUserInfoInstance(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("id");
		editor.remove("balance");
		editor.remove("myInvitedCode");
		editor.remove("mobile");
		editor.commit();
		ToastBuilder.showCustomToast("修改密码成功，请重新登录！", this);
		Intent intent = new Intent(this,LoginActivity.class);
		this.startActivity(intent);
		// finish drops this form from the back stack. ForgetPwdActivity, which started this screen
		// without finishing, is not closed here.
		this.finish();
	}
}
