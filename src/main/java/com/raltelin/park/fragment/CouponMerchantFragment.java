/*
 * Lists the user's merchant coupons 10 per page from the traderCoupon endpoint, with no couponType
 * filter. The first load starts with the indicator shown. A pull to refresh resets PAGEUM to 1 and
 * reloads, and reaching the last row advances PAGEUM and appends. loadData carries a mode flag, 0
 * to reload and 1 to append, through its callback into handlerListUserCouponResponse, which fills
 * the adapter and toggles the ll_null_data empty view.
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
import com.raltelin.park.adapter.CouponMerchantListAdapter;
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

public class CouponMerchantFragment extends BaseFragment {
	private Activity mActivity;
	private PullToRefreshListView couponmerchant_list;
	private CouponMerchantListAdapter couponMerchantListAdapter;
	private List<CouponItem> couponmerchants;
	private int PAGESIZE = 10;
	private int PAGEUM = 1;
	private LinearLayout ll_null_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_merchant,
				container, false);
		// The activity is captured here because the adapter, the request and the toasts use it
		// after the view is built.
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The order matters: initView assigns couponmerchant_list and the adapter, and initEvents
		// then hangs its listeners on that list.
		initView(view);
		initEvents();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initEvents() {
		couponmerchant_list.setOnRefreshListener(new ListRefresh());
		// Reaching the last row drives paging. The counter goes up first, for example from 1 to 2,
		// so the request asks for the following page.
		couponmerchant_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				PAGEUM++;
		        loadData(1);
			}
		});
	}

	private void initView(View view) {
		couponmerchant_list = (PullToRefreshListView) view
				.findViewById(R.id.couponmerchant_list);
		ll_null_data = (LinearLayout) view.findViewById(R.id.ll_null_data);
		initCouponList();
	}

	private void initCouponList() {
		couponmerchants = new ArrayList<>();
		couponMerchantListAdapter = new CouponMerchantListAdapter(mActivity,
				couponmerchants);
		couponmerchant_list.setAdapter(couponMerchantListAdapter);
		// The indicator is started by hand for the first load, and either callback ends it with
		// onRefreshComplete.
		couponmerchant_list.setRefreshing();
		loadData(0);

	}

	@Override
	public String getFragmentName() {
		return null;
	}

	private void loadData(final int i) {
		String url = ConstantUrls.HOST + "user/traderCoupon/userTraderCouponList.do";
		HashMap<String, String> params = new HashMap<>();
		params.put("token", MyApplication.getInstance().getToken());
		params.put("pageNumber", String.valueOf(PAGEUM));
		params.put("pageSize", String.valueOf(PAGESIZE));
		ApiCaller.getInstance().listUserTraderCoupon(url, params, mActivity,
				new HandlerCallback() {

					@Override
					public void onHandlerCallback(JSONObject postValue) {
						LogUtils.i("listUserCouponmerchant",
								postValue.toJSONString());
						handlerListUserCouponResponse(i, postValue);
					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed append steps PAGEUM back, so the page that failed is requested
						// again next time. A failed reload leaves PAGEUM at 1.
						couponmerchant_list.onRefreshComplete();
						if (i == 1) {
							PAGEUM--;
						}
					}
				});
	}

	protected void handlerListUserCouponResponse(int i, JSONObject postValue) {
		couponmerchant_list.onRefreshComplete();
		// Rows sit one level deeper than in the plain coupon list: data is an object, and its list
		// field holds the array.
		JSONArray array = postValue.getJSONObject("data").getJSONArray("list");
		if (array.isEmpty()) {
			// An empty page shows a toast only beyond page 1. An empty first page empties the
			// list and shows ll_null_data.
			if (PAGEUM != 1) {
				ToastBuilder.showCustomToast("没有更多", mActivity);
			} else if (i == 0) {
				couponMerchantListAdapter.addData(new ArrayList<CouponItem>());
				couponMerchantListAdapter.notifyDataSetChanged();
				ll_null_data.setVisibility(View.VISIBLE);
			}
		} else {
			// Any page with rows hides the empty view, and it stays hidden until an empty first
			// page shows it again.
			ll_null_data.setVisibility(View.GONE);
			// This rebinds couponmerchants to this page only; the adapter still refers to the list
			// object it was constructed with.
			couponmerchants = JSONArray.parseArray(array.toJSONString(),
					CouponItem.class);
			if (couponmerchants.size() > 0) {
				if (i == 0) {
					couponMerchantListAdapter.addData(couponmerchants);
				} else {
					couponMerchantListAdapter.addLast(couponmerchants);
				}
				couponMerchantListAdapter.notifyDataSetChanged();
			}
		}

	}

	class ListRefresh implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Going back to page 1 before reloading makes the reply take the mode-0 path through
			// addData.
			PAGEUM = 1;
			loadData(0);

		}
	}
}
