/*
 * Feeds a side menu from LeftMenuItem entries in two row layouts. Items with a nonzero icon get an
 * icon-and-title row, and items with icon 0 get a text row that can also show a phone number and a
 * call icon. getItemViewType and getView use the same icon test, so a recycled view always carries
 * the holder type that getView casts its tag to.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.LeftMenuItem;

import java.util.List;

public class MenuListAdapter extends BaseAdapter{
	public Context context;
	public List<LeftMenuItem> beans;
	public LayoutInflater inflater;
	public String dateTitle="";
	
	public MenuListAdapter(Context context,List<LeftMenuItem> beans)
	{
		this.context=context;
		this.beans=beans;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return beans.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		// Two recycling pools, matching the 0 and 1 that getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The list hands a recycled row back only to an item of the same layout.
		return beans.get(position).getIcon()!=0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		LeftMenuItem bean=beans.get(position);
		ViewHolder vh = null;
		ViewHolderFoot vholder = null;
		// 如果view未被实例化过，缓存池中没有对应的缓存
		if (view == null)
		{
			// Example: an item with icon 0 inflates drawer_list_item and tags it with a
			// ViewHolderFoot. A later item with icon 0 receives only that kind of view back.
			if(bean.getIcon()!=0){
				vh = new ViewHolder();
				view = inflater.inflate(R.layout.leftmenu_list_item, null);
				vh.icon = (ImageView)view.findViewById(R.id.icon);
				vh.title=(TextView)view.findViewById(R.id.title);
				view.setTag(vh);
			}else{
				view = inflater.inflate(R.layout.drawer_list_item, null);
				vholder = new ViewHolderFoot();
				vholder.text = (TextView)view.findViewById(R.id.item_text);
				vholder.phone = (TextView)view.findViewById(R.id.right_text);
				vholder.callIcon = (ImageView)view.findViewById(R.id.icon_call);
				view.setTag(vholder);
			}

		} 
		else
		{
			// 取出缓存的ViewHolder再利用
			if(bean.getIcon()!=0){
				vh = (ViewHolder) view.getTag();
			}else{
				vholder = (ViewHolderFoot) view.getTag();
			}
		}
		// Bound on every call, so a recycled row shows this item, not the one it showed before.
		if(vh!=null){
			// The icon resource is set as the view's background, not as its image source.
			vh.icon.setBackgroundResource(bean.getIcon());
			vh.title.setText(bean.getTitle());
		}else{
			vholder.text.setText(bean.getTitle());
			// Only items with a phone number fill the phone text and make the call icon visible.
			if(bean.getPhone()!=null){
			vholder.phone.setText(bean.getPhone());
			vholder.callIcon.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}

	
	 static class ViewHolder {
		 ImageView icon;
		 TextView title;
	
	 }

	
	static class ViewHolderFoot {
		TextView text;
		TextView phone;
		ImageView callIcon;
		
	
	 }
}
