/*
 * Lets the user invite friends. It shows how many people they have invited and builds one share
 * text from a string resource, their invite code and the app's share link. Any tap other than the
 * back arrow calls share, which hands the text to the system chooser. The app picked there, not
 * the icon tapped, decides where the text goes.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;

/**
 * 分享好友: 显示已邀请人数 (getUserInfo.do 存下的 invitedTotal), 把分享链接和自己的邀请码
 * (登录时存下的 myInvitedCode, 好友注册时填写) 通过系统的分享选择器 (ACTION_SEND) 发出去。
 * 微信、朋友圈、微博几个入口都打开同一个选择器, 由用户在其中选应用。
 */
public class ShareFriendActivity extends BaseActivity implements View.OnClickListener {

	private ImageView topbar_left_img;
	private TextView topbar_text;
	private TextView invitednum;
	private View iv_wechat, iv_wechatmoments, iv_sinaweibo;
	/**
	 * User-info preferences, read for invitedTotal and myInvitedCode. They fall back to 0 and an
	 * empty string when the keys are absent.
	 */
	private SharedPreferences userPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friend);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		userPreferences = PreferencesManager.getUserInfoInstance(this);
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText(R.string.share_title);
		invitednum = (TextView) findViewById(R.id.invitednum);
		// Read once when the screen is built, so the count does not change while the screen stays
		// open.
		invitednum.setText("已邀请" + userPreferences.getInt("invitedTotal", 0) + "人");
		iv_wechat = findViewById(R.id.iv_wechat);
		iv_wechatmoments = findViewById(R.id.iv_wechatmoments);
		iv_sinaweibo = findViewById(R.id.iv_sinaweibo);
	}

	@Override
	protected void initEvents() {
		topbar_left_img.setOnClickListener(this);
		iv_wechat.setOnClickListener(this);
		iv_wechatmoments.setOnClickListener(this);
		iv_sinaweibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			finishActivity(this);
			break;
		// The three share icons are the only other views given this listener, so they all land
		// here.
		default:
			share();
			break;
		}
	}

	/**
	 * 分享文字: share_text + "：" + 邀请码 + 分享链接
	 */
	private void share() {
		// With no stored code the text is still sent, with only a space between the colon and the
		// link.
		String text = getString(R.string.share_text) + "："
				+ userPreferences.getString("myInvitedCode", "") + " " + ConstantUrls.share_url;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Wrapping the intent in createChooser makes the system list the apps each time instead of
		// using a remembered default.
		startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
	}
}
