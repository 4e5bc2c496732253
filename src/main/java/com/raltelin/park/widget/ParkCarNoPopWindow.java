/*
 * Shows a small popup with a parking record's car code and its stay duration, with the text
 * formatted by ChargeListAdapter.chargeDuration. The constructor configures the window, fills both
 * text views from the ParkCharge and shows the popup at once through showPopupWindow.
 */
package com.raltelin.park.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.adapter.ChargeListAdapter;
import com.raltelin.park.entity.ParkCharge;

public class ParkCarNoPopWindow extends PopupWindow {
	private View contentView;
	private TextView carnum;
	private TextView carstaytime;

	public ParkCarNoPopWindow(final Activity context, ParkCharge parkCharge) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.park_carno_popup, null);
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// The back key closes the popup because it is focusable, and an outside tap closes it
		// because it is outside-touchable and has the background drawable set below.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		carnum = (TextView) contentView.findViewById(R.id.car_num);
		carstaytime = (TextView) contentView
				.findViewById(R.id.car_staytime);

		// Both texts are set once here, so later changes to parkCharge do not reach an open popup.
		carnum.setText(parkCharge.getCarCode());
		carstaytime
				.setText(ChargeListAdapter.chargeDuration(parkCharge
						.getDuration()));

		showPopupWindow(contentView);

	}

	/**
	 * Acts as a toggle: when hidden it shows the popup 300 pixels up from the bottom, and when
	 * already showing it dismisses it.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 300);
		} else {
			this.dismiss();
		}
	}

}
