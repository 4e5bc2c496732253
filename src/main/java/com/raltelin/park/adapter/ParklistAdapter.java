/*
 * Binds nearby parking lots to rows that show name, distance, charge rule, free spaces, address
 * and two flag icons. Tapping a row's navigation area saves that lot as JSON in preferences and
 * then passes the click to the fragment. The static helpers sort a list by first-hour charge,
 * putting free lots first, and return the head of it.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltelin.park.R;
import com.raltelin.park.entity.NearByParking;
import com.raltelin.park.fragment.ParkListFragment;
import com.raltelin.park.utils.PreferencesManager;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParklistAdapter extends BaseAdapter {

	public Context 		context;
	public List<NearByParking> nearByParkings;

	public LayoutInflater inflater;
	private ParkListFragment parklistFragment;

	public ParklistAdapter(Context context, List<NearByParking> list, ParkListFragment parkListFragment) {
		this.context = context;
		nearByParkings = list;
		inflater = LayoutInflater.from(context);
		this.parklistFragment=parkListFragment;
	}

	@Override
	public int getCount() {
		return nearByParkings.size();
	}

	@Override
	public Object getItem(int position) {
		return nearByParkings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final NearByParking nearByParking = nearByParkings.get(position);
		// A null fragment is only logged; a tap would then throw NullPointerException at its
		// onClick.
		if (parklistFragment==null){
			Log.i("dragon", "parkListFragment is null");
		}
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.parklist_item, null);
			// 停车场名称
			vh.parkNameText = (TextView) convertView.findViewById(R.id.parkname_text);
			// 导航
			vh.naviText = (TextView) convertView.findViewById(R.id.navi_text);
			vh.leftImg = (ImageView) convertView.findViewById(R.id.icon_left);
			vh.rightImg = (ImageView) convertView.findViewById(R.id.icon_right);
			// 距离
			vh.distanceText = (TextView) convertView.findViewById(R.id.park_distance);
			// 余位
			vh.spaceText = (TextView) convertView.findViewById(R.id.park_space);
			// 费用
			vh.park_pay = (TextView) convertView.findViewById(R.id.park_pay);
			// 地址
			vh.address = (TextView) convertView.findViewById(R.id.address);
			
			vh.navilayout=(LinearLayout) convertView.findViewById(R.id.navi_layout);
			convertView.setTag(vh);
			
		} else {
			vh = (ViewHolder) convertView.getTag();
			
		}
		// A new listener on each bind captures this row's lot, so a recycled view reports the
		// right one.
		vh.navilayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String strJson =JSON.toJSONString(nearByParking);
				// The lot is saved before the fragment's onClick runs, so anything read from
				// preferences during that call is this lot.
				PreferencesManager.saveParklist(v.getContext(),strJson);
				parklistFragment.onClick(v);
			}
		});
		vh.parkNameText.setText(nearByParking.getName());
		// Below 1000 the value is printed as getDistance returns it, followed by "m". From 1000 up
		// it is divided by 1000 and formatted to two decimals, so 1234 gives "1.23Km".
		if (nearByParking.getDistance() < 1000.0) {
			vh.distanceText.setText(nearByParking.getDistance() + "m");
		} else {
			DecimalFormat res = new DecimalFormat("###.00");
			vh.distanceText.setText(res.format(nearByParking.getDistance() / 1000.0) + "Km");
		}
		String chargeRuleSimple = nearByParking.getChargeRuleSimple();
		// A null or empty rule shows "不详" instead.
		if (chargeRuleSimple == null || chargeRuleSimple.equals("")) {
			vh.park_pay.setText("不详");
		} else {
			vh.park_pay.setText(chargeRuleSimple);
		}
		// A flag value of 1 shows the icon. Other values hide it, as a recycled row may show it.
		if (nearByParking.getPartWay() == 1) {
			vh.leftImg.setVisibility(View.VISIBLE);
		} else {
			vh.leftImg.setVisibility(View.GONE);
		}
		// The same visible-or-gone rule applies to the relief flag and the right icon.
		if (nearByParking.getHasRelief() == 1) {
			vh.rightImg.setVisibility(View.VISIBLE);
		} else {
			vh.rightImg.setVisibility(View.GONE);
		}

		vh.spaceText.setText("剩余:" + nearByParking.getRemainPostionNum());
		vh.address.setText("地址:" + nearByParking.getAddress());
		return convertView;
	}

	static class ViewHolder {
		TextView parkNameText;// 停车场名称
		TextView detailText;// 停车场详细描述
		TextView naviText;// 导航
		ImageView leftImg;// 靠左图标
		ImageView rightImg;// 靠右图标
		TextView distanceText;// 距离
		TextView spaceText;// 余位
		TextView park_pay;// 收费
		TextView address;// 地址
		LinearLayout navilayout;
	}

	/**
	 * 按价格排序后返回价格最低的停车场
	 * 
	 * @param list
	 * @return 列表为空时返回null
	 */
	public static NearByParking getCheapParking(List<NearByParking> list) {
		sortParkingByPrice(list);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 按价格升序
	 * @param parkings
	 */
	public static void sortParkingByPrice(List<NearByParking> parkings) {
		// Collections.sort is stable, so lots with equal charges keep their original order.
		Collections.sort(parkings, new Comparator<NearByParking>() {
			@Override
			public int compare(NearByParking lhs, NearByParking rhs) {
				// A zero (free) first hour comes first; equal charges compare equal.
				if (lhs.getFirstHourCharge() == 0 || rhs.getFirstHourCharge() == 0) {
					// With lhs 0 and rhs 5 this is compare(false, true), which is -1, so the free
					// lot comes first.
					return Boolean.compare(rhs.getFirstHourCharge() == 0, lhs.getFirstHourCharge() == 0);
				} else {
					// With both charges non-zero the order is ascending; 3.0 against 5.0 gives -1.
					return Double.compare(lhs.getFirstHourCharge(), rhs.getFirstHourCharge());
				}
			}
		});
	}

}
