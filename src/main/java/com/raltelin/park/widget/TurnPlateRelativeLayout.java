/*
 * Compound view that inflates turnplate_layout into itself and lets callers start a linear
 * rotation animation on its plate image or its color wheel image. Only the constructor taking a
 * Context and an AttributeSet, the one used when the view is built from XML, inflates the layout
 * and loads the animation. The other two constructors leave the image fields and plateAnimation
 * null.
 */
package com.raltelin.park.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltelin.park.R;

public class TurnPlateRelativeLayout extends RelativeLayout {


    private ImageView parkpaybtn;
    private ImageView parkpointer;
    private ImageView parkcolorwheel;
    private ImageView parktick;
    private ImageView parkstitch;
    private ImageView parkplate;


    public TurnPlateRelativeLayout(Context context) {
        super(context);
    }

    public TurnPlateRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TurnPlateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.turnplate_layout, this);
        plateAnimation = AnimationUtils.loadAnimation(context, R.anim.turnplate_rotate);
        //设置匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        plateAnimation.setInterpolator(lin);
        initView(view);
        initEvent();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initEvent() {
    }

    public void setClickListener(OnClickListener clickListener) {

    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {

    }

    public void setDetailClickListener(OnClickListener clickListener) {



    }

    public void setPhoneCallClickListener(OnClickListener clickListener) {



    }

    /**
     * Searches this layout rather than the passed view; both find the same children, because
     * inflating with this as root attaches them here and returns this layout.
     */
    private void initView(View view) {
        parkpaybtn = (ImageView) findViewById(R.id.park_paybtn);

        parkpointer = (ImageView) findViewById(R.id.park_pointer);

        parkcolorwheel = (ImageView) findViewById(R.id.park_colorwheel);

        parktick = (ImageView) findViewById(R.id.park_tick);

        parkstitch = (ImageView) findViewById(R.id.park_stitch);

        parkplate = (ImageView) findViewById(R.id.park_plate);


    }

    /**
     * Works only on a view built by the two-argument constructor; otherwise parkplate and
     * plateAnimation are null. The same Animation object also drives setColorWheelrotate.
     */
    public void setPlaterotate() {
        parkplate.startAnimation(plateAnimation);

    }

    public void setColorWheelrotate() {
        parkcolorwheel.startAnimation(plateAnimation);

    }

    public void setRightImg(int r) {

    }

    public void setPicVisible() {

    }

    public void setPicGone() {


    }

    public void setParkName(String name) {


    }

    public void setDistance(String distance) {


    }

    public void setParkAddress(String address) {


    }

    public void setParkPay(String pay) {
    }

    public void setSpace(String s) {

    }

    /**
     * Loaded once per view in the two-argument constructor, with a linear interpolator, and used
     * by both rotate methods.
     */
    private Animation plateAnimation;









}
