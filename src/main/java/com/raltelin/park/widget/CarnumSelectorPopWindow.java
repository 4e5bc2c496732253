package com.raltelin.park.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raltelin.park.R;

/**
 * Drop-down list of the user's plates. The caller sets the list's adapter and the item click
 * listener; the list has no header, so a row's position is its index in the adapter.
 */
public class CarnumSelectorPopWindow extends PopupWindow {
	private View contentView;
	private ListView carList;

	public CarnumSelectorPopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.car_select_dialog, null);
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
		carList = (ListView) contentView.findViewById(R.id.carnum_list);
	}

	public ListView getCarList() {
		return carList;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		carList.setOnItemClickListener(listener);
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
