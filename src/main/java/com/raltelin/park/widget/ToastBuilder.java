/*
 * Shows a short custom toast near the bottom of the screen, reusing one inflated common_toast view
 * and one Toast across all calls; both are built from the context given on the first call.
 */
package com.raltelin.park.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.park.R;

public class ToastBuilder {
	private static View toastRoot = null;
	private static View dialogToastRoot = null;
	private static Toast toast;
	private static Toast dialogToast;

	public static void showCustomToast(String text, Context mContext) {
		initView(mContext);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		toast.show();
	}

	public static void showCustomToast(int text, Context mContext) {
		initView(mContext);
		String msg = mContext.getResources().getString(text);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(msg);
		toast.show();
	}


	/**
	 * Must run before the text is set because it creates toastRoot and toast on first use; later
	 * calls only reset the duration and the gravity, which is 200 px up from the bottom.
	 */
	public static void initView(Context mContext) {
		if (toastRoot == null) {
			toastRoot = LayoutInflater.from(mContext).inflate(
					R.layout.common_toast, null);
		}
		if (toast == null) {
			toast = new Toast(mContext);
			toast.setView(toastRoot);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 200);
	}
}
