/*
 * List of plate strings where one row, chosen by setSelection, is drawn with the highlighted box
 * and the rest with the normal box. choices holds one flag per plate, filled with false in the
 * constructor. The field initializer runs before the constructor body, so the list already exists
 * when the constructor fills it.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌号列表
 * 
 *
 */
public class CarNumAdapter extends BaseAdapter {
	/** 上下文 */
	public Context context;
	/** List集合 */
	public List<String> beans;
	/** 布局渲染 */
	public LayoutInflater inflater;

	public CarNumAdapter(Context context, List<String> beans) {
		this.context = context;
		this.beans = beans;
		inflater = LayoutInflater.from(context);

		for (int i = 0; i < beans.size() ; i ++) {
			choices.add(false);
		}
	}

	/**
	 * -1 means no row is selected, because no position equals it; setSelection does not refresh
	 * the list by itself.
	 */
	private int clickTemp = -1;
	/**
	 * 标识选择的Item
	 *
	 */
	public void setSelection(int position) {
		clickTemp = position;
	}
	private  List<Boolean> choices = new ArrayList<>();

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String bean = beans.get(position);
		// choices is sized once, at construction, so beans must not gain entries afterwards or
		// this get would read past its end.
		boolean isSelect= choices.get(position);

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_num_item, null);
			vh.carnum = (TextView) convertView.findViewById(R.id.title);
			vh.carnumlayout= (RelativeLayout)convertView.findViewById(R.id.car_box);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.carnum.setText(bean);
		// The normal box is set first on every bind, so a recycled view that was highlighted gets
		// reset. Each time the selected row is bound, its flag flips.
		vh.carnumlayout.setBackgroundResource(R.drawable.car_num_box);

		if (clickTemp == position) {
			vh.carnumlayout.setBackgroundResource(R.drawable.car_num_box_bright);
			choices.set(position,!isSelect);
		}

		return convertView;
	}

	static class ViewHolder {
		RelativeLayout carnumlayout;
		TextView carnum;

	}
}
