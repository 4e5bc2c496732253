/*
 * Shows the breakdown of one parking record whose id arrives as the parkRecordId intent extra.
 * initViews binds the views and then calls getData, which requests the record detail from the
 * server behind a progress dialog. On success the parsed detail goes to updateUI, and its
 * charge-rule URL is kept for the rule dialog opened from iv_charge_rule. updateUI always fills
 * the plate, lot, times, duration and amount due, and reveals each discount or payment row only
 * when its amount is nonzero.
 */
package com.raltelin.park.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.ParkHistoryDetail;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;

import java.util.HashMap;

public class ParkHistoryDetailActivity extends BaseActivity {

    private ImageView topbar_left_img;
    private TextView topbar_text;
    private TextView tv_friend_charge;
    private TextView tv_car_license;
    private TextView tv_parking_info;
    private TextView tv_checkIn_time;
    private TextView tv_out_time;
    private TextView tv_duration;
    private TextView tv_charge;
    private TextView tv_coupon;//优惠券免费
    private TextView tv_merchant;//商家立减
    private TextView tv_reality_charge;//余额支付
    private TextView tv_offline_charge;//现金支付
    private TextView tv_weixin_charge;//微信支付
    private TextView tv_alipay_charge;//支付宝支付
    private TextView tv_unipay_charge;//银联支付
    private LinearLayout ll_coupon;
    private LinearLayout ll_merchant;
    private LinearLayout ll_friend_charge;
    private LinearLayout ll_offline_charge;
    private LinearLayout ll_reality_charge;
    private LinearLayout ll_third_charge;
    private ImageView iv_charge_rule;

