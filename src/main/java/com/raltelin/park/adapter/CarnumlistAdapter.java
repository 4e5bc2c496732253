/*
 * Adapter that lists the user's plates, one CarLicense per row showing its plate number, with a
 * fade-in animation attached to each row when it is bound. Unlike the other list adapters here,
 * addData swaps in the given list object itself and calls notifyDataSetChanged, so it shares that
 * list with the caller from then on.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.CarLicense;

import java.util.List;

/**
 * 车牌显示列表Adapter
 *
 *
 */
public class CarnumlistAdapter extends BaseAdapter {
	/** 上下文 */
	public Context context;
	/** List集合 */
	public List<CarLicense> beans;
	/** 布局渲染 */
	public LayoutInflater inflater;

	public CarnumlistAdapter(Context context, List<CarLicense> beans) {
		this.context = context;
		this.beans = beans;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 重写刷新方法
	 *
	 * @param carLicenses
	 */
	public void addData(List<CarLicense> carLicenses) {
		// 重点:用你的数据源替换掉原有数据
		beans=carLicenses;
		notifyDataSetChanged();
	}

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
		final CarLicense bean = beans.get(position);

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.carnum_list_item, null);
			vh.carLicense = (TextView) convertView
					.findViewById(R.id.carnum_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.carLicense.setText(bean.getCarNo());

		// The animation is loaded and attached again on every bind, including for recycled rows.
		convertView.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.welcome_fade_in));

		return convertView;
	}

	static class ViewHolder {
		TextView carLicense;
	}
}
