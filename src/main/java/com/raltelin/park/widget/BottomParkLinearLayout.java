/*
 * A LinearLayout panel that inflates recomm_park_layout into itself and lets callers fill in a
 * park's name, distance, address, pay text and spaces, toggle its picture block and side icons,
 * and attach listeners to the navigation, detail and phone views. Only the two-argument
 * constructor inflates and binds the child views, so every setter and getter depends on it; with
 * the other constructors the fields stay null.
 */
package com.raltelin.park.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.park.R;

public class BottomParkLinearLayout extends LinearLayout {

	private TextView parkNameText;

	private TextView naviText;

	private TextView payText;

	private TextView detailText;

	private ImageView parkDetailup;

	private LinearLayout navilayout;

	private RelativeLayout parkDetail;

	private TextView distanceText;

	private TextView spaceText;

	private ImageView parkpic;

	private TextView park_pay;

	private LinearLayout parkShow;

	private ImageView phoneCall;

	private TextView parkAddress;

	// 付费详情图片
	private TouchImageView tiv_pay_detail;

	private ImageView leftImg;

	private ImageView rightImg;

	/**
	 * Overrides View.setOnClickListener: the listener goes to the navigation row, not to this
	 * panel.
	 */
	public void setOnClickListener(OnClickListener listener) {
		navilayout.setOnClickListener(listener);
	}

	public void setDetailClickListener(OnClickListener listener) {
		parkDetail.setOnClickListener(listener);
	}

	public void setPhoneCallClickListener(OnClickListener listener) {
		phoneCall.setOnClickListener(listener);
	}

	public BottomParkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.recomm_park_layout, this);
		initView(view);
		initEvent();
	}

	public BottomParkLinearLayout(Context context) {
		super(context);
	}

	public BottomParkLinearLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void initView(View view) {
		parkNameText = (TextView) view.findViewById(R.id.parkname_text);
		naviText = (TextView) view.findViewById(R.id.navi_text);

		// Looked up on this rather than on view; inflate with this as parent and attachment
		// returns this, so both lookups search the same tree.
		phoneCall = (ImageView) findViewById(R.id.phone_call);

		parkAddress = (TextView) findViewById(R.id.park_address);
		tiv_pay_detail = (TouchImageView) findViewById(R.id.tiv_pay_detail);

		leftImg = (ImageView) view.findViewById(R.id.icon_left);
		rightImg = (ImageView) view.findViewById(R.id.icon_right);

		distanceText = (TextView) view.findViewById(R.id.park_distance);
		spaceText = (TextView) view.findViewById(R.id.park_space);
		park_pay = (TextView) view.findViewById(R.id.park_pay);
		parkShow = (LinearLayout) view.findViewById(R.id.park_show);

		parkDetail = (RelativeLayout) view.findViewById(R.id.park_detail);
		parkDetailup = (ImageView) view.findViewById(R.id.parkdetail_up);
		parkpic = (ImageView) view.findViewById(R.id.park_pic);
		navilayout = (LinearLayout) view.findViewById(R.id.navi_layout);

		// The detail arrow starts as park_up; setDetailImg swaps it later.
		parkDetailup.setImageResource(R.drawable.park_up);
	}

	private void initEvent() {
	}

	/**
	 * Hands out the TouchImageView so callers can load the pay-detail image into it directly.
	 */
	public TouchImageView getPayDetail() {
		return tiv_pay_detail;
	}

	public ImageView getParkImg() {
		return parkpic;
	}

	public void setParkImg(int id) {
		parkpic.setImageResource(id);
	}

	public void setDetailImg(int id) {
		parkDetailup.setImageResource(id);
	}

	/**
	 * Only makes the icon visible; nothing in this class hides it again.
	 */
	public void setLeftImg() {
		leftImg.setVisibility(View.VISIBLE);
	}

	public void setRightImg() {
		rightImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the park_show block; setPicGone uses GONE, which also frees its layout space, unlike
	 * INVISIBLE.
	 */
	public void setPicVisible() {
		parkShow.setVisibility(View.VISIBLE);
	}

	public void setPicGone() {
		parkShow.setVisibility(View.GONE);
	}

	/**
	 * A null name becomes an empty string, while the other text setters pass their argument
	 * straight to setText.
	 */
	public void setParkName(String name) {
		parkNameText.setText(name == null ? "" : name);
	}

	public void setDistance(String distanceStr) {
		distanceText.setText(distanceStr);
	}

	public void setParkAddress(String address) {
		parkAddress.setText(address);
	}

	public void setParkPay(String pay) {
		park_pay.setText(pay);
	}

	public void setSpace(String spaceStr) {
		spaceText.setText(spaceStr);
	}

}
