/*
 * Lets the user top up an account balance by typing an amount or picking a preset, choosing WeChat
 * or Alipay, and posting the order to the charge endpoint, whose reply goes to the matching pay
 * helper. The balance label starts from the value cached in user preferences. It is then refreshed
 * from the server on each resume, and that reply is written back to the cache. mHandler is passed
 * to the Alipay helper and turns status messages tagged SDK_PAY_FLAG into toasts. initView must
 * run before initEvents, because the listeners are attached to views that initView binds.
 */
package com.raltelin.park.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.alipay.AliPayUtil;
import com.raltelin.park.alipay.PayResult;
import com.raltelin.park.base.BaseFragment;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.MaterialEditText;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;
import com.raltelin.park.wxapi.WeixinPayUtil;

import java.util.HashMap;

public class RechargeFragment extends BaseFragment implements View.OnClickListener {
	private Activity mActivity;
	private MaterialEditText rechargeEdit;
	private RadioGroup rechargeValue;
	private Button rechargeBtn;
	private ToggleButton alipayBtn;
	private ToggleButton weixinPayBtn;
	private LinearLayout weixinLy, alipayLy;
	private TextView balanceTv;
	/**
	 * User-info preferences, which supply the cached balance and the user id sent with each charge
	 * request.
	 */
	private SharedPreferences preference;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge, container,
				false);
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initEvents();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Binds the views and shows the cached balance before any server reply arrives; with nothing
	 * stored it shows 0.0元, and a stored 12.5 shows as 12.5元.
	 */
	private void initView(View view) {
		rechargeEdit = (MaterialEditText) view.findViewById(R.id.recharge_edit);
		rechargeValue = (RadioGroup) view.findViewById(R.id.top_radiogroup);
		rechargeBtn = (Button) view.findViewById(R.id.recharge_btn);
		rechargeBtn.setOnClickListener(new RechargeBtnListener());
		weixinLy = (LinearLayout) view.findViewById(R.id.weixin_ly);
		alipayLy = (LinearLayout) view.findViewById(R.id.alipay_ly);
		weixinPayBtn = (ToggleButton) view.findViewById(R.id.weixin_pay);
		alipayBtn = (ToggleButton) view.findViewById(R.id.ali_pay);
		balanceTv = (TextView) view.findViewById(R.id.balance);
		preference = PreferencesManager.getUserInfoInstance(mActivity);
		String blnStr = new StringBuilder(
				String.valueOf(preference.getFloat("balance", 0.0f)))
				.append("元").toString();
		balanceTv.setText(blnStr);
	}

	private void initEvents() {
		rechargeValue.setOnCheckedChangeListener(new RechargeValueChange());
		weixinLy.setOnClickListener(this);
		alipayLy.setOnClickListener(this);
	}

	class RechargeBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			submitRecharge();
		}

	}

	/**
	 * Copies a preset into the edit field, so the field is the only source of the amount read at
	 * submit time; an unmatched id clears the field.
	 */
	class RechargeValueChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			String value = "";
			switch (checkedId) {
			case R.id.recharge_50:
				value = "50";
				break;
			case R.id.recharge_100:
				value = "100";
				break;
			case R.id.recharge_200:
				value = "200";
				break;
			default:
				break;
			}
			rechargeEdit.setText(value);
			// Puts the cursor after the text, e.g. at index 3 after picking 100.
			rechargeEdit.setSelection(value.length());
		}

	}

	/**
	 * Only an empty field is rejected; any other text, numeric or not, goes on to the channel
	 * check.
	 */
	public void submitRecharge() {
		String rechargeStr = rechargeEdit.getText().toString();
		if (rechargeStr.length() == 0) {
			ToastBuilder.showCustomToast(R.string.recharge_none_value,
					mActivity);
		} else {
			initPayWay();
		}
	}

	/**
	 * Shows the order dialog first, then uses WeChat if its toggle is on, else Alipay, else asks
	 * for a channel; WeChat takes precedence if both are checked.
	 */
	private void initPayWay() {
		ProgressDialogBuilder.showPorgressDialog("生成订单中", mActivity);
		if (weixinPayBtn.isChecked()) {
			invokeWxPay();
		} else if (alipayBtn.isChecked()) {
			invokeAliPay();
		} else {
			ToastBuilder.showCustomToast(R.string.recharge_none_chanel,
					mActivity);
		}
	}

	private void invokeAliPay() {
		// Both channels post to the same endpoint with the same fields and differ only in payType;
		// a user with no stored id is sent as 0.
		String url = ConstantUrls.HOST + "user/pay/userChargeBalance.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", "ALIPAY");
		params.put("appSource", "ANDROID");
		params.put("userId", String.valueOf(preference.getLong("id", 0)));
		params.put("chargeValue", rechargeEdit.getText().toString());
		params.put("token", MyApplication.getInstance().getToken());
		// The reply is logged and Alipay is launched with mHandler, so the payment status later
		// comes back to the handler below.
		ApiCaller.getInstance().aliPayRequest(url, params, mActivity,
				new HandlerCallback() {
					@Override
					public void onHandlerCallback(JSONObject result) {
						LogUtils.i("alipay", result.toJSONString());
						result.getJSONObject("data");
						String url = "return;";
						AliPayUtil.invokeAliPay(mActivity, url, mHandler);
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	private void invokeWxPay() {
		String url = ConstantUrls.HOST + "user/pay/userChargeBalance.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", "WEIXIN");
		params.put("appSource", "ANDROID");
		params.put("userId", String.valueOf(preference.getLong("id", 0)));
		params.put("chargeValue", rechargeEdit.getText().toString());
		params.put("token", MyApplication.getInstance().getToken());
		ApiCaller.getInstance().wxPayRequest(url, params, mActivity,
				new HandlerCallback() {

					@Override
					public void onHandlerCallback(JSONObject result) {
						// The whole reply is handed to the WeChat helper; unlike Alipay, no
						// handler is passed for a result.
						WeixinPayUtil.invokeWxPay(mActivity, result);
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * Tapping a row checks its toggle and unchecks the other, so a row choice leaves one channel
	 * selected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_ly:
			weixinPayBtn.setChecked(true);
			alipayBtn.setChecked(false);
			break;
		case R.id.alipay_ly:
			alipayBtn.setChecked(true);
			weixinPayBtn.setChecked(false);
			break;

		default:
			break;
		}
	}

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Only messages whose what equals SDK_PAY_FLAG are handled; msg.obj is cast straight to
	 * String, so it must carry the raw Alipay result text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// A success status shows nothing, and the balance label changes only when
				// updateBalance runs again.
				if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastBuilder.showCustomToast("支付结果确认中", mActivity);
					} else {
						// 其他值判断为支付失败
						ToastBuilder.showCustomToast("支付失败", mActivity);
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		// Refreshes from the server on every resume, not only on first display.
		updateBalance();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Dismisses the order dialog so it does not stay up while the fragment is paused, e.g.
		// when a pay app comes to the foreground.
		ProgressDialogBuilder.dismissPorgressDialog();
		super.onPause();
	}

	private void updateBalance() {
		String url = ConstantUrls.HOST + "user/user/getUserInfo.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", MyApplication.getInstance().getToken());
		ApiCaller.getInstance().getUserInfo(url, params, mActivity,
				new HandlerCallback() {

					@Override
					public void onHandlerCallback(JSONObject result) {
						updateBalanceText(result);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * Expects a data object with a balance field, shows it with the 元 suffix and stores it, so the
	 * next initView starts from the server value; commit writes synchronously.
	 */
	protected void updateBalanceText(JSONObject result) {
		JSONObject data = result.getJSONObject("data");
		float blnFloat = data.getFloatValue("balance");
		String blnStr = new StringBuilder(String.valueOf(blnFloat))
				.append("元").toString();
		balanceTv.setText(blnStr);
		SharedPreferences preference = PreferencesManager
				.getUserInfoInstance(mActivity);
		SharedPreferences.Editor editor = preference.edit();
		editor.putFloat("balance", blnFloat);
		editor.commit();
	}
}
