/*
 * Shows one transaction's details, filled either from a BillRecord passed in the intent or from a
 * server lookup by bill id, as chosen by the "activity" extra. initData fills the views from the
 * local record directly; in the pushed case it posts the id and hands the JSON reply to
 * handlerBillDetailResponse, which applies the same layout rules to the reply's "data" object.
 * Both paths split on bill type: parking payments show plate, bill date, coupon deductions and the
 * amount paid after coupons, while other types use a recharge layout built around the stored
 * mobile number. initViews must run before either path, since it binds every view and loads that
 * number.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.BillRecord;
import com.raltelin.park.entity.UserBillPayType;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ProgressDialogBuilder;

import java.util.HashMap;

/**
 * 交易详情
 * 
 * 
 */
public class BillDetailsActivity extends BaseActivity {

	private ImageView topbar_left_img;
	private TextView topbar_text;
	private TextView tv_title;
	private TextView tv_amount;
	private TextView tv_frist_view, tv_operation_date, tv_pay_way,
			tv_order_number;
	private TextView tv_normal, tv_value_thirdly, tv_key_thirdly,
			tv_key_fourthly, tv_value_fourthly;
	private TextView tv_bill_payway, tv_bill_payway_value;
	private RelativeLayout rl_last;
	/**
	 * User's mobile number, read from the user-info preferences in initViews with 0 when none is
	 * stored; it is shown as the account in the non-parking layout.
	 */
	private long mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_details);
		initViews();
		initEvents();
		initData();
	}

	@Override
	protected void initViews() {
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("交易详情");
		rl_last = (RelativeLayout) findViewById(R.id.rl_last);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_frist_view = (TextView) findViewById(R.id.tv_frist_view);
		tv_operation_date = (TextView) findViewById(R.id.tv_operation_date);
		tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_key_thirdly = (TextView) findViewById(R.id.tv_key_thirdly);
		tv_value_thirdly = (TextView) findViewById(R.id.tv_value_thirdly);
		tv_key_fourthly = (TextView) findViewById(R.id.tv_key_fourthly);
		tv_value_fourthly = (TextView) findViewById(R.id.tv_value_fourthly);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_bill_payway = (TextView) findViewById(R.id.tv_bill_payway);
		tv_bill_payway_value = (TextView) findViewById(R.id.tv_bill_payway_value);
		mobile = PreferencesManager.getUserInfoInstance(this).getLong(
				"mobile", 0L);
	}

	@Override
	protected void initEvents() {
		topbar_left_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity(BillDetailsActivity.this);
			}
		});
	}

	/**
	 * The caller must supply the "activity" extra. "billCenter" means the "billRecord" extra holds
	 * a serialized BillRecord; "jpush" means the same key holds a bill id string to fetch. Any
	 * other value leaves the layout's own text in place.
	 */
	private void initData() {
		Intent mIntent = getIntent();
		String mactivity = mIntent.getStringExtra("activity");
		if (mactivity.equals("billCenter")) {
			BillRecord billRecord = (BillRecord) mIntent
					.getSerializableExtra("billRecord");
			tv_title.setText(billRecord.getDetailTitle());
			double billValue = billRecord.getBillValue();
			// Positive amounts get an explicit plus sign, while zero and negative amounts get no
			// prefix, so any minus sign comes from the formatted number itself; for example, 20 is
			// shown as "+" followed by CheckUtils.twoToDouble(20).
			if (billValue > 0) {
				tv_amount.setText("+"
						+ CheckUtils.twoToDouble(billValue));

			} else {
				tv_amount
						.setText(""
								+ CheckUtils.twoToDouble(billValue));
			}
			tv_operation_date.setText("订单号：" + billRecord.getBillCode());

			// For parking payments, the coupon row rl_last is shown only when at least one of the
			// two deductions is nonzero, and each deduction line is made visible only when its own
			// value is nonzero.
			if (billRecord.getBillType().equals("PAY_PARKING")) {
				if (billRecord.getRelifeValue() == 0.0
						&& billRecord.getTraderRelifeValue() == 0) {
					rl_last.setVisibility(View.GONE);
				} else {
					rl_last.setVisibility(View.VISIBLE);
					if (billRecord.getTraderRelifeValue() != 0) {
						tv_value_fourthly.setVisibility(View.VISIBLE);
						tv_value_fourthly.setText("商家券抵扣"
								+ CheckUtils.twoToDouble(billRecord
										.getTraderRelifeValue()) + "元");
					}
					if (billRecord.getRelifeValue() != 0) {
						tv_normal.setVisibility(View.VISIBLE);
						tv_normal.setText("一点停券抵扣"
								+ CheckUtils.twoToDouble(billRecord
										.getRelifeValue()) + "元");
					}
				}
				tv_frist_view.setText("交费车牌：");
				tv_order_number.setText(billRecord.getCarNo());
				tv_pay_way.setText(CommUtils.timeStamp2Simple(billRecord
						.getBillDate()));
				// Automatic payments get the balance label and the automatic-deduction text. Any
				// other pay type is mapped through getPayWay, so it must name a UserBillPayType
				// constant.
				if (billRecord.getPayType().equals("AUTO_PAY")) {
					tv_bill_payway.setText("余额支付：");
					tv_value_thirdly.setText("自动扣费");
				} else {
					tv_bill_payway.setText(getPayWay(billRecord.getPayType())
							+ "：");
					tv_value_thirdly.setText("自助交费");
				}
				// The amount actually paid is the absolute bill value minus both deductions:
				// billValue -12.5 with deductions 3 and 2 gives 12.5 - 5 = 7.5, shown with the
				// yuan suffix.
				tv_bill_payway_value
						.setText(CheckUtils.twoToDouble(CheckUtils.subToDouble(
								Math.abs(billRecord.getBillValue()),
								(billRecord.getRelifeValue() + billRecord
										.getTraderRelifeValue())))
								+ "元");
				// When the coupons cover the whole bill, both the paid-amount label and its value
				// are hidden; for example, billValue -5 with deductions 3 and 2 gives 0.
				if (CheckUtils.subToDouble(Math.abs(billRecord.getBillValue()), CheckUtils.addToDouble(
						billRecord.getRelifeValue(), billRecord.getTraderRelifeValue())) == 0) {
					tv_bill_payway_value.setVisibility(View.GONE);
					tv_bill_payway.setVisibility(View.GONE);
				}
			} else {
				// Non-parking bills get no coupon row, the stored mobile number as the account,
				// the success date as the time, the pay type as the third value, and no
				// paid-amount line.
				rl_last.setVisibility(View.GONE);
				tv_frist_view.setText("充值账号：");
				tv_order_number.setText(mobile + "");
				tv_pay_way.setText(CommUtils.timeStamp2Simple(billRecord
						.getBillSuccessDate()));
				tv_value_thirdly.setText(getPayWay(billRecord.getPayType()));
				tv_bill_payway_value.setVisibility(View.GONE);
				tv_bill_payway.setVisibility(View.GONE);
			}

		} else if (mactivity.equals("jpush")) {
			// Here the extra is the bill id, which is sent with the session token to the
			// bill-detail endpoint.
			String userBillId = mIntent.getStringExtra("billRecord");
			// The progress dialog is closed in both the success and the error callback.
			ProgressDialogBuilder.showPorgressDialog("查询中", this);
			String url = ConstantUrls.HOST + "user/bill/userBillDetail.do";
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("token",MyApplication.getInstance().getToken());
			hashMap.put("userBillId", userBillId);
			ApiCaller.getInstance().billDetail(url, hashMap,
					BillDetailsActivity.this, new HandlerCallback() {

						public void onHandlerCallback(JSONObject result) {
							ProgressDialogBuilder.dismissPorgressDialog();
							handlerBillDetailResponse(result);
							LogUtils.i("jpushhhhh", result.toString());
						}

						// On failure only the dialog is closed, and the views keep their layout
						// defaults.
						public void onErrorResponse(VolleyError error) {
							ProgressDialogBuilder.dismissPorgressDialog();

						}

					});
		}

	}

	/**
	 * Fills the views from the reply's "data" object by the same rules as the billCenter path.
	 * relifeValue and traderRelifeValue, and billValue in the paid-amount sum, are read as strings
	 * and converted with CheckUtils.strToDouble before comparison.
	 */
	protected void handlerBillDetailResponse(JSONObject result) {
		JSONObject data = result.getJSONObject("data");
		tv_title.setText(data.getString("detailTitle"));
		double billValue = data.getDoubleValue("billValue");
		if (billValue > 0) {
			tv_amount.setText("+"
					+ CheckUtils.twoToDouble(billValue));

		} else {
			tv_amount.setText(""
					+ CheckUtils.twoToDouble(billValue));
		}
		tv_operation_date.setText("订单号：" + data.getString("billCode"));
		if (data.getString("billType").equals("PAY_PARKING")) {
			if (CheckUtils.strToDouble(data.getString("relifeValue")) == 0.0
					&& CheckUtils.strToDouble(data
							.getString("traderRelifeValue")) == 0) {
				rl_last.setVisibility(View.GONE);
			} else {
				rl_last.setVisibility(View.VISIBLE);
				if (CheckUtils.strToDouble(data.getString("traderRelifeValue")) != 0) {
					tv_value_fourthly.setVisibility(View.VISIBLE);
					tv_value_fourthly.setText("商家券抵扣"
							+ CheckUtils.twoToDouble(CheckUtils
									.strToDouble(data
											.getString("traderRelifeValue")))
							+ "元");
				}
				if (CheckUtils.strToDouble(data.getString("relifeValue")) != 0) {
					tv_normal.setVisibility(View.VISIBLE);
					tv_normal.setText("一点停券抵扣"
							+ CheckUtils.twoToDouble(CheckUtils
									.strToDouble(data.getString("relifeValue")))
							+ "元");
				}
			}
			tv_frist_view.setText("交费车牌：");
			tv_order_number.setText(data.getString("carNo"));
			tv_pay_way.setText(CommUtils.timeStamp2Simple(data
					.getLong("billDate")));
			// Here the pay type is mapped by comparing strings rather than through getPayWay. A
			// value that matches none of the four cases leaves tv_bill_payway's text as it was.
			if (data.getString("payType").equals("AUTO_PAY")) {
				tv_bill_payway.setText("余额支付：");
				tv_value_thirdly.setText("自动扣费");
			} else {
				if (data.getString("payType").equals("CHARGE_PAY")) {
					tv_bill_payway.setText("余额支付");
				} else if (data.getString("payType").equals("WEIXIN")) {
					tv_bill_payway.setText("微信支付");
				} else if (data.getString("payType").equals("ALIPAY")) {
					tv_bill_payway.setText("支付宝支付");
				} else if (data.getString("payType").equals("UNION_PAY")) {
					tv_bill_payway.setText("银联支付");
				}
				tv_value_thirdly.setText("自助交费");
			}
			// Paid amount = |billValue| - (relifeValue + traderRelifeValue), hidden just below
			// when it comes to 0, the same as in initData.
			tv_bill_payway_value
					.setText(CheckUtils.twoToDouble(CheckUtils.subToDouble(
							Math.abs(CheckUtils.strToDouble(data
									.getString("billValue"))),
							(CheckUtils.strToDouble(data
									.getString("relifeValue")) + CheckUtils
									.strToDouble(data
											.getString("traderRelifeValue")))))
							+ "元");
			if (CheckUtils.subToDouble(Math.abs(CheckUtils.strToDouble(data.getString("billValue"))), CheckUtils.addToDouble(CheckUtils.strToDouble(data.getString("relifeValue")), CheckUtils
					.strToDouble(data.getString("traderRelifeValue")))) == 0) {
				tv_bill_payway_value.setVisibility(View.GONE);
				tv_bill_payway.setVisibility(View.GONE);
			}
		} else {
			// Recharge layout for every non-parking type; in this path the time comes from
			// billDate and the pay type goes through getPayWay.
			rl_last.setVisibility(View.GONE);
			tv_frist_view.setText("充值账号：");
			tv_order_number.setText(mobile + "");
			tv_pay_way.setText(CommUtils.timeStamp2Simple(data
					.getLong("billDate")));
			tv_value_thirdly.setText("" + getPayWay(data.getString("payType")));
			tv_bill_payway_value.setVisibility(View.GONE);
			tv_bill_payway.setVisibility(View.GONE);
		}
	}
	/**
	 * Maps a pay-type code to its display text through UserBillPayType.valueOf, which throws
	 * IllegalArgumentException for a name that is not a constant and NullPointerException for
	 * null.
	 */
	private String getPayWay(String payType) {
		return UserBillPayType.valueOf(payType).getDisplay();
	}

}
