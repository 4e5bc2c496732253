/*
 * Shows a web page inside the activity: either the company page under ConstantUrls.HOST, or a URL
 * passed in the launching intent under "linkUrl". onCreate reads the extra before it calls
 * initViews, because initViews both picks the title and calls loadWebPage, and both read linkUrl.
 * loadWebPage keeps navigation inside the WebView, sends URLs that CheckUtils.isCallBackphone
 * accepts to a call intent, and drives a progress bar from load progress. The back key steps back
 * through web history before it leaves the screen.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;

/**
 * 网页展示（关于我们 / 活动消息详情）
 */
public class WebViewActivity extends BaseActivity implements
        View.OnClickListener {
    private ProgressBar pb_loading;
    private WebView webPage; // 展示网页的组件

    private ImageView returnBackImg; // 返回键
    private TextView topTitleText; // 头部的文字

    /**
     * Stays "false" unless the intent carries a "linkUrl" extra; initViews and loadWebPage both
     * test for that exact value to choose the title and the page.
     */
    private String linkUrl = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);

        MyApplication.getInstance().addActivity(this);

        Intent mIntent = getIntent();

        // The hasExtra check keeps the default when the extra is absent; an extra that is present
        // must hold a non-null string, since initViews calls linkUrl.equals.
        if (mIntent.hasExtra("linkUrl")) {
            linkUrl = mIntent.getStringExtra("linkUrl");
        }

        // 初始化组件
        initViews();
        // Runs after initViews because the listener goes on returnBackImg, which initViews looks
        // up.
        initEvents();
    }

    @Override
    protected void initViews() {
        returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
        topTitleText = (TextView) findViewById(R.id.topbar_text);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

        if (linkUrl.equals("false")) {
            topTitleText.setText(R.string.usercfg_aboutus);
        } else {
            topTitleText.setText("活动消息详情");
        }

        webPage = (WebView) findViewById(R.id.webpage);
        // 设置webview
        WebSettings webSettings = webPage.getSettings();
        webSettings.setJavaScriptEnabled(true); // 开启js
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不用缓存
        // All three file-access switches are off, so pages in this view cannot read local files
        // through file URLs, while JavaScript stays enabled.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);// 显示放大缩小 controler

        loadWebPage();
    }

    private void loadWebPage() {

        if (linkUrl.equals("false")) {
            // 加载url
            webPage.loadUrl(ConstantUrls.HOST + "weixin/html/company.html");
        } else {
            webPage.loadUrl(linkUrl);
        }
        // 覆写shouldOverrideUrlLoading实现内部显示网页
        webPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    final String url) {

                // When CheckUtils.isCallBackphone accepts the URL, it is parsed into an
                // ACTION_CALL intent; any other URL is loaded in this same WebView. Returning true
                // in both cases tells the WebView that the app handled the navigation itself.
                if (CheckUtils.isCallBackphone(url)) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webPage.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden. Any lower value shows the bar again if it was hidden
                // and sets its level, so a new load after a finished one brings the bar back.
                if (progress == 100) {
                    pb_loading.setVisibility(View.INVISIBLE);
                } else {

                    if (View.INVISIBLE == pb_loading.getVisibility()) {
                        pb_loading.setVisibility(View.VISIBLE);
                    }
                    pb_loading.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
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
        // Back is only consumed while the WebView has history; on the first page it falls through
        // to the default handling and leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webPage.canGoBack()) {
            webPage.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
