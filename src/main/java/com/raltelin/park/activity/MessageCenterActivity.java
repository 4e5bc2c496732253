/*
 * Hosts a two-page message center: page 0 shows action messages and page 1 shows system messages,
 * switched by two tab labels or by swiping, with a cursor image that slides under the active tab.
 * A top-right icon toggles a select-all/delete panel. The panel's open state is kept in the static
 * islayoutshow and mirrored into PreferencesManager through saveDelete, saveChoice and
 * setInitChoice. Every page change, tab tap, toggle or handler message forwards to whichever of
 * the two listener interfaces belongs to the current page; index 0 goes to the action listener and
 * index 1 to the other.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.fragment.MessageActionFragment;
import com.raltelin.park.fragment.MessageSystemFragment;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述： 消息中心activity
 */

public class MessageCenterActivity extends BaseActivity implements OnClickListener {
	private ViewPager viewPager;
	private TextView topbar_text,leftTabText,midTabText;
	private ImageView topbar_right_img,topbar_left_img,imageView;
	private Button allchoice,delete;
	private LinearLayout layoutshow;
	/**
	 * Static, so it outlives a single instance; onCreate resets it to false so each new screen
	 * starts with the panel hidden.
	 */
	private static boolean islayoutshow = false;
	private int bmpW;
	private int offset=0;
	/**
	 * Page index the cursor last moved to; onPageSelected reads it as the animation's start
	 * position before overwriting it.
	 */
	private int currIndex = 0;

	private List<Fragment> fragments;
	private static final int pageSize=2;

