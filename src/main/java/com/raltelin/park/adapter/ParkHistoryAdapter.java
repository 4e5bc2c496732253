/*
 * Binds parking history records to rows that show plate, lot name, bill in yuan, duration,
 * check-in date and a status column. Tapping a row's detail area reports to the callback either
 * the NOT_CHECK_OUT marker or the record id. The list passed in is shared and edited in place by
 * addData, which replaces its contents, and by addLast, which appends.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.ParkHistory;
import com.raltelin.park.network.callback.ParkHistoryCallBack;
import com.raltelin.park.utils.CommUtils;

import java.util.List;

public class ParkHistoryAdapter extends BaseAdapter {

	private Context 		context;
	private List<ParkHistory> parkHistoryBeans;
	private ParkHistoryCallBack		call_back;
	private LayoutInflater  inflater;
	//未结账
	static final String NOT_CHECK_OUT = "NOT_CHECK_OUT";
	//已结账
	static final String FINISHED      = "FINISHED";
	public ParkHistoryAdapter(List<ParkHistory> histories,ParkHistoryCallBack call_back,Context context) {
		this.parkHistoryBeans = histories;
		this.call_back	  	  = call_back;
		this.context		  = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return parkHistoryBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return parkHistoryBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		final ParkHistory parkHistory = parkHistoryBeans.get(position);
		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.parkhistory_list_item_new, null);
			vh.carLicense          = (TextView) view.findViewById(R.id.carlicense_text);
			vh.parkLong            = (TextView) view.findViewById(R.id.park_long);
			vh.parkName            = (TextView) view.findViewById(R.id.park_name);
			vh.parkPay             = (TextView) view.findViewById(R.id.park_pay);
			vh.parkDate            = (TextView) view.findViewById(R.id.park_date);
			vh.parkState           = (TextView) view.findViewById(R.id.park_state);
			vh.ll_park_history_detail  = (LinearLayout) view.findViewById(R.id.ll_park_history_detail);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		vh.carLicense.setText(parkHistory.getCarNo());
		vh.parkName.setText(parkHistory.getParkName());
		// The bill value is followed by the yuan sign, so a value of 12 shows as "12元".
		vh.parkPay.setText(parkHistory.getBillValue()+"元");
		// Duration is built by CommUtils.timeLong from check-in and check-out times.
		vh.parkLong.setText(CommUtils.timeLong(parkHistory.getCheckInTime(), parkHistory.getCheckOutTime()));
		vh.parkDate.setText(CommUtils.timeStamp2Simple(parkHistory.getCheckInTime()));
		
		// A null status throws NullPointerException here. A finished record shows its check-out
		// time in the state color.
		if (parkHistory.getStatus().equals(FINISHED)) {
			vh.parkState.setTextColor(context.getResources().getColor(R.color.state_text_color));
			vh.parkState.setText(CommUtils.timeStamp2Simple(parkHistory.getCheckOutTime()));
		} else if (parkHistory.getStatus().equals(NOT_CHECK_OUT)) {
			vh.parkState.setTextColor(context.getResources().getColor(R.color.light_gray));
			vh.parkState.setText("未离场");
		}
		
		vh.ll_park_history_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A record still in the lot passes the marker string instead of its id, so the
				// callback must tell the two apart by value.
				if (parkHistory.getStatus().equals(NOT_CHECK_OUT)) {
					call_back.parkHistoryDetail(NOT_CHECK_OUT);
				} else {
					call_back.parkHistoryDetail(parkHistory.getParkRecordId());
				}
			}
		});
		return view;
	}
		
	
	public void addData(List<ParkHistory> data){
		// Clears and refills the shared list; the caller must notify the adapter.
		parkHistoryBeans.clear();
		parkHistoryBeans.addAll(data);
	}
	
	public void addLast(List<ParkHistory> list){
		parkHistoryBeans.addAll(list);
	}
	
	
	static class ViewHolder {
		TextView  	  		carLicense;
		TextView            parkName;
		TextView 			parkPay;
		TextView 			parkLong;
		TextView 			parkDate;
		TextView 			parkState;
		LinearLayout        ll_park_history_detail;

	}

}
