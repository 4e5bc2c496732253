/*
 * Shows a fixed array of strings as a numbered list with one line per entry. The array is kept by
 * reference, and nothing here replaces it.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelin.park.R;

public class ParkListSuitAdapter extends BaseAdapter {
	
	public Context 		context;
	public String[] beans;
	public LayoutInflater inflater;
	
	
	public ParkListSuitAdapter(Context context,String[] beans) {
		this.context  = context;
		this.beans	  = beans;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans.length;
	}

	@Override
	public Object getItem(int position) {
		return beans[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		final String bean = beans[position];
		
		if (view == null) {
			holder = new ViewHolder();
			
			view = inflater.inflate(R.layout.parklist_suit_item, null);
			holder.parksuitname = (TextView) view.findViewById(R.id.park_suit_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Numbering starts at 1, so position 0 holding "A" shows "1.A".
		holder.parksuitname.setText((position+1)+"."+bean);
		return view;
	}

	static class ViewHolder {
		TextView parksuitname;
		
	}
}
