/*
 * Adapter for the bill history list: each BillRecord becomes a row with a recharge or parking-fee
 * badge, an amount, the balance and a time. Rows are grouped by month, with a heading on the first
 * row and on every row whose month differs from the row above. The list passed in is the backing
 * store, and addData and addLast change it in place without calling notifyDataSetChanged, so the
 * caller must call it afterwards.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.BillRecord;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.CommUtils;

import java.util.List;

/**
 * 账单记录列表Adapter
 * 
 *
 */
public class BillListAdapter extends BaseAdapter {
	/** 上下文 */
	public Context context;
	/** List集合 */
	public List<BillRecord> beans;
	/** 布局渲染 */
	public LayoutInflater inflater;

	public String dateTitle = "";
	// 月
	public int month = 0;
	// 临时月
	public int tempMonth = 0;

	public BillListAdapter(Context context, List<BillRecord> beans) {
		this.context = context;
		this.beans = beans;
		inflater = LayoutInflater.from(context);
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
		BillRecord bean = beans.get(position);
	  	 
	  	 // Recomputed for every row and stored in the shared field month; adding 1 to the returned
	  	 // month index means an index of 2 is labelled 3月.
	  	 month = CommUtils.timeStamp2DateTime(bean.getBillDate()).getMonth()+1;
		BillListAdapter.ViewHolder vh;
		// Recycled rows keep their ViewHolder in the tag, so the child views are looked up only
		// once per inflated row.
		if (convertView == null) {
			vh = new BillListAdapter.ViewHolder();
			convertView = inflater.inflate(R.layout.bill_list_item, null);
			vh.billType = (TextView) convertView.findViewById(R.id.billtype);
			vh.billValue = (TextView) convertView.findViewById(R.id.billvalue);
			vh.billTime = (TextView) convertView.findViewById(R.id.billtime);
			vh.billicon = (TextView) convertView.findViewById(R.id.billicon);
			vh.balance = (TextView) convertView.findViewById(R.id.balance);
			vh.billtitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		double billvalue = bean.getBillValue();
		// Positive values are recharges and get an explicit plus sign; zero and negative values
		// fall to the parking-fee branch. For example, 30 shows with a leading "+", while -5 keeps
		// its own "-".
		if (billvalue > 0) {
			vh.billicon.setBackgroundResource(R.drawable.pay_bg);
			vh.billicon.setText("充");
			vh.billType.setText("余额充值");
			vh.billValue.setText("+"+CheckUtils.twoToDouble(billvalue));
		} else {
			vh.billicon.setBackgroundResource(R.drawable.recharge_bg);
			vh.billicon.setText("交");
			vh.billType.setText("停车费");
			vh.billValue.setText(String.valueOf(CheckUtils.twoToDouble(billvalue)));
		}

		vh.balance.setText(String.valueOf(bean.getBalance()));
		vh.billTime.setText(CommUtils.timeStamp2Simple(bean.getBillDate()));
		vh.billtitle.setText(month+"月");

		// 与上一条月份不同时显示月份标题
		if (position == 0) {
			vh.billtitle.setVisibility(View.VISIBLE);
		} else {
			if (position< getCount()) {
			if (CommUtils.timeStamp2DateTime(beans.get(position - 1).getBillDate()).getMonth()
					!= CommUtils.timeStamp2DateTime(beans.get(position).getBillDate()).getMonth()) {
				vh.billtitle.setVisibility(View.VISIBLE);
				
			} else {
				vh.billtitle.setVisibility(View.GONE);
			}
			} else {
				vh.billtitle.setVisibility(View.GONE);
			}
		}	
		
		return convertView;
	}

	/**
	 * 加载 重写方法
	 */
	public void addData(List<BillRecord> billRecords) {
		beans.clear();
		beans.addAll(billRecords);
	}

	/**
	 * 追加
	 */
	public void addLast(List<BillRecord> billRecords) {
		beans.addAll(billRecords);
	}

	static class ViewHolder {
		TextView billType;
		TextView billValue;
		TextView billicon;
		TextView billTime;
		TextView balance;
		TextView billtitle;
	}
}
