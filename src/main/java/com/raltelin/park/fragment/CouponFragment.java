/*
 * Lists the user's coupons of couponType COMMON, 10 per page, in a pull-to-refresh list. Opening
 * the view shows the refresh indicator and loads page 1. A pull to refresh resets PAGEUM to 1 and
 * reloads, and scrolling to the last row raises PAGEUM and appends the next page. loadData passes
 * a mode flag, 0 to reload and 1 to append, through its callback into
 * handlerListUserCouponResponse, which fills the adapter and switches the ll_null_data empty view.
 */
package com.raltelin.park.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.adapter.CouponListAdapter;
import com.raltelin.park.base.BaseFragment;
import com.raltelin.park.entity.CouponItem;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.view.listview.PullToRefreshBase;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponFragment extends BaseFragment {
	private Activity mActivity;
	private PullToRefreshListView coupon_list;
	private CouponListAdapter adapter;
	private List<CouponItem> coupons;
	private int PAGESIZE = 10;
	private int PAGEUM = 1;
	private LinearLayout ll_null_data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon,
				container, false);
		// The activity is kept here because the adapter, the request and the toasts all take it,
		// and initView uses it later in onViewCreated.
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run before initEvents because it assigns coupon_list, which initEvents
		// attaches its listeners to.
		initView(view);
		initEvents();
		super.onViewCreated(view, savedInstanceState);
	}
	private void initEvents() {
		coupon_list.setOnRefreshListener(new ListRefresh());
		// Paging comes from reaching the last row rather than from a pull-up. Each time this
		// fires, the counter moves on one page, for example from 1 to 2, before the request is
		// sent.
		coupon_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				PAGEUM++;
		        loadData(1);
			}
		});
	}

	private void initView(View view) {
		coupon_list=(PullToRefreshListView) view.findViewById(R.id.coupon_list);
		ll_null_data=(LinearLayout) view.findViewById(R.id.ll_null_data);
		initCouponList();
	}
	
	private void initCouponList() {
		coupons=new ArrayList<>();
		adapter=new CouponListAdapter(mActivity, coupons);
		coupon_list.setAdapter(adapter);
		// The indicator is shown by hand for the first load, and onRefreshComplete in either
		// callback hides it.
		coupon_list.setRefreshing();
		loadData(0);
		
	}
	@Override
	public String getFragmentName() {
		return null;
	}
	
	private void loadData(final int i) {
		String url=ConstantUrls.HOST + "user/bill/listUserCoupon.do";
		HashMap<String, String> params=new HashMap<>();
		params.put("token", MyApplication.getInstance().getToken());
		params.put("pageNumber",  String.valueOf(PAGEUM));
		params.put("pageSize", String.valueOf(PAGESIZE));
		params.put("couponType", "COMMON");
		LogUtils.i("listUserCoupon", params.toString());
		ApiCaller.getInstance().listUserCoupon(url, params, mActivity, new HandlerCallback() {
			
			@Override
			public void onHandlerCallback(JSONObject postValue) {
				LogUtils.i("listUserCoupon", postValue.toJSONString());
				handlerListUserCouponResponse(i, postValue);
			}
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
                  // On failure only an append rolls PAGEUM back, so the same page is asked for
                  // again when the last row is next reached.
                  coupon_list.onRefreshComplete();
				if (i == 1) {
					PAGEUM--;
				}
			}
		});
	}
	
	protected void handlerListUserCouponResponse(int i, JSONObject postValue) {
		coupon_list.onRefreshComplete();
		JSONArray array=postValue.getJSONArray("data");
		LogUtils.i("Couponlist", array.toString());
		// An empty page shows a toast only past page 1. An empty first page stays silent, empties
		// the list and shows ll_null_data.
		if(array.isEmpty()){
			if(PAGEUM!=1){
				ToastBuilder.showCustomToast("没有更多", mActivity);
			}else if(i==0){
				adapter.addData(new ArrayList<CouponItem>());
				adapter.notifyDataSetChanged();
				ll_null_data.setVisibility(View.VISIBLE);
			}
		}else{
			// The empty-state view is hidden once any page brings rows, until an empty first page.
			ll_null_data.setVisibility(View.GONE);
			// This rebinds coupons to this page alone; the adapter was built over the earlier list
			// object, so this assignment does not reach it.
			coupons=JSONArray.parseArray(array.toJSONString(), CouponItem.class);
			if(coupons.size()>0){
			  if(i==0){
			    adapter.addData(coupons);
			  }else{
				adapter.addLast(coupons); 
			  }
			  adapter.notifyDataSetChanged();
			}
		}
		
	}
	class ListRefresh implements
	PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The reset comes first so the request sends pageNumber 1, and the reply takes the
			// mode-0 path through addData.
			PAGEUM=1;
			loadData(0);

		}
	}
}
