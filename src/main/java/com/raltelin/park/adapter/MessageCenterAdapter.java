/*
 * Lists MessageCenter messages in two row layouts chosen by message type. "ACTVI_MSG" rows get
 * message_center_item1 with an image and an event link, and every other type gets
 * message_center_item2 with text only. Both rows carry a selection checkbox whose state lives in
 * isCheck, keyed by row position and read by callers through getCheck. getView uses one
 * getItemViewType result for the inflate, the tag cast and the bind, so these three always agree.
 * Tapping the event link marks an unread message read on the server and opens WebViewActivity on
 * its link URL.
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

public class MessageCenterAdapter extends BaseAdapter{
	public Context context;
	public List<MessageCenter>messages;
	public LayoutInflater inflater;
	/**
	 * TYPE_ONE and TYPE_TWO are the values getItemViewType returns. TYPE_COUNT tells the list how
	 * many recycling pools to keep.
	 */
	private final int TYPE_ONE=0,TYPE_TWO=1,TYPE_COUNT=2;
	/**
	 * Set true on the first recycled row and never reset. Checkboxes show only when it is true and
	 * the delete preference is on.
	 */
	private boolean isfirstadp=false;
	private Map<Integer, Boolean> isCheck = new HashMap<Integer, Boolean>();
	public MessageCenterAdapter(Context context,List<MessageCenter>beans)
	{
		this.context=context;
		this.messages=beans;
		this.inflater=LayoutInflater.from(context);
		configCheck("actionmsg",false);
		configCheck("sysmsg",false);
	}

	/**
	 * Seeds only positions whose message type matches the group: "actionmsg" touches ACTVI_MSG
	 * rows, "sysmsg" touches SYS_MSG rows, and any other string changes nothing. Example: with
	 * types [ACTVI_MSG, SYS_MSG, ACTVI_MSG], configCheck("actionmsg", true) sets keys 0 and 2 to
	 * true and leaves key 1 alone.
	 */
	public void configCheck(String str,boolean check){
		for(int i = 0; i < messages.size(); i++) {
			MessageCenter message=messages.get(i);
			switch (str) {
			case "actionmsg":
				if(message.getMessageType().equals("ACTVI_MSG")){
					isCheck.put(i, check);
				}
				break;
			case "sysmsg":
				if(message.getMessageType().equals("SYS_MSG")){
					isCheck.put(i, check);
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	/**
	 * Mutates the list in place and does not notify, so the caller must call notifyDataSetChanged
	 * to redraw.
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
	public void remove(int index){
		messages.remove(index);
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
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	public Map<Integer, Boolean> getCheck(){
		return isCheck;
	}
	
	/**
	 * Sends the app token with the message id. Both callbacks are empty, so the response and any
	 * error are ignored here and the message's read flag is not updated locally.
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
	
	@Override
	public int getItemViewType(int position) {
			MessageCenter messageCenter=messages.get(position);
			// Any type other than "ACTVI_MSG", including "SYS_MSG", falls to TYPE_TWO.
			return (messageCenter.getMessageType().equals("ACTVI_MSG"))?TYPE_ONE:TYPE_TWO;
		
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final MessageCenter messageCenter=messages.get(position);
			ViewHolder1 vh1 = null;
			ViewHolder2 vh2 = null;
			// Computed once so the inflate, the tag cast and the bind below all use the same
			// layout.
			int type=getItemViewType( position);
		if(view==null){
			switch (type) {
			case TYPE_ONE:
				vh1=new ViewHolder1();
				view=inflater.inflate(R.layout.message_center_item1, null);
				vh1.iv_load=(ImageView)view.findViewById(R.id.iv_load);
				vh1.tv_title=(TextView)view.findViewById(R.id.tv_title);
				vh1.tv_event=(TextView)view.findViewById(R.id.tv_event);
				vh1.tv_content=(TextView)view.findViewById(R.id.tv_content);
				vh1.tv_time=(TextView)view.findViewById(R.id.tv_time);
				vh1.tv_check=(CheckBox)view.findViewById(R.id.choice);
				view.setTag(vh1);
				break;
			case TYPE_TWO:
				vh2=new ViewHolder2();
				view=inflater.inflate(R.layout.message_center_item2, null);
				vh2.tv_title=(TextView)view.findViewById(R.id.tv_title);
				vh2.tv_content=(TextView)view.findViewById(R.id.tv_content);
				vh2.tv_time=(TextView)view.findViewById(R.id.tv_time);
				vh2.tv_check=(CheckBox)view.findViewById(R.id.choice);
				view.setTag(vh2);
				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case TYPE_ONE:
				vh1=(ViewHolder1)view.getTag();
				break;
			case TYPE_TWO:
				vh2=(ViewHolder2)view.getTag();
				break;
			default:
				break;
			}
			isfirstadp = true;
			}
		
		switch (type) {
		case TYPE_ONE:
			vh1.tv_title.setText(messageCenter.getTitle());
			vh1.tv_content.setText(messageCenter.getContent());
			vh1.tv_time.setText(CommUtils.timeStamp2Simple(messageCenter.getSendDate()));
			displayImg(vh1.iv_load, messageCenter.getMsgImageUrl());
			// The listener is rebuilt on every bind so a recycled row opens the link of the
			// message it now shows.
			vh1.tv_event.setOnClickListener(new View.OnClickListener() {
					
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
			
			// Set before setChecked below, so that call fires this row's listener and not one left
			// over from the item the view showed before.
			vh1.tv_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						isCheck.put(position, isChecked);
						
					}
					
				});
		
			if(PreferencesManager.getDelete(context)&&isfirstadp){
					vh1.tv_check.setVisibility(View.VISIBLE);
					}else{
						vh1.tv_check.setVisibility(View.GONE);
						}
			// Positions never seeded by configCheck, such as rows added later, default to
			// unchecked.
			if(isCheck.get(position) == null) {
				isCheck.put(position, false);
			}
			vh1.tv_check.setChecked(isCheck.get(position));
			break;
	case TYPE_TWO:
		// TYPE_TWO rows have no image or event link, so only the text, the checkbox visibility and
		// the checked state are bound.
		vh2.tv_title.setText(messageCenter.getTitle());
		vh2.tv_content.setText(messageCenter.getContent());
		vh2.tv_time.setText(CommUtils.timeStamp2Simple(messageCenter.getSendDate()));
			if(PreferencesManager.getDelete(context)&&isfirstadp){
				vh2.tv_check.setVisibility(View.VISIBLE);
				}else{
					vh2.tv_check.setVisibility(View.GONE);
					}
			// As with TYPE_ONE, the listener is replaced before setChecked so the stored state
			// lands on this position.
			vh2.tv_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						isCheck.put(position, isChecked);
						
					}
					
				});
			if(isCheck.get(position) == null) {
				isCheck.put(position, false);
			}
			vh2.tv_check.setChecked(isCheck.get(position));
			break;

		default:
			break;
		}
		return view;
	}
	
	static class ViewHolder1 {
		ImageView iv_load;
		TextView tv_title,tv_event,tv_content,tv_time;
		CheckBox tv_check;
	 }
	static class ViewHolder2 {
		TextView tv_title,tv_content,tv_time;
		CheckBox tv_check;
	 }
	/**
	 * Builds a new loader per call on the app's one request queue. The loading drawable shows until
	 * the image arrives, and the error drawable shows on failure.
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
