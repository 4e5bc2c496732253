/*
 * Lists the user's activity messages in pages of 10 and lets the host MessageCenterActivity run a
 * check-and-delete mode over them. Loading works like the coupon lists: page 1 on open and on
 * pull-to-refresh, and the next page when the last row shows, with a 0/1 mode flag carried from
 * loadData into handlerList. The activity's action buttons reach this fragment through a listener
 * registered in initEvents. They toggle the adapter's check boxes or delete the checked rows on
 * the server and then locally. After each delete request, whether it succeeds or fails, the
 * fragment posts message 100 to the activity's handler.
 */
package com.raltelin.park.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MessageCenterActivity;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.adapter.MessageActionAdapter;
import com.raltelin.park.base.BaseFragment;
import com.raltelin.park.entity.MessageCenter;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.listview.PullToRefreshBase;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageActionFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	    private Activity mActivity;
		private PullToRefreshListView message_system_list;
		private MessageActionAdapter adapter;
		private List<MessageCenter> messages;
		private int PAGESIZE = 10;
		private boolean isfirst = false;
		private int PAGEUM = 1;
		/**
		 * Taken from the host activity in initEvents, and used to post message 100 once a delete
		 * request ends.
		 */
		private Handler handler;
		private LinearLayout ll_null_data;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_system_message,
					container, false);
			mActivity = getActivity();
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			initView(view);
			initEvents();
			super.onViewCreated(view, savedInstanceState);
		}
		private void initEvents() {
			message_system_list.setOnRefreshListener(new ListRefresh());
			message_system_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					PAGEUM++;
			        loadData(1);
				}
			});
			// The cast requires the host to be a MessageCenterActivity; under any other activity
			// it throws ClassCastException.
			MessageCenterActivity mactivity = (MessageCenterActivity) getActivity();
			handler=mactivity.handler;
			mactivity.setActionButtonClickedListenner(new MessageCenterActivity.OnActionButtonClickedListenner() {				
				@Override
				public void onclicked() {
					// All checks are cleared only when the stored init-choice flag is set, but the
					// list redraws either way.
					if (PreferencesManager.getInitChoice(getActivity())) {
						adapter.configCheck(false);
					}
					adapter.notifyDataSetChanged();
				}				
				@Override
				public void allchoice() {
					// Every row is set to the opposite of the stored choice flag: if the flag is
					// set, all rows are unchecked, and if it is unset, all rows are checked.
					if (PreferencesManager.getChoice(getActivity())) {
						adapter.configCheck(false);
						adapter.notifyDataSetChanged();
					}else {
						adapter.configCheck(true);
						adapter.notifyDataSetChanged();
					}
				}
				@Override
				public void delete() {
					LogUtils.i("messsage", adapter.getCount()+"");
					// The check map is keyed by adapter position, and a missing entry counts as
					// unchecked. Positions are scanned in ascending order, so num holds them
					// lowest first, which the index shift on success relies on.
					Map<Integer, Boolean> map = adapter.getCheck();
					final int count = adapter.getCount();
					final List<Integer> list = new LinkedList<Integer>();
					final List<Integer> num = new LinkedList<Integer>();
					for (int i = 0; i < count; i++) {
						if (map.get(i) != null && true == map.get(i)) {
							MessageCenter messageCenter = (MessageCenter) adapter.getItem(i);
							list.add(messageCenter.getId());
							num.add(i);
						}
					}
					if (list.isEmpty()) {
						ToastBuilder.showCustomToast("请选择删除项，再重新删除", getActivity());
					}else {
						// The ids are joined with commas and the trailing comma is dropped, so ids
						// 4, 9 and 15 become "4,9,15".
						StringBuffer id = new StringBuffer();
						for (Integer s : list) {
							id.append(s+",");
						}
						if (id.length()>1) {
							id.deleteCharAt(id.length()-1);
						}
						final String msgids = id.toString();
						// The progress dialog stays up until one of the two callbacks below
						// dismisses it.
						ProgressDialogBuilder.showPorgressDialog("消息删除中", getActivity());
						String url = ConstantUrls.HOST + "user/message/deteleMsg.do";
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", MyApplication.getInstance().getToken());
						params.put("msgIds", msgids);
						ApiCaller.getInstance().deleteMsg(url, params, mActivity, new HandlerCallback() {
							
							@Override
							public void onHandlerCallback(JSONObject postValue) {
								LogUtils.i("DeleteUserMessages", postValue.toJSONString());
								ProgressDialogBuilder.dismissPorgressDialog();
								if (num.size() > 0) {
									// each earlier removal shifts the remaining indices down by one
									for (int i = 0; i < num.size(); i++) {
										// With count 6 and rows 1 and 4 checked, row 1 is removed
										// at position 1. If that leaves 5 rows, row 4 is then
										// removed at 4 - (6 - 5) = 3.
										int position =num.get(i) - (count - adapter.getCount());
										// The check entry goes by the row's original position,
										// because the map was filled with those keys.
										adapter.getCheck().remove(num.get(i));
										adapter.remove(position);
									}
								}
							    adapter.notifyDataSetChanged();
							    // The host activity is signalled with 100 only after the rows are
							    // removed and the list is redrawn.
							    handler.sendEmptyMessage(100);
							}
							
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								ProgressDialogBuilder.dismissPorgressDialog();
								// On failure nothing is removed and the check map is untouched,
								// yet the activity still gets message 100 and the refresh
								// indicator is stopped.
								ToastBuilder.showCustomToast("删除失败", getActivity());
								adapter.notifyDataSetChanged();
							    handler.sendEmptyMessage(100);
								message_system_list.onRefreshComplete();
							}
						});
					}
					
				}
			});
	      
		}

		private void initView(View view) {
			message_system_list=(PullToRefreshListView) view.findViewById(R.id.message_system_list);
			ll_null_data=(LinearLayout) view.findViewById(R.id.ll_null_data);
			initMessageList();
		}
		
		private void initMessageList() {
			messages=new ArrayList<>();
			adapter=new MessageActionAdapter(mActivity, messages);
			message_system_list.setAdapter(adapter);
			message_system_list.setRefreshing();
			loadData(0);			
		}
		@Override
		public String getFragmentName() {
			return null;
		}
		
		private void loadData(final int i) {
			String url=ConstantUrls.HOST + "user/message/listMsg.do";
			HashMap<String, String> params=new HashMap<>();
			params.put("token", MyApplication.getInstance().getToken());
			params.put("pageNumber",  String.valueOf(PAGEUM));
			params.put("pageSize", String.valueOf(PAGESIZE));
			// The fixed messageType value picks which kind of message this list asks the server
			// for.
			params.put("messageType", "ACTVI_MSG");
			ApiCaller.getInstance().listMsg(url, params, mActivity, new HandlerCallback() {
				
				@Override
				public void onHandlerCallback(JSONObject postValue) {
					LogUtils.i("listUserMessages", postValue.toJSONString());
					handlerList(i, postValue);
				}
				
				@Override
				public void onErrorResponse(VolleyError volleyError) {
                      message_system_list.onRefreshComplete();
					// Only a failed append steps PAGEUM back, so reaching the last row again
					// retries the same page.
					if (i == 1) {
						PAGEUM--;
					}
				}
			});
		}
		
		protected void handlerList(int i, JSONObject postValue) {
			message_system_list.onRefreshComplete();
			JSONArray array=postValue.getJSONArray("data");
			// An empty page shows a toast only beyond page 1. An empty first page empties the
			// list and shows ll_null_data.
			if(array.isEmpty()){
				if(PAGEUM!=1){
					ToastBuilder.showCustomToast("没有更多", mActivity);
				}else if(i==0){
					// delectAll empties the list by clearing the adapter's messages field directly
					// instead of passing an empty page to addData.
					delectAll();
				}
			}else{
				ll_null_data.setVisibility(View.GONE);
				// This rebinds messages to this page only; the adapter keeps the list object it
				// was constructed with.
				messages=JSONArray.parseArray(array.toJSONString(), MessageCenter.class);
				if(messages.size()>0){
				  if(i==0){
				    adapter.addData(messages);
				  }
				  else{
					adapter.addLast(messages); 
				  }
				  adapter.notifyDataSetChanged();
				}
			}
		}
		
		class ListRefresh implements
		PullToRefreshBase.OnRefreshListener<ListView> {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PAGEUM=1;
				// The page goes back to 1 first, so the request sends pageNumber 1 and the reply
				// takes the mode-0 path.
				loadData(0);

			}
		}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	public void delectAll(){
		// This clears the adapter's own messages field, so every row shown goes, including
		// appended pages.
		adapter.messages.clear();
		adapter.notifyDataSetChanged();
		ll_null_data.setVisibility(View.VISIBLE);
	}

}
