/*
 * Reads the JSON carried in the push's extra field, picks the target screen and its extras, then
 * starts that screen in a new task.
 */
package com.raltelin.park.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.activity.BillDetailsActivity;
import com.raltelin.park.activity.MessageDetailsActivity;

/**
 * Receives JPush's broadcasts. When the user opens a push notification, the screen named by the
 * push's extras is started: a bill push (extra "userBillId") opens BillDetailsActivity in its
 * "jpush" mode, any other push opens MessageDetailsActivity with its title, content and sendDate.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The manifest lets only JPush's "notification opened" broadcast in.
		JSONObject extras = JSONObject.parseObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		Intent mIntent = new Intent();
		// A bill id takes priority even when title or content are also present. Every other push
		// is treated as a message.
		if (extras.containsKey("userBillId")) {
			mIntent.setClass(context, BillDetailsActivity.class);
			mIntent.putExtra("activity", "jpush");
			// The bill id travels as a string under "billRecord", next to the "activity" marker.
			mIntent.putExtra("billRecord", extras.getString("userBillId"));
		} else {
			mIntent.setClass(context, MessageDetailsActivity.class);
			mIntent.putExtra("title", extras.getString("title"));
			mIntent.putExtra("content", extras.getString("content"));
			// fastjson's getString yields null for a missing key, so an absent title, content or
			// sendDate reaches the screen as null. sendDate is passed as text in whatever form the
			// JSON holds.
			mIntent.putExtra("sendDate", extras.getString("sendDate"));
		}
		// Started from a receiver, outside any activity's task.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}
}
