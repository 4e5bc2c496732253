/*
 * Lists MessageCenter messages in one row layout with title, content, formatted send time, a
 * remote image, an event link and a selection checkbox. Selection lives in isCheck, keyed by row
 * position. It is seeded false for every position at construction, updated from each checkbox, and
 * read by callers through getCheck. Tapping the event link sends a read request for an unread
 * message and opens WebViewActivity on its link URL. The add and remove methods change the list in
 * place without notifying, so the caller has to call notifyDataSetChanged.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.activity.WebViewActivity;
import com.raltelin.park.entity.MessageCenter;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.BitmapCache;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActionAdapter extends BaseAdapter{
	public Context context;
	public List<MessageCenter>messages,messagesaction;
	public LayoutInflater inflater;
	/**
	 * Starts false and becomes true the first time getView receives a recycled row. It is never
	 * set back, and checkboxes show only once it is true.
	 */
	private boolean isfirstadp = false;
	/**
	 * Maps a row position to its checked state. The keys are positions, not messages, so they do
	 * not move when items are added or removed.
	 */
	private Map<Integer, Boolean> isCheck = new HashMap<Integer, Boolean>();
	public MessageActionAdapter(Context context,List<MessageCenter>beans)
	{
		this.context=context;
		this.messages=beans;
		this.inflater=LayoutInflater.from(context);
		configCheck(false);
	}

	
	/**
	 * Overwrites the state for positions 0 to size-1. Example: configCheck(true) on 3 messages
	 * sets keys 0, 1 and 2 to true. Keys beyond the current size stay as they were.
	 */
	public void configCheck(boolean check){
		for(int i = 0; i < messages.size(); i++) {
			isCheck.put(i, check);
		}
		
	}
	
	public Map<Integer, Boolean> getCheck(){
		return isCheck;
	}
	
	public void remove(int index){
		messages.remove(index);
	}
	
	/**
	 * An empty id sends nothing. Both callbacks are empty, so the response and any error are
	 * ignored and the local message's read flag is left unchanged.
	 */
	private void markRead(String msgId){
		if (!msgId.equals("")) {
			String url = ConstantUrls.HOST + "user/message/readMsg.do";
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("token",MyApplication.getInstance().getToken());
			hashMap.put("msgIds",msgId);
			LogUtils.e("url", url);
			ApiCaller.getInstance().readMsg(url, hashMap, context, new HandlerCallback() {
				
				@Override
				public void onHandlerCallback(JSONObject jsonObj) {
					
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
		}
		
	}
	
	/**
	 * Clears and refills the same list object, so anything else holding that list sees the change.
	 */
	public void addData(List<MessageCenter> beans){
		messages.clear();
		messages.addAll(beans);
		
	}
	public void addLast(List<MessageCenter> beans){
		messages.addAll(beans);
		
	}
	public void addBean(MessageCenter bean){
		messages.add(bean);
		
	}
	public void removeBean(MessageCenter bean){
		messages.remove(bean);
		
	}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int arg0) {
		return messages.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// position is final so the checkbox listener below can capture it.
		final MessageCenter messageCenter=messages.get(position);
			ViewHolder vh = null;
		if(view==null){
			vh=new ViewHolder();
			view=inflater.inflate(R.layout.message_center_item1, null);
				vh.iv_load=(ImageView)view.findViewById(R.id.iv_load);
				vh.tv_title=(TextView)view.findViewById(R.id.tv_title);
				vh.tv_event=(TextView)view.findViewById(R.id.tv_event);
				vh.tv_content=(TextView)view.findViewById(R.id.tv_content);
				vh.tv_time=(TextView)view.findViewById(R.id.tv_time);
				vh.tv_check=(CheckBox)view.findViewById(R.id.choice);
				view.setTag(vh);
		}else{
				vh=(ViewHolder)view.getTag();
		isfirstadp = true;
	}

		vh.tv_title.setText(messageCenter.getTitle());
		vh.tv_content.setText(messageCenter.getContent());
		vh.tv_time.setText(CommUtils.timeStamp2Simple(messageCenter.getSendDate()));
		displayImg(vh.iv_load, messageCenter.getMsgImageUrl());
		vh.tv_event.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!messageCenter.isRead()){
					markRead(""+messageCenter.getId());
					}
					Intent mIntent = new Intent(context,WebViewActivity.class);
					mIntent.putExtra("linkUrl", messageCenter.getLinkUrl());
					context.startActivity(mIntent);
					
				}
			});
		
		// The listener is replaced before setChecked runs further down. Otherwise setChecked on a
		// recycled row would fire the previous item's listener and write this row's state into
		// that item's position.
		vh.tv_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					isCheck.put(position, isChecked);
					
				}
				
			});
	
		if(PreferencesManager.getDelete(context)&&isfirstadp){
				vh.tv_check.setVisibility(View.VISIBLE);
				}else{
					vh.tv_check.setVisibility(View.GONE);
					}
		// Positions not seeded at construction, such as rows added later with addLast, default to
		// unchecked here.
		if(isCheck.get(position) == null) {
			isCheck.put(position, false);
		}
		vh.tv_check.setChecked(isCheck.get(position));
		
		return view;
	}
	
	
	
	static class ViewHolder {
		ImageView iv_load;
		TextView tv_title,tv_event,tv_content,tv_time;
		CheckBox tv_check;
	 }
	
	/**
	 * Creates a new ImageLoader on each call, on the app's one RequestQueue. The loading drawable
	 * shows until the image arrives, and the error drawable shows if it fails.
	 */
	public void displayImg(ImageView img,String mURL){
		  RequestQueue mQueue = MyApplication.getInstance().getVolleyInstance();
		  ImageLoader mImageLoader = new ImageLoader(mQueue,
					new BitmapCache());
		  
		  ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
					R.drawable.loading, R.drawable.parking_image_load_error);
		  mImageLoader.get(mURL, listener);
	  }
	

}