	private MessageActionFragment iActionFragment;
	private MessageSystemFragment iSystemFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		// Reset before the views exist so the static flag and the stored delete flag agree that
		// the panel starts hidden.
		islayoutshow=false;
		PreferencesManager.saveDelete(this, false);
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		initImageView();
		initTextView();
		initViewPager();
	}
	private void initImageView() {
		Intent intent = getIntent();
		intent.getExtras();
		imageView = (ImageView) findViewById(R.id.cursor);
		topbar_right_img=(ImageView)findViewById(R.id.topbar_right_img);
		topbar_right_img.setImageResource(R.drawable.icon_delete);
		topbar_left_img=(ImageView)findViewById(R.id.topbar_left_img);
		allchoice=(Button) findViewById(R.id.btn_allchoice);
		delete=(Button) findViewById(R.id.btn_delete);
		layoutshow=(LinearLayout)findViewById(R.id.layout_show);
		topbar_left_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity(MessageCenterActivity.this);
			}
		});
		// Needs the cursor drawable's intrinsic width, so the layout must give R.id.cursor a
		// drawable; offset below depends on it.
		bmpW=imageView.getDrawable().getIntrinsicWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor within one half of the screen, e.g. screenW 1080 and bmpW 200 give
		// offset (540 - 200) / 2 = 170.
		offset = (screenW / 2 - bmpW) / 2;// 计算
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置

	}
	private void initTextView() {
		leftTabText=(TextView) findViewById(R.id.tab_1);
		midTabText=(TextView) findViewById(R.id.tab_2);
		topbar_text = (TextView)findViewById(R.id.topbar_text);
		topbar_text.setText("消息中心");
		leftTabText.setText("活动消息");
		midTabText.setText("系统消息");
	}
	private void initViewPager() {
		viewPager = (ViewPager)findViewById(R.id.fragment_pager);
		fragments=new ArrayList<Fragment>();
		iActionFragment = new  MessageActionFragment();
		iSystemFragment = new  MessageSystemFragment();
	    fragments.add(iActionFragment);
	    fragments.add(iSystemFragment);
	    // Must run after initImageView, because creating MyOnPageChangeListener two lines down
	    // reads offset and bmpW once, in its field initializer.
	    viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),fragments));
	    viewPager.setCurrentItem(0);
	    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**
     * ViewPager适配器
     */
   class  myPagerAdapter  extends  FragmentPagerAdapter{
	    private  List<Fragment> fragmentList;
	      public  myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList){
	           super(fm);
	           this.fragmentList = fragmentList;
	     }
	      @Override
	      public Fragment getItem(int arg0) {
	          // Returns null only for an empty list, and getCount is then 0, so the pager never
	          // asks for an item.
	          return (fragmentList==null)||(fragmentList.size()==0)?null:fragmentList.get(arg0);
	      }

	     @Override
	     public CharSequence getPageTitle(int position) {
	          // No titles are supplied because the tab labels are separate TextViews set in
	          // initTextView.
	          return null;
	     }

	     @Override
	     public  int getCount(){
	         return fragmentList==null?0:fragmentList.size();
	    }
	}
	/**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {
    	/**
    	 * Distance between the two cursor positions, fixed when the listener is built; with offset
    	 * 170 and bmpW 200 it is 170 * 2 + 200 = 540, half of a 1080-pixel screen.
    	 */
    	int one = offset * 2 +bmpW;

   	    int two = one * 2;
    	@Override
        public void onPageScrollStateChanged(int index) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
        	// Slides from the old position to the new one, e.g. from 0 to 540 when moving to page
        	// 1; setFillAfter keeps the cursor at the end point after the 300 ms animation.
        	Animation animation = new TranslateAnimation(one*currIndex, one*index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			viewPager.setCurrentItem(index);
			// Any page change closes the select/delete panel and clears both stored flags, so a
			// selection on one page never carries into the other.
			islayoutshow=false;
			PreferencesManager.saveChoice(MessageCenterActivity.this, false);
			layoutshow.setVisibility(View.GONE);
			PreferencesManager.saveDelete(MessageCenterActivity.this, islayoutshow);
			// Page 0 notifies the action listener; the else branch notifies the other listener.
			if(index==0 && abuttonClickedListenner!=null){
				abuttonClickedListenner.onclicked();
			}else if(buttonClickedListenner!=null){
				buttonClickedListenner.onclicked();
			}
        }
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allchoice:
			if(viewPager.getCurrentItem()==0){
				// The button label is the only record of the select-all state, so both branches
				// compare it with the literal "全选"; changing that text in one place without the
				// other breaks the toggle.
				if(allchoice.getText().toString().trim().equals("全选")){
					if(abuttonClickedListenner!=null){
						// The listener's allchoice is called in both branches; the branches differ
						// only in the label they set and the choice flag they store.
						abuttonClickedListenner.allchoice();						
					}
					allchoice.setText("取消");
					PreferencesManager.saveChoice(MessageCenterActivity.this, true);
				}else {
					if(abuttonClickedListenner!=null){
						abuttonClickedListenner.allchoice();						
					}
					allchoice.setText("全选");
					PreferencesManager.saveChoice(MessageCenterActivity.this, false);
				}
			}else{
				if(allchoice.getText().toString().trim().equals("全选")){
					if(buttonClickedListenner!=null){
						buttonClickedListenner.allchoice();						
					}
					allchoice.setText("取消");
					PreferencesManager.saveChoice(MessageCenterActivity.this, true);
				}else {
					if(buttonClickedListenner!=null){
						buttonClickedListenner.allchoice();						
					}
					allchoice.setText("全选");
					PreferencesManager.saveChoice(MessageCenterActivity.this, false);
				}
			}
			break;
		case R.id.btn_delete:
			// Delete goes to the listener of the page currently shown, not to currIndex.
			if(viewPager.getCurrentItem()==0){
				if(abuttonClickedListenner!=null){
					abuttonClickedListenner.delete();
				}
			}else{
				if(buttonClickedListenner!=null){
					buttonClickedListenner.delete();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initEvents() {
		leftTabText.setOnClickListener(new MyOnClickListener(0));
		midTabText.setOnClickListener(new MyOnClickListener(1));
		allchoice.setOnClickListener(this);
		// Clicks on the panel itself reach onClick, whose switch handles no panel id, so they take
		// the default branch.
		layoutshow.setOnClickListener(this);
		delete.setOnClickListener(this);
		topbar_right_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current page's listener is told first, and then the panel is flipped.
				if(viewPager.getCurrentItem()==0){
					if(abuttonClickedListenner!=null){
						abuttonClickedListenner.onclicked();
					}
				}else{
					if(buttonClickedListenner!=null){
						buttonClickedListenner.onclicked();
					}
				}
				
				// Opening the panel resets the label to "全选" and stores choice false with
				// initChoice true; closing it only stores the flags, leaving the label as is.
				if (!islayoutshow) {
					layoutshow.setVisibility(View.VISIBLE);
					islayoutshow = !islayoutshow;
					PreferencesManager.setInitChoice(MessageCenterActivity.this, true);
					PreferencesManager.saveDelete(MessageCenterActivity.this, islayoutshow);
					allchoice.setText("全选");
					PreferencesManager.saveChoice(MessageCenterActivity.this, false);
				} else {
					layoutshow.setVisibility(View.GONE);
					islayoutshow = !islayoutshow;
					PreferencesManager.saveDelete(MessageCenterActivity.this, islayoutshow);
					PreferencesManager.setInitChoice(MessageCenterActivity.this, false);
				}
			}
		});
	}
	private class MyOnClickListener implements OnClickListener{
    	private int index=0;
    	public MyOnClickListener(int i){
    		index=i;
    	}
		@Override
		public void onClick(View v) {
			// When index differs from the current page this also fires onPageSelected, which
			// repeats the reset below; when it is the same page, only this code runs.
			viewPager.setCurrentItem(index);
			islayoutshow=false;
			layoutshow.setVisibility(View.GONE);
			PreferencesManager.saveChoice(MessageCenterActivity.this, false);
			PreferencesManager.saveDelete(MessageCenterActivity.this, islayoutshow);
			if(index==0 && abuttonClickedListenner!=null){
				abuttonClickedListenner.onclicked();
			}else if(buttonClickedListenner!=null){
				buttonClickedListenner.onclicked();
			}
		}
	}
    /**
     * Listener for the page at index 1; the page registers it through setButtonClickedListenner.
     */
    public interface OnButtonClickedListenner {
		public void onclicked();
		public void allchoice();
		public void delete();
	};
	private OnButtonClickedListenner buttonClickedListenner;

	public void setButtonClickedListenner(OnButtonClickedListenner buttonClickedListenner) {
		this.buttonClickedListenner = buttonClickedListenner;
	}
	
	 /**
	  * Same three callbacks as OnButtonClickedListenner, but for the page at index 0, so each page
	  * can be driven separately.
	  */
	 public interface OnActionButtonClickedListenner {
			public void onclicked();
			public void allchoice();
			public void delete();
		};
		private OnActionButtonClickedListenner abuttonClickedListenner;

		public void setActionButtonClickedListenner(OnActionButtonClickedListenner abuttonClickedListenner) {
			this.abuttonClickedListenner = abuttonClickedListenner;
		}

	/**
     * 删除信息
     */
    private void delectMsg(){
    	String url = ConstantUrls.HOST+"user/message/emptyMsg.do";
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("token", MyApplication.getInstance().getToken());
    	if(currIndex==0){
    		params.put("messageType", "ACTVI_MSG");
    	}else{
    		params.put("messageType", "SYS_MSG");
    	}
    	ApiCaller.getInstance().emptyMsg(url, params, this, new HandlerCallback() {
			@Override
			public void onHandlerCallback(JSONObject result) {
				if(currIndex==0){
					iActionFragment.delectAll();
				}else{
					iSystemFragment.delectAll();
				}
			}
			public void onErrorResponse(VolleyError error) {
			}
		});
    }
	/**
	 * Public, so other code can post to it: what 100 closes the panel for the action page and what
	 * 110 for the other page, each notifying that page's listener and clearing the stored delete
	 * flag.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				switch (msg.what) {
				case 100:
					if(abuttonClickedListenner!=null){
						abuttonClickedListenner.onclicked();
					}
					PreferencesManager.saveDelete(MessageCenterActivity.this, false);
					islayoutshow=false;
					layoutshow.setVisibility(View.GONE);
					break;
				case 110:
					if(buttonClickedListenner!=null){
						buttonClickedListenner.onclicked();
					}
					PreferencesManager.saveDelete(MessageCenterActivity.this, false);
					islayoutshow=false;
					layoutshow.setVisibility(View.GONE);
					break;
				}
			}
		}
		
	};
}
