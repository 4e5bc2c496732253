/*
 * Shows the user's system messages in a pull-to-refresh list, pages them from the server, tells
 * the server which shown messages were unread, and deletes the rows the user checked. Loading
 * starts when the view is created. Pulling down resets to page 1 and calls loadData(0), and
 * reaching the last row advances the page and calls loadData(1), which handlerList uses to pass
 * the page to addData or addLast. The hosting MessageCenterActivity drives cancel, select-all and
 * delete through a listener, and its handler gets message 110 after each delete attempt.
 */
package com.raltelin.park.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MessageCenterActivity;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.adapter.MessageSysAdapter;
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

public class MessageSystemFragment extends BaseFragment {
	private Activity mActivity;
	public MessageSysAdapter adapter;
	private List<MessageCenter> messages;
	private LinearLayout ll_null_data;
	private PullToRefreshListView message_system_list;
	private boolean isfirst = false;
	/**
	 * Taken from the hosting activity in initEvents and used only to post message 110 after a
	 * delete attempt.
	 */
	private  Handler handler ;
	// 默认分页数量
		private int PAGESIZE = 10;
		// 默认分页页码
		private int PAGEUM = 1;
	@Override
	public String getFragmentName() {
		
		return null;
	}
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
		// initView must run first, because initEvents uses the list view and the adapter that
		// initView creates.
		initView(view);
		initEvents();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initEvents() {
		message_system_list.setOnRefreshListener(new ListRefresh());
		message_system_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The page number is raised before the request so it asks for the next page, and
				// onErrorResponse lowers it again if that request fails.
				PAGEUM += 1;
				loadData(1);
			}
		});
		// The cast requires the fragment to be hosted by a MessageCenterActivity, or a
		// ClassCastException is thrown here.
		MessageCenterActivity mactivity = (MessageCenterActivity) getActivity();
		handler = mactivity.handler;
		mactivity.setButtonClickedListenner(new MessageCenterActivity.OnButtonClickedListenner(){

			@Override
			public void onclicked() {//取消删除
				// Checks are cleared only when the stored initial-choice flag is set, but the list
				// is redrawn in either case.
				if (PreferencesManager.getInitChoice(getActivity())) {
					adapter.configCheck(false);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void allchoice() {//全选 
				// Select-all toggles: if the stored choice flag is true every row is unchecked,
				// otherwise every row is checked.
				if (PreferencesManager.getChoice(getActivity())) {
					adapter.configCheck(false);
					adapter.notifyDataSetChanged();
				} else {
					adapter.configCheck(true);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void delete() {
				Map<Integer, Boolean> map = adapter.getCheck();
				final int count = adapter.getCount();
				List<Integer> list = new LinkedList<Integer>();
				final List<Integer> num = new LinkedList<Integer>();
				// Positions are scanned in ascending order, so num holds the checked positions
				// sorted, and a null entry in the check map counts as unchecked.
				for (int i = 0; i < count; i++) {
					if (map.get(i) != null && map.get(i)) {
						MessageCenter messageCenter = (MessageCenter) adapter.getItem(i);
						list.add(messageCenter.getId());
						num.add(i);
					}
				}
				
				if (list.isEmpty()) {
					ToastBuilder.showCustomToast("请选择删除项，再重新删除", getActivity());
				} else {
					// 删除选中
					StringBuffer id = new StringBuffer();
					for (Integer s : list) {
						id.append(s + ",");
					}
					// Removes the trailing comma, so ids 5 and 9 give "5,9," and then "5,9".
					if (id.length() > 1) {
						id.deleteCharAt(id.length() - 1);
					}
					String msgids = id.toString();
					ProgressDialogBuilder.showPorgressDialog("消息删除中", getActivity());
					String url = ConstantUrls.HOST + "user/message/deteleMsg.do";
					HashMap<String ,String> paramsMap = new HashMap<String,String>();	
					paramsMap.put("token", MyApplication.getInstance().getToken());
					paramsMap.put("msgIds", msgids);
					ApiCaller.getInstance().deleteMsg(url, paramsMap, mActivity, new HandlerCallback(){

						@Override
						public void onHandlerCallback(JSONObject result) {
							LogUtils.i("DeleteUserMessages", result.toJSONString());
							ProgressDialogBuilder.dismissPorgressDialog();
							if (num.size() > 0) {
								// This relies on num being ascending and on each remove shrinking
								// getCount by one. With count 5 and positions [1,3], the first
								// pass removes 1-(5-5)=1, and the second removes 3-(5-4)=2, which
								// is where original row 3 now sits.
								for (int i = 0; i < num.size(); i++) {
									// shift by the number of items already removed
									int position = num.get(i) - (count - adapter.getCount());
									adapter.getCheck().remove(num.get(i));
									adapter.remove(position);
								}
							}
							adapter.notifyDataSetChanged();
							handler.sendEmptyMessage(110);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtils.i("DeleteUserMessageserrrorrrrrrrrrrrr", error.toString());
							ToastBuilder.showCustomToast("删除失败", getActivity());
							ProgressDialogBuilder.dismissPorgressDialog();
							adapter.notifyDataSetChanged();
							// The activity is notified on failure as well as on success.
							handler.sendEmptyMessage(110);
							message_system_list.onRefreshComplete();
						}});
				}
			}});
	}

	private void initView(View view) {
		message_system_list = (PullToRefreshListView) view.findViewById(R.id.message_system_list);
		ll_null_data = (LinearLayout) view.findViewById(R.id.ll_null_data);
		initMessageList();
	}

	private void initMessageList() {
		messages = new ArrayList<>();
		adapter = new MessageSysAdapter(mActivity, messages);
		message_system_list.setAdapter(adapter);
		// Shows the refresh indicator for the first load of page 1.
		message_system_list.setRefreshing();
		loadData(0);
	}
	/**
	 * i selects the mode. 0 is a fresh or refreshed load whose page goes to addData, and 1 is a
	 * next-page load whose page goes to addLast.
	 */
	private void loadData(final int i) {
		String url = ConstantUrls.HOST + "user/message/listMsg.do";
		HashMap<String ,String> paramsMap = new HashMap<String,String>();	
		paramsMap.put("token", MyApplication.getInstance().getToken());
		paramsMap.put("pageNumber", String.valueOf(PAGEUM));
		paramsMap.put("pageSize", String.valueOf(PAGESIZE));
		paramsMap.put("messageType", "SYS_MSG");
		ApiCaller.getInstance().listMsg(url, paramsMap, mActivity, new HandlerCallback() {
			
			@Override
			public void onHandlerCallback(JSONObject result) {
				LogUtils.i("listUserMessages", result.toJSONString());
				handlerList(i,result);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				message_system_list.onRefreshComplete();
				// Only a next-page load undoes the page increment, because a refresh has already
				// set the page to 1.
				if (i == 1) {
					PAGEUM -= 1;
				}
			}
		});
		
	}
	protected void handlerList(int i, JSONObject result) {
		// The refresh indicator is stopped before the result is examined, whether the page is
		// empty or not.
		message_system_list.onRefreshComplete();
		JSONArray jsonArray = result.getJSONArray("data");
		// An empty first page shows no toast, empties the list and shows the empty-data view. An
		// empty later page shows "没有更多".
		if (jsonArray.isEmpty()) {
			if (PAGEUM != 1) {
				ToastBuilder.showCustomToast("没有更多",mActivity);
			} else if (i == 0) {
				delectAll();
			}
		} else {
			ll_null_data.setVisibility(View.GONE);
			String msgIds = "";
			List<MessageCenter> temps = new ArrayList<>();
			for (int x = 0; x < jsonArray.size(); x++) {
				JSONObject jsonObject=jsonArray.getJSONObject(x);
				MessageCenter iMessageCenter=JSONObject.parseObject(jsonObject.toJSONString(),MessageCenter.class);
				// getBooleanValue returns false for a missing field, so a message without isRead
				// is treated as unread and its id is collected.
				boolean isRead=jsonObject.getBooleanValue("isRead");
				if(!isRead){
					// Skipping the comma on the last element only helps when that element is
					// unread. Otherwise the comma is stripped below, so unread 3 and 4 followed by
					// read 5 give "3,4," and then "3,4".
					if (x == jsonArray.size() - 1) {
						msgIds = msgIds + iMessageCenter.getId();
					} else {
						msgIds = msgIds + iMessageCenter.getId() + ",";
					}
				}
				iMessageCenter.setRead(isRead);
				temps.add( iMessageCenter ) ;
				
			}
			if (msgIds.endsWith(",")) {
				msgIds = msgIds.substring(0, msgIds.length() - 1);
			}
			// messages now points to this page only, not to the adapter's accumulated data.
			messages = temps;
			if (messages.size() > 0) {
				if (i == 0) {
					adapter.addData(messages);
				} else {
					adapter.addLast(messages);
				}
				adapter.notifyDataSetChanged();
				// The rows keep the read flags received from the server, while the unread ids are
				// reported to the server afterwards.
				markRead(msgIds);
			}
			
		}
		
	}
	private void markRead(String msgIds) {
		// When every message on the page was already read the id list is empty and no request is
		// sent. The response and any error are ignored.
		if (!msgIds.equals("")) {
			String url = ConstantUrls.HOST + "user/message/readMsg.do";
			HashMap<String ,String> paramsMap = new HashMap<String,String>();	
			paramsMap.put("token", MyApplication.getInstance().getToken());
			paramsMap.put("msgIds", msgIds);
			ApiCaller.getInstance().readMsg(url, paramsMap, mActivity, new HandlerCallback() {
				
				@Override
				public void onHandlerCallback(JSONObject result) {
					
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
			
		}
	}

	class ListRefresh implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A refresh always restarts from page 1.
			PAGEUM = 1;
			loadData(0);
			
		}
	}
	public void delectAll(){
		
		// Clears the adapter's own list directly, so the empty-data view replaces the rows.
		adapter.messages.clear();
		adapter.notifyDataSetChanged();
		ll_null_data.setVisibility(View.VISIBLE);
	}
}
