/*
 * Shows a list of car plates, one row per CarLicense, and passes delete and set-default taps back
 * to the two callbacks given at construction. getView inflates a row only when the list has none
 * to recycle and keeps the row's views in a ViewHolder stored as the view's tag. On every call it
 * then rebinds the plate text, the default badge and both click listeners. addData swaps in a new
 * list and asks the list to redraw.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.entity.CarLicense;
import com.raltelin.park.network.callback.CarLicenseDefaultCallBack;
import com.raltelin.park.network.callback.CarLicenseDeleteCallBack;

import java.util.List;

public class LicenselistAdapter extends BaseAdapter{
	public Context context;
	public List<CarLicense> beans;
	public LayoutInflater inflater;
	public String dateTitle="";
	public CarLicenseDeleteCallBack deleteCallBack;
	public CarLicenseDefaultCallBack defaultCallBack;
	public LicenselistAdapter(Context context,List<CarLicense> beans,CarLicenseDeleteCallBack deleteCallBack,CarLicenseDefaultCallBack defaultCallBack)
	{
		this.context=context;
		this.beans=beans;
		this.inflater=LayoutInflater.from(context);
		this.deleteCallBack=deleteCallBack;
		this.defaultCallBack=defaultCallBack;
	}
	/**
	 * Stores the given list reference rather than copying it, so later changes made to datas show
	 * up here too. notifyDataSetChanged makes the list call getView again for visible rows.
	 */
	public void addData(List<CarLicense> datas)
	{
		this.beans=datas;
		this.notifyDataSetChanged();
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
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final CarLicense bean=beans.get(position);
		ViewHolder vh = null;
		// 如果view未被实例化过，缓存池中没有对应的缓存
		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.license_list_item, null);
			vh.defaultIcon = (ImageView)view.findViewById(R.id.default_icon);
			vh.carLicense=(TextView)view.findViewById(R.id.carlicense_text);
			vh.deleteText=(TextView)view.findViewById(R.id.delete_text);
			vh.setDefault=(TextView)view.findViewById(R.id.setdefault_text);
			view.setTag(vh);
		} 
		else
		{
			// 取出缓存的ViewHolder再利用
			vh = (ViewHolder) view.getTag();
		}
		vh.carLicense.setText(bean.getCarNo());
		// A default car value of 1 marks the default plate. INVISIBLE hides the set-default button
		// but keeps its space in the layout; other rows get the badge hidden and the button back.
		if(bean.getDefaultCar()==1)
			{
				vh.defaultIcon.setVisibility(View.VISIBLE);
				vh.setDefault.setVisibility(View.INVISIBLE);
			}
		else
			{
				vh.defaultIcon.setVisibility(View.GONE);
				vh.setDefault.setVisibility(View.VISIBLE);
			}
		// Both listeners are set on every bind so that a recycled row reports its current item,
		// not the one it was first built for.
		vh.deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteCallBack.delete(bean);
			}
		});
		vh.setDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				defaultCallBack.setDefault(bean);
			}
		});
		
		// Starts the fade-in each time a row is bound, recycled rows included.
		view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.welcome_fade_in));
		return view;
	}

	
	 static class ViewHolder {
			ImageView defaultIcon; 
			TextView carLicense;
			TextView deleteText;
			TextView setDefault;
	 }
	
}
