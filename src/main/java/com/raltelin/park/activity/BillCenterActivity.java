/*
 * Lists the user's bill records page by page from the server in a pull-to-refresh list, with a
 * popup filter that picks the bill type. getBillListFromServer sends the token, billType and the
 * current page number and size. updateBillList then merges the returned records into the adapter.
 * PAGEUM, billType and canLoadMore are shared state: pull-to-refresh, the filter choices and
 * reaching the last item reset or advance them before each request. Mode 0 loads a fresh first
 * page and mode 1 appends the next page; tapping a row opens BillDetailsActivity with that record.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.adapter.BillListAdapter;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.BillRecord;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.view.listview.PullToRefreshBase;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.BillSelectorPopWindow;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillCenterActivity extends BaseActivity implements View.OnClickListener{

	// 标题栏控件
	private TextView topTitleText;
	private ImageView returnBackImg,topbar_right_img;
	private PullToRefreshListView billList;
	private BillListAdapter billAdapter;
	private LinearLayout ll_null_data;
	private int PAGESIZE = 10, PAGEUM = 1, monthTemp = 0;
	/**
	 * Cleared when a response returns no records, and set again by every refresh or filter change.
	 * While it is false, reaching the end of the list sends no request.
	 */
	public boolean canLoadMore = true;
	private BillSelectorPopWindow popWin;
	/**
	 * Sent to the server as billType; it is ALL, CHARGE_BALANCE or PAY_PARKING, depending on the
	 * popup choice.
	 */
	private String billType = "ALL";
	/**
	 * Starts as the list handed to the adapter, then is replaced by each parsed page, so
	 * afterwards it holds only the last page received.
	 */
	private List<BillRecord> billRecords;
	private TextView month;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
		topbar_right_img = (ImageView) findViewById(R.id.topbar_right_img);
		topbar_right_img.setImageResource(R.drawable.bill_filter);
		topTitleText = (TextView) findViewById(R.id.topbar_text);
		topTitleText.setText(R.string.bill_title);
		billList = (PullToRefreshListView) findViewById(R.id.bill_list);
		ll_null_data = (LinearLayout) findViewById(R.id.ll_null_data);
		month=(TextView)findViewById(R.id.list_month);
		initBillList();
	}

	private void initBillList() {
		billRecords=new ArrayList<BillRecord>();
		billAdapter = new BillListAdapter(this, billRecords);
		billList.setAdapter(billAdapter);
	
		// 第一次进入加载数据
		getBillListFromServer(0);
	}
	/**
	 * 获取交易流水数据
	 * 
	 * @param i
	 *            0刷新数据，1加载更多数据
	 */
	private void getBillListFromServer(final int i) {

		String url = ConstantUrls.HOST + "user/bill/listUserBillRecord.do";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The token comes from the application instance, and the page size sent is always 10.
		hashMap.put("token", MyApplication.getInstance().getToken());
		hashMap.put("billType", billType);
		hashMap.put("pageNumber", String.valueOf(PAGEUM));
		hashMap.put("pageSize", String.valueOf(PAGESIZE));

		ApiCaller.getInstance().getBillRecord(url, hashMap, this,
				new HandlerCallback() {

					@Override
					public void onHandlerCallback(JSONObject result) {
						updateBillList(i, result);
						LogUtils.i("交易流水",result.toString());
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// Stops the refresh spinner on failure. For a load-more call the page
						// counter steps back, so the next attempt asks for the same page: if page
						// 3 fails, PAGEUM goes back to 2 and the next scroll asks for 3 again.
						billList.onRefreshComplete();
						if (i == 1) {
							PAGEUM--;
						}
					}
				});
	}
	protected void updateBillList(int i,JSONObject result){
		
		// Ends the refresh animation first, whatever the response contains.
		billList.onRefreshComplete();
		JSONArray jsonArray = result.getJSONArray("data");
		// Parses the data array into BillRecord objects; the result holds only this page's
		// records.
		billRecords = JSONArray.parseArray(jsonArray.toJSONString(),
				BillRecord.class);
		
	
		if (billRecords.size() > 0) {
			// Mode 0 passes the page to addData, and mode 1 appends it through addLast.
			if (i == 0) {
				billAdapter.addData(billRecords);
			} else {
				billAdapter.addLast(billRecords);
			}
			billAdapter.notifyDataSetChanged();
		} else {
			// An empty page stops paging. On page 1 it means there are no records at all, so the
			// list is cleared; on a later page a toast reports that everything is loaded.
			canLoadMore = false;
			if (PAGEUM == 1) {
				billAdapter.beans.clear();
				billAdapter.notifyDataSetChanged();
			} else {
				ToastBuilder.showCustomToast(R.string.all_load,
						BillCenterActivity.this);
			}
		}
		// The empty-data view depends on the adapter's total count, not on this page alone.
		if (billAdapter.getCount() == 0) {
			ll_null_data.setVisibility(View.VISIBLE);
		} else {
			ll_null_data.setVisibility(View.GONE);
		}
	
	}

	@Override
	protected void initEvents() {
		returnBackImg.setOnClickListener(this);
		topbar_right_img.setOnClickListener(this);
		billList.setOnRefreshListener(new ListRefresh());
		billList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Requests the next page each time the last item shows and more pages may exist;
				// after page 1 this asks for page 2.
				if (canLoadMore) {
					PAGEUM++;
					getBillListFromServer(1);
				}
			}
		});
		billList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
				if(billRecords.size()>0){
				BillRecord	item = (BillRecord) billAdapter.getItem(arg1);
				}
			}

		});
		billList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(BillCenterActivity.this,
						BillDetailsActivity.class);
				// The clicked position is one more than the record's index in the adapter's list,
				// hence the minus one.
				BillRecord billRecord = billAdapter.beans.get(arg2 - 1);
				// The extra named activity tells the details screen it was opened from here, and
				// the record itself goes under billRecord.
				intent.putExtra("activity", "billCenter");
				intent.putExtra("billRecord", billRecord);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			finishActivity(this);
			break;
		// Each filter choice closes the popup, goes back to page 1, turns paging back on and
		// reloads with the chosen billType.
		case R.id.tv_all:
			popWin.dismiss();
			PAGEUM = 1;
			billType = "ALL";
			canLoadMore=true;
			getBillListFromServer(0);
			break;
		case R.id.tv_recharge:
			popWin.dismiss();
			PAGEUM = 1;
			billType = "CHARGE_BALANCE";
			canLoadMore=true;
			getBillListFromServer(0);
			break;
		case R.id.tv_pay:
			popWin.dismiss();
			PAGEUM = 1;
			billType = "PAY_PARKING";
			canLoadMore=true;
			getBillListFromServer(0);
			break;	
		case R.id.topbar_right_img:
			// A new popup is built on every tap and kept in popWin so that the filter cases can
			// dismiss it.
			popWin = new BillSelectorPopWindow(BillCenterActivity.this,BillCenterActivity.this);
			popWin.showPopupWindow(topbar_right_img);
			break;
		default:
			break;
		}
	}
	class ListRefresh implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-to-refresh goes back to page 1 and turns load-more back on before reloading the
			// current bill type.
			canLoadMore = true;
			PAGEUM = 1;
			getBillListFromServer(0);
		}
	}
	
}
