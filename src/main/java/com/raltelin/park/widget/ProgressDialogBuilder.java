/*
 * Static helper that keeps a reference to one progress dialog at a time. Each show call dismisses
 * the held dialog, then creates, fills and shows a fresh ProgressDialog; the two show calls differ
 * only in whether a touch outside cancels it. updateMsg and dismissPorgressDialog act on the held
 * dialog.
 */
package com.raltelin.park.widget;

import android.content.Context;

public class ProgressDialogBuilder {

	private static ProgressDialog progressDialog;

	/**
	 * Creates a new dialog on every call; nothing is cached here.
	 */
	public static ProgressDialog getInstance(Context context) {
		return new ProgressDialog(context);
		
	}
	

	/**
	 * Each call closes the dialog shown before, then builds a new one and holds it, so
	 * dismissPorgressDialog closes the only one showing.
	 */
	public static void showPorgressDialog(String string, Context context) {
		dismissPorgressDialog();
		progressDialog = getInstance(context);
		progressDialog.setMsg(string);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Needs an earlier show call, since progressDialog is null until one runs; re-shows the held
	 * dialog if it was dismissed.
	 */
	public static void updateMsg(String string){
		progressDialog.setMsg(string);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public static void showPorgressDialogTouchNotCancel(String string,
			Context context) {
		dismissPorgressDialog();
		progressDialog = getInstance(context);
		progressDialog.setMsg(string);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public static void dismissPorgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
