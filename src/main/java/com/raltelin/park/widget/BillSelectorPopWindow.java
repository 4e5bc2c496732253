package com.raltelin.park.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raltelin.park.R;

/**
 * The bill filter: all bills (tv_all), top-ups (tv_recharge) and parking fees (tv_pay). A tap on
 * one goes to the given listener, which dismisses the window.
 */
public class BillSelectorPopWindow extends PopupWindow {
	private View contentView;

	public BillSelectorPopWindow(final Activity context, View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.bill_popup_dialog, null);
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Outside touches dismiss the window because a background drawable is set below.
		this.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为透明
		this.setBackgroundDrawable(new ColorDrawable(0));
		contentView.findViewById(R.id.tv_all).setOnClickListener(listener);
		contentView.findViewById(R.id.tv_recharge).setOnClickListener(listener);
		contentView.findViewById(R.id.tv_pay).setOnClickListener(listener);
	}

	/**
	 * Shows the window below the given view, or dismisses it if it is showing.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent);
		} else {
			this.dismiss();
		}
	}

}
