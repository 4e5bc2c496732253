/*
 * Feeds the home-page banner ViewPager from ImageViews the caller has already built. Page n shows
 * views[n], and tapping it passes the "url" entry of lists[n] to the EventClick callback. Both
 * lists are held by reference and must keep the same length and order, because the page count
 * comes from views while clicks read lists.
 */
package com.raltelin.park.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltelin.park.utils.EventClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页广告轮播: 每页一张图片 (views 与 lists 一一对应), 点击把该页的 "url" 交给 EventClick
 */
public class MainAdapter extends PagerAdapter {

	private ArrayList<HashMap<String, String>> lists;
	private List<ImageView> views;
	private EventClick eventClick;

	public MainAdapter(ArrayList<HashMap<String, String>> lists, List<ImageView> views,
			Activity activity, EventClick eventClick) {
		this.lists = lists;
		this.views = views;
		this.eventClick = eventClick;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = views.get(position);
		container.addView(imageView);
		// The click listener is set again each time the page is instantiated. The final position
		// makes each listener read its own page's entry.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventClick.eventClick(lists.get(position).get("url"));
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
