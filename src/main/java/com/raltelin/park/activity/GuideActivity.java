/*
 * Runs the first-run guide: a ViewPager of full-screen images, a row of page dots and a start
 * button that shows only on the last page. initViews builds one ImageView and one dot per entry of
 * GUIDE_IMAGES, so the dot count always equals the page count. showPage repaints the dots and the
 * button whenever a page is selected. Pressing the button saves the installed version name, then
 * replaces this screen with MainActivity.
 */
package com.raltelin.park.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.DisplayUtil;
import com.raltelin.park.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: 新装或升级后第一次打开时由 SplashActivty 打开。左右滑动看引导图, 最后一页的按钮
 * 记下当前版本 (usercfg "appversion"), 以后启动不再显示引导, 然后进入首页。
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Adding or removing a drawable here changes the page count, the dot count and which page
	 * shows the start button.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide11, R.drawable.guide12, R.drawable.guide13 };

	private ViewPager guidePager;
	/** 页码圆点 */
	private LinearLayout pointLayout;
	private Button startBtn;
	/**
	 * One ImageView per guide image, created once and reused by GuideAdapter. Its size also
	 * decides which index counts as the last page.
	 */
	private List<View> guideViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		guidePager = (ViewPager) findViewById(R.id.ScrollLayout);
		pointLayout = (LinearLayout) findViewById(R.id.llayout);
		startBtn = (Button) findViewById(R.id.startBtn);
		guideViews = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(GUIDE_IMAGES[i]);
			guideViews.add(imageView);

			// Each dot is 8 dp square, but its 5-unit margins are raw pixels, not dp.
			View point = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(this, 8.0F), DisplayUtil.dip2px(this, 8.0F));
			params.setMargins(5, 5, 5, 5);
			point.setLayoutParams(params);
			pointLayout.addView(point);
		}
		guidePager.setAdapter(new GuideAdapter());
		// The page listener is attached only later, in initEvents, so this call is what paints the
		// first page's dots and hides the button at start.
		showPage(0);
	}

	@Override
	protected void initEvents() {
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMain();
			}
		});
	}

	/**
	 * 高亮当前页的圆点; 只有最后一页显示进入按钮
	 */
	private void showPage(int position) {
		// Example with three images: position 2 highlights the third dot and shows the button.
		// Positions 0 and 1 set it to GONE, so it takes no space.
		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			pointLayout.getChildAt(i).setBackgroundResource(
					i == position ? R.drawable.circle_guide : R.drawable.circle_guide_bg);
		}
		startBtn.setVisibility(position == guideViews.size() - 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 记下已看过引导的版本, 进入首页
	 */
	private void startMain() {
		SharedPreferences.Editor editor = PreferencesManager.getUserCfgInstance(this).edit();
		editor.putString("appversion", CommUtils.getVersion(this));
		// commit writes synchronously, so the version is stored before MainActivity is started.
		editor.commit();
		startActivity(MainActivity.class);
		// Finishing removes the guide, so going back from the main screen does not return here.
		// The transition override must follow startActivity and finish to apply.
		finish();
		overridePendingTransition(R.anim.enter_activity_right_in, R.anim.exit_activity_left_out);
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The same view instances are reused, so each page view sits in at most one container.
		 * destroyItem removes a view before it can be added again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(guideViews.get(position));
			return guideViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
