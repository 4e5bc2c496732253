/*
 * Shows the signed-in user's unpaid parking bills and keeps their amounts current. A Timer posts
 * to a main-thread Handler, which fetches the bill list over HTTP; when the list is not empty, a
 * background thread opens a WebSocket and sends every bill code in one message. Replies arrive one
 * bill at a time and update the matching ParkCharge, and the list is redrawn after a short delay.
 * The auto-pay checkbox changes the stored preference only after the user confirms and the server
 * accepts, then the list is fetched again.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.adapter.ChargeListAdapter;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.ParkCharge;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.WebSocketConnect;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.network.callback.ParkChargeItemCallBack;
import com.raltelin.park.network.callback.WebSocketCallBack;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;
import com.raltelin.park.wxapi.WeixinPayUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class ParkingPayActivity extends BaseActivity {

	/**
	 * Message codes for mHandler: UPDATE_TEXT is the timed refresh with a progress dialog,
	 * UPDATE_TEXT_DELAYED refreshes with no new dialog, NOTIFY_DATA redraws the list and
	 * NETWORK_ERROR reports a failed socket.
	 */
	protected static final int UPDATE_TEXT = 1, NOTIFY_DATA = 2,
			UPDATE_TEXT_DELAYED = 3, NETWORK_ERROR = 4;

	private TextView topbar_text;
	private ImageView topbar_left_img;

	private ChargeListAdapter mChargeListAdapter;

	private String token;
	private SharedPreferences preference;
	private TimerTask mTimerTask;
	private Timer mTimer;

	/**
	 * Cached from the user preferences in loadData; autopay is also changed by autoPayAndPushMsg
	 * after the server accepts a switch.
	 */
	private boolean autopay;
	private float balance;
	private long userId;

	private CheckBox cb_right;

	private PullToRefreshListView parking_charge_list;

	private WebSocketConnect mWebSocketConnect;

	/**
	 * Replaced by the parsed list on each non-empty response; the WebSocket callbacks search it by
	 * topBillCode.
	 */
	private List<ParkCharge> charges;
	private String lastTopBill;

	private LinearLayout ll_null_data;

	private SharedPreferences userPreferences;
	private SharedPreferences configPreferences;

	private final int REQUEST_CODE = 100;

	private final String TAG = "WebSocketHandler";

	/**
	 * initViews must run before loadData, because loadData reads userPreferences and uses the list
	 * and checkbox views that initViews looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkpay);

		mTimer = new Timer();

		initViews();
		initEvents();
		loadData();

	}

	private void loadData() {

		// Missing keys fall back to id 0, balance 0.0 and manual pay.
		userId = userPreferences.getLong("id", 0);
		balance = userPreferences.getFloat("balance", 0.0f);
		autopay = userPreferences.getBoolean("autoPay", false);

		cb_right.setChecked(autopay);

		charges = new ArrayList<ParkCharge>();

		// The adapter gets these values as they are now; later auto-pay changes are pushed to it
		// through its autopay field.
		mChargeListAdapter = new ChargeListAdapter(this, autopay, balance,
				charges, userId, new OperationListItem());
		parking_charge_list.setAdapter(mChargeListAdapter);

		mTimerTask = new TimerTask() {

			public void run() {
				// 每120秒刷新一次停车交费单
				mHandler.sendEmptyMessage(UPDATE_TEXT);
			}

		};

		// A delay of 0 makes the first fetch start at once, then again every 120000 ms; the timer
		// thread only posts a message, so all view work stays on the main thread.
		mTimer.schedule(mTimerTask, 0, 120 * 1000);

	}

	/**
	 * Both callbacks dismiss the progress dialog, whether UPDATE_TEXT or autoPayAndPushMsg opened
	 * it.
	 */
	private void updateList() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", token);
		hashMap.put("userId", userId + "");
		String url = ConstantUrls.HOST
				+ "user/charge/coupon/waitParkingChargeList.do";
		ApiCaller.getInstance().waitParkingChargeList(url, hashMap, this,
				new HandlerCallback() {
					@Override
					public void onHandlerCallback(JSONObject result) {
						ProgressDialogBuilder.dismissPorgressDialog();
						parking_charge_list.setVisibility(View.VISIBLE);
						handlerParkChargeListResponse(result);

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogBuilder.dismissPorgressDialog();
						// A failed request shows the empty-data placeholder in place of the list.
						ll_null_data.setVisibility(View.VISIBLE);
						parking_charge_list.setVisibility(View.GONE);
					}
				});
	}

	@Override
	protected void initViews() {
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("停车交费");
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		cb_right = (CheckBox) findViewById(R.id.cb_right);
		parking_charge_list = (PullToRefreshListView) findViewById(R.id.parking_charge_list);
		ll_null_data = (LinearLayout) findViewById(R.id.ll_null_data);

		userPreferences = PreferencesManager.getUserInfoInstance(this);
		configPreferences = PreferencesManager.getUserCfgInstance(this);

		parking_charge_list.setJustNormalListView();
		token = MyApplication.getInstance().getToken();
		preference = PreferencesManager.getUserInfoInstance(this);

	}

	@Override
	protected void initEvents() {

		topbar_left_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity(ParkingPayActivity.this);
			}
		});

		cb_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAutoPayMsg(cb_right, cb_right.isChecked());
			}
		});

	}

	/**
	 * A click has already flipped the checkbox, so it is set back until the change is confirmed.
	 * For example, clicking an unchecked box gives autoPay true; the box is unchecked again and
	 * the "switch to auto pay" dialog opens.
	 */
	private void setAutoPayMsg(CheckBox checkBox, final boolean autoPay) {

		checkBox.setChecked(!autoPay);

		String title, content;
		if (autoPay) {
			title = "切换为自动支付";
			content = "自动扣费将自动用余额支付停车费，是否继续？";
		} else {
			title = "切换为手动支付";
			content = "手动扣费每张单都需要点击确认支付，是否继续？";

		}

		CommDialog.showSelectDialog(this, title, content,
				new CommDialog.DialogRLClickListener() {

					@Override
					public void confirm(String info) {
						autoPayAndPushMsg(autoPay);

					}

					// Cancelling leaves the checkbox at the old state restored above.
					@Override
					public void cancel(String info) {

					}

				});

	}

	/**
	 * On success the new mode is written to four places: the checkbox, the adapter, the activity
	 * field and the stored preference. The list is then fetched again while the dialog opened here
	 * stays up.
	 */
	private void autoPayAndPushMsg(final boolean autoPay) {
		ProgressDialogBuilder.showPorgressDialogTouchNotCancel("正在获取停车交费单",
				this);

		final SharedPreferences.Editor editor = preference.edit();

		String url = ConstantUrls.HOST + "user/user/isAutoPay.do";
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", MyApplication.getInstance().getToken());
		hashMap.put("isAuto", String.valueOf(autoPay));
		ApiCaller.getInstance().autoPay(url, hashMap, this,
				new HandlerCallback() {

					@Override
					public void onHandlerCallback(JSONObject result) {
						String toastStr;
						if (autoPay) {
							toastStr = getResources().getString(
									R.string.auto_pay_on);
						} else {
							toastStr = getResources().getString(
									R.string.auto_pay_off);
						}
						ToastBuilder.showCustomToast(toastStr,
								ParkingPayActivity.this);

						cb_right.setChecked(autoPay);
						mChargeListAdapter.autopay = autoPay;
						autopay = autoPay;

						editor.putBoolean("autoPay", autoPay);
						editor.commit();
						mHandler.sendEmptyMessage(UPDATE_TEXT_DELAYED);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogBuilder.dismissPorgressDialog();
						// The server rejected the change, so the box is set to the opposite of the
						// requested mode.
						cb_right.setChecked(!autoPay);
					}

				});
	}

	/**
	 * An empty array clears the adapter. Otherwise each bill starts with no fetched amounts
	 * (charge and couponValue -1, existValue false) until its WebSocket reply arrives. The socket
	 * is opened on a new thread because connectBlocking waits for the handshake.
	 */
	protected void handlerParkChargeListResponse(JSONObject result) {
		JSONArray array = result.getJSONArray("data");
		if (array.isEmpty()) {
			ToastBuilder.showCustomToast("未查询到在场车辆", ParkingPayActivity.this);
			ll_null_data.setVisibility(View.VISIBLE);
			mChargeListAdapter.charges.clear();
			mChargeListAdapter.notifyDataSetChanged();
		} else {
			ll_null_data.setVisibility(View.GONE);

			charges = JSONArray.parseArray(array.toJSONString(),
					ParkCharge.class);
			
			for(ParkCharge pc:charges){
				pc.setExistValue(false);
				pc.setCharge(-1);
				pc.setCouponValue(-1);
			}
			
			mChargeListAdapter.addData(charges);
			mChargeListAdapter.notifyDataSetChanged();

			new Thread(new Runnable() {
				public void run() {
					connectWebSocket();
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 is handled; if either code is present, both are shown joined by
		// "{=}".
		if (resultCode == 200) {

			String findCode = "", parkCode = "";

			if (data.hasExtra("findCode"))
				findCode = data.getStringExtra("findCode");

			if (data.hasExtra("parkCode"))
				parkCode = data.getStringExtra("parkCode");

			if (!findCode.equals("") || !parkCode.equals("")) {
				ToastBuilder.showCustomToast(findCode + "{=}" + parkCode,
						ParkingPayActivity.this);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared so a payment triggers one refresh, two seconds after the screen
		// returns.
		if (WeixinPayUtil.isWeiXinPayed) {
			WeixinPayUtil.isWeiXinPayed = false;
			mHandler.sendEmptyMessageDelayed(UPDATE_TEXT_DELAYED, 2000);
		}
	}

	@Override
	protected void onDestroy() {

		// Cancelling the timer stops further refresh messages, and closing the socket stops
		// further bill updates.
		mTimer.cancel();
		if (mWebSocketConnect != null)
			mWebSocketConnect.close();
		super.onDestroy();
	}

	/**
	 * Joins the bill codes with commas and appends "|" and the token; codes A and B give
	 * "A,B|token". An empty list gives "|token" and leaves lastTopBill unchanged.
	 */
	protected String getAllUserParkBillId() {
		String temp = "";
		for (int i = 0; i < charges.size(); i++) {
			ParkCharge charge = charges.get(i);
			if (i == charges.size() - 1) {
				temp = temp + charge.getTopBillCode();
				lastTopBill = charge.getTopBillCode();
			} else {
				temp = temp + charge.getTopBillCode() + ",";
			}
		}
		
		return temp+"|"+token;
	}

	protected String getParkBillId(ParkCharge charge) {

		return charge.getTopBillCode()+"|"+token;
	}

	/**
	 * Created on the main thread, so every case here touches views safely even when posted from
	 * the timer or socket threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TEXT:
				ProgressDialogBuilder.showPorgressDialog("正在获取停车交费单",
						ParkingPayActivity.this);
				updateList();
				break;

			case NOTIFY_DATA:
				mChargeListAdapter.notifyDataSetChanged();
				break;

			case UPDATE_TEXT_DELAYED:
				updateList();
				break;

			case NETWORK_ERROR:
				ToastBuilder.showCustomToast("获取失败，请稍后再试",
						ParkingPayActivity.this);
				mChargeListAdapter.notifyDataSetChanged();
				break;

			}
		}

	};

	/**
	 * Each call replaces any previous connection, so only one socket feeds bill updates at a time.
	 */
	private void connectWebSocket() {

		try {

			// 每次刷新都会重连, 先关掉上一次的连接
			if (mWebSocketConnect != null)
				mWebSocketConnect.close();
			// These callbacks run off the main thread: they only change ParkCharge objects and
			// post NOTIFY_DATA so that the redraw happens on the main thread.
			mWebSocketConnect = new WebSocketConnect(new URI(
					ConstantUrls.wsUri()), new Draft_17(),
					new WebSocketCallBack() {
						@Override
						public void onOpen(ServerHandshake handshakedata) {
							LogUtils.d(TAG, "Status: Connected to "
									+ handshakedata.getHttpStatus());
							LogUtils.d(TAG,
									"Status: Connected to " + ConstantUrls.wsUri());
						}

						@Override
						public void onMessage(String message) {
							LogUtils.d(TAG, "Got echo: " + message);

							JSONObject mJSONObject = JSONObject
									.parseObject(message);
							String topBillCode = mJSONObject
									.getString("topBillCode");
							
							// A failed reply marks every bill with this code as having no value
							// and as unsuccessful.
							if (mJSONObject.getString("success").equals("false")) {

								for (int i = 0; i < charges.size(); i++) {
									ParkCharge charge = charges.get(i);
									if (topBillCode.equals(charge
											.getTopBillCode())) {
										charge.setExistValue(false);
										charge.setSuccess(false);
									}
								}
								mHandler.sendEmptyMessageDelayed(
										NOTIFY_DATA, 500);
								
							} else {

								// Each value is read as a string; a missing couponId becomes -1,
								// while "12" would become coupon 12.
								String payValue = mJSONObject
										.getString("payValue");
								String couponId = mJSONObject
										.getString("couponId");
								String couponValue = mJSONObject
										.getString("couponValue");
								String paidValue = mJSONObject
										.getString("paidValue");

								for (int i = 0; i < charges.size(); i++) {
									ParkCharge charge = charges.get(i);
									if (topBillCode.equals(charge
											.getTopBillCode())) {
										charge.setCharge(CheckUtils.strToDouble(payValue));
										charge.setCouponId(Integer
												.parseInt(couponId == null ? "-1"
														: couponId));
										charge.setCouponValue(CheckUtils.strToDouble(couponValue));
										charge.setPaidValue(CheckUtils.strToDouble(paidValue));
										charge.setExistValue(true);
										charge.setSuccess(true);
									}
								}

								mHandler.sendEmptyMessageDelayed(
										NOTIFY_DATA, 500);

							}
						}

						@Override
						public void onError(Exception ex) {
							LogUtils.d(TAG, "Connected onError ");
						}

						@Override
						public void onClose(int code, String reason,
								boolean remote) {
							LogUtils.d(TAG, "Connected onClose ");
						}
					});

			// The send happens only after the connection is open; the server then answers each
			// bill in its own message, matched by topBillCode in onMessage.
			mWebSocketConnect.connectBlocking();
			mWebSocketConnect.send(getAllUserParkBillId());

		} catch (Exception e) {
			// Reached when the URI is invalid or connecting or sending throws.
			LogUtils.d(TAG, e + "");
			e.printStackTrace();
			// 连接失败: 每张交费单显示获取失败, 可点刷新重试
			for (ParkCharge charge : charges) {
				charge.setSuccess(false);
			}
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		}
	}

	/**
	 * Callbacks the adapter invokes for actions on a single bill row.
	 */
	public class OperationListItem implements ParkChargeItemCallBack {

		@Override
		public void setFavorable(Object object) {
			ToastBuilder.showCustomToast((String) object,
					ParkingPayActivity.this);
		}

		@Override
		public void setPay_Way(Object object) {

		}

		/**
		 * After the user dismisses the dialog, the list is fetched again two seconds later.
		 */
		@Override
		public void ConfirmPay(Object object) {
			CommDialog.showRadioDialog(ParkingPayActivity.this, "支付已完成!",
					"您已成功完成支付，请及时离场，逾期将扣费。",
					new CommDialog.DialogClickListener() {

						@Override
						public void confirm(String info) {
							mHandler.sendEmptyMessageDelayed(
									UPDATE_TEXT_DELAYED, 2000);
						}

					});
		}

		/**
		 * With an open socket only this bill is asked for again; with a closed one the socket is
		 * rebuilt, which asks for all bills. Before the first non-empty list there is no socket,
		 * and nothing happens.
		 */
		@Override
		public void updateParking(ParkCharge parkCharge) {
			if (mWebSocketConnect != null) {
				if (mWebSocketConnect.isOpen()) {
					mWebSocketConnect
							.send(getParkBillId(parkCharge));
				} else {
					connectWebSocket();
				}
			}
		}

	};

}
