/*
 * Shows one parking lot passed in as the serializable "parking" extra: its name as the title, its
 * address and its charge-rule image. The image is loaded through the app's shared Volley queue.
 * The top-right icon opens the dialer with the lot's contact number. The navigation button hands
 * the lot back to the caller with result code 202 and closes the screen.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.NearByParking;
import com.raltelin.park.utils.BitmapCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.raltelin.park.widget.ToastBuilder;
import com.raltelin.park.widget.TouchImageView;

public class ParkDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView returnBack;// 返回
	private ImageView phoneCall;// 电话
	private TextView parkAddress;
	private TextView topTitleText;// 标题
	private Button naviBtn;
	private String phone;
	private TouchImageView tiv_pay_detail;
	private NearByParking parking;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkdetail);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		intent = getIntent();
		// The caller must put this extra; without it parking is null and the next getName call
		// throws.
		parking =(NearByParking) intent.getSerializableExtra("parking");
		naviBtn = (Button) findViewById(R.id.navi_btn);
		topTitleText = (TextView) this.findViewById(R.id.topbar_text);
		topTitleText.setText(parking.getName());
		returnBack = (ImageView) this.findViewById(R.id.topbar_left_img);
		phoneCall = (ImageView) this.findViewById(R.id.topbar_right_img);
		parkAddress = (TextView) this.findViewById(R.id.park_address);
		tiv_pay_detail  = (TouchImageView) findViewById(R.id.tiv_pay_detail);
		initParkInfo(parking);
		
	}
	
	/**
	 * 初始化停车场信息
	 * @param park
	 */
	private void initParkInfo(NearByParking park){
		String address = park.getAddress();
		phone = park.getConTel();
		// A null address leaves the layout's default text in place.
		if(address != null){
			parkAddress.setText(address);
		}
		String chargeRuleUrl  = park.getChargeRuleUrl();
		// The image is requested only for a URL that is neither null nor empty.
		if(chargeRuleUrl != null && !chargeRuleUrl.equals("")){
			displayImg(tiv_pay_detail, chargeRuleUrl);
		}
		phoneCall.setImageResource(R.drawable.icon_phone_white);
	}

	@Override
	protected void initEvents() {
		returnBack.setOnClickListener(this);
		phoneCall.setOnClickListener(this);
		naviBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.navi_btn:
			startNavi();
		  break;
		case R.id.topbar_left_img:
			finishActivity(ParkDetailActivity.this);
			break;
		case R.id.topbar_right_img:
			// ACTION_DIAL opens the dialer with the parking lot's contact number.
			intent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	// 返回结果，由调用方开始导航
	private void startNavi(){
		// Returns the same intent this screen was started with, so the caller gets the "parking"
		// extra back alongside code 202.
		setResult(202, intent);
		finish();
	}

	

	
	public void showToast(String str){
		ToastBuilder.showCustomToast(str, this);
	}
	
	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            加载图片的ImageView
	 * @param checkInImageUrl
	 *            图片路径
	 */
	public void displayImg(ImageView imageView, String checkInImageUrl) {
		// Each call builds a new BitmapCache on the app's one request queue.
		RequestQueue mQueue = MyApplication.getInstance().getVolleyInstance();
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// 首先显示默认图片，如果图片已经加载过就直接显示该图片
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				R.drawable.charge_rule_loading, R.drawable.charge_rule_error);
		// The listener shows charge_rule_loading until the response, then the bitmap or
		// charge_rule_error on failure.
		imageLoader.get(checkInImageUrl, listener);
	}
}
