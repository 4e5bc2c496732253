/*
 * Shows Baidu POI search results as rows of name and address. The list is shared with the caller,
 * and addData replaces its contents in place.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.raltelin.park.R;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	public Context 		context;
	public List<PoiInfo> beans;
	public LayoutInflater inflater;
	public String dateTitle = "";
	
	
	public SearchListAdapter(Context context,List<PoiInfo> beans) {
		this.context  = context;
		this.beans	  = beans;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		final PoiInfo bean = beans.get(position);
		
		if (view == null) {
			holder = new ViewHolder();
			
			view = inflater.inflate(R.layout.search_list_item, null);
			holder.searchResult = (TextView) view.findViewById(R.id.search_name);
			holder.searchCity  	= (TextView) view.findViewById(R.id.search_city);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The name goes in the first text view and the address in the second.
		holder.searchResult.setText(bean.name);
		holder.searchCity.setText(bean.address);
		
		return view;
	}
	
	public void addData(List<PoiInfo> datas) {
		// If datas is the same list as beans, clear empties both, and the adapter ends up empty;
		// the caller must also notify the adapter after this.
		beans.clear();
		beans.addAll(datas);
	}

	static class ViewHolder {
		TextView  	  searchResult;
		TextView 	  searchCity;
	}
	

}
