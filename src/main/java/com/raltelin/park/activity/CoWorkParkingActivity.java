/*
 * Shows the partner car-park web page in a WebView with a load progress bar, and lets buttons on
 * that page call back into the app. JavaScript is enabled and a JsInterface is exposed to the page
 * under the name "JSInterface2". After each finished page load, webviewClient gives that interface
 * a webviewClick, which routes the page's register, share and recharge actions to native screens.
 * Login state for those actions comes from isLogin, which reads the user id from the preferences
 * loaded in initViews.
 */
package com.raltelin.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.network.callback.JsInterface;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.widget.ToastBuilder;

public class CoWorkParkingActivity extends Activity {
	private SharedPreferences preferences;
	private WebView webPage;
	private ProgressBar pb_loading;
	private ImageView returnBackImg;
	private TextView topTitleText;
	/**
	 * Bridge object shared between the WebView, which exposes it as "JSInterface2", and
	 * webviewClient, which installs the click handler on it.
	 */
	private JsInterface JSInterface2 = new JsInterface();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_center);
		MyApplication.getInstance().addActivity(this);
		initViews();
		initEvents();
	}

	protected void initViews() {
		preferences = PreferencesManager.getUserInfoInstance(this);
		returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
		topTitleText = (TextView) findViewById(R.id.topbar_text);
		topTitleText.setText("合作车场");
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		webPage = (WebView) findViewById(R.id.webpage);
		webPage.getSettings().setJavaScriptEnabled(true);
		webPage.addJavascriptInterface(JSInterface2,"JSInterface2");
		webPage.setWebViewClient(new webviewClient());
		webPage.loadUrl(ConstantUrls.HOST + "weixin/html/businessPark.html");
		webPage.setWebChromeClient(new WebChromeClient() {
			// Shows the bar while the page loads and hides it at 100; for example, progress 40
			// makes a hidden bar visible and sets it to 40, and a later 100 hides it again.
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					pb_loading.setVisibility(View.GONE);
				} else {
					if (View.GONE == pb_loading.getVisibility()) {
						pb_loading.setVisibility(View.VISIBLE);
					}
					pb_loading.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}
	protected void initEvents() {
		returnBackImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    /**
     * Hands the bridge a new webviewClick each time a page finishes loading, so page actions are
     * routed to the native handlers.
     */
    class  webviewClient extends WebViewClient{
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		JSInterface2.setWvClientClickListener(new webviewClick());
    	};
    }
    class webviewClick implements JsInterface.wvClientClickListener{
    	//注册点击事件
    	public void wvRegisterClickEnvent() {
    		// Logged-in users only get a toast. Everyone else is sent to registration, and this
    		// screen closes.
    		if(isLogin()){
    			ToastBuilder.showCustomToast("您已领取过注册券，欢迎使用一点停！", CoWorkParkingActivity.this);
			}else{
				Intent intent = new Intent(CoWorkParkingActivity.this, RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_activity_right_in, R.anim.exit_activity_left_out);
				finish();
			}
    	}
		//	分享点击事件
		public void wvShareFriendClickEnvent() {
			// Opens the share screen without finishing this one, so going back returns to the web
			// page.
			Intent intent = new Intent(CoWorkParkingActivity.this, ShareFriendActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_activity_right_in, R.anim.exit_activity_left_out);
		}
		//	点击充值
		public void wvRechargeClickEnvent() {
			// Without a login, opens the login screen carrying the recharge screen's class name
			// under "className"; with a login, it opens recharge directly. Both branches close
			// this screen.
			if(!isLogin()){
				ToastBuilder.showCustomToast("未登录", CoWorkParkingActivity.this);
				Intent intent = new Intent(CoWorkParkingActivity.this, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("className", RechargeActivity.class.getName());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_activity_right_in, R.anim.exit_activity_left_out);
				finish();
			}else{
				Intent intent = new Intent(CoWorkParkingActivity.this, RechargeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_activity_right_in, R.anim.exit_activity_left_out);
				finish();
			}
		}
    }
    //判断是否登录
    public boolean isLogin(){
    	// Logged in means a nonzero "id" is stored in the user-info preferences, and the 0 default
    	// covers a missing entry. This needs the preferences set by initViews first.
    	long userId = preferences.getLong("id", 0L);
		if(userId == 0){
			return false;
		}else{
			return true;
		}
    }
}
