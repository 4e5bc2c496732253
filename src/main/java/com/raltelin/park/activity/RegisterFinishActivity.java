/*
 * Completes registration. It takes the phone number and verification code from the starting
 * Intent's pnumber and vcode extras, asks for a password of at least six characters, and posts all
 * three to the register endpoint. A checkbox switches the password field between hidden and
 * visible text. On a response, the user data is stored in the user-info preferences, push is
 * resumed with the user id as alias, and exit is called on the CloseActivityApplication registry
 * this activity joined in onCreate.
 */
package com.raltelin.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.CloseActivityApplication;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.JpushUtils;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

public class RegisterFinishActivity extends BaseActivity implements View.OnClickListener {
    private TextView topbar_text;//标题
    private ImageView topbar_left_img;//返回按钮
    private Button btn_complete ;
    private EditText et_passwork ;
    private CheckBox cb_pwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydt_forget_pwd_finsh);
        // Joining the registry lets the exit call in handlerRegisterResponse close this screen as
        // well.
        CloseActivityApplication.getInstance().addActivity(this);
        initViews();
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
        btn_complete = (Button) findViewById(R.id.btn_complete);
        et_passwork = (EditText) findViewById(R.id.et_passwork);
        cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
    }

    /**
     * 抽取出来的方法，在这给控件注册，监听等
     */
    @Override
    protected void initEvents() {
        btn_complete.setOnClickListener(this);
        topbar_left_img.setOnClickListener(this);
        // Only the password field gets the hint-parking focus listener. It is declared at the end
        // of the class, but field initialisers run at construction, so it is set before onCreate.
        et_passwork.setOnFocusChangeListener(mOnFocusChangeListener);
        /**
         * 是否看密码
         */
        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means visible: the field switches to the visible-password variation and
                // the icon to the closed eye.
                if (isChecked) {
                    cb_pwd.setBackgroundResource(R.drawable.ydt_eye_close);
                    // TYPE_CLASS_TEXT is OR'ed in because a variation flag alone carries no input
                    // class.
                    et_passwork.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    cb_pwd.setBackgroundResource(R.drawable.ydt_eye);
                    et_passwork.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Moves the cursor after the last character after the type change, for example to
                // 8 for an 8-character password.
                et_passwork.setSelection(et_passwork.getText().length());//将光标移至文字的末尾
            }
        });
    }
    /**
     * 点击，跳转事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:/*完成*/
                next();
                break;
            case R.id.topbar_left_img:/*返回按钮*/
                finishActivity(this);

                break;
        }
    }
    /**
     * 完成注册一系列判断
     */

    private void next() {
        Intent intent = getIntent();
        // If the starting Intent lacks these extras, getStringExtra returns null, and that null is
        // what goes into the request map.
        String  phone = intent.getStringExtra("pnumber");
        String pwd = et_passwork.getText().toString();/*新密码*/
        String verifyCode = intent.getStringExtra("vcode");


        // Checks run in order: empty first, then shorter than six. "abcde" is rejected and
        // "abcdef" passes.
        if (pwd.equals("") || pwd == null) {
            ToastBuilder.showCustomToast("请输入密码", this);

        } else if (pwd.length() < 6) {
            ToastBuilder.showCustomToast("输入密码的长度为6位以上", this);

        } else {
            // Both callbacks dismiss this dialog, so it closes whether the request succeeds or
            // fails.
            ProgressDialogBuilder.showPorgressDialog("正在注册中", this);
            String url = ConstantUrls.HOST + "user/user/register.do";
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("token", MyApplication.getInstance().getToken());
            hashMap.put("phone", phone);
            hashMap.put("pwd", pwd);
            hashMap.put("verifyCode", verifyCode);

            ApiCaller.getInstance().register(url, hashMap, this, new HandlerCallback() {

                @Override
                public void onHandlerCallback(JSONObject result) {
                    LogUtils.i("Login", result.toJSONString());
                    ProgressDialogBuilder.dismissPorgressDialog();
                    handlerRegisterResponse(result);

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogBuilder.dismissPorgressDialog();

                }
            });

        }
    }

    /**
     * Same null-skipping write of id, balance, myInvitedCode and mobile as on the first
     * registration screen, but without the from-login flag or the web-pay redirect.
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
        // commit is synchronous, so the values are stored before push is resumed and the screens
        // close.
        editor.commit();
        JPushInterface.resumePush(getApplicationContext());
        /* 设置Jpush别名*/
        JpushUtils.getInstance().setAlias(String.valueOf(id), this);

        // Closes the activities registered with CloseActivityApplication, this one included.
        CloseActivityApplication.getInstance().exit();

    }

    /**
     * 显示条款对话框
     */
    private void showNotion(int contentResId, String title) {
        // contentResId is a string resource id, resolved to text before the dialog is built; the
        // dialog's confirm does nothing.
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

    }


    /**
     * EditText监听器
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        // On focus, the hint moves into the tag and is cleared; on blur, it is restored from the
        // tag, so blur expects an earlier focus to have stored it.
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
}
