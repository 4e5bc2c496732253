/*
 * Adapts a list of SearchData for a ListView, one TextView per row showing the entry's content.
 * getView recycles rows through a ViewHolder kept in each view's tag, so a layout is inflated only
 * when the ListView offers no spare row.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.SearchData;

import java.util.List;

/**
 * 地图搜索历史列表, 每行显示一条历史。列表按引用持有, 调用方清空重填后 notifyDataSetChanged 即可。
 */
public class SearchHistoryAdapter extends BaseAdapter {
	public Context context;
	public List<SearchData> beans;
	public LayoutInflater inflater;

	public SearchHistoryAdapter(Context context, List<SearchData> beans) {
		this.context = context;
		this.beans = beans;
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
		// The id is just the row index, so it does not stay with an entry when the list is
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the row's root layout params from XML are not applied.
			view = inflater.inflate(R.layout.item_search_history, null);
			holder.content = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.content.setText(beans.get(position).getContent());
		return view;
	}

	static class ViewHolder {
		TextView content;
	}
}
