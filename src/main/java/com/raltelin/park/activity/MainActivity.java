/*
 * Hosts the app's main screen: a left drawer menu, a fragment area that switches between a main
 * page, a map page and a parking list, and an account header showing plate, ID and balance.
 * onCreate builds the views, wires clicks, registers push with a "USER" tag and runs a one-time
 * update check. The drawer's list items and the account and recharge views lead to other
 * activities, and most of them go through a login check that reroutes to LoginActivity. The
 * account header is filled first from cached SharedPreferences values and then refreshed from the
 * getUserInfo request, whose handler writes the new values back to the same preferences. The back
 * key needs two presses within two seconds before the app's activities are cleared.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.adapter.MenuListAdapter;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.CarDescription;
import com.raltelin.park.entity.LeftMenuItem;
import com.raltelin.park.fragment.HomeFragment;
import com.raltelin.park.fragment.MainFragment;
import com.raltelin.park.fragment.ParkListFragment;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.service.UpdateService;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.JpushUtils;
import com.raltelin.park.utils.NetWorkUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.DrawerArrowDrawable;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.MaterialEditText;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Also acts as MainFragment's CarnumSelectInterface, so that fragment can ask this activity to
 * redraw the account header.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainFragment.CarnumSelectInterface {

	private DrawerLayout drawer;

	private ImageView leftMenuImg;

	private FragmentManager mFragmentManager;

	private HomeFragment mapFragment;

	private ParkListFragment parklistFragment;

	private PullToRefreshListView menuList;

	private List<LeftMenuItem> leftMenus;

	private MenuListAdapter menuAdapter;

	private ImageView scanCodeImg;

	/**
	 * Reads the user-info SharedPreferences obtained in initViews; mobile and id equal to 0 both
	 * mean no logged-in user in the checks below.
	 */
	private float offset;

	/**
	 * Tracks which page the scan_img toggle shows, so alternate clicks call selectMenu(1) and
	 * selectMenu(2).
	 */
	private boolean isparklist = false;

	private MainFragment mainFragment;

	private RelativeLayout accountLayout;
	/** 车牌号 */
	private TextView car_license;
	/** ID */
	private TextView user_id;
	/** 余额 */
	private TextView balance_text;
	/** 充值 */
	private TextView rechargeText;

	private ImageView clearSearch;

	private DrawerArrowDrawable drawerArrowDrawable;

	private boolean flipped;

	/**
	 * Cached "mobile" value from preferences, reloaded in onResume and onSelectCarnum; 0 means not
	 * logged in for the header and for gotoUserCenter.
	 */
	private long mobile;

	private SharedPreferences preferences;

	/**
	 * A single no-argument click callback.
	 */
	public static interface EntercarClickedListenner {
		public void onclicked();
	}

	private MaterialEditText searchEdit;

	/**
	 * Time of the last first back press, in milliseconds; 0 makes the very first press always show
	 * the hint.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initEvents();
		initJpush();
		// The update check runs only while the stored first-run flag is false, and the flag is set
		// right after, so it does not run again on later launches unless that flag is cleared.
		if (!PreferencesManager.getFirst(this)) {
			checkUpdate();
			PreferencesManager.setFirst(this, true);
		}
	}

	private void initJpush() {
		// Push is initialised and resumed before the tag is set, because the tag call goes through
		// the same push service.
		JPushInterface.init(getApplicationContext());
		JPushInterface.resumePush(getApplicationContext());
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("USER");
		JpushUtils.getInstance().setTag(tagSet, this);
	}

	/**
	 * The drawer must be found before selectMenu(0), since selectMenu closes the drawer when it
	 * ends.
	 */
	@Override
	protected void initViews() {
		initLeftMenus();
		preferences = PreferencesManager.getUserInfoInstance(this);
		menuList = (PullToRefreshListView) findViewById(R.id.leftmenu_list);
		accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
		car_license = (TextView) findViewById(R.id.car_license);
		user_id = (TextView) findViewById(R.id.user_id);
		balance_text = (TextView) findViewById(R.id.balance_text);
		rechargeText = (TextView) findViewById(R.id.recharge_text);
		selectMenu(0);
		loadLeftMenuItems();
	}

	private void loadLeftMenuItems() {
		// Drops the pull-to-refresh behaviour so the drawer list works as a plain list.
		menuList.setJustNormalListView();
		leftMenus = new ArrayList<LeftMenuItem>();
		int[] icon = new int[] { R.drawable.menu_park_history,
				R.drawable.menu_trade, R.drawable.menu_activity,
				R.drawable.menu_message, R.drawable.menu_share,
				R.drawable.menu_coupon, R.drawable.menu_set };
		// The item count comes from the string array, not the icon array, so titles past the
		// seventh get no icon.
		String title[] = getResources().getStringArray(R.array.leftmenu);
		for (int i = 0; i < title.length; i++) {
			LeftMenuItem item = new LeftMenuItem();
			item.setTitle(title[i]);
			if (icon.length > i) {
				item.setIcon(icon[i]);
			}
			// Only the last title gets the service phone number attached.
			if (i == title.length - 1) {// 客服电话
				item.setPhone(getResources().getString(R.string.service_phone));
			}
			leftMenus.add(item);
		}
		menuAdapter = new MenuListAdapter(this, leftMenus);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectActivity(position);
			}
		});
	}

	/**
	 * Position 3 opens without a login check, position 8 dials the service phone directly, and any
	 * other unlisted position does nothing.
	 */
	protected void selectActivity(int position) {
		switch (position) {
		case 1:
			validateLogin(ParkHistoryActivity.class);
			break;
		case 2:
			validateLogin(BillCenterActivity.class);
			break;
		case 3:
			startActivity(ActionCenterActivity.class);
			break;
		case 4:
			validateLogin(MessageCenterActivity.class);
			break;
		case 5:
			validateLogin(ShareFriendActivity.class);
			break;
		case 6:
			validateLogin(CouponActivity.class);
			break;
		case 7:
			validateLogin(UserCfgActivity.class);
			break;
		case 8:// 拨打电话
			// ACTION_CALL places the call at once instead of opening the dialer, so it needs the
			// call-phone permission at runtime.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ getResources().getString(R.string.service_phone)));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * When not logged in, the target class name travels to LoginActivity under the "className" key
	 * instead of the target being opened.
	 */
	private void validateLogin(Class<?> cls) {
		Bundle bundle = new Bundle();
		if (isLogin()) {
			startActivity(cls);
		} else {
			bundle.putString("className", cls.getName());
			startActivity(LoginActivity.class, bundle);
		}
	}

	/**
	 * Has a side effect: a false result also shows the get-user-id error toast, so callers do not
	 * show their own.
	 */
	public boolean isLogin() {
		long userId = preferences.getLong("id", 0);
		if (userId == 0) {
			ToastBuilder.showCustomToast(R.string.getuserid_error, this);
			return false;
		}
		return true;
	}

	@Override
	protected void initEvents() {
		accountLayout.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
	}

	private void initLeftMenus() {
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftMenuImg = (ImageView) findViewById(R.id.drawer_indicator);
		leftMenuImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLeftMenu();
			}
		});
	}

	/**
	 * isDrawerVisible is also true while the drawer is sliding, so a tap during the animation
	 * closes it.
	 */
	public void toggleLeftMenu() {
		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			drawer.openDrawer(Gravity.START);
		}
	}

	/**
	 * Each call starts a new transaction, and it is committed and the drawer closed whatever the
	 * position, even when the branch only popped the back stack.
	 */
	public void selectMenu(int position) {
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		switch (position) {
		case 0:
			// The first call adds the fragment and pushes it onto the back stack. Later calls
			// either replace the content with it, when the stored from-fragment flag is set, or go
			// back one entry.
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(R.id.content_frame, mainFragment);
				transaction.addToBackStack(null);
			} else {
				if (PreferencesManager.getFromFragment(this)) {
					transaction.replace(R.id.content_frame, mainFragment);
					transaction.addToBackStack(null);
				} else {
					mFragmentManager.popBackStack();
				}
			}
			break;
		// Both branches build the same bundle of the map page's centre, current position and zoom,
		// and create a new ParkListFragment added on top of the current content. The key spellings
		// are exactly what newInstance receives.
		case 1:
			if (parklistFragment == null) {
				parklistFragment = new ParkListFragment();
				Bundle arg = new Bundle();
				arg.putDouble("latitude", mapFragment.getLatitude());
				arg.putDouble("longtitude", mapFragment.getLongtitude());
				arg.putDouble("homecurrentlatitude",
						mapFragment.getCurrentLatitude());
				arg.putDouble("homecurrentlongtitude",
						mapFragment.getCurrentLongtitude());
				arg.putFloat("currentzoom", mapFragment.getCurrentZoom());
				parklistFragment = ParkListFragment.newInstance(arg);
				transaction.add(R.id.content_frame, parklistFragment);
				transaction.addToBackStack(null);
			} else {
				Bundle arg = new Bundle();
				arg.putDouble("latitude", mapFragment.getLatitude());
				arg.putDouble("longtitude", mapFragment.getLongtitude());
				arg.putFloat("currentzoom", mapFragment.getCurrentZoom());
				arg.putDouble("homecurrentlatitude",
						mapFragment.getCurrentLatitude());
				arg.putDouble("homecurrentlongtitude",
						mapFragment.getCurrentLongtitude());
				parklistFragment = ParkListFragment.newInstance(arg);
				transaction.add(R.id.content_frame, parklistFragment);
				transaction.addToBackStack(null);
			}
			break;
		case 2:
			// Same add, replace or pop pattern as case 0, applied to the map page.
			if (mapFragment == null) {
				mapFragment = new HomeFragment();
				transaction.add(R.id.content_frame, mapFragment);
				transaction.addToBackStack(null);
			} else {
				if (PreferencesManager.getFromFragment(this)) {
					transaction.replace(R.id.content_frame, mapFragment);
					transaction.addToBackStack(null);
				} else {
					mFragmentManager.popBackStack();
				}
			}
			break;

		}
		// commitAllowingStateLoss lets the commit run after the activity state is saved, at the
		// cost of the change being lost if the activity is restored.
		transaction.commitAllowingStateLoss();
		drawer.closeDrawer(Gravity.START);
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mapFragment != null) {
			transaction.hide(mapFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_back:// 清除输入框
			clearSearch();
			break;
		case R.id.scan_img:// 停车列表
			// Example: the first click shows the park list and sets the flag, and the next one
			// shows the map and clears it.
			if (!isparklist) {
				selectMenu(1);
				isparklist = true;
			} else {
				selectMenu(2);
				isparklist = false;
			}
			break;
		case R.id.account_layout:// 跳到个人中心
			gotoUserCenter();
			break;
		case R.id.recharge_text:// 跳到充值
			validateLogin(RechargeActivity.class);
			break;
		}
	}

	/**
	 * Login state here is judged by the cached mobile value, not by the "id" key that isLogin
	 * checks, and the slide transition is applied in both branches.
	 */
	private void gotoUserCenter() {
		if (mobile == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("className", UserCenterActivity.class.getName());
			startActivity(LoginActivity.class, bundle);
		} else {
			startActivity(UserCenterActivity.class);
		}
		overridePendingTransition(R.anim.enter_activity_right_in,
				R.anim.exit_activity_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		// Keyed on resultCode, not requestCode: any returning screen that sets result 201 closes
		// an open drawer.
		switch (resultCode) {
		case 201:
			if (drawer.isDrawerVisible(Gravity.START)) {
				drawer.closeDrawer(Gravity.START);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, arg2);
	}

	public void clearSearch() {
		mapFragment.clearSearch();
		leftMenuImg.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so the header follows logins and logouts made in other screens.
		mobile = preferences.getLong("mobile", 0);
		if (mobile == 0) {
			car_license.setText("请登录/注册");
			car_license.setTextColor(Color.parseColor("#3399cc"));
			user_id.setText("ID: --");
			balance_text.setText("余额:0.00元");
		} else {
			// Shows the cached values at once, then asks the server for fresh ones. Failed
			// requests are ignored, so the cached header stays.
			initSetUserInfo();
			String url = ConstantUrls.HOST + "user/user/getUserInfo.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", MyApplication.getInstance().getToken());
			ApiCaller.getInstance().getUserInfo(url, map, this,
					new HandlerCallback() {

						@Override
						public void onHandlerCallback(JSONObject result) {
							handlerUserInfo(result);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
		}
	}

	private void initSetUserInfo() {
		// Balance falls back to 0 when it has not been cached yet.
		float balance = preferences.getFloat("balance", 0f);
		String str_CarList = preferences.getString("carList", null);
		loadCarList(str_CarList);
		car_license.setTextColor(Color.parseColor("#000000"));
		user_id.setText("ID:" + mobile);
		balance_text.setText("余额："
				+ CheckUtils.twoToFloat(balance) + "元");
	}

	/**
	 * Expects a "data" object in the result. The balance, invitation total and two auto flags are
	 * written back with commit, which writes synchronously, so the next initSetUserInfo shows
	 * them.
	 */
	private void handlerUserInfo(JSONObject result) {
		JSONObject jsonObject = result.getJSONObject("data");
		float balance = jsonObject.getFloatValue("balance");// 剩余金额
		String firstCarNo = jsonObject.getString("firstCarNo");// 车牌号
		int invitedTotal = jsonObject.getIntValue("invitedTotal");// 邀请总数
		PreferencesManager.saveFirstCarNo(this, firstCarNo);
		// This local preferences shadows the field but refers to the same user-info store.
		SharedPreferences preferences = PreferencesManager
				.getUserInfoInstance(this);
		SharedPreferences.Editor editor = preferences.edit();
		// With no first plate, the cached car list is also removed, so the next cached redraw
		// shows no plate too.
		if (firstCarNo != null && !firstCarNo.equals("")) {
			car_license.setText(firstCarNo);
		} else {
			car_license.setText("暂无车牌");
			editor.remove("carList");
		}
		car_license.setTextColor(Color.parseColor("#000000"));
		user_id.setText("ID:" + mobile);
		balance_text.setText("余额："
				+ CheckUtils.twoToFloat(balance) + "元");
		editor.putInt("invitedTotal", invitedTotal);
		editor.putFloat("balance", balance);
		editor.putBoolean("autoPay", jsonObject.getBooleanValue("autoPay"));
		editor.putBoolean("autoPushApp",
				jsonObject.getBooleanValue("autoPushApp"));
		editor.commit();
	}

	private void loadCarList(String str_CarList) {
		// A null string, an empty string and an empty parsed array all show the no-plate text.
		// Otherwise the plate comes from CarDescription.getDefaultUseCar.
		if (str_CarList != null && !str_CarList.equals("")) {
			JSONArray carList = JSONArray.parseArray(str_CarList);
			if (carList.isEmpty()) {
				car_license.setText("暂无车牌");
			} else {
				CarDescription car = CarDescription.getDefaultUseCar(carList);
				car_license.setText(car.getCarNo());
			}
		} else {
			car_license.setText("暂无车牌");
		}
	}

	private void checkUpdate() {
		String url = ConstantUrls.HOST + ConstantUrls.UPDATE;
		HashMap<String, String> map = new HashMap<String, String>();
		// Identifies the client to the update endpoint as the Android user app.
		map.put("terminalType", "ANDROID");
		map.put("appType", "USER");
		ApiCaller.getInstance().checkUpdate(url, map, this, checkUpdateCallback);
	}

	/**
	 * 检查更新回调
	 */
	HandlerCallback checkUpdateCallback = new HandlerCallback() {

		@Override
		public void onHandlerCallback(JSONObject result) {
			JSONObject jsonObject = result.getJSONObject("data");
			final String content = jsonObject.getString("content");
			final String filePath = jsonObject.getString("filePath");
			final String name = jsonObject.getString("name");
			final boolean forceUpdate = jsonObject
					.getBooleanValue("forceUpdate");
			final String version = jsonObject.getString("version");
			// Versions are compared as strings for inequality, not ordering, so any server version
			// that differs from the installed one counts as new.
			if (!version.equals(CommUtils.getVersion(MainActivity.this))) {
				// Example: forceUpdate true on Wi-Fi downloads at once. forceUpdate true on mobile
				// data, or any false flag, asks the user first.
				if (NetWorkUtils.isWifi(MainActivity.this) && forceUpdate) {
					// 如果强制更新且连接着Wifi时,直接下载
					startServiceUpdateAPP(content, filePath, name, forceUpdate,
							version);
				} else {
					// The server's change list is "|"-separated and becomes one line per entry in
					// the dialog.
					String contentList = content.replace("|", "\n");
					CommDialog.showSelectDialog(MainActivity.this, "有新版本，是否更新?", contentList,
							new CommDialog.DialogRLClickListener() {
								@Override
								public void confirm(String value) {
									// An update the user confirms is always passed on with
									// forceUpdate false, whatever the server sent.
									startServiceUpdateAPP(content, filePath,
											name, false, version);
								}

								@Override
								public void cancel(String value) {
								}
							});
				}

			}
		}

		/**
		 * 开启更新程序
		 */
		private void startServiceUpdateAPP(String content, String filePath,
				String name, boolean forceUpdate, String version) {
			// Passes the server's update fields as extras to UpdateService.
			Intent intent = new Intent(MainActivity.this, UpdateService.class);
			intent.putExtra("content", content);
			intent.putExtra("filePath", filePath);
			intent.putExtra("name", name);
			intent.putExtra("forceUpdate", forceUpdate);
			intent.putExtra("version", version);
			startService(intent);
		}

		// Update-check failures are ignored, so no dialog appears and the first-run flag stays
		// set.
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of the back key is handled, and returning true also consumes it. Other
		// keys and actions reach super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms, with exitTime 0, shows the hint and stores 10000. A
			// press at 11500 is within 2000 ms and clears the activities, while one at 12500 shows
			// the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastBuilder.showCustomToast("再按一次退出程序", this);
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.getInstance().cleanActivity();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onSelectCarnum() {
		mobile = preferences.getLong("mobile", 0);
		if (mobile == 0) {
			car_license.setText("请登录/注册");
			car_license.setTextColor(Color.parseColor("#3399cc"));
			user_id.setText("ID: --");
			balance_text.setText("余额:0.00元");
		} else {
			initSetUserInfo();
			String url = ConstantUrls.HOST + "user/user/getUserInfo.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", MyApplication.getInstance().getToken());
			ApiCaller.getInstance().getUserInfo(url, map, this,
					new HandlerCallback() {

						@Override
						public void onHandlerCallback(JSONObject result) {
							handlerUserInfo(result);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
		}
	}
}
