/*
 * Lists an array of strings in a centred popup through ParkListSuitAdapter. The constructor
 * configures the window, binds the parksuit array to the list view and shows the popup at once
 * through showPopupWindow. A later call to showPopupWindow on an open popup closes it.
 */
package com.raltelin.park.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.adapter.ParkListSuitAdapter;

public class ParklistPopWindow extends PopupWindow {
	private View contentView;
	private TextView carnum;
	private ListView parklistsuit;
	private TextView carstaytime;
	private ParkListSuitAdapter parkListSuitAdapter;

	public ParklistPopWindow(final Activity context, String[] parksuit) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.park_list_popup, null);
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Focusable, so the back key closes the popup; outside-touchable with the background
		// drawable set below, so a tap outside also closes it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		parklistsuit = (ListView) contentView.findViewById(R.id.park_list_suit);

		// The adapter gets the activity and the parksuit array as passed and is kept in a field
		// for the popup's lifetime.
		parkListSuitAdapter = new ParkListSuitAdapter(context, parksuit);
		parklistsuit.setAdapter(parkListSuitAdapter);

		showPopupWindow(contentView);

	}

	/**
	 * 显示popupWindow
	 */
	public void showPopupWindow(View view) {
		// Offsets of 0 with CENTER place the popup in the middle of the window; if the popup is
		// already showing, the same call dismisses it instead.
		if (!this.isShowing()) {
			// 居中显示popupwindow
			this.showAtLocation(view, Gravity.CENTER, 0, 0);

		} else {
			this.dismiss();
		}
	}

}
