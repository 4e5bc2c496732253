/*
 * Lets the user top up their account balance. An amount (typed, or picked from three presets) and
 * a WeChat, Alipay or UnionPay channel are posted to one charge endpoint, and the server's reply
 * is handed to that channel's pay helper. Each channel reports success by its own route: the
 * Alipay handler message, the UnionPay activity result, or onResume seeing a WeChat code of 0.
 * Every one of these routes forwards billCode, mobile, payWay and rechargeMoney to
 * RechargeConfirmActivity. billCode is filled only from the server reply. onResume also refreshes
 * the balance from the server and caches it in the user-info preferences.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.adapter.ChargeListAdapter;
import com.raltelin.park.alipay.AliPayUtil;
import com.raltelin.park.alipay.PayResult;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.unipay.UniPayUtil;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.MaterialEditText;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;
import com.raltelin.park.wxapi.WeixinPayUtil;

import java.util.HashMap;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The errCode WXPayEntryActivity last got from WeChat; onResume reads it (0 = paid) and resets it.
	 */
	public static int wxpayCode = -1;

	private ImageView returnBackImg;
	private TextView topTitleText;
	private MaterialEditText rechargeEdit;
	private RadioGroup rechargeValue;
	private RadioButton selectBtn;

	private Button rechargeBtn;

	private LinearLayout weixinLy;
	private LinearLayout alipayLy;
	private LinearLayout unipayLy;
	private ToggleButton weixinPayBtn;
	private ToggleButton alipayBtn;
	private ToggleButton unipayBtn;

	private TextView balanceTv;
	private ProgressBar balancePg;

	private final String mMode = "01";
	private String billCode = "";
	/**
	 * initPayWay overwrites this default with the chosen channel's label before any request, so
	 * the confirm screen receives "微信支付", "支付宝" or "银联".
	 */
	private String payWay = "微信";
	/**
	 * Captured by submitRecharge and passed to the confirm screen; the request builders and range
	 * checks read rechargeEdit again instead of this field.
	 */
	private String rechargeMoney = "";
	private String resultStatus;
	private String mobile = "";
	/**
	 * True only while afterTextChanged calls clearCheck, so RechargeValueChange ignores that
	 * change; otherwise the cleared group would write an empty amount back into the edit and wipe
	 * what the user typed.
	 */
	private boolean clearingPreset;

	private SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
		topTitleText = (TextView) findViewById(R.id.topbar_text);
		topTitleText.setText(R.string.recharge_title);

		rechargeEdit = (MaterialEditText) findViewById(R.id.recharge_edit);
		rechargeValue = (RadioGroup) findViewById(R.id.top_radiogroup);

		rechargeBtn = (Button) findViewById(R.id.recharge_btn);
		rechargeBtn.setOnClickListener(new RechargeBtnListener());

		weixinLy = (LinearLayout) findViewById(R.id.weixin_ly);
		alipayLy = (LinearLayout) findViewById(R.id.alipay_ly);
		unipayLy = (LinearLayout) findViewById(R.id.unipay_ly);
		weixinPayBtn = (ToggleButton) findViewById(R.id.weixin_pay);
		// WeChat starts checked, so a user who never taps a channel row pays by WeChat.
		weixinPayBtn.setChecked(true);
		alipayBtn = (ToggleButton) findViewById(R.id.ali_pay);
		unipayBtn = (ToggleButton) findViewById(R.id.uni_pay);

		balanceTv = (TextView) findViewById(R.id.balance);
		balancePg = (ProgressBar) findViewById(R.id.balance_progress);

		preference = PreferencesManager.getUserInfoInstance(this);
		// Shows the cached balance until onResume's refresh replies; with nothing cached the
		// defaults give "0.0元" and a mobile of "0".
		String balanceStr = preference.getFloat("balance", 0) + "元";
		mobile = preference.getLong("mobile", 0) + "";
		// onResume runs after onCreate and shows the progress bar again until getUserInfo replies.
		balancePg.setVisibility(View.GONE);
		balanceTv.setText(balanceStr);
	}

	/**
	 * Empty input, or a lone decimal point, and values that parse to zero (e.g. "0.00") are
	 * rejected here; the 0.01 to 2000 range is checked only after the server replies.
	 */
	public void submitRecharge() {
		rechargeMoney = rechargeEdit.getText().toString();
		// For example, "" and "." both reduce to length 0; "0.00" passes this test and is caught
		// by the parseDouble check below.
		if (rechargeMoney.replace(".", "").length() == 0) {
			ToastBuilder.showCustomToast(R.string.recharge_none_value, this);
		} else if (Double.parseDouble(rechargeMoney) == 0) {
			ToastBuilder.showCustomToast(R.string.recharge_zero, this);
		} else {
			initPayWay();
		}
	}

	/**
	 * Channels are tested in the order WeChat, Alipay, UnionPay. The progress dialog is shown
	 * before the branch, and the callbacks, result dialogs, onPause and the no-channel branch
	 * dismiss it.
	 */
	private void initPayWay() {
		// Shown for all three channels before the request; each channel method is responsible for
		// dismissing it on its own failure paths.
		ProgressDialogBuilder.showPorgressDialog("生成订单中", RechargeActivity.this);
		if (weixinPayBtn.isChecked()) {
			payWay = "微信支付";
			invokeWxPay();
		} else if (alipayBtn.isChecked()) {
			payWay = "支付宝";
			invokeAliPay();
		} else if (unipayBtn.isChecked()) {
			payWay = "银联";
			invokeUniPay();
		} else {
			ProgressDialogBuilder.dismissPorgressDialog();
			ToastBuilder.showCustomToast(R.string.recharge_none_chanel, this);
		}
	}

	/**
	 * Only messages whose what equals SDK_PAY_FLAG are handled, and their obj must be the result
	 * string PayResult parses; AliPayUtil receives this handler in invokeAliPay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				resultStatus = payResult.getResultStatus();
				String resultStr;
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// The progress dialog is not dismissed on this path; onPause dismisses it when
					// the confirm screen covers this one.
					Intent intent = new Intent(RechargeActivity.this, RechargeConfirmActivity.class);
					intent.putExtra("billCode", billCode);
					intent.putExtra("mobile", mobile);
					intent.putExtra("payWay", payWay);
					intent.putExtra("rechargeMoney", rechargeMoney);
					startActivity(intent);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						resultStr = "支付结果确认中";

					} else if (TextUtils.equals(resultStatus, "6001")) {
						resultStr = "用户取消了交易";
					} else if (TextUtils.equals(resultStatus, "6002")) {
						resultStr = "网络故障，未能交易成功";
					} else {
						resultStr = "交易失败";
					}
					// Any other status, e.g. "6001", shows its message in a dialog whose confirm
					// button dismisses the progress dialog.
					CommDialog.showRadioDialog(RechargeActivity.this, "支付结果", resultStr,
							new CommDialog.DialogClickListener() {

								@Override
								public void confirm(String input) {
									ProgressDialogBuilder.dismissPorgressDialog();
								}
							});
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * onActivityResult获得从另一个Activity返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 银联支付
		 */
		if (data != null) {
			// Stays empty for a pay_result other than fail or cancel, so the dialog then shows no
			// message.
			String msg = "";
			/** 银联返回信息 */
			String str = data.getExtras().getString("pay_result");

			// Any returned result carrying data is read as a UnionPay result, whatever the
			// requestCode; "success" is matched case-insensitively.
			if (str.equalsIgnoreCase("success")) {
				Intent intent = new Intent(this, RechargeConfirmActivity.class);
				intent.putExtra("billCode", billCode);
				intent.putExtra("mobile", mobile);
				intent.putExtra("payWay", payWay);
				intent.putExtra("rechargeMoney", rechargeMoney);
				this.startActivity(intent);
			} else {
				if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				CommDialog.showRadioDialog(RechargeActivity.this, "支付结果", msg, new CommDialog.DialogClickListener() {

					@Override
					public void confirm(String input) {
						ProgressDialogBuilder.dismissPorgressDialog();
					}
				});
			}
		}
	}

	/**
	 * 银联支付
	 */
	private void invokeUniPay() {
		// All three channel methods send the same fields. payType selects the channel, userId is
		// the cached id (0 if absent), chargeValue is the current edit text and token comes from
		// the application.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("payType", "UNION_PAY");
		map.put("appSource", "ANDROID");
		map.put("userId", String.valueOf(preference.getLong("id", 0)));
		map.put("chargeValue", rechargeEdit.getText().toString());
		map.put("token", MyApplication.getInstance().getToken());
		String url = ConstantUrls.HOST + "user/pay/userChargeBalance.do";
		ApiCaller.getInstance().getUnipaySn(url, map, this, new HandlerCallback() {

			@Override
			public void onHandlerCallback(JSONObject result) {

				JSONObject jsonObject = result.getJSONObject("data");
				billCode = jsonObject.getString("billCode");
				// For example, 0.005 is below 0.0099 and is rejected; 0.01 passes even after float
				// rounding; 2000 passes; 2000.01 is rejected.
				if (Float.parseFloat(rechargeEdit.getText().toString()) < 0.0099
						|| Float.parseFloat(rechargeEdit.getText().toString()) > 2000) {
					ProgressDialogBuilder.dismissPorgressDialog();
					ToastBuilder.showCustomToast("请输入充值金额为0.01元到2000元", RechargeActivity.this);
					return;
				}
				// The whole reply goes to the UnionPay helper; the payment outcome is read back in
				// onActivityResult.
				UniPayUtil.invokePay(result, RechargeActivity.this);

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the dialog is closed; no message is shown.
				ProgressDialogBuilder.dismissPorgressDialog();
			}
		});
	}

	/**
	 * 支付宝支付
	 */
	private void invokeAliPay() {
		String url = ConstantUrls.HOST + "user/pay/userChargeBalance.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("payType", "ALIPAY");
		map.put("appSource", "ANDROID");
		map.put("userId", String.valueOf(preference.getLong("id", 0)));
		map.put("chargeValue", rechargeEdit.getText().toString());
		map.put("token", MyApplication.getInstance().getToken());
		ApiCaller.getInstance().aliPayRequest(url, map, this, new HandlerCallback() {

			@Override
			public void onHandlerCallback(JSONObject result) {
				// The order reply has arrived, so the dialog text moves on from order creation to
				// the payment request.
				ProgressDialogBuilder.updateMsg("请求支付中");
				JSONObject jsonObject = result.getJSONObject("data");
				billCode = jsonObject.getString("billCode");
				if (Float.parseFloat(rechargeEdit.getText().toString()) < 0.0099
						|| Float.parseFloat(rechargeEdit.getText().toString()) > 2000) {
					ProgressDialogBuilder.dismissPorgressDialog();
					ToastBuilder.showCustomToast("请输入充值金额为0.01元到2000元", RechargeActivity.this);
					return;
				}
				// The server-built payInfo string goes to the SDK together with mHandler, so the
				// outcome returns through handleMessage.
				AliPayUtil.invokeAliPay(RechargeActivity.this, jsonObject.getString("payInfo"), mHandler);
				LogUtils.i("paycharge", jsonObject.getString("payInfo"));
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogBuilder.dismissPorgressDialog();
			}
		});

	}

	/**
	 * 微信支付
	 */
	private void invokeWxPay() {
		String url = ConstantUrls.HOST + "user/pay/userChargeBalance.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("payType", "WEIXIN");
		map.put("appSource", "ANDROID");
		map.put("userId", String.valueOf(preference.getLong("id", 0)));
		map.put("chargeValue", rechargeEdit.getText().toString());
		map.put("token", MyApplication.getInstance().getToken());
		ApiCaller.getInstance().wxPayRequest(url, map, this, new HandlerCallback() {

			@Override
			public void onHandlerCallback(JSONObject result) {
				ProgressDialogBuilder.updateMsg("请求支付中");
				JSONObject jsonObject = result.getJSONObject("data");
				// WeChat's presence is checked before the amount; if it is missing, a toast is
				// shown and no payment is attempted.
				if (ChargeListAdapter.isAppInstalled(RechargeActivity.this, "com.tencent.mm")) {
					// The try covers both the range check and the SDK call; any exception
					// dismisses the dialog and shows a failure toast.
					try {
						if (Float.parseFloat(rechargeEdit.getText().toString()) < 0.0099
								|| Float.parseFloat(rechargeEdit.getText().toString()) > 2000) {
							ProgressDialogBuilder.dismissPorgressDialog();
							ToastBuilder.showCustomToast("请输入充值金额为0.01元到2000元", RechargeActivity.this);
							return;
						}
						// The outcome comes back later as wxpayCode, which onResume reads.
						WeixinPayUtil.invokeWxPay(RechargeActivity.this, result);
					} catch (Exception e) {
						LogUtils.i("wx", e.toString());
						ProgressDialogBuilder.dismissPorgressDialog();
						ToastBuilder.showCustomToast("支付失败", RechargeActivity.this);
					}
				} else {
					ProgressDialogBuilder.dismissPorgressDialog();
					ToastBuilder.showCustomToast("未安装微信，支付失败", RechargeActivity.this);
				}
				// Runs in every branch, including a rejected amount or missing WeChat, leaving the
				// non-empty billCode that onResume requires.
				billCode = jsonObject.getString("billCode");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogBuilder.dismissPorgressDialog();
			}
		});
	}

	@Override
	protected void initEvents() {
		returnBackImg.setOnClickListener(this);
		rechargeValue.setOnCheckedChangeListener(new RechargeValueChange());

		weixinLy.setOnClickListener(this);
		alipayLy.setOnClickListener(this);
		unipayLy.setOnClickListener(this);

		rechargeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				// clear the preset selection once the amount no longer matches a preset value
				if (!input.equals("50") && !input.equals("100") && !input.equals("200") && selectBtn != null) {
					clearingPreset = true;
					rechargeValue.clearCheck();
					clearingPreset = false;
				}
			}
		});
	}

	class RechargeValueChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (clearingPreset) {
				return;
			}
			// Reached only for real picks, since the clear from afterTextChanged is filtered out
			// above; an unknown id leaves value empty.
			selectBtn = (RadioButton) findViewById(checkedId);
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
			}
			// This triggers afterTextChanged, but the text equals a preset value, so the selection
			// is not cleared.
			rechargeEdit.setText(value);
			// Puts the cursor after the preset amount.
			rechargeEdit.setSelection(value.length());
		}
	}

	class RechargeBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			submitRecharge();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_left_img:
			finishActivity(this);
			break;
		case R.id.weixin_ly:
			// The rows keep the three toggles exclusive by hand; initPayWay still copes with zero
			// or several checked toggles by taking the first in WeChat, Alipay, UnionPay order.
			weixinPayBtn.setChecked(true);
			alipayBtn.setChecked(false);
			unipayBtn.setChecked(false);
			break;
		case R.id.alipay_ly:
			alipayBtn.setChecked(true);
			weixinPayBtn.setChecked(false);
			unipayBtn.setChecked(false);
			break;
		case R.id.unipay_ly:
			alipayBtn.setChecked(false);
			weixinPayBtn.setChecked(false);
			unipayBtn.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// The spinner replaces the balance text until updateBalanceText swaps them back.
		balancePg.setVisibility(View.VISIBLE);
		balanceTv.setVisibility(View.GONE);
		updateBalance();
		// A code of 0 plus a non-empty billCode means WeChat reported success for an order made
		// here, e.g. returning from WeChat after paying opens the confirm screen.
		if (wxpayCode == 0 && billCode.length() > 0) {
			Intent intent = new Intent(this, RechargeConfirmActivity.class);
			intent.putExtra("billCode", billCode);
			intent.putExtra("mobile", mobile);
			intent.putExtra("payWay", payWay);
			intent.putExtra("rechargeMoney", rechargeMoney);
			startActivity(intent);
		}
		// Reset on every resume so a single success code cannot open the confirm screen twice.
		wxpayCode = -1;
		super.onResume();
	}

	@Override
	public void onPause() {
		// Dismissing here also covers leaving for a payment app or the confirm screen.
		ProgressDialogBuilder.dismissPorgressDialog();
		super.onPause();
	}

	private void updateBalance() {
		String postUrl = ConstantUrls.HOST + "user/user/getUserInfo.do";
		HashMap<String, String> map = new HashMap<>();
		map.put("token", MyApplication.getInstance().getToken());

		ApiCaller.getInstance().getUserInfo(postUrl, map, this, new HandlerCallback() {

			@Override
			public void onHandlerCallback(JSONObject result) {
				updateBalanceText(result);
			}

			// On failure the spinner stays visible and the balance text stays hidden.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	protected void updateBalanceText(JSONObject result) {
		balancePg.setVisibility(View.GONE);
		balanceTv.setVisibility(View.VISIBLE);
		JSONObject jsonObject = result.getJSONObject("data");
		Float balance = jsonObject.getFloatValue("balance");
		balanceTv.setText(CheckUtils.twoToFloat(balance) + "元");
		SharedPreferences preferences = PreferencesManager.getUserInfoInstance(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Cached so the next onCreate can show the last known balance before the refresh.
		editor.putFloat("balance", balance);
		editor.commit();
	}

	/**
	 * The message code mHandler treats as an Alipay result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private String payinfo = "partner=\"YOUR_ALIPAY_PARTNER_ID\""
			+ "&seller_id=\"seller@merchant.example\""
			+ "&out_trade_no=\"2015111817524620015332\""
			+ "&subject=\"付停车费\""
			+ "&body=\"手动交费\""
			+ "&total_fee=\"184.50\""
			+ "&notify_url=\"http://merchant.example/user/pay/aliNotifyUrl.do\""
			+ "&service=\"mobile.securitypay.pay\"" + "&payment_type=\"1\"" + "&_input_charset=\"utf-8\""
			+ "&it_b_pay=\"30m\"" + "&return_url=\"m.alipay.com\""
			+ "&sign=\"c5SmSOgzhf1f8Ju7%2BqkyHbZ1s8yyHm7%2BD%2BoX1J0PgJ%2F%2BY9BBTuY%2Bq363cWbj%2FSjD4pn1fBNV4n9d2zs84ivaCHpX%2FFl2UQrWwP%2B5C2RpP7CvGuLmkgu07XlczlNl2g6lJ%2FmPYUtOkNaD5d4MCk3TH%2BcTU%2FSiuwhLipnDB3ClEf0%3D\""
			+ "&sign_type=\"RSA\"";

}
