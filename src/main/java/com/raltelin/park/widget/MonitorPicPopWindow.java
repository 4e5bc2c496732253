/*
 * Pops up a single picture for a parking charge record, either its charge-rule image or its
 * check-in image, loaded through Universal Image Loader. The constructor configures the window,
 * picks the URL by isRulerUrl, and then calls showPopupWindow, so the popup appears as soon as it
 * is constructed.
 */
package com.raltelin.park.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltelin.park.R;
import com.raltelin.park.entity.ParkCharge;

public class MonitorPicPopWindow extends PopupWindow{
	private View contentView;
	private ImageView monitorpic;
	
	public MonitorPicPopWindow(final Activity context, ParkCharge parkCharge,
			boolean isRulerUrl) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.park_monitor_popup, null);
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Being focusable lets the back key close the popup. Being outside-touchable, with the
		// background drawable set below, lets a tap outside close it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		monitorpic = (ImageView) contentView.findViewById(R.id.monitor_pic);
		// A null URL skips loading and leaves the image view as the layout defines it.
		if (isRulerUrl) {
			if (parkCharge.getChargeRuleUrl() != null)
				ImageLoader.getInstance().displayImage(
						parkCharge.getChargeRuleUrl(), monitorpic);
		} else {
			if (parkCharge.getCheckInImageUrl() != null)
				ImageLoader.getInstance().displayImage(
						parkCharge.getCheckInImageUrl(), monitorpic);

		}

		showPopupWindow(contentView);

	}

	/**
	 * Acts as a toggle: when hidden it shows the popup offset 400 pixels up from the bottom, and
	 * when already showing it dismisses it.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 400);
		} else {
			this.dismiss();
		}
	}

}
