/*
 * Shows the user's coupons as two pages in a ViewPager, one fragment per tab, and keeps the tab
 * cursor in step with the selected page. initViews builds the fragment list and adapter, and
 * initEvents wires the back arrow, both tab labels and the page listener. A tab click calls
 * setCurrentItem, which ends in onPageSelected just as a swipe does, so the cursor moves in one
 * place only.
 */
package com.raltelin.park.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.fragment.CouponFragment;
import com.raltelin.park.fragment.CouponMerchantFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券: 两个页签, 通用券 (CouponFragment) 与商家券 (CouponMerchantFragment), 左右滑动或点页签切换,
 * 页签下的游标跟着移动。
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

	private ImageView topbar_left_img;
	private TextView topbar_text;
	private TextView leftTabText, rightTabText;
	/** 页签下的游标 */
	private ImageView cursor;
	private ViewPager viewPager;
	/**
	 * Pages in tab order: index 0 holds the general coupons and index 1 the merchant coupons. The
	 * adapter and the tab clicks both index into this list.
	 */
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		topbar_left_img = (ImageView) findViewById(R.id.topbar_left_img);
		topbar_text = (TextView) findViewById(R.id.topbar_text);
		topbar_text.setText("我的优惠券");
		leftTabText = (TextView) findViewById(R.id.tab_1);
		rightTabText = (TextView) findViewById(R.id.tab_2);
		leftTabText.setText("通用券");
		rightTabText.setText("商家券");
		cursor = (ImageView) findViewById(R.id.cursor);
		viewPager = (ViewPager) findViewById(R.id.fragment_pager);
		fragments = new ArrayList<Fragment>();
		fragments.add(new CouponFragment());
		fragments.add(new CouponMerchantFragment());
		// The adapter reads fragments, so the list must be filled before it is set.
		// getSupportFragmentManager is available because BaseActivity extends FragmentActivity.
		viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void initEvents() {
		topbar_left_img.setOnClickListener(this);
		leftTabText.setOnClickListener(this);
		rightTabText.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// For example, with tabs 360 px wide, selecting page 1 shifts the cursor 360 px right
			// of its starting place, and page 0 brings it back to 0.
			@Override
			public void onPageSelected(int position) {
				// 游标与页签同宽, 移到第 position 个页签下
				cursor.setTranslationX(position * leftTabText.getWidth());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			// Closes with the slide-back animation from BaseActivity instead of a plain finish.
			finishActivity(this);
			break;
		case R.id.tab_1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_2:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the prebuilt fragments by position. FragmentPagerAdapter calls getItem only when its
	 * manager holds no fragment for that position yet.
	 */
	class CouponPagerAdapter extends FragmentPagerAdapter {

		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
