/*
 * A LinearLayout that inflates car_num_layout into itself and binds the park-name text, the
 * navigation text and the navigation row. Only the (Context, AttributeSet) constructor inflates
 * and binds these views; the other two constructors leave every field null, so setOnClickListener
 * needs the two-argument form to have run first.
 */
package com.raltelin.park.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelin.park.R;

public class BottomCarNumLayout extends LinearLayout {

	private TextView parkNameText;

	private TextView naviText;

	private TextView detailText;

	private LinearLayout navilayout;

	private TextView distanceText;

	private TextView payText;

	private TextView spaceText;

	private TextView park_pay;

	/**
	 * Overrides View.setOnClickListener so the listener goes to the navigation row only, never to
	 * this layout itself.
	 */
	public void setOnClickListener(OnClickListener listener) {
		navilayout.setOnClickListener(listener);
	}

	public BottomCarNumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.car_num_layout, this);
		initView(view);
		initEvent();
	}

	public BottomCarNumLayout(Context context) {
		super(context);
	}

	public BottomCarNumLayout(Context context, AttributeSet attrs, int defStyle) {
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
		navilayout = (LinearLayout) view.findViewById(R.id.navi_layout);
	}

	private void initEvent() {
	}
}
