/*
 * Feeds a list view with message rows that show a title, content, send time and a checkbox, and
 * keeps each checkbox's state in a map keyed by row position. The constructor fills that map with
 * false for every message present at that moment; configCheck can later set all of those keys to
 * one value. getView reads and writes the map as rows are bound, and getCheck hands the same map
 * to callers. Checkbox visibility depends on a stored delete setting and on isfirstadp. None of
 * the data methods calls notifyDataSetChanged, so callers must refresh the list themselves.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.entity.MessageCenter;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSysAdapter extends BaseAdapter {
	public Context  		context;
	public List<MessageCenter> messages;

	public LayoutInflater inflater;
   	/**
   	 * Becomes true the first time a recycled row is bound, and nothing here sets it back to false;
   	 * checkboxes can only be shown once it is true.
   	 */
   	private boolean isfirstadp = false;
	  public List<MessageCenter> messagessys;
	  /**
	   * 定义一个键值对  存储item中CheckBox的选择状态  （键代表选中项的position）
	   */
	  private Map<Integer, Boolean> isCheck = new HashMap<>();
	  
	  public MessageSysAdapter(Context context, List<MessageCenter> list) {
	  this.context = context;
	  messages = list;
	  inflater = LayoutInflater.from(context);
	  configCheck(false);
  }
	  
	  /**
	   * 进行初始化  或者 全选
	   * @param isCheckBox
	   */
	  public void configCheck(boolean isCheckBox){              
	   // Only positions 0 to size-1 of the list at call time get a key. For example, 3 messages
	   // give keys 0, 1 and 2. Positions added later get their key lazily in getView.
	   for (int i = 0; i < messages.size(); i++) {  
	      isCheck.put(i, isCheckBox);
	  }
	 }
	  
	  /**
	   * Posts the ids and the app token to readMsg.do; an empty string sends nothing, and a null
	   * one throws NullPointerException at equals. Both callback bodies are empty, so the reply
	   * and any error are dropped.
	   */
	  private void markRead(String ids){
		  if (!ids.equals("")) {
				String urlString = ConstantUrls.HOST + "user/message/readMsg.do";
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("token",MyApplication.getInstance().getToken());
				paramsMap.put("msgIds", ids);
				LogUtils.e("url", urlString);
				ApiCaller apiCaller = ApiCaller.getInstance();
				apiCaller.readMsg(urlString, paramsMap,context,
						new HandlerCallback() {
							@Override
							public void onHandlerCallback(
									JSONObject json) {
							}
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
			}
	  }
	  
		//设置数据
	  public void addData(List<MessageCenter> data) {
			// Replaces the list's contents in place and leaves the checkbox map untouched, so
			// checked flags stay tied to positions, not to messages.
			messages.clear();
			messages.addAll(data);	
	  }

	  public void addLast(List<MessageCenter> data) {
			messages.addAll(data);
			
	  }
		//添加单条
	  public void addBean(MessageCenter bean) {
		  	messages.add(bean);
	  }
		
		public void removeBean(MessageCenter bean) {
			messages.remove(bean);
		}
		
		public void remove(int position) {
			// Later items shift down one index, but the map keys do not move, so a checked state
			// stays at its old index.
			messages.remove(position);
		}
		
		public Map<Integer, Boolean> getCheck(){
			// Returns the live map, not a copy, so changes by the caller show up in later getView
			// calls.
			return isCheck;
		}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
	    final MessageCenter messageCenter = messages.get(position);
		
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_center_item2, null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_check = (CheckBox) convertView.findViewById(R.id.choice);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();	
			isfirstadp = true;
		}
		vh.tv_title.setText(messageCenter.getTitle());
		vh.tv_content.setText(messageCenter.getContent());
		vh.tv_time.setText(CommUtils.timeStamp2Simple(messageCenter.getSendDate()));
		
		//配置checkbox
		if (PreferencesManager.getDelete(context)&&isfirstadp) {
			vh.tv_check.setVisibility(View.VISIBLE);
		}else {
			vh.tv_check.setVisibility(View.GONE);
		}
		// The listener is replaced before setChecked runs. setChecked then fires this listener,
		// which writes the same value back under this position. If the order were reversed, a
		// recycled row's old listener would store the new value under the old position.
		vh.tv_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
	              isCheck.put(position, isChecked); //记录该位置的选中状态
			}
		});
        // Positions added after construction have no key, and unboxing a null Boolean in
        // setChecked would throw, so they default to unchecked.
        if (isCheck.get(position)==null) {
        	isCheck.put(position, false);
		}
		vh.tv_check.setChecked(isCheck.get(position));
		
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;//标题
		TextView tv_content;//内容
		TextView tv_time;//时间
		CheckBox tv_check;
	}

}
