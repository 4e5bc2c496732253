/*
 * Lists downloaded offline map cities held as Baidu MKOLUpdateElement entries. A finished city
 * shows its size in megabytes; an unfinished one shows a progress wheel and asks the callback to
 * keep downloading. Deleting goes through a confirm dialog and then the same OfflineMapCallBack,
 * which does the actual work.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.raltelin.park.R;
import com.raltelin.park.network.callback.OfflineMapCallBack;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressWheel;

import java.util.ArrayList;

public class OfflineMapAdapter extends BaseAdapter {
	public Context 				context;
	private ArrayList<MKOLUpdateElement> localMapList = null;
	public LayoutInflater 		inflater;
    private OfflineMapCallBack callBack;
	
	public OfflineMapAdapter(Context context, ArrayList<MKOLUpdateElement> localMapList, OfflineMapCallBack callBack) {
		this.context = context;
		this.localMapList = localMapList;
		this.callBack 	  = callBack;
		inflater = LayoutInflater.from(context);
	}
	
	//设置数据
  public void addData(ArrayList<MKOLUpdateElement> data) {
	  // Clears and refills the caller's list in place; the caller must notify the adapter.
	  localMapList.clear();
	  localMapList.addAll(data);	
  }

  
  
	@Override
	public int getCount() {
		return localMapList.size();
	}

	@Override
	public Object getItem(int position) {
		return localMapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh;
		final MKOLUpdateElement element = localMapList.get(position);

		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.offline_list_item, null);
			
			vh.tv_address   = (TextView) view.findViewById(R.id.tv_address);
			vh.tv_size 	    = (TextView) view.findViewById(R.id.tv_size);
			vh.pb_load_data = (ProgressWheel) view.findViewById(R.id.pb_load_data);
			vh.tv_delect    = (TextView) view.findViewById(R.id.tv_delect);
			
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		initDataAndEvents(vh, element);
		return view;
	}
	
	

	/**
	 * 填充数据和事件
	 * 
	 * @param vh
	 * @param element
	 */
	private void initDataAndEvents(ViewHolder vh, final MKOLUpdateElement element) {

		vh.tv_address.setText(element.cityName);
		// 判断是否正在下载
		if (element.size == element.serversize) {
			// Bytes are divided by 1024 twice using integer division, so 52,428,800 gives "(50Mb)"
			// and anything under 1,048,576 gives "(0Mb)".
			vh.tv_size.setText("(" + element.size / 1024 / 1024 + "Mb" + ")");
			vh.pb_load_data.setVisibility(View.GONE);
		} else {
			// This runs on every bind of an unfinished row, so scrolling can request the same city
			// more than once.
			callBack.continueLoading(element.cityID);
		    // Blank text clears a size left over from a recycled row.
		    vh.tv_size.setText("  ");
			vh.pb_load_data.setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on each bind so that it captures this row's element, even when the
		// view is reused for another city.
		vh.tv_delect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommDialog.showSelectDialog(context, "删除离线地图", "是否" + "删除" + element.cityName + "离线地图" , new CommDialog.DialogRLClickListener() {
					@Override
					public void confirm(String text) {
						// Only confirm triggers deletion; cancel does nothing.
						callBack.delectCityID(element);
					}
					
					@Override
					public void cancel(String text) {
						
					}
				});
			}
		});
	}

	static class ViewHolder {
		TextView 	 	tv_address;//地址
		TextView 		tv_size;//大小
		ProgressWheel 	pb_load_data;//滚轮
		TextView 		tv_delect;//删除
	}

}
