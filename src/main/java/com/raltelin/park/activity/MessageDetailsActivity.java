/*
 * Shows one message's title, body and send time, read from the launching intent's extras, with a
 * back icon that closes the screen.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;

/**
 * 类描述： 消息中心详情activity
 */

public class MessageDetailsActivity extends BaseActivity {

	private ImageView topbar_left_img;
	private TextView topbar_text,tv_title,tv_content,tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_details);
		initViews();
		initEvents();
		// Runs after initViews because it writes into the TextViews found there.
		showData();
	}
	@Override
	protected void initViews() {
		topbar_text = (TextView)findViewById(R.id.topbar_text);
		topbar_text.setText("消息详情");
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_time = (TextView)findViewById(R.id.tv_time);
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
	}
	@Override
	protected void initEvents() {
		topbar_left_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity(MessageDetailsActivity.this);
			}
		});
	}
	
	private void showData(){
		Intent mIntent = this.getIntent();
		String title = mIntent.getStringExtra("title");
		String content = mIntent.getStringExtra("content"); 
		String sendDate = mIntent.getStringExtra("sendDate");
		tv_title.setText(title);
		// Turns each literal backslash-n pair in the body into a real line break; the "content"
		// extra must be present, since replace is called on it directly.
		String chan_con=content.replace("\\n","\n");
		tv_content.setText(chan_con);
		tv_time.setText(sendDate);
	}
	
}
