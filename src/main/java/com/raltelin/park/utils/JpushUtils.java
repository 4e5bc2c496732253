/*
 * Sets a JPush alias or a tag set by posting a message to mHandler, which makes the SDK call and
 * posts the same request again whenever the result code is 6002. The context given to setTag or
 * setAlias is stored in a field and read only when the message is handled, so the context from the
 * latest call is the one used.
 */
package com.raltelin.park.utils;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JpushUtils {
	private Context context;

	/**
	 * Returns a new instance on each call, so each caller gets its own handler and context field.
	 */
	public static JpushUtils getInstance() {
		return new JpushUtils();
	}

	/**
	 * 设置标签，通过这个用户可以是标签组, 一次可以设置多个tag
	 * 
	 * @param tag
	 * @param context
	 */
	public void setTag(Set<String> tag, Context context) {
		this.context = context;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tag));
	}

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * 设置别名，通过这个用户可以是单个的用户
	 * 
	 * @param alias
	 * @param context
	 */
	public void setAlias(String alias, Context context) {
		this.context = context;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * Created without a Looper, so it must be built on a thread that has one, and it handles its
	 * messages on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Passing null for the tags changes only the alias; the tag branch below does the
				// reverse.
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null,
						new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								// 6002 为设置超时，重新设置
								if (code == 6002) {
									// Retries with no limit and no delay for as long as the result
									// stays 6002.
									mHandler.sendMessage(mHandler
											.obtainMessage(MSG_SET_ALIAS,
													alias));
								}
							}
						});
				break;
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(context, null,
						(Set<String>) msg.obj, new TagAliasCallback() {

							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								// 6002 为设置超时，重新设置
								if (code == 6002) {
									mHandler.sendMessage(mHandler.obtainMessage(
											MSG_SET_TAGS, tags));
								}
							}
						});
				break;
			}
		}
	};

}
