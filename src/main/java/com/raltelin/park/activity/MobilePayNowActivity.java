/*
 * Shows the payment page for one bill in a WebView and connects it to the JavaPayWay bridge,
 * registered under the name "invoke". loadWebPage builds the page URL from ConstantUrls.HOST, the
 * app token and the bill code. Every way of reaching a page (link override, page start, back step)
 * calls bindPayBridge, which keeps the bridge only while the URL's scheme, host and port match
 * that host. Phone links go to the dialer. The back button and back key step through WebView
 * history. Results from other activities are passed to payWay.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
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

public class MobilePayNowActivity extends BaseActivity implements
		View.OnClickListener{

	private ImageView returnBackImg;// 返回
	private ProgressBar pb_loading;
	private TextView topTitleText;// 标题

	private WebView webPage;
	private final static String APP_CACAHE_DIRNAME = "/webcache";// WebView缓存目录
	private static final String TAG = MainActivity.class.getSimpleName();
	private String payUrl;

	private String billid;
	private long userId;
	private JavaPayWay.OnPayListenner onPayListenner;
	private Activity mContext;
	private JavaPayWay payWay;

	public void setOnPayListenner(JavaPayWay.OnPayListenner onPayListenner) {
		this.onPayListenner = onPayListenner;
		payWay.onPayListenner = onPayListenner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		CloseActivityApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addActivity(this);
		
		initViews();
		initEvents();
	}

	@Override
	@JavascriptInterface
	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	protected void initViews() {
		billid = getIntent().getStringExtra("billid");
		userId = PreferencesManager.getUserInfoInstance(this).getLong("id", 0);
		returnBackImg = (ImageView) this.findViewById(R.id.topbar_left_img);
		topTitleText = (TextView) this.findViewById(R.id.topbar_text);
		topTitleText.setText("交费");

		pb_loading = (ProgressBar) this.findViewById(R.id.pb_loading);

		webPage = (WebView) this.findViewById(R.id.complaint);
		WebSettings webSettings = webPage.getSettings();
		
		payWay = new JavaPayWay(this);
		payWay.reloadWhenPaid(webPage);
		// Registered before the first load, whose URL is built on ConstantUrls.HOST.
		webPage.addJavascriptInterface(payWay, "invoke");
		
		// 支持执行javascript
		webSettings.setJavaScriptEnabled(true);
		// 支持访问文件
		webSettings.setAllowFileAccess(true);
		// 支持缩放，用来操作放大缩小
		webSettings.setBuiltInZoomControls(true);
		
		// The pay page is always fetched from the network instead of from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// When payWay calls onPay, the page's own appPayFailureCallback function runs with the
		// argument ANDROID.
		setOnPayListenner(new JavaPayWay.OnPayListenner() {  
	        @Override  
	        public void onPay() {
	            webPage.loadUrl("javascript:appPayFailureCallback(\"ANDROID\")");  
	        }  
	    }); 
		
		loadWebPage();
	}

	private void loadWebPage() {

		// Starting with "&" lets the pairs attach to the query that already holds oauth and
		// appSource.
		String parameters = "&";
		
		// getToken falls back to "0" when no token is known yet, so the URL always carries a token
		// value.
		parameters = parameters
				+ "token="+MyApplication.getInstance().getToken()+"&topBillCode="+billid;
		// With token abc and bill B1, the URL is HOST +
		// "weixin/html/surePayView.do?oauth=NOT_OAUTH&appSource=ANDROID&token=abc&topBillCode=B1".
		// onClick compares against this saved value to decide between closing and stepping back.
		payUrl = ConstantUrls.HOST + "weixin/html/surePayView.do?oauth=NOT_OAUTH&appSource=ANDROID" + parameters;
		
		webPage.loadUrl(payUrl);
		// The logged URL leaves out the token pair.
		LogUtils.i("moblileurl", ConstantUrls.HOST
				+ "weixin/html/surePayView.do?oauth=NOT_OAUTH&appSource=ANDROID"
				+ "&topBillCode=" + billid);
		webPage.setWebViewClient(new WebViewClient() {
			// URLs that CheckUtils accepts as phone links open the dialer. Every other URL loads in
			// this WebView after the bridge is rebound. Returning true keeps the WebView from
			// handling the navigation itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (CheckUtils.isCallBackphone(url)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					MobilePayNowActivity.this.startActivity(intent);
				} else {
					bindPayBridge(webPage, payWay, url);
					view.loadUrl(url);
				}
				return true;
			}

			// Redirects, form posts and history steps reach a page without passing the override.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				bindPayBridge(webPage, payWay, url);
				super.onPageStarted(view, url, favicon);
			}
		});
		webPage.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar once a load reaches 100 and shows it again when a later load
				// reports less than 100.
				if (newProgress == 100) {
					pb_loading.setVisibility(View.INVISIBLE);
				} else if (View.INVISIBLE == pb_loading.getVisibility()) {
					pb_loading.setVisibility(View.VISIBLE);
					pb_loading.setProgress(newProgress);
				} else {
					pb_loading.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** The "invoke" bridge only on pages of ConstantUrls.HOST; MobilePayActivity binds its pages here too. */
	static void bindPayBridge(WebView webPage, JavaPayWay payWay, String url) {
		// Add and remove affect the pages loaded after the call, which is why every caller binds
		// before or at the start of navigation.
		if (isPayHost(url)) {
			webPage.addJavascriptInterface(payWay, "invoke");
		} else {
			webPage.removeJavascriptInterface("invoke");
		}
	}

	/**
	 * Scheme and host are compared without regard to case, and ports must be equal. A null URL, or
	 * a HOST without a host part, gives false. A URL without a port yields -1 from getPort, so it
	 * fails to match a HOST that names a port.
	 */
	private static boolean isPayHost(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(ConstantUrls.HOST);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}

	private void goBackPage() {
		WebBackForwardList history = webPage.copyBackForwardList();
		// At the first history entry this is -1, and only goBack runs.
		int index = history.getCurrentIndex() - 1;
		if (index >= 0 && history.getItemAtIndex(index) != null) {
			// Binds for the page being returned to before it loads.
			bindPayBridge(webPage, payWay, history.getItemAtIndex(index).getUrl());
		}
		webPage.goBack();
	}
	
	

	@Override
	protected void initEvents() {
		returnBackImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.topbar_left_img: // 后退按钮
			// The starting pay page closes the screen; any later page steps back in the WebView
			// instead.
			if (webPage.getUrl().equals(payUrl)) {

				MobilePayNowActivity.this
						.finishActivity(MobilePayNowActivity.this);

			} else {
				goBackPage();// 回退前一个页面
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
		// Every result goes to payWay whatever its request code, and data may be null.
		payWay.onUnionPayResult(data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while there is history to go back to; otherwise the
		// default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webPage.canGoBack()) {
			goBackPage();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
