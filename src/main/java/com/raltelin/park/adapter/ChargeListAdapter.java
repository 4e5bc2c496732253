/*
 * Shows one list row per parking bill, with its fee, state, coupon choice, payment-method choice
 * and pay button, and sends a payment request for the row whose button is pressed. getView reuses
 * or inflates a row and then calls initData, which sets the labels and enables or disables
 * controls from ParkCharge.stateHandle() and the coupon fields. It then calls initEvents, which
 * attaches listeners that capture that row's position and ParkCharge. The coupon and
 * payment-method choices for each row are kept in two maps keyed by list position. Balance
 * payments and Alipay results (through mHandler) end in callBack.ConfirmPay, and the refresh
 * button calls callBack.updateParking.
 */
package com.raltelin.park.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.alipay.AliPayUtil;
import com.raltelin.park.alipay.PayResult;
import com.raltelin.park.entity.CouponItem;
import com.raltelin.park.entity.OpParkPayRule;
import com.raltelin.park.entity.ParkCharge;
import com.raltelin.park.entity.PayContent;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.network.callback.ParkChargeItemCallBack;
import com.raltelin.park.unipay.UniPayUtil;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.NetWorkUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ProgressWheel;
import com.raltelin.park.widget.ToastBuilder;
import com.raltelin.park.wxapi.WeixinPayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChargeListAdapter extends BaseAdapter {
    /**
     * Message code that mHandler reacts to; messages with any other what value are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    public LayoutInflater inflater;
    public Context context;
    public ParkChargeItemCallBack callBack;
    /**
     * The caller's list is stored by reference, so addData, addParkCharge and moveParkCharge
     * change the caller's list as well.
     */
    public List<ParkCharge> charges;
    public List<CouponItem> coupons;
    public long userId;
    /**
     * Account balance shown in the "余额(...)" labels; handlerBalancePay replaces it with the server
     * value after a balance payment.
     */
    public float balance;
    /**
     * Coupon id string per row position, filled on every bind from parkCharge.getCouponId() and
     * sent as userCouponId when paying; keys are positions, not bills, and nothing here clears
     * them when the list changes.
     */
    public HashMap<Integer, String> position_couponid;
    /**
     * Payment-method string per row position, always one of the PayContent.PAY_WAY values;
     * initData puts PAY_WAY[0] (balance) when a row has none, so payParkingCharge finds a value
     * for any row that has been bound.
     */
    public HashMap<Integer, String> position_pay_way;
    /**
     * When true, initData runs last and disables the pay button, coupon picker and pay-way picker
     * on every row, whatever the bill state.
     */
    public boolean autopay;

    /**
     * Time in milliseconds of the last accepted pay click, shared by all rows, so a click on any
     * row blocks clicks on every row for 3 seconds.
     */
    public long clickTime = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Sets up the inflater and empty coupon and position maps; charges must be non-null because
     * getCount and addData use it directly.
     */
    public ChargeListAdapter(Context context, boolean autopay, float balance, List<ParkCharge> charges, long userId, ParkChargeItemCallBack callBack) {
        this.context = context;
        this.autopay = autopay;
        this.balance = balance;
        this.charges = charges;
        this.userId = userId;
        this.callBack = callBack;
        inflater = LayoutInflater.from(this.context);
        this.coupons = new ArrayList<CouponItem>();
        this.position_couponid = new HashMap<Integer, String>();
        this.position_pay_way = new HashMap<Integer, String>();
    }


    /**
     * Replaces the whole content of the shared charges list; this only changes the data and does
     * not notify the list view.
     */
    public void addData(List<ParkCharge> datas) {
        this.charges.clear();
        this.charges.addAll(datas);
    }

    public void addParkCharge(ParkCharge mParkCharge) {
        // Appending at index size() is the same as add() at the end.
        this.charges.add(this.charges.size(), mParkCharge);
    }

    public void moveParkCharge(ParkCharge mParkCharge) {
        // Removes by equals(), so it has no effect if the bill is not in the list.
        this.charges.remove(mParkCharge);
    }

    @Override
    public int getCount() {
        return this.charges.size();
    }

    @Override
    public Object getItem(int position) {
        return charges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable when rows are added or
        // removed.
        return position;
    }

    /**
     * Builds the entries for the payment-method dialog, each with an "itemText" label and an
     * "itemImage" drawable. The index the dialog returns is used as an index into
     * PayContent.PAY_WAY, so the entries must stay in the PAY_WAY order.
     */
    protected List<HashMap<String, Object>> getPayWay() {
        HashMap<String, Object> map;
        List<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < 3; i++) {
            map = new HashMap<String, Object>();
            if (i == 0) {
                // The balance label is built from the current balance field each time the dialog
                // opens.
                map.put("itemText", "余额(" + this.balance + ")");
                map.put("itemImage", R.drawable.pay_balance);
            }
            if (i == 1) {
                map.put("itemText", "支付宝");
                map.put("itemImage", R.drawable.pay_ali);
            }
            if (i == 2) {
                map.put("itemText", "微信");
                map.put("itemImage", R.drawable.pay_wechat);
            }
            if (i == 3) {
                map.put("itemText", "银联");
                map.put("itemImage", R.drawable.pay_union);
            }
            lst.add(map);
        }
        return lst;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Listeners are attached again on every call because a recycled view's holder still points
        // at the position and bill it showed before.
        final ParkCharge parkCharge = charges.get(position);
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // With a null parent the row is inflated without layout params from the ListView.
            convertView = inflater.inflate(R.layout.charge_list_item, null);
            vh.iv_parking_show = (ImageView) convertView.findViewById(R.id.iv_parking_show);
            vh.ll_favorable = (LinearLayout) convertView.findViewById(R.id.ll_favorable);
            vh.ll_pay_way = (LinearLayout) convertView.findViewById(R.id.ll_pay_way);
            vh.tv_car_license = (TextView) convertView.findViewById(R.id.tv_car_license);
            vh.tv_parking_info = (TextView) convertView.findViewById(R.id.tv_parking_info);
            vh.tv_checkIn_time = (TextView) convertView.findViewById(R.id.tv_checkIn_time);
            vh.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            vh.tv_charge = (TextView) convertView.findViewById(R.id.tv_charge);
            vh.tv_paid_charge = (TextView) convertView.findViewById(R.id.tv_paid_charge);//已交停车费
            vh.tv_favorable = (TextView) convertView.findViewById(R.id.tv_favorable);
            vh.tv_need_pay = (TextView) convertView.findViewById(R.id.tv_need_pay);
            vh.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
            vh.tv_pull_out = (TextView) convertView.findViewById(R.id.tv_pull_out);
            vh.btn_confirm_pay = (Button) convertView.findViewById(R.id.btn_confirm_pay);
            vh.pb_load_data = (ProgressWheel) convertView.findViewById(R.id.pb_load_data);
            vh.iv_charge_rule = (ImageView) convertView.findViewById(R.id.iv_charge_rule);
            vh.ib_update_park = (ImageButton) convertView.findViewById(R.id.ib_update_park);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // initData runs before initEvents so the enabled state set for the bill is in place before
        // the listeners are attached.
        initData(position, parkCharge, vh);
        initEvents(position, parkCharge, vh);
        return convertView;
    }

    private void initEvents(final int position, final ParkCharge parkCharge, final ViewHolder vh) {

        // Pay button: guarded by clickPay, then sends the payment request for this row using the
        // stored pay way and coupon.
        vh.btn_confirm_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickPay returns true within 3 seconds of the last accepted click, and in that
                // case nothing is done.
                if (!clickPay()) {
                    vh.btn_confirm_pay.setEnabled(false);
                    ProgressDialogBuilder.showPorgressDialog("正在支付中", context);
                    payParkingCharge(position, parkCharge, vh);
                    // The button is enabled again as soon as payParkingCharge returns, so the
                    // 3-second clickPay window is what limits repeat clicks.
                    vh.btn_confirm_pay.setEnabled(true);
                }
            }

            // Builds the form sent to payParkingCharge.do from the token, the bill fields, the
            // chosen pay way and the coupon id, then acts on the reply according to that pay way.
            private void payParkingCharge(int position, ParkCharge parkCharge, ViewHolder vh) {
                // Read once and kept final so the reply handler branches on the pay way that was
                // sent, even if the user changes it before the reply arrives.
                final String pay_way = position_pay_way.get(position);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("token", MyApplication.getInstance().getToken());
                hashMap.put("carCode", parkCharge.getCarCode());
                hashMap.put("payType", pay_way);
                hashMap.put("appSource", "ANDROID");
                hashMap.put("userId", "" + userId);
                // The amount sent is getCharge(), not the amount after the coupon; the coupon goes
                // separately as userCouponId.
                hashMap.put("money", "" + parkCharge.getCharge());
                hashMap.put("userParkBillId", parkCharge.getUserParkBillId());
                hashMap.put("billToken", parkCharge.getBillToken());

                // A couponId of -1 means no coupon, and "0" is sent in that case.
                if (parkCharge.getCouponId() != -1) {
                    hashMap.put("userCouponId", position_couponid.get(position));
                } else {
                    hashMap.put("userCouponId", "0");
                }
                hashMap.put("ip", NetWorkUtils.getIP(context));
                String url = ConstantUrls.HOST + "user/pay/payParkingCharge.do";
                ApiCaller.getInstance().payParkingCharge(url, hashMap, context, new HandlerCallback() {
                    @Override
                    public void onHandlerCallback(JSONObject result) {
                        LogUtils.i("PayAPIinfo", result.toJSONString());
                        int status = result.getIntValue("status");
                        // With resultCode -1 and status 2, the new billToken from data is stored
                        // on the bill and the same request is sent again by recursion, with no
                        // limit on retries.
                        if (result.getIntValue("resultCode") == -1) {
                            // status 2: the bill token has to be renewed before paying again
                            if (status == 2) {
                                String billToken = result.getJSONObject("data").getString("billToken");
                                parkCharge.setBillToken(billToken);
                                vh.btn_confirm_pay.setEnabled(true);
                                payParkingCharge(position, parkCharge, vh);
                                return;
                            }
                        }
                        // checkResponseArgs decides whether the reply counts as success; on
                        // failure the dialog is closed and the button enabled again.
                        if (!ApiCaller.getInstance().checkResponseArgs(result, context)) {
                            ProgressDialogBuilder.dismissPorgressDialog();
                            vh.btn_confirm_pay.setEnabled(true);
                        } else {
                            // Each branch compares the sent pay way with a PAY_WAY entry, and at
                            // most one of them matches.
                            if (pay_way.equals(PayContent.PAY_WAY[0])) {//余额支付
                                handlerBalancePay();
                            }
                            if (pay_way.equals(PayContent.PAY_WAY[1])) {//支付宝
                                ProgressDialogBuilder.dismissPorgressDialog();
                                JSONObject jsonObject = result.getJSONObject("data");
                                // The payInfo string from data goes to the Alipay SDK, and the
                                // result comes back through mHandler; the cast needs context to be
                                // an Activity.
                                AliPayUtil.invokeAliPay((Activity) context, jsonObject.getString("payInfo"), mHandler);
                            }
                            if (pay_way.equals(PayContent.PAY_WAY[2])) {//微信
                                ProgressDialogBuilder.dismissPorgressDialog();
                                // The WeChat client is looked up by package name before the reply
                                // is handed to WeixinPayUtil; if it is missing, only a toast is
                                // shown.
                                if (isAppInstalled(context, "com.tencent.mm")) {
                                    WeixinPayUtil.invokeWxPay(context, result);
                                } else {
                                    ToastBuilder.showCustomToast("未安装微信，支付失败", context);
                                }

                            }
                            if (pay_way.equals(PayContent.PAY_WAY[3])) {//银联
                                ProgressDialogBuilder.dismissPorgressDialog();
                                WeixinPayUtil.isWeiXinPayed = true;
                                // UnionPay also needs context to be an Activity.
                                UniPayUtil.invokePay(result, (Activity) context);
                            }

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogBuilder.dismissPorgressDialog();
                    }


                    // 处理余额支付
                    private void handlerBalancePay() {
                        String url = ConstantUrls.HOST + "user/user/getUserInfo.do";
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("token", MyApplication.getInstance().getToken());
                        ApiCaller.getInstance().getUserInfo(url, hashMap, context, new HandlerCallback() {
                            @Override
                            public void onHandlerCallback(JSONObject result) {
                                float balance = result.getJSONObject("data").getFloatValue("balance");
                                ChargeListAdapter.this.balance = balance;
                                SharedPreferences preferences = PreferencesManager.getUserInfoInstance(context);
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putFloat("balance", ChargeListAdapter.this.balance);
                                // commit() writes synchronously on the calling thread.
                                edit.commit();
                                callBack.ConfirmPay(null);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ProgressDialogBuilder.dismissPorgressDialog();
                            }
                        });
                    }
                });
            }
        });

        // Opens the payment-method dialog; the chosen index is stored as PAY_WAY[result] for this
        // row and the label is updated.
        vh.ll_pay_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<HashMap<String, Object>> list = getPayWay();
                CommDialog.showPayWayListDialog(context, list, new CommDialog.DialogListItemClickListener() {
                    @Override
                    public void confirm(int result) {
                        String pay_way = PayContent.PAY_WAY[result];
                        position_pay_way.put(position, pay_way);
                        // If a coupon is set and covers the whole charge, the choice is replaced
                        // by balance and the picker disabled, e.g. charge 5.0 and coupon value 8.0
                        // give 5.0 - 8.0 = -3.0 <= 0.
                        if (parkCharge.getCouponId() != -1 && (parkCharge.getCharge() - parkCharge.getCouponValue() <= 0)) {
                            vh.ll_pay_way.setEnabled(false);
                            vh.tv_balance.setText("余额(" + balance + ")");
                            position_pay_way.put(position, PayContent.PAY_WAY[0]);
                        } else {
                            switch (result) {
                                case 0:
                                    vh.tv_balance.setText("余额(" + balance + ")");
                                    break;
                                case 1:
                                    vh.tv_balance.setText("支付宝");
                                    break;
                                case 2:
                                    vh.tv_balance.setText("微信");
                                    break;
                                case 3:
                                    vh.tv_balance.setText("银联");
                                    break;
                            }
                        }
                    }
                });
            }
        });
        // Coupon picker: loads the usable coupons from the server, then shows a dialog built from
        // their relief values and days.
        vh.ll_favorable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogBuilder.showPorgressDialog("正在获取优惠券", context);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("token", MyApplication.getInstance().getToken());
                String url = ConstantUrls.HOST + "user/bill/listCouponToUse.do";
                ApiCaller.getInstance().listCouponToUse(url, hashMap, context, new HandlerCallback() {
                    @Override
                    public void onHandlerCallback(JSONObject result) {
                        ProgressDialogBuilder.dismissPorgressDialog();
                        JSONArray array = result.getJSONArray("data");
                        // An empty data array only shows a toast and does not change the row.
                        if (array.isEmpty()) {
                            ToastBuilder.showCustomToast("暂无优惠券", context);
                        } else {
                            // Replaces the adapter-wide coupons list, which the dialog callback
                            // then indexes with the same position it uses for reliefValueArray.
                            coupons = JSONArray.parseArray(array.toJSONString(), CouponItem.class);
                            final List<Double> reliefValueArray = CouponItem.getReliefValueArray(coupons);
                            final List<Integer> reliefDayArray = CouponItem.getReliefDayArray(coupons);
                            showFavorableListDialog(reliefValueArray, reliefDayArray);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogBuilder.dismissPorgressDialog();
                    }

                    public void showFavorableListDialog(final List<Double> reliefValueArray, List<Integer> reliefDayArray) {
                        CommDialog.showFavorableListDialog(context, reliefValueArray, reliefDayArray, new CommDialog.DialogListItemClickListener() {
                            @Override
                            public void confirm(int result) {
                                // A relief value of 0 clears the coupon: couponId becomes -1, the
                                // full charge is shown and the pay-way picker is enabled again.
                                if (reliefValueArray.get(result).doubleValue() == 0) {
                                    vh.tv_favorable.setText("不使用优惠券");
                                    vh.tv_need_pay.setText("" + parkCharge.getCharge());
                                    parkCharge.setCouponId(-1);
                                    position_couponid.put(position, "");
                                    vh.ll_pay_way.setEnabled(true);
                                } else {
                                    vh.tv_favorable.setText(reliefValueArray.get(result) + "元");
                                    // Worked case: charge 10.0 and relief 3.0 give needPay 7.0,
                                    // which is shown; charge 2.0 and relief 5.0 give -3.0, so 0 is
                                    // shown and balance is forced.
                                    double needPay = parkCharge.getCharge() - reliefValueArray.get(result);
                                    if (needPay <= 0) {
                                        vh.tv_need_pay.setText("0");
                                        parkCharge.setNeedPay(0.0);
                                        vh.ll_pay_way.setEnabled(false);
                                        vh.tv_balance.setText("余额(" + balance + ")");
                                        position_pay_way.put(position, PayContent.PAY_WAY[0]);
                                    } else {
                                        vh.tv_need_pay.setText("" + CheckUtils.strToDouble("" + needPay));
                                        vh.ll_pay_way.setEnabled(true);
                                    }
                                    // The chosen coupon's id is saved both in the position map and
                                    // on the bill, so the bill keeps it for later binds and for
                                    // the pay request.
                                    position_couponid.put(position, "" + coupons.get(result).getId());
                                    parkCharge.setCouponId((int) coupons.get(result).getId());//storage couponId;
                                }
                            }
                        });
                    }
                });
            }
        });

        vh.iv_charge_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the bill's charge-rule image; the confirm callback does nothing.
                CommDialog.ShowNotionImageDialog(context, "收费规则", parkCharge.getChargeRuleUrl(), new CommDialog.DialogClickListener() {
                    @Override
                    public void confirm(String str) {
                    }
                });
            }
        });

        vh.ib_update_park.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress wheel in place of the fee and refresh button until the owner
                // reloads this bill through updateParking.
                vh.pb_load_data.setVisibility(View.VISIBLE);
                vh.tv_charge.setVisibility(View.GONE);
                vh.ib_update_park.setVisibility(View.GONE);
                callBack.updateParking(parkCharge);
            }
        });

        vh.iv_parking_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommDialog.ShowImageDialog(context, parkCharge.getCheckInImageUrl());
            }
        });

    }

    /**
     * Sets every field of a reused row from its bill, because a recycled row still shows the
     * previous bill's values. State handling comes first, then the coupon display, then the
     * autopay lock, then the per-position defaults, and each step can override the one before it.
     */
    private void initData(final int position, ParkCharge parkCharge, final ViewHolder vh) {
        // A new Timer is created on every bind; the one the last bind made is cancelled.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        vh.tv_car_license.setText(parkCharge.getCarCode() + "交费单");
        vh.tv_parking_info.setText(parkCharge.getParkName());
        vh.tv_checkIn_time.setText(parkCharge.getCheckInTime());
        vh.tv_duration.setText(chargeDuration(parkCharge.getDuration()));
        // The fee shown is the current charge plus the amount already paid, added with
        // CheckUtils.addToDouble.
        vh.tv_charge.setText(CheckUtils.addToDouble(parkCharge.getCharge(), parkCharge.getPaidValue()) + "元");//增加已交停车费

        // Restores the pay-way label the user chose for this position; rows with no choice show
        // the balance label.
        if (position_pay_way.containsKey(position)) {
            String value = position_pay_way.get(position);
            if (value.equals(PayContent.PAY_WAY[0])) {
                vh.tv_balance.setText("余额(" + balance + ")");
            }
            if (value.equals(PayContent.PAY_WAY[1])) {
                vh.tv_balance.setText("支付宝");
            }
            if (value.equals(PayContent.PAY_WAY[2])) {
                vh.tv_balance.setText("微信");
            }
            if (value.equals(PayContent.PAY_WAY[3])) {
                vh.tv_balance.setText("银联");
            }
        } else {
            vh.tv_balance.setText("余额(" + balance + ")");
        }

        if (parkCharge.getPullOut() == 1) {
            vh.tv_pull_out.setText("已离场");
        } else {
            vh.tv_pull_out.setText("未离场");
        }

        // Each bill state sets the fee or progress wheel visibility, the pay button text, state
        // and background, the paid-amount label and whether the coupon picker is enabled.
        switch (parkCharge.stateHandle()) {
            case OpParkPayRule.OP_GETTING_FAILURE:
                vh.pb_load_data.setVisibility(View.GONE);
                vh.tv_charge.setVisibility(View.GONE);
                vh.ib_update_park.setVisibility(View.VISIBLE);
                // No bill was loaded, so there is nothing to pay until a refresh loads one.
                vh.btn_confirm_pay.setEnabled(false);
                vh.btn_confirm_pay.setText("确认支付");
                vh.btn_confirm_pay.setBackgroundResource(R.drawable.round_waiting_bg);
                vh.tv_paid_charge.setText("0.0元");
                vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
                vh.ll_favorable.setEnabled(false);
                break;
            case OpParkPayRule.OP_GETTING_CHARGE:
                vh.tv_charge.setVisibility(View.GONE);
                vh.pb_load_data.setVisibility(View.VISIBLE);
                vh.ib_update_park.setVisibility(View.GONE);
                vh.btn_confirm_pay.setEnabled(false);
                vh.btn_confirm_pay.setText("正在获取…");
                vh.btn_confirm_pay.setBackgroundResource(R.drawable.round_waiting_bg);
                vh.tv_paid_charge.setText("0.0元");
                vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
                vh.ll_favorable.setEnabled(false);
                break;
            case OpParkPayRule.OP_INPUTING_CAR:
                vh.tv_charge.setVisibility(View.VISIBLE);
                vh.pb_load_data.setVisibility(View.GONE);
                vh.ib_update_park.setVisibility(View.GONE);
                vh.btn_confirm_pay.setEnabled(false);
                vh.btn_confirm_pay.setText("免费中…");
                vh.btn_confirm_pay.setBackgroundResource(R.drawable.round_waiting_bg);
                vh.tv_pull_out.setText("无需交费");
                // Paid amount shown is paidValue minus reliefValue, computed with
                // CheckUtils.subToDouble.
                vh.tv_paid_charge.setText(CheckUtils.subToDouble(parkCharge.getPaidValue(), parkCharge.getReliefValue()) + "元");
                vh.ll_favorable.setBackgroundColor(Color.parseColor("#ccffcc"));
                vh.ll_favorable.setEnabled(true);
                break;
            case OpParkPayRule.OP_PAID_CHARGE:
                vh.tv_charge.setVisibility(View.VISIBLE);
                vh.pb_load_data.setVisibility(View.GONE);
                vh.ib_update_park.setVisibility(View.GONE);
                vh.btn_confirm_pay.setEnabled(false);
                vh.btn_confirm_pay.setText("已交费");
                vh.btn_confirm_pay.setBackgroundResource(R.drawable.round_waiting_bg);
                vh.tv_pull_out.setText("交费未离场");
                // A paid bill has its coupon cleared (id -1, value -1.0), so the coupon block
                // below takes the already-paid path.
                parkCharge.setCouponId(-1);
                parkCharge.setCouponValue(-1.0);
                vh.tv_paid_charge.setText(CheckUtils.subToDouble(parkCharge.getPaidValue(), parkCharge.getReliefValue()) + "元");
                vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
                vh.ll_favorable.setEnabled(false);
                break;
            case OpParkPayRule.OP_BILLING:
                vh.tv_charge.setVisibility(View.VISIBLE);
                vh.pb_load_data.setVisibility(View.GONE);
                vh.ib_update_park.setVisibility(View.GONE);
                vh.btn_confirm_pay.setEnabled(true);
                vh.btn_confirm_pay.setText("确认支付");
                vh.btn_confirm_pay.setBackgroundResource(R.drawable.round_btn_bg);
                vh.tv_paid_charge.setText(CheckUtils.subToDouble(parkCharge.getPaidValue(), parkCharge.getReliefValue()) + "元");
                vh.ll_favorable.setBackgroundColor(Color.parseColor("#ccffcc"));
                vh.ll_favorable.setEnabled(true);
                vh.ll_pay_way.setEnabled(true);
                // In the billing state the amount due starts as the full charge; the coupon block
                // below may lower it.
                vh.tv_need_pay.setText(parkCharge.getCharge() + "");
                break;
            case OpParkPayRule.OP_PAY_TIMEOUT:
                vh.tv_charge.setVisibility(View.VISIBLE);
                vh.pb_load_data.setVisibility(View.GONE);
                vh.ib_update_park.setVisibility(View.GONE);
                vh.btn_confirm_pay.setEnabled(true);
                vh.btn_confirm_pay.setText("补交");
                vh.btn_confirm_pay.setBackgroundResource(R.drawable.round_btn_bg);
                vh.tv_pull_out.setText("交费超时");
                // Setting couponValue to -1.0 sends the overdue bill into the coupon path below
                // that handles PAY_TIMEOUT.
                parkCharge.setCouponValue(-1.0);
                vh.tv_paid_charge.setText(CheckUtils.subToDouble(parkCharge.getPaidValue(), parkCharge.getReliefValue()) + "元");
                break;
        }

        // A couponValue of -1.0 means no coupon is attached to the bill; the two inner cases only
        // apply to paid and overdue bills, and other states keep what the switch set.
        if (parkCharge.getCouponValue() == -1.0) {
            if (parkCharge.getCharge() != parkCharge.getCouponValue() && parkCharge.stateHandle() == OpParkPayRule.OP_PAID_CHARGE) {
                // For a paid bill, a reliefValue of 0 means nothing was deducted; otherwise the
                // deducted amount is shown. In both cases the coupon and pay-way pickers stay
                // disabled.
                if (parkCharge.getReliefValue() == 0) {
                    vh.tv_favorable.setText("没有使用优惠券");
                    parkCharge.setCouponId(-1);
                    vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    vh.ll_favorable.setEnabled(false);
                } else {
                    vh.tv_favorable.setText("已抵扣" + parkCharge.getReliefValue() + "元");
                    vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    vh.ll_favorable.setEnabled(false);
                }
                vh.tv_need_pay.setText(parkCharge.getCharge() + "");
                vh.ll_pay_way.setEnabled(false);
            } else if (parkCharge.getCharge() != parkCharge.getCouponValue() && parkCharge.stateHandle() == OpParkPayRule.OP_PAY_TIMEOUT) {
                if (parkCharge.getReliefValue() == 0) {
                    // For an overdue bill with no relief yet, the coupon picker is offered only if
                    // a coupon id is still set on the bill.
                    if (parkCharge.getCouponId() != -1) {
                        vh.tv_favorable.setText("请选择优惠券");
                        vh.ll_favorable.setBackgroundColor(Color.parseColor("#ccffcc"));
                        vh.ll_favorable.setEnabled(true);
                    } else {
                        vh.tv_favorable.setText("没优惠券可使用");
                        vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
                        vh.ll_favorable.setEnabled(false);
                    }
                } else {
                    vh.tv_favorable.setText("已抵扣" + parkCharge.getReliefValue() + "元");
                    vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    vh.ll_favorable.setEnabled(false);
                    parkCharge.setCouponId(-1);
                }
                vh.tv_need_pay.setText(parkCharge.getCharge() + "");
                vh.ll_pay_way.setEnabled(true);
            }
        } else {//未交费显示的是选择的优惠券
            // A coupon at least as large as the charge makes the amount due 0 and forces balance,
            // e.g. charge 6.0 and coupon value 10.0; otherwise the difference is shown, e.g. 10.0
            // - 4.0 = 6.0.
            if (parkCharge.getCharge() <= parkCharge.getCouponValue()) {
                vh.tv_favorable.setText(parkCharge.getCouponValue() + "元");
                parkCharge.setNeedPay(0.0);
                vh.tv_need_pay.setText("0");
                vh.ll_pay_way.setEnabled(false);
                vh.tv_balance.setText("余额(" + balance + ")");
                position_pay_way.put(position, PayContent.PAY_WAY[0]);
            } else {
                vh.tv_favorable.setText(parkCharge.getCouponValue() + "元");
                vh.tv_need_pay.setText("" + CheckUtils.strToDouble("" + (parkCharge.getCharge() - parkCharge.getCouponValue())));
                vh.ll_pay_way.setEnabled(true);
            }
        }
        // Runs after the state switch so that autopay overrides any enabled button or picker set
        // above.
        if (autopay) {
            vh.btn_confirm_pay.setText("已开启自动支付");
            vh.btn_confirm_pay.setEnabled(false);
            vh.ll_favorable.setEnabled(false);
            vh.ll_favorable.setBackgroundColor(Color.parseColor("#e0e0e0"));
            vh.ll_pay_way.setEnabled(false);
            vh.btn_confirm_pay.setBackgroundResource(R.drawable.round_waiting_bg);
        }

        // The bill's coupon id is written for this position on every bind, replacing any value the
        // coupon dialog stored.
        position_couponid.put(position, "" + parkCharge.getCouponId());
        if (!position_pay_way.containsKey(position)) {
            position_pay_way.put(position, PayContent.PAY_WAY[0]);
        }
    }

    /**
     * Returns true when less than 3000 ms have passed since the last accepted click; only accepted
     * clicks update clickTime. Example: clicks at 0, 2000 and 3500 ms give false, true, false,
     * because 3500 - 0 >= 3000.
     */
    public boolean clickPay() {
        boolean isDoubleClick;
        long time = System.currentTimeMillis();
        if (time - clickTime < 3000) {
            isDoubleClick = true;
        } else {
            this.clickTime = time;
            isDoubleClick = false;
        }
        return isDoubleClick;
    }

    /**
     * Receives the Alipay SDK result, created on the thread that builds the adapter; msg.obj must
     * be the result string that PayResult parses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastBuilder.showCustomToast("支付成功", context);
                        ProgressDialogBuilder.showPorgressDialog("正在获取停车交费单...", context);
                        // After success, ConfirmPay(null) runs 2000 ms later, with the progress
                        // dialog shown until then and closed right after the callback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                callBack.ConfirmPay(null);
                                ProgressDialogBuilder.dismissPorgressDialog();
                            }
                        }, 2000);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastBuilder.showCustomToast("支付结果确认中", context);

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastBuilder.showCustomToast("支付失败", context);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //根据计费时长计算显示时间
    public static String chargeDuration(int duration) {
        // Treats duration as minutes; 0 gives "0分", and other values are split into days, hours
        // and minutes, leaving out leading zero units.
        String chargeDuration = "0分";
        if (duration != 0) {
            double total = duration;
            Integer day;
            Integer hour;
            Integer minute;

            // Example: 1565 minutes gives day = (int)(1565/60/24) = 1, hour = (int)(26.08 - 24) =
            // 2 and minute = 1565 - 120 - 1440 = 5, so "1天2小时5分钟"; 45 gives "45分钟".
            day = (int) (total / 60 / 24);

            hour = (int) ((total / 60) - day * 24);
            minute = (int) (total - hour * 60 - day * 24 * 60);
            String format;
            Object[] value;
            if (day > 0) {
                // The "," flag groups digits, so a very large day count is printed with
                // separators.
                format = "%1$,d天%2$,d小时%3$,d分钟";
                value = new Object[]{day, hour, minute};
            } else if (hour > 0) {
                format = "%1$,d小时%2$,d分钟";
                value = new Object[]{hour, minute};
            } else {
                format = "%1$,d分钟";
                value = new Object[]{minute};
            }
            chargeDuration = String.format(format, value);
        }
        return chargeDuration;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that is
     * caught, logged and returned as false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups; getView
     * fills every field when it inflates a row.
     */
    static class ViewHolder {
        ImageView iv_parking_show;
        LinearLayout ll_favorable;
        LinearLayout ll_pay_way;
        TextView tv_car_license;
        TextView tv_parking_info;
        TextView tv_checkIn_time;
        TextView tv_duration;
        TextView tv_charge;
        TextView tv_paid_charge;
        TextView tv_favorable;
        TextView tv_need_pay;
        TextView tv_balance;
        TextView tv_pull_out;
        Button btn_confirm_pay;
        ProgressWheel pb_load_data;
        ImageView iv_charge_rule;
        ImageButton ib_update_park;
    }
}
