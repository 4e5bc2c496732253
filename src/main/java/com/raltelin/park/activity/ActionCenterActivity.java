/*
 * Shows a fixed promotion page in a WebView under a top bar and a progress bar, and lets the
 * page's JavaScript trigger native screens. initViews loads the page and exposes a JsInterface to
 * scripts under the name JSInterface2. When a page finishes loading, webviewClient gives that
 * interface a webviewClick, whose three handlers check login state through isLogin and open the
 * register, share or recharge screens. initViews has to run before initEvents, because initEvents
 * uses the back image that initViews finds.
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

public class ActionCenterActivity extends Activity{

	// 标题栏控件
	private TextView topTitleText;
	private ImageView returnBackImg;
	private WebView webPage;
	private ProgressBar pb_loading;
	private SharedPreferences preferences = null;
	/**
	 * Shared by the WebView, which exposes it to scripts, and by webviewClient, which hands it the
	 * click listener after each page load.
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
		// Must be set before any script callback runs, because isLogin reads it.
		preferences = PreferencesManager.getUserInfoInstance(this);
		returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
		topTitleText = (TextView) findViewById(R.id.topbar_text);
		topTitleText.setText("有奖活动");
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		webPage = (WebView) findViewById(R.id.webpage);
		webPage.getSettings().setJavaScriptEnabled(true);
		webPage.addJavascriptInterface(JSInterface2, "JSInterface2");
		webPage.setWebViewClient(new webviewClient());
		webPage.loadUrl(ConstantUrls.HOST+"weixin/active/20150922/active.html");
		
		webPage.setWebChromeClient(new WebChromeClient() {  
			  
	            @Override  
	            public void onProgressChanged(WebView view, int newProgress) {  
	                // At 100 the bar is hidden. Any lower value shows the bar again if it was
	                // hidden and sets its progress, so a later page load shows progress again. For
	                // example, 40 shows the bar filled to 40.
	                if(newProgress==100){
	                	pb_loading.setVisibility(android.view.View.GONE);
	                	
	                }
	                else{  
	                    if(android.view.View.GONE == pb_loading.getVisibility()){  
	                    	pb_loading.setVisibility(android.view.View.VISIBLE);  
	                    }  
	                    pb_loading.setProgress(newProgress);
	                }                
	                super.onProgressChanged(view, newProgress);  
	            }  
	              
		});
	}

	protected void initEvents() {
		returnBackImg.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	class webviewClient extends WebViewClient{

	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	// A fresh listener is attached after every finished load and replaces the previous
	    	// one.
	    	JSInterface2.setWvClientClickListener(new webviewClick());
	    }
	}

	class webviewClick implements JsInterface.wvClientClickListener{

		@Override
		public void wvRegisterClickEnvent() {
			
			//已登录则提示，未登录则跳转到注册界面
			
			if(isLogin()){
				ToastBuilder.showCustomToast(
									"您已领取过注册券，欢迎使用一点停！",
									ActionCenterActivity.this);
			}else{
				
				Intent intent = new Intent(ActionCenterActivity.this,RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_activity_right_in,
						R.anim.exit_activity_left_out);
				// Closes this screen so that going back from registration does not return to the
				// promotion page.
				finish();
			}
		}

		@Override
		public void wvShareFriendClickEnvent() {
			
			// Unlike the other two handlers, this one does not call finish, so pressing back
			// returns to the page.
			Intent intent = new Intent(ActionCenterActivity.this,ShareFriendActivity.class);
			startActivity(intent);
			
			overridePendingTransition(R.anim.enter_activity_right_in,
					R.anim.exit_activity_left_out);
		}

		@Override
		public void wvRechargeClickEnvent() {
			
			//判断是否已经登陆
			if(!isLogin()){
				
				ToastBuilder.showCustomToast("未登录", ActionCenterActivity.this);
				Intent intent = new Intent(ActionCenterActivity.this,
						LoginActivity.class);
				Bundle mBundle = new Bundle();
				// Tells LoginActivity which screen was wanted, by passing the class name under the
				// key className.
				mBundle.putString("className", RechargeActivity.class.getName());
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_activity_right_in,
						R.anim.exit_activity_left_out);
				finish();
			}else{
				Intent intent = new Intent(ActionCenterActivity.this,RechargeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_activity_right_in,
						R.anim.exit_activity_left_out);
				finish();
			}
		}
	}
	
	
	/**
	 * 用于判断用户是否登陆
	 */
	public boolean isLogin() {
		// A missing id reads as 0, so an absent id and a stored 0 both count as logged out.
		long id = preferences.getLong("id", 0);
		if (id ==0) {
			return false;
		}
		return true;
	}
}
