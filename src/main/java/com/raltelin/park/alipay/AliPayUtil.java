/*
 * Starts an Alipay payment off the main thread and hands its raw result back to the caller's
 * Handler as a message.
 */
package com.raltelin.park.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AliPayUtil {

	/** The what of the message carrying the Alipay result; every caller's handler tests it. */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Runs the Alipay pay call on a worker thread, since it blocks until the user leaves the pay
	 * screen, and posts its raw result string to handler as msg.obj.
	 */
	public static void invokeAliPay(final Activity activity, final String payInfo, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// sendMessage queues the result on the handler's own looper thread, so the caller
				// can update views there.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
