/*
 * Runs an SMS-code login screen. The user enters a phone number, asks for a text or voice code,
 * and submits the code to the login endpoint. Every click goes through one onClick switch. When a
 * login response arrives, user fields are saved to the user-info preferences, JPush delivery
 * resumes with the user id as alias, and a car-list request is chained before the tracked
 * activities are closed. Push stays stopped from onCreate until that point. An SMS content
 * observer registered in initEvents feeds codes back through the handler; onDestroy unregisters it
 * and cancels the countdown timer.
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
import android.widget.RelativeLayout;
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
import com.raltelin.park.widget.MaterialEditText;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

/**
 * 登陆
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView topbar_text;

    private ImageView topbar_left_img;

    private MaterialEditText et_phone_number;

    private MaterialEditText et_passwork;

    private Button btn_login;

    private TextView tv_forget_password;

    private TextView tv_register;

    private CheckBox cb_pwd;

    /**
     * Screen to open after login, loaded from the "className" intent extra in loginAndReturn. It
     * stays null when there is no extra or the class cannot be loaded, and then no follow-up
     * screen is started.
     */
    private Class<?> nextActivity;
    private MaterialEditText verification_code; // 验证码
    private TextView get_verification_code;
    private TextView get_yy_verification;
    private TextView notregister; // 未注册
    /**
     * A new instance is created for each text-code request. It is null until the first request,
     * which is why onDestroy checks it before cancelling.
     */
    private TimeCount timeCount;
    /**
     * Held so that the same instance registered in initEvents can be unregistered in onDestroy.
     */
    private SMSObserver SOB;
    private Uri SMS_INBOX = Uri.parse("content://sms");
    /**
     * Created with no Looper argument while the activity is built, so it handles messages on the
     * main thread and may touch views. Messages with what == 1 carry a String that goes straight
     * into the code field; any other value is ignored.
     */
    private Handler hd = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    verification_code.setText((String) msg.obj);
                    break;
            }
        };
    };
    private RelativeLayout llayout_login;// 用于隐藏键盘的布局

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydt_login_veri);
        // Registering here lets CloseActivityApplication.getInstance().exit() at the end of
        // loadCarList finish this screen.
        CloseActivityApplication.getInstance().addActivity(this);
        // Push delivery stays off while logged out; handlerLoginResponse resumes it.
        JPushInterface.stopPush(getApplicationContext());

        // initViews must run before initEvents, because initEvents sets listeners on fields
        // assigned in initViews; the other order would throw NullPointerException.
        initViews();
        initEvents();

    }

    protected void initViews() {
        topbar_text = (TextView) findViewById(R.id.topbar_text);
        topbar_text.setText("登录");
        topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
        llayout_login = (RelativeLayout) findViewById(R.id.llayout_login);
        et_phone_number = (MaterialEditText) findViewById(R.id.et_phone_number);
        verification_code = (MaterialEditText) findViewById(R.id.et_verification_code);
        get_verification_code = (TextView) findViewById(R.id.get_verification_code);
        get_yy_verification = (TextView) findViewById(R.id.get_yy_verification);
        notregister = (TextView) findViewById(R.id.not_register);

        btn_login = (Button) findViewById(R.id.btn_login);
    }

    protected void initEvents() {
        llayout_login.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        get_verification_code.setOnClickListener(this);
        get_yy_verification.setOnClickListener(this);
        notregister.setOnClickListener(this);
        topbar_left_img.setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);

        et_phone_number.setUseSuperOnFocusChangeListener(true);
        et_phone_number.setOnFocusChangeListener(mOnFocusChangeListener);
        // Prefills the phone number saved by the last login attempt.
        et_phone_number.setText(PreferencesManager.getPhoneNum(this));

        verification_code.setUseSuperOnFocusChangeListener(true);
        verification_code.setOnFocusChangeListener(mOnFocusChangeListener);
        // 注册短信监听器
        SOB = new SMSObserver(getApplicationContext(), SMS_INBOX, hd);
        this.getContentResolver().registerContentObserver(SMS_INBOX, true, SOB);

    }

    /**
     * EditText在获得焦点的时候隐藏提示信息
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain the hint moves into the view's tag and the visible hint is cleared; on
            // focus loss the tag is read back. This depends on a gain always coming before a loss,
            // so that the tag holds the hint.
            EditText textView = (EditText) v;
            String hint;
            if (hasFocus) {
                hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_login:
                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the clicked layout's window token; flag 0 requests no special hide
                // behavior.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.topbar_left_img:
                finishActivity(this);
                break;
            case R.id.get_verification_code: // 获取验证码
                getVerificationCode();
                break;
            case R.id.get_yy_verification: // 语音验证
                getVoiceCode();
                break;
            case R.id.not_register:
                // This and tv_register both open RegisterActivity, but only register() also
                // finishes this screen.
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forget_password:
                forgetPwd();
                break;
            case R.id.tv_register:
                register();
                break;
            default:
                break;
        }
    }

    private void forgetPwd() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        final String phone = et_phone_number.getText().toString();
        // Only the phone format is checked here; nothing is sent when it fails.
        if (!CheckUtils.isCellphone(phone)) {
            ToastBuilder.showCustomToast("请输入正确格式的手机号码", this);
        } else {
            // The label is dimmed and the request sent first. The timer is then created and the
            // label disabled, so further taps do nothing during the 60-second countdown.
            get_verification_code.setTextColor(Color.parseColor("#cccccc"));
            String url = ConstantUrls.HOST + "user/user/sendResetPwdVerifyCode.do";
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("token", MyApplication.getInstance().getToken());
            hashMap.put("phone", phone);
            ApiCaller.getInstance().getVerificationCode(url, hashMap, this, new HandlerCallback() {

                @Override
                public void onHandlerCallback(JSONObject result) {
                    handlerVerificationCode(result);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error ends the countdown early and puts the label into the same
                    // retry state that TimeCount.onFinish produces.
                    timeCount.cancel();
                    get_verification_code.setEnabled(true);
                    get_verification_code.setTextColor(Color.parseColor("#333333"));
                    get_verification_code.setText("重新获取");
                }
            });

            // 60000 ms total with 1000 ms ticks. onTick shows whole seconds by integer division,
            // e.g. 42500 ms left gives 42.
            timeCount = new TimeCount(60000, 1000);
            get_verification_code.setEnabled(false);
            timeCount.start();
        }
    }

    /**
     * 短信验证码请求回调
     *
     * @param result
     */
    protected void handlerVerificationCode(JSONObject result) {
        // checkResponseArgs decides success. On failure the countdown is cancelled and the label
        // restored, so the user can request again at once.
        if (ApiCaller.getInstance().checkResponseArgs(result, this)) {
            ToastBuilder.showCustomToast("验证码发送成功", this);
        } else {
            timeCount.cancel();
            get_verification_code.setEnabled(true);
            get_verification_code.setTextColor(Color.parseColor("#333333"));
            get_verification_code.setText("重新获取");
        }

    }

    /**
     * 获取语音验证
     */
    private void getVoiceCode() {
        final String phone = et_phone_number.getText().toString();
        if (!CheckUtils.isCellphone(phone)) {
            ToastBuilder.showCustomToast("请输入正确格式的手机", this);
        } else {
            // The dialog is closed in both callbacks below, and also by onPause if the screen
            // leaves first.
            ProgressDialogBuilder.showPorgressDialog("正在获取验证码", this);
            String url = ConstantUrls.HOST + "user/user/sendResetPwdVoiceCode.do";
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("token", MyApplication.getInstance().getToken());
            hashMap.put("phone", phone);
            ApiCaller.getInstance().getVoiceCode(url, hashMap, this, new HandlerCallback() {

                @Override
                public void onHandlerCallback(JSONObject result) {
                    // Logs the raw response, then closes the dialog before showing the toast about
                    // the incoming call.
                    LogUtils.i("VerificationCode", result.toJSONString());

                    ProgressDialogBuilder.dismissPorgressDialog();
                    ToastBuilder.showCustomToast("获取验证码成功，请等待接听电话。", LoginActivity.this);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogBuilder.dismissPorgressDialog();
                }
            });
        }
    }

    /**
     * 登录
     */
    private void login() {
        final String phone = et_phone_number.getText().toString();
        // The code is sent as entered; only the phone number is checked locally.
        String verifyCode = verification_code.getText().toString();

        if (!CheckUtils.isCellphone(phone)) {
            ToastBuilder.showCustomToast("请输入正确格式的手机", this);
        } else {
            // Saved before the request, so the next visit prefills this number even if the login
            // fails.
            PreferencesManager.setPhoneNum(this, phone);

            // This dialog stays open across both the login and the car-list request. It closes
            // when the car list arrives, when either request errors, or in onPause.
            ProgressDialogBuilder.showPorgressDialog("登录中", this);
            String deviceID = CommUtils.getDeviceId(this);

            String url = ConstantUrls.HOST + "user/user/loginOfsms.do";

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("token", MyApplication.getInstance().getToken());
            hashMap.put("phone", phone);
            hashMap.put("verifyCode", verifyCode);
            hashMap.put("terminalCode", deviceID);
            hashMap.put("terminal", "0");
            ApiCaller.getInstance().login(url, hashMap, this, new HandlerCallback() {

                @Override
                public void onHandlerCallback(JSONObject result) {
                    handlerLoginResponse(result);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogBuilder.dismissPorgressDialog();

                }
            });
        }
    }

    /**
     * 登录
     *
     * @param result
     */
    protected void handlerLoginResponse(JSONObject result) {
        // The four fields go into the user-info preferences in a single commit, before push is
        // resumed and before the car list is requested.
        JSONObject data = result.getJSONObject("data");
        Long id = data.getLong("id");
        Float balance = data.getFloat("balance");
        String myInvitedCode = data.getString("myInvitedCode");
        Long mobile = data.getLong("mobile");
        SharedPreferences preferences = PreferencesManager.getUserInfoInstance(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("id", id);
        editor.putFloat("balance", balance);
        editor.putString("myInvitedCode", myInvitedCode);
        editor.putLong("mobile", mobile);
        editor.commit();

        //登陆成功，恢复极光消息接收
        JPushInterface.resumePush(getApplicationContext());
        //极光设置别名
        JpushUtils.getInstance().setAlias(String.valueOf(id),LoginActivity.this);

        // Called only from here, so the car list is fetched after the user fields are committed.
        loadCarList();

    }

    /**
     * 加载车辆列表信息
     */
    private void loadCarList() {
        // Reuses the dialog opened in login(), changing only its message.
        ProgressDialogBuilder.updateMsg("加载用户信息中");
        String url = ConstantUrls.HOST + "user/car/getCarList.do";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        ApiCaller.getInstance().getCarLicense(url, hashMap, this, new HandlerCallback() {

            @Override
            public void onHandlerCallback(JSONObject result) {
                ProgressDialogBuilder.dismissPorgressDialog();
                // The data array is stored as JSON text under "carList"; the key is removed when
                // that text is empty.
                String carList = result.getJSONArray("data").toString();

                LogUtils.i("carlist", carList);
                SharedPreferences preferences = PreferencesManager.getUserInfoInstance(LoginActivity.this);
                SharedPreferences.Editor editor = preferences.edit();

                if (carList.isEmpty()) {
                    editor.remove("carList");
                } else {
                    editor.putString("carList", carList);
                }
                editor.commit();
                // Screens are started before exit() below, so the new screens are launched before
                // the tracked activities are closed.
                if (nextActivity != null) {
                    LoginActivity.this.startActivity(nextActivity);
                }

                // The from-web-pay flag is cleared before MobilePayActivity starts, so that
                // redirect happens once per flag set.
                PreferencesManager.setFromLogin(LoginActivity.this, true);
                if(PreferencesManager.getFromWebPay(LoginActivity.this)){
                    PreferencesManager.setFromWebPay(LoginActivity.this, false);
                    Intent mIntent = new Intent(LoginActivity.this,MobilePayActivity.class);
                    LoginActivity.this.startActivity(mIntent);
                }

                // Closes the activities tracked by CloseActivityApplication, this login screen
                // included (added in onCreate).
                CloseActivityApplication.getInstance().exit();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        // Finishing here means back navigation from registration does not return to this login
        // screen.
        this.finish();
    }


    @Override
    protected void onResume() {
        // Runs on every resume and re-reads the same launching intent, so nextActivity is set
        // before any login response can use it.
        loginAndReturn();
        super.onResume();
    }

    @Override
    protected void onPause() {
        ProgressDialogBuilder.dismissPorgressDialog();
        super.onPause();
    }

    private void loginAndReturn() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                String className = bundle.getString("className");
                // A missing extra gives a null name, and Class.forName(null) throws
                // NullPointerException. That exception, like ClassNotFoundException, is caught and
                // ignored, so nextActivity keeps its previous value.
                nextActivity = Class.forName(className);
            } catch (Exception e) {
            }
        }
    }

    // 设置获取验证码文字
    class TimeCount extends CountDownTimer // 倒计时，Android类
    {
        /**
         * An inner class, so its callbacks update the outer activity's get_verification_code label
         * directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label as the error paths in getVerificationCode and
            // handlerVerificationCode also do, so a new request can start.
            get_verification_code.setEnabled(true);
            get_verification_code.setTextColor(Color.parseColor("#333333"));
            get_verification_code.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Label is whole seconds left plus the resend suffix, e.g. 30000 ms gives "30秒后重发".
            get_verification_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in initEvents. Cancelling the timer keeps onTick and
        // onFinish from writing to the views of a destroyed activity.
        this.getContentResolver().unregisterContentObserver(SOB);
        if (timeCount != null) {
            timeCount.cancel();
        }
    }
}
