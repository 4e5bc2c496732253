/*
 * Shows the feedback page from the server in an embedded WebView, under a top bar with a back
 * arrow. onCreate registers the activity with the application and then calls initViews. initViews
 * reads the stored user id, configures the WebView and calls loadWebPage. loadWebPage builds the
 * query from the app token and that id, then installs clients that keep navigation inside the
 * WebView and drive the progress bar. The hardware back key steps through the WebView history
 * before it leaves the screen.
 */
package com.raltelin.park.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {
	private ImageView returnBackImg;
	private TextView topTitleText;
	private ProgressBar pb_loading;
	private WebView webPage;
	/**
	 * Read from the user-info preferences with a default of 0, so a user with no stored id is sent
	 * as userId=0.
	 */
	private long userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with FAQActivity, which looks up the same view ids, including
		// R.id.complaint for the WebView.
		setContentView(R.layout.activity_faq);
		MyApplication.getInstance().addActivity(this);
		initViews();
		initEvents();	
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		// This must be read before loadWebPage runs, because the id is appended to the URL.
		userId = PreferencesManager.getUserInfoInstance(this).getLong("id", 0);
		returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
		topTitleText = (TextView) findViewById(R.id.topbar_text);
		topTitleText.setText(R.string.complaint_sug);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);	
		webPage = (WebView) findViewById(R.id.complaint);
		WebSettings webSettings = webPage.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);	
		loadWebPage();
	}
	
	
	private void loadWebPage()
	{
		// Starts with "&" because the base URL already carries a query string. For example, token
		// t and id 42 give "...from=ANDROID&token=t&cntSource=ANDROID&userId=42".
		StringBuilder param = new StringBuilder("&");
		param.append("token=").append(MyApplication.getInstance().getToken());
		param.append("&cntSource=ANDROID&userId=").append(userId);
		webPage.loadUrl(ConstantUrls.HOST + "weixin/html/feedback.do?oauth=NOT_OAUTH&from=ANDROID"+ param.toString());
		webPage.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webPage.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Below 100 it is shown again if an earlier page had
				// hidden it, and then updated.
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
	
	@Override
	protected void initEvents() {
		returnBackImg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			finishActivity(this);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first pops the WebView history. Only when there is no history does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webPage.canGoBack()) {
			webPage.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
