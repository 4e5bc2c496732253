/*
 * Shows a server payment page in a WebView with a JavaPayWay object exposed to its JavaScript as
 * "invoke". The URL carries the app token, every link is routed through shouldOverrideUrlLoading
 * so phone links open the dialer and others stay in this view, and the bridge is re-bound on each
 * navigation. Back handling walks the web history first; on the start page the top-bar icon closes
 * every activity registered with CloseActivityApplication. Union Pay results from onActivityResult
 * are handed to payWay.
 */
package com.raltelin.park.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.CloseActivityApplication;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.JavaPayWay;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;

/**
 * 类描述：交费页面Activity
 *
 */

public class MobilePayActivity extends BaseActivity implements OnClickListener {
	private ImageView returnBackImg;
	private TextView topTitleText;
	private static final String TAG = MainActivity.class.getSimpleName();
	private String payUrl;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private Activity mContext;
	private long userId;
	private WebView webPage;
	private ProgressBar pb_loading;
    private JavaPayWay.OnPayListenner onPayListenner;
    private JavaPayWay payWay;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		// Registering here lets CloseActivityApplication.exit in onClick also close this activity.
		CloseActivityApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addActivity(this);
		initViews();
		initEvents();
	}
    /***
                 * 初始化控件
     */
      @JavascriptInterface
      @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
      protected void initViews() {
        PreferencesManager.setFromPay(this, true);
        // Falls back to 0 when the stored user info has no "id".
        userId = PreferencesManager.getUserInfoInstance(MobilePayActivity.this).getLong("id", 0);
    	returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
		topTitleText = (TextView) findViewById(R.id.topbar_text);
		topTitleText.setText("交费");
		pb_loading=(ProgressBar) findViewById(R.id.pb_loading);
		webPage=(WebView) findViewById(R.id.complaint);
		WebSettings webSettings = webPage.getSettings();
		payWay = new JavaPayWay(MobilePayActivity.this);
		// payWay receives the WebView before the first page loads.
		payWay.reloadWhenPaid(webPage);
		// Added before loadWebPage runs, so the first page already sees the object as "invoke".
		webPage.addJavascriptInterface(payWay, "invoke");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Must come after payWay is created, because the setter writes into payWay's field; on a
		// pay callback the page's appPayFailureCallback is called with the argument "ANDROID".
		setOnPayListenner(new JavaPayWay.OnPayListenner() {
			@Override
			public void onPay() {
			    webPage.loadUrl("javascript:appPayFailureCallback(\"ANDROID\")");
			}
		});
		loadWebPage();
	}
    public void setOnPayListenner(JavaPayWay.OnPayListenner onPayListenner) {
        this.onPayListenner = onPayListenner;
        payWay.onPayListenner = onPayListenner;
    }
	/***
	 * 加载页面
	 */
	private void loadWebPage() {
		// Appended after the fixed query, giving for token abc a URL ending in
		// "appSource=ANDROID&token=abc"; payUrl is kept to detect the start page in onClick.
		String params = "&";
		params += "token=" + MyApplication.getInstance().getToken();				
		payUrl = ConstantUrls.HOST + "weixin/html/searchCar.do?oauth=NOT_OAUTH&appSource=ANDROID"+ params;
		webPage.loadUrl(payUrl);
		LogUtils.i("moblileurl", ConstantUrls.HOST + "weixin/html/searchCar.do?oauth=NOT_OAUTH&appSource=ANDROID"+ params);
		webPage.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (CheckUtils.isCallBackphone(url)) {
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					startActivity(intent);
				} else {
					MobilePayNowActivity.bindPayBridge(webPage, payWay, url);
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also re-binds here because page starts can happen without passing through
				// shouldOverrideUrlLoading, for example on goBack.
				MobilePayNowActivity.bindPayBridge(webPage, payWay, url);
				super.onPageStarted(view, url, favicon);
			}
		});
		webPage.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar at 100 and shows it again when a later load reports less progress.
				if (newProgress == 100) {
					pb_loading.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == pb_loading.getVisibility()) {
						pb_loading.setVisibility(View.VISIBLE);
					}
					pb_loading.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	protected void initEvents() {
		returnBackImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			// On the start page the top-bar icon closes every registered activity; on any other
			// page it goes one step back in the web history.
			if(webPage.getUrl().equals(payUrl)){
				CloseActivityApplication.getInstance().exit();
			}else{
				webPage.goBack();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 银联支付结果交给 payWay
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result data to payWay whatever the request and result codes are.
		payWay.onUnionPayResult(data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first, and only when it is empty does the activity's default
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webPage.canGoBack()) {
			webPage.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