    /**
     * Set only after getData succeeds; tapping the rule icon before that passes null to the
     * dialog.
     */
    private String chargeRuleUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkhistory_details);
        initViews();
        initEvents();

    }

    @Override
    protected void initViews() {
        topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
        topbar_text = (TextView) findViewById(R.id.topbar_text);
        topbar_text.setText("停车详情");
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        ll_merchant = (LinearLayout) findViewById(R.id.ll_merchant);
        ll_friend_charge = (LinearLayout) findViewById(R.id.ll_friend_charge);
        ll_offline_charge = (LinearLayout) findViewById(R.id.ll_offline_charge);
        ll_third_charge = (LinearLayout) findViewById(R.id.ll_third_charge);
        ll_reality_charge = (LinearLayout) findViewById(R.id.ll_reality_charge);
        tv_friend_charge = (TextView) findViewById(R.id.tv_friend_charge);
        tv_weixin_charge = (TextView) findViewById(R.id.tv_weixin_charge);
        tv_alipay_charge = (TextView) findViewById(R.id.tv_alipay_charge);
        tv_unipay_charge = (TextView) findViewById(R.id.tv_unipay_charge);
        tv_offline_charge = (TextView) findViewById(R.id.tv_offline_charge);
        tv_merchant = (TextView) findViewById(R.id.tv_merchant);
        tv_car_license = (TextView) findViewById(R.id.tv_car_license);
        tv_parking_info = (TextView) findViewById(R.id.tv_parking_info);
        tv_checkIn_time = (TextView) findViewById(R.id.tv_checkIn_time);
        tv_out_time = (TextView) findViewById(R.id.tv_out_time);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_reality_charge = (TextView) findViewById(R.id.tv_reality_charge);
        iv_charge_rule = (ImageView) findViewById(R.id.iv_charge_rule);
        // The request starts here, so every view field above must already be bound before a
        // response can reach updateUI.
        getData();
    }

    @Override
    protected void initEvents() {
        topbar_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(ParkHistoryDetailActivity.this);
            }
        });
        // The dialog shows the charge-rule image from chargeRuleUrl; its confirm callback does
        // nothing.
        iv_charge_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommDialog.ShowNotionImageDialog(ParkHistoryDetailActivity.this, "收费规则", chargeRuleUrl, new CommDialog.DialogClickListener() {
                    @Override
                    public void confirm(String value) {
                    }
                });
            }
        });
    }

    private void getData() {
        // Sent as recordId; ParkHistoryActivity puts this extra when a checked-out row is tapped.
        String parkRecordId = getIntent().getStringExtra("parkRecordId");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        hashMap.put("recordId", parkRecordId);
        ProgressDialogBuilder.showPorgressDialog("正在获取交费单…", this);
        String url = ConstantUrls.HOST + "user/bill/recordDetail.do";
        ApiCaller.getInstance().recordDetail(url, hashMap, this, new HandlerCallback() {
            @Override
            public void onHandlerCallback(JSONObject result) {
                // The dialog is dismissed in both callbacks, so a failed request does not leave it
                // on screen; on failure the views keep whatever the layout gives them.
                ProgressDialogBuilder.dismissPorgressDialog();
                // The record sits under the data key of the response and is mapped by field names
                // onto ParkHistoryDetail before anything reads it.
                ParkHistoryDetail detail = JSONObject.parseObject(result.getJSONObject("data").toJSONString(), ParkHistoryDetail.class);
                chargeRuleUrl = detail.getChargeRuleUrl();
                updateUI(detail);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }

    /**
     * 更新界面
     */
    protected void updateUI(ParkHistoryDetail detail) {
        // These six fields are written unconditionally; the amount due is formatted through
        // CheckUtils.twoToDouble with a yuan suffix, as every amount below is.
        tv_car_license.setText(detail.getCarNo() + "停车记录");
        tv_parking_info.setText(detail.getParkName());
        tv_checkIn_time.setText(detail.getInTime());
        tv_out_time.setText(detail.getOutTime());
        tv_duration.setText(detail.getParkTime());
        tv_charge.setText(CheckUtils.twoToDouble(detail.getShouldChargeValue()) + "元");
        // Optional rows are only ever made visible here and never hidden, so a zero amount leaves
        // the row in whatever state the layout gives it.
        if (detail.getActReliefValue() != 0) {
            ll_coupon.setVisibility(View.VISIBLE);
            tv_coupon.setText(CheckUtils.twoToDouble(detail.getActReliefValue()) + "元");
        }
        if (detail.getActtarderReliefValue() != 0) {
            ll_merchant.setVisibility(View.VISIBLE);
            tv_merchant.setText(CheckUtils.twoToDouble(detail.getActtarderReliefValue()) + "元");
        }
        if (detail.getBalancePayValue() != 0) {
            ll_reality_charge.setVisibility(View.VISIBLE);
            tv_reality_charge.setText(CheckUtils.twoToDouble(detail.getBalancePayValue()) + "元");
        }
        if (detail.getOfflinePayValue() != 0) {
            ll_offline_charge.setVisibility(View.VISIBLE);
            tv_offline_charge.setText(CheckUtils.twoToDouble(detail.getOfflinePayValue()) + "元");
        }
        // The third-party block appears if any of WeChat, Alipay or UnionPay paid something, and
        // then each line is shown on its own; for example WeChat 0, Alipay 5.5 and UnionPay 0 show
        // the block with only the Alipay line.
        if (detail.getWeixinPayValue() != 0 || detail.getAlipayPayValue() != 0 || detail.getUnionPayValue() != 0) {
            ll_third_charge.setVisibility(View.VISIBLE);
            if (detail.getWeixinPayValue() != 0) {
                tv_weixin_charge.setVisibility(View.VISIBLE);
                // Unlike the rows above, these lines carry their payment-method label inside the
                // text itself, since they share one block.
                tv_weixin_charge.setText("微信支付:" + CheckUtils.twoToDouble(detail.getWeixinPayValue()) + "元");
            }
            if (detail.getUnionPayValue() != 0) {
                tv_unipay_charge.setVisibility(View.VISIBLE);
                tv_unipay_charge.setText("银联支付:" + CheckUtils.twoToDouble(detail.getUnionPayValue()) + "元");
            }
            if (detail.getAlipayPayValue() != 0) {
                tv_alipay_charge.setVisibility(View.VISIBLE);
                tv_alipay_charge.setText("支付宝支付:" + CheckUtils.twoToDouble(detail.getAlipayPayValue()) + "元");
            }
        }
    }
}
