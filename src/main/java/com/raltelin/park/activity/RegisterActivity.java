/*
 * Runs the first registration screen. The user enters a phone number, asks for a code by SMS or by
 * voice call, and submits the code with an optional invite code once the terms box is ticked. An
 * SMS request starts a 60-second TimeCount that disables the request button, and a failed send or
 * the timer's end enables it again. An SMSObserver watching the SMS provider posts what=1 messages
 * to hd, which fills in the code field. A successful response is stored in the user-info
 * preferences, sets the from-login flag, resumes push with the user id as alias, may open
 * MobilePayActivity, and then calls exit on the CloseActivityApplication registry.
 */
package com.raltelin.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.observer.SMSObserver;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.CloseActivityApplication;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.JpushUtils;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created anew for each valid SMS code request and null until the first one, which is why
     * onDestroy checks it before cancelling.
     */
    private TimeCount timeCount;
    private LinearLayout deal;
    private CheckBox cb_consent;
    private TextView tv_service_terms;
    private TextView tv_get_yy_verification;
    private TextView topbar_text;//标题
    private ImageView topbar_left_img;//返回按钮
    private Button btn_register;//注册
    private TextView btn_get_verification_code;//获取验证码
    private EditText et_phone_number;//电话号码
    private EditText et_invite_code;//邀请码
    private EditText et_verification_code;/*验证码*/
    private EditText et_passwork;
    /**
     * Registered in initEvents and unregistered in onDestroy, so the observer lives only as long
     * as this activity.
     */
    private SMSObserver SOB;
    /**
     * The same Uri is passed both to the observer and to registerContentObserver, so both refer to
     * the same provider path.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms");/*短信内容地址*/

    /**
     * Built during construction on the main thread, so it is bound to the main looper; the
     * observer can post to it from elsewhere, and the EditText is still only touched on the UI
     * thread.
     */
    private Handler hd = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A what=1 message carries the extracted code as a String in obj, and any other
                // what value is ignored.
                case 1:
                    et_verification_code.setText((String) msg.obj);
                    break;
            }
        }


    };
    /**
     * EditText监听器
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        // On focus, the hint is parked in the view's tag and cleared so it does not show while
        // typing, and the soft keyboard is toggled. On blur, the hint is restored from that tag,
        // so the blur branch relies on an earlier focus having stored it.
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textView = (EditText) v;
            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydt_register_veri);
        // Joins the registry so that the exit call in handlerRegisterResponse also closes this
        // screen.
        CloseActivityApplication.getInstance().addActivity(this);
        initViews();
        // initViews must run first, because initEvents attaches listeners to the views that it
        // looks up.
        initEvents();
    }

    /**
     * 抽取出来的方法，在这给各控件进行赋值
     */
    @Override
    protected void initViews() {
        topbar_text = (TextView) findViewById(R.id.topbar_text);
        topbar_text.setText("注册");
        topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
        btn_register = (Button) findViewById(R.id.btn_register);
        deal = (LinearLayout) findViewById(R.id.deal);
        // Shown here because register will not proceed unless cb_consent is checked.
        deal.setVisibility(View.VISIBLE);
        btn_get_verification_code = (TextView) findViewById(R.id.btn_get_verification_code);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_invite_code = (EditText) findViewById(R.id.et_invite_code);
        tv_get_yy_verification = (TextView) findViewById(R.id.tv_get_yy_verification);
        tv_service_terms = (TextView) findViewById(R.id.tv_service_terms);
        cb_consent = (CheckBox) findViewById(R.id.cb_consent);
    }

    /**
     * 抽取出来的方法，在这给控件注册，监听等
     */
    @Override
    protected void initEvents() {
        btn_register.setOnClickListener(this);
        btn_get_verification_code.setOnClickListener(this);
        topbar_left_img.setOnClickListener(this);
        tv_get_yy_verification.setOnClickListener(this);
        tv_service_terms.setOnClickListener(this);
        deal.setOnClickListener(this);
        et_phone_number.setOnFocusChangeListener(mOnFocusChangeListener);
        et_verification_code.setOnFocusChangeListener(mOnFocusChangeListener);
        et_invite_code.setOnFocusChangeListener(mOnFocusChangeListener);


        /*
         * 监听短信内容的变化，SMSObserver 通过 handler 回填验证码
         */
        SOB = new SMSObserver(getApplicationContext(), SMS_INBOX, hd);
        // notifyForDescendants is true, so changes under any child URI of the SMS provider also
        // trigger the observer.
        getContentResolver().registerContentObserver(SMS_INBOX, true, SOB);

    }

    /**
     * 点击，跳转事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verification_code:/*获取验证码*/
                getVerificationCode();
                break;
            case R.id.tv_get_yy_verification:/*获取语音验证*/
                getVoiceCode();
                break;
            case R.id.topbar_left_img:/*返回*/
                finishActivity(this);
                break;
            case R.id.tv_service_terms:/*服务条款*/
                // Loads the terms text from a string resource and shows it in a dialog whose
                // confirm action does nothing.
                showNotion(R.string.service_terms, "一点停服务条款");
                break;
            case R.id.btn_register:/*注册*/
                register();
                break;
        }
    }

    /**
     * 校验验证码并注册
     */
    private void register() {
        String phone = et_phone_number.getText().toString();
        String invitedcode = et_invite_code.getText().toString();
        // The phone number is saved to preferences before any check, so it is stored even if
        // validation fails or the request errors.
        PreferencesManager.setPhoneNum(this, phone);
        String verifyCode = et_verification_code.getText().toString();//验证码
        //验证判断
        if (verifyCode.equals("") || verifyCode == null) {
            ToastBuilder.showCustomToast("请输入验证码", this);
        } else {
            if (!cb_consent.isChecked()) {
                ToastBuilder.showCustomToast("请阅读并同意《一点停服务条款》", this);

            } else {
                // Both callbacks dismiss this dialog, so it closes whether the request succeeds or
                // fails.
                ProgressDialogBuilder.showPorgressDialog("正在校验验证码", this);
                String deviceID = CommUtils.getDeviceId(this);
                String url = ConstantUrls.HOST + "user/user/registerOfVerifyCode.do";
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("token", MyApplication.getInstance().getToken());
                hashMap.put("phone", phone);
                // The invite code is upper-cased, so "ab12" is sent as "AB12"; an empty field is
                // still sent as an empty string.
                hashMap.put("invitedCode", invitedcode.toUpperCase());
                hashMap.put("verifyCode", verifyCode);
                hashMap.put("terminalCode", deviceID);
                hashMap.put("terminal", "0");
                // Only the key names are logged, never the values such as the phone number or the
                // code.
                LogUtils.i("Loginpara", hashMap.keySet().toString());
                ApiCaller.getInstance().register(url, hashMap, this, new HandlerCallback() {

                    @Override
                    public void onHandlerCallback(JSONObject result) {
                        LogUtils.i("Login", result.toJSONString());
                        ProgressDialogBuilder.dismissPorgressDialog();
                        handlerRegisterResponse(result);

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error only closes the dialog; nothing else changes on this screen, so
                        // the user can tap register again.
                        ProgressDialogBuilder.dismissPorgressDialog();

                    }
                });

            }
        }
    }

    /**
     * Reads id, balance, myInvitedCode and mobile from the data object and writes only those
     * present. A key missing from the response keeps whatever value was stored for it before.
     */
    protected void handlerRegisterResponse(JSONObject result) {
        JSONObject data = result.getJSONObject("data");
        Long id = data.getLong("id");
        Float balance = data.getFloat("balance");
        String myInvitedCode = data.getString("myInvitedCode");
        Long mobile = data.getLong("mobile");

        SharedPreferences preferences = PreferencesManager.getUserInfoInstance(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (id != null) {
            editor.putLong("id", id);
        }
        if (balance != null) {
            editor.putFloat("balance", balance);
        }
        if (myInvitedCode != null) {
            editor.putString("myInvitedCode", myInvitedCode);
        }
        if (mobile != null) {
            editor.putLong("mobile", mobile);
        }
        // commit writes synchronously and returns only after the values are stored, unlike apply.
        editor.commit();
        /*存储登陆状态*/
        PreferencesManager.setFromLogin(this, true);
        // Push delivery is resumed for the newly registered user before the alias is set.
        JPushInterface.resumePush(getApplicationContext());

        /* 设置Jpush别名*/
        JpushUtils.getInstance().setAlias(String.valueOf(id), this);
        // The web-pay flag is cleared before MobilePayActivity starts, so the redirect happens
        // once per flag set.
        if (PreferencesManager.getFromWebPay(this)) {
            PreferencesManager.setFromWebPay(this, false);
            //跳转wap支付
            Intent mIntent = new Intent(this, MobilePayActivity.class);
            startActivity(mIntent);
        }

        // Runs after the optional startActivity and closes the activities registered with
        // CloseActivityApplication, this one included.
        CloseActivityApplication.getInstance().exit();


    }

    /**
     * 点击获取验证码
     */
    private void getVerificationCode() {
        String phone = et_phone_number.getText().toString();
        // An invalid number stops here, so no request is sent and the countdown does not start.
        if (!CheckUtils.isCellphone(phone)) {
            ToastBuilder.showCustomToast("请输入正确格式的手机号码", this);
        } else {
            // Greys the button text; onFinish, handlerVerificationCode's failure branch and
            // onErrorResponse set it back to #333333.
            btn_get_verification_code.setTextColor(Color.parseColor("#cccccc"));
            String url = ConstantUrls.HOST + "user/user/sendRegisterVerifyCode.do";
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("token", MyApplication.getInstance().getToken());
            hashMap.put("phone", phone);
            ApiCaller.getInstance().getVerificationCode(url, hashMap, this, new HandlerCallback() {

                @Override
                public void onHandlerCallback(JSONObject result) {
                    handlerVerificationCode(result);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Stops the countdown early and restores the button so the user can ask again.
                    timeCount.cancel();
                    btn_get_verification_code.setEnabled(true);
                    btn_get_verification_code.setTextColor(Color.parseColor("#333333"));
                    btn_get_verification_code.setText("重新获取");

                }

            });
        /*设置时间间隔、操作*/
            timeCount = new TimeCount(60000, 1000);//第一个参数为Millis-Seconds单位,一共需要多长时间1min为60000
            // Disabled until onFinish or a failure path enables it, so a second tap cannot start
            // an overlapping request and timer.
            btn_get_verification_code.setEnabled(false);//不可以点击
            timeCount.start();//开始
        }
    }

    //    验证码发送结果处理
    protected void handlerVerificationCode(JSONObject result) {
        // checkResponseArgs decides success; on failure the countdown is cancelled and the button
        // reset exactly as on a network error.
        if (ApiCaller.getInstance().checkResponseArgs(result, this)) {
            ToastBuilder.showCustomToast("验证码发送成功", this);
        } else {
            timeCount.cancel();
            btn_get_verification_code.setEnabled(true);
            btn_get_verification_code.setTextColor(Color.parseColor("#333333"));
            btn_get_verification_code.setText("重新获取");

        }
    }


    /**
     * 获取语音验证码
     */
    private void getVoiceCode() {
        // Voice codes use a progress dialog instead of the countdown, so the SMS button and timer
        // are left unchanged.
        String phone = et_phone_number.getText().toString();
        if (!CheckUtils.isCellphone(phone)) {
            ToastBuilder.showCustomToast("请输入正确格式的手机", this);
        } else {
            ProgressDialogBuilder.showPorgressDialog("正在获取验证码", this);
            String url = ConstantUrls.HOST + "user/user/sendRegisterVoiceCode.do";
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("token", MyApplication.getInstance().getToken());
            hashMap.put("phone", phone);
            ApiCaller.getInstance().getVoiceCode(url, hashMap, this, new HandlerCallback() {

                @Override
                public void onHandlerCallback(JSONObject result) {
                    LogUtils.i("VerificationCode", result.toJSONString());
                    ProgressDialogBuilder.dismissPorgressDialog();
                    // Shows this toast for any response delivered here; unlike
                    // handlerVerificationCode, it does not call checkResponseArgs.
                    ToastBuilder.showCustomToast("获取验证码成功，请等待接听电话。", RegisterActivity.this);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogBuilder.dismissPorgressDialog();
                }

            });
        }
    }

    /**
     * 验证码显示读秒
     */
    class TimeCount extends CountDownTimer {
        /**
         * Non-static inner class, so its callbacks can update the enclosing activity's
         * btn_get_verification_code.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /*倒计时过程中*/
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45500 ms remaining reads as 45.
            btn_get_verification_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }


        /*倒计时完成后*/
        @Override
        public void onFinish() {
            // Restores the same enabled state, colour and label as the failure paths.
            btn_get_verification_code.setEnabled(true);
            btn_get_verification_code.setTextColor(Color.parseColor("#333333"));
            btn_get_verification_code.setText("重新获取");
        }

    }

    /**
     * 显示《一点停服务条款》对话框
     */
    private void showNotion(int contentResId, String title) {
        String content = getResources().getString(contentResId);
        CommDialog.showNotionDialog(this, title, content, new CommDialog.DialogClickListener() {

            @Override
            public void confirm(String value) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the observer from posting to hd after the activity is gone.
        // Cancelling the timer keeps onTick and onFinish off its views.
        getContentResolver().unregisterContentObserver(SOB);
        if (timeCount != null) {
            timeCount.cancel();
        }
    }
}
