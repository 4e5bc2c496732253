/*
 * Shows the user's bill records in a list that pages through the server 10 rows at a time.
 * Building the view requests page 1 at once. Pulling down resets to page 1 and pulling up asks for
 * the next page. getBillListFromServer carries a mode flag, 0 to reload and 1 to append, into
 * updateBillList. PAGEUM is the page counter that the pull handlers move and the error path winds
 * back.
 */
package com.raltelin.park.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.adapter.BillListAdapter;
import com.raltelin.park.base.BaseFragment;
import com.raltelin.park.entity.BillRecord;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.view.listview.PullToRefreshBase;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllBillsFragment extends BaseFragment {
	private int PAGESIZE = 10;
	/**
	 * Page number sent as pageNumber. It starts at 1, goes back to 1 on pull-down and rises by one
	 * on each pull-up, falling back when that page fails.
	 */
	private int PAGEUM = 1;
	private PullToRefreshListView billList;
	private BillListAdapter billAdapter;
	private Activity mActivity;
	private List<BillRecord> billRecords;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_allbills, container, false);
		// The activity is kept here because the adapter, the network call and the toasts all take
		// it, and initView only runs later in onViewCreated.
		mActivity=getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run first because it assigns billList, and initEvents then attaches the
		// refresh listener to it.
		initView(view);
		initEvents();
		super.onViewCreated(view, savedInstanceState);
	}
	

	private void initView(View view) {
		billList=(PullToRefreshListView) view.findViewById(R.id.bill_list);
		initBillList();
	}
	
	private void initBillList() {
		billRecords=new ArrayList<>();
		billAdapter=new BillListAdapter(mActivity,billRecords);
		billList.setAdapter(billAdapter);
		// BOTH turns on pull-down and pull-up, which ListRefresh maps to a reload and to the next
		// page.
		billList.setMode(PullToRefreshBase.Mode.BOTH);
		getBillListFromServer(0);
	}

	/**
	 * The page sent is whatever PAGEUM holds when the call is made, so callers set it first, as
	 * ListRefresh does.
	 */
	private void getBillListFromServer(final int i) {
		String url=ConstantUrls.HOST + "user/bill/listUserBillRecord.do";
		HashMap<String, String> params =new HashMap<>();
		params.put("token", MyApplication.getInstance().getToken());
		params.put("pageNumber", String.valueOf(PAGEUM));
		params.put("pageSize", String.valueOf(PAGESIZE));
		ApiCaller.getInstance().getBillRecord(url, params, mActivity, new HandlerCallback() {
			
			@Override
			public void onHandlerCallback(JSONObject postValue) {
				updateBillList(i, postValue);
			}
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// This stops the refresh indicator so the list can be pulled again. Only an append
				// undoes its increment: after a failed pull-up from page 1 to 2, PAGEUM goes back
				// to 1, so the next pull-up asks for page 2 again.
				billList.onRefreshComplete();
				if (i == 1) {
					PAGEUM--;
				}
			}
		});
	}
	
	protected void updateBillList(int i, JSONObject postValue) {
        billList.onRefreshComplete();
		JSONArray array=postValue.getJSONArray("data");
		// This rebinds the field to the parsed page alone; the adapter was built over the earlier
		// list object, so this assignment does not reach it.
		billRecords=JSONArray.parseArray(array.toJSONString(),BillRecord.class);
		// A reload goes to addData even when it is empty. An empty append only shows the all_load
		// toast, and PAGEUM stays on the page that came back empty.
		if(billRecords.size() >0 || i==0){
			if(i==0){
				billAdapter.addData(billRecords);
			}else{
				billAdapter.addLast(billRecords);
			}
		    billAdapter.notifyDataSetChanged();
		}else{
			ToastBuilder.showCustomToast(R.string.all_load, mActivity);
		}
	}

	private void initEvents() {
		billList.setOnRefreshListener(new ListRefresh());
	}
	

	class ListRefresh	implements
	PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            PAGEUM=1;
			getBillListFromServer(0);
            
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            PAGEUM++;
			getBillListFromServer(1);
		}
		
		}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getFragmentName() {
		return null;
	}

}
