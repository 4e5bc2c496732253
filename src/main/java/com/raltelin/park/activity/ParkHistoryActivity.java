/*
 * Shows the user's parking records as a paged pull-to-refresh list fetched from the server, ten
 * per page. initListView starts the first load. Pulling down resets to page one and reloads with
 * type 0, while reaching the last item bumps the page counter and loads with type 1, which appends
 * through addLast. Both paths share the PAGEUM counter and run through loadParkHistory into
 * updateParkList. Tapping a row opens either the payment screen for a record not yet checked out
 * or the detail screen for that record's id.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.adapter.ParkHistoryAdapter;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.ParkHistory;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.network.callback.ParkHistoryCallBack;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.view.listview.PullToRefreshBase;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParkHistoryActivity extends BaseActivity implements View.OnClickListener{
	private  PullToRefreshListView parkHistoryList;
	private List<ParkHistory> parkHistories;
	private ParkHistoryAdapter parkHistoryAdapter;
	private ImageView returnBackImg;
	private TextView topTitleText;
	private LinearLayout ll_null_data;
	/**
	 * One-based page number sent as pageNumber; a refresh resets it to 1, scrolling to the end
	 * increments it, and a failed append decrements it again.
	 */
	private  int PAGEUM=1;
	private int PAGESIZE=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkhistory);
		initViews();
		initEvents();

	}

	@Override
	protected void initViews() {
		parkHistoryList=(PullToRefreshListView) findViewById(R.id.parking_history_list);
		returnBackImg=(ImageView) findViewById(R.id.topbar_left_img);
		topTitleText=(TextView) findViewById(R.id.topbar_text);
		topTitleText.setText(R.string.park_title);
		ll_null_data=(LinearLayout) findViewById(R.id.ll_null_data);
		initListView();
	}
	/**
	 * 初始化listview
	 */
	private void initListView(){
		parkHistories=new ArrayList<ParkHistory>();
		// The adapter reports taps through this callback with either a record id or the
		// NOT_CHECK_OUT marker, which routes to payment instead of the detail screen.
		parkHistoryAdapter=new ParkHistoryAdapter(parkHistories, new ParkHistoryCallBack() {
			public void parkHistoryDetail(String parkRecordId) {
				if(parkRecordId.equals("NOT_CHECK_OUT")){
					startActivity(MobilePayActivity.class);
				}else{
					lookInside(parkRecordId);
				}
				
			}
		}, this);
		parkHistoryList.setAdapter(parkHistoryAdapter);
		parkHistoryList.setRefreshing();
		loadParkHistory(0);
	}
	/**
	 * 订单列表
	 */
	private void loadParkHistory(final int type){
		// type 0 means first page or refresh and type 1 means next page; it only travels into the
		// callbacks, where it picks addData or addLast and decides whether a failure rolls PAGEUM
		// back.
		String url=ConstantUrls.HOST+"user/bill/listParkRecord.do";	
		HashMap<String, String> hashMap=new HashMap<String, String>();
		hashMap.put("token", MyApplication.getInstance().getToken());
		hashMap.put("pageNumber",String.valueOf(PAGEUM));
		hashMap.put("pageSize", String.valueOf(PAGESIZE));
		ApiCaller.getInstance().parkRecord(url, hashMap, this, new HandlerCallback() {
			@Override
			public void onHandlerCallback(JSONObject result) {
				LogUtils.i("parkhistory", result.toString());
					updateParkList(result,type);	
				
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the refresh indicator stops, the list keeps what it already shows, and
				// a failed next page is asked for again on the next scroll to the end.
				parkHistoryList.onRefreshComplete();
				if (type == 1) {
					PAGEUM--;
				}
			}
		});
	}
	/**
	 * 更新Listview
	 * @param result
	 */
	protected void updateParkList(JSONObject result,int type) {
		parkHistoryList.onRefreshComplete();
		// The parsed page replaces the parkHistories field, so after this line the field holds
		// only the rows of this one response, which are then handed to the adapter.
		parkHistories =JSONArray.parseArray(result.getJSONArray("data").toJSONString(), ParkHistory.class);
		if(parkHistories.size()>0){
			if (type == 0) {
				parkHistoryAdapter.addData(parkHistories);
			} else if (type == 1) {
				parkHistoryAdapter.addLast(parkHistories);
			}
			
		}else{
			// An empty page after page one means the end was reached: for example, PAGEUM 3
			// returning no rows shows the all-loaded toast, while an empty first page shows no
			// toast.
			if (PAGEUM != 1) {
				ToastBuilder.showCustomToast(R.string.all_load,this);
			}
		}
		// The empty-state view follows the adapter's total count rather than this page, so an
		// empty later page keeps the already loaded rows visible.
		if(parkHistoryAdapter.getCount()==0){
			ll_null_data.setVisibility(View.VISIBLE);
		}else{
			ll_null_data.setVisibility(View.GONE);
		}
		parkHistoryAdapter.notifyDataSetChanged();
	}

	
	@Override 
	protected void initEvents() {
		returnBackImg.setOnClickListener(this);
		parkHistoryList.setOnRefreshListener(new ListRefresh());
		parkHistoryList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The counter advances before the request, so with page 1 on screen this asks for
				// page 2; the error callback undoes the step.
				PAGEUM++;
				loadParkHistory(1);
			}
		});
	}
	class ListRefresh implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts from page one, whatever page scrolling had reached.
			PAGEUM=1;
			loadParkHistory(0);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			finishActivity(this);
			break;

		default:
			break;
		}
	}
	/**
	 * 查看订单详情
	 * @param parkRecordId
	 */
	private void lookInside(String parkRecordId){
		// The extra key must match the one ParkHistoryDetailActivity reads in getData.
		Intent mIntent=new Intent(ParkHistoryActivity.this,ParkHistoryDetailActivity.class);
		mIntent.putExtra("parkRecordId", parkRecordId);
		startActivity(mIntent);
	}
	
}
