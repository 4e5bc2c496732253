/*
 * Drives the home screen activity under Robolectric against the server reached through TestEnv. It
 * checks the banner, the home buttons, the parking card in its no-plate, not-parked, parked, free
 * and paid states, the car picker, the auto-pay toggle, popups, drawer rows, the version update,
 * push handling and the double-back exit. Most tests log in through the helper that binds plates
 * and stores the car list, then launch the activity into the screen field. Server answers arrive
 * on other threads, so views are polled with TestEnv.waitFor or settle. The click and row helpers
 * idle the main looper so that next can read the intent a tap started.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.next;
import static com.raltelin.park.TestEnv.openedPush;
import static com.raltelin.park.TestEnv.text;
import static com.raltelin.park.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.entity.LeftMenuItem;
import com.raltelin.park.service.UpdateService;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.widget.ProgressDialog;
import com.raltelin.park.view.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Home screen and drawer: banner, home buttons, pending charge card, live amount, car switch, auto-pay, popups, menu, update, push, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * The application the activity runs in, and the context for preferences, string resources and
	 * the shadows that record started activities, services and popups.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controller of the latest launch; launch sets it, and resume and the timer test drive its
	 * lifecycle, so both need launch to have run first.
	 */
	private ActivityController<MainActivity> screen;

	/**
	 * The app has its token before a user's first tap; nobody is logged in (PreferencesManager keeps
	 * the user's preferences of an earlier test); the update check (first launch only) is done.
	 */
	@Before
	public void started() {
		// Tests post to the server at once, so the setup fails here if waitFor returns false
		// before the application has its token.
		assertTrue(TestEnv.waitFor(() -> MyApplication.token != null));
		// commit writes synchronously, so the cleared user info is on disk before any activity
		// reads it.
		PreferencesManager.getUserInfoInstance(app).edit().clear().commit();
		// The two update tests set this flag back to false before they launch; every other test
		// launches with it true.
		PreferencesManager.setFirst(app, true);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void bannerShowsTheActivesWithDotsAndATapOpensItsPage() {
		MainActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertTrue(TestEnv.waitFor(() -> pager.getAdapter() != null));
		// Asks the server for the same list with token "0"; the pager count and the number of dots
		// in mainlayout must both equal its size, one dot per active.
		JSONArray actives = TestEnv.post("user/active/latestActives.do", "token", "0").getJSONArray("data");
		assertEquals(actives.size(), pager.getAdapter().getCount());
		assertEquals(actives.size(), ((LinearLayout) main.findViewById(R.id.mainlayout)).getChildCount());

		// Taps the first page; next checks the started intent targets ActionMainActivity, and its
		// url extra must be the first active's url.
		pager.getChildAt(0).performClick();
		Intent page = next(main, ActionMainActivity.class);
		assertEquals(actives.getJSONObject(0).getString("url"), page.getStringExtra("url"));
	}

	@Test
	public void homeButtonsOpenTheMapAndTheScreensBehindTheLoginAndCallTheService() {
		MainActivity main = launch();
		// The search box sets the from-main flag and the search button clears it; the second tap
		// overwrites the first, so the order of these checks matters.
		click(main, R.id.search_box_layout);
		next(main, MapActivity.class);
		assertTrue(PreferencesManager.getFromMain(app));
		click(main, R.id.search_park_btn);
		next(main, MapActivity.class);
		assertFalse(PreferencesManager.getFromMain(app));

		// While logged out these buttons start LoginActivity, carrying the real target's class
		// name in className instead of opening it.
		click(main, R.id.pay_park_btn);
		assertEquals(MobilePayActivity.class.getName(), next(main, LoginActivity.class).getStringExtra("className"));
		click(main, R.id.add_carnum);
		assertEquals(MyCarLicenseActivity.class.getName(), next(main, LoginActivity.class).getStringExtra("className"));
		click(main, R.id.main_telephone);
		// The service phone is called without a login.
		assertCall(main);

		// logIn writes the user info to preferences, so the running screen sees the user on its
		// next tap without a relaunch.
		logIn("13600000002");
		click(main, R.id.pay_park_btn);
		next(main, MobilePayActivity.class);
	}

	@Test
	public void theCardShowsNoPlateThenThePlateNotParkedThenWhereItIsParked() {
		logIn("13600000003");
		MainActivity main = launch();
		// Logged in but with no plate bound, the card shows its no-plate state.
		assertTrue(shown(main, R.id.no_carnum));

		// Same account again, now binding a plate and storing the new car list; resume makes the
		// screen read it.
		logIn("13600000003", "粤A30001");
		resume();
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.not_find_carnum)));
		assertEquals("粤A30001", text(main, R.id.main_car_no_num));
		// With only one car the change link stays hidden; the picker test below uses two cars.
		assertFalse(shown(main, R.id.main_notfind_change));

		// Records the car entering park P001; the refresh then turns the card to parked and shows
		// that park's name.
		TestEnv.server().enter("粤A30001", "P001");
		click(main, R.id.main_notfind_refresh);
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.online_carnum)));
		assertFalse(shown(main, R.id.not_find_carnum));
		assertEquals("粤A30001", text(main, R.id.main_car_num));
		assertEquals("祖庙路停车场", text(main, R.id.main_car_name));
	}

	@Test
	public void afterAPaymentTheCardTakesTheCarsFromTheServer() {
		String token = logIn("13600000005");
		// Binds the plate directly instead of through logIn, so the stored car list lacks it; the
		// from-pay flag makes the card fetch the cars from the server, and the last check shows
		// the fetched list was written back under carList.
		TestEnv.post("user/car/bind.do", "token", token, "carNo", "粤A50001");
		PreferencesManager.setFromPay(app, true);
		MainActivity main = launch();
		assertTrue(TestEnv.waitFor(() -> text(main, R.id.main_car_no_num).equals("粤A50001")));
		// Lets the remaining requests finish before checking that the card stays in its not-parked
		// state.
		settle(1000);
		assertTrue(shown(main, R.id.not_find_carnum));
		assertFalse(shown(main, R.id.no_carnum));
		assertTrue(PreferencesManager.getUserInfoInstance(app).getString("carList", "").contains("粤A50001"));
	}

	@Test
	public void theCardShowsTheLiveAmountAndPayNowOpensThePaymentOfTheBill() {
		String token = logIn("13600000004", "粤A40001");
		// Enters the car through the gate endpoint directly to get the bill code the card should
		// subscribe to.
		String bill = TestEnv.post("gate/enter.do", "carNo", "粤A40001", "parkId", "P001").getJSONObject("data")
				.getString("topBillCode");
		MainActivity main = launch();
		assertTrue(TestEnv.waitFor(() -> text(main, R.id.main_payvalue).equals("6.0")));
		assertTrue(shown(main, R.id.main_pay_now));
		assertTrue(shown(main, R.id.main_online_payvalue));
		assertFalse(shown(main, R.id.main_offline_payvalue));
		// The frame is the bill code and the token joined by "|", e.g. bill "B1" and token "T1"
		// give "B1|T1".
		assertEquals(bill + "|" + token, TestEnv.server().lastFrame()); // what the card sent over the WebSocket

		click(main, R.id.main_pay_now);
		assertEquals(bill, next(main, MobilePayNowActivity.class).getStringExtra("billid"));
	}

	@Test
	public void theCarPickerSetsTheDefaultCarOnTheServerAndTheCardFollowsIt() {
		// Two cars, only the second one parked; the card starts on the first, the default car.
		String token = logIn("13600000006", "粤A60001", "粤A60002");
		TestEnv.server().enter("粤A60002", "P001");
		MainActivity main = launch();
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.not_find_carnum)));
		assertEquals("粤A60001", text(main, R.id.main_car_no_num));

		click(main, R.id.main_notfind_change);
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		ListView cars = (ListView) picker.getContentView().findViewById(R.id.carnum_list);
		// Position 1 is the second car of the list; picking it must close the popup, turn the card
		// to parked, update the drawer's plate, and mark that car defaultCar 1 on the server.
		cars.performItemClick(null, 1, 1);
		assertFalse(picker.isShowing());
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.online_carnum)));
		assertEquals("粤A60002", text(main, R.id.main_car_num));
		assertTrue(TestEnv.waitFor(() -> text(main, R.id.car_license).equals("粤A60002")));
		JSONObject second = TestEnv.post("user/car/getCarList.do", "token", token).getJSONArray("data").getJSONObject(1);
		assertEquals("粤A60002", second.getString("carNo"));
		assertEquals(1, second.getIntValue("defaultCar"));
	}

	@Test
	public void theAutoPayToggleAsksThenTellsTheServerAndCancelPutsItBack() {
		String token = logIn("13600000007", "粤A70001");
		TestEnv.server().enter("粤A70001", "P001");
		MainActivity main = launch();
		ToggleButton autoPay = (ToggleButton) main.findViewById(R.id.mtogbtn);
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.online_carnum)));
		assertFalse(autoPay.isChecked());

		// Confirming in the dialog sends the change; success shows the auto_pay_on toast and sets
		// both the local preference and the server's user info.
		click(main, R.id.mtogbtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(TestEnv.waitFor(() -> app.getString(R.string.auto_pay_on).equals(toast())));
		assertTrue(autoPay.isChecked());
		assertTrue(PreferencesManager.getUserInfoInstance(app).getBoolean("autoPay", false));
		assertTrue(userInfo(token).getBooleanValue("autoPay"));

		// The toggle flips as soon as it is tapped, before the dialog; cancel flips it back, and
		// the server still holds true.
		click(main, R.id.mtogbtn);
		assertFalse(autoPay.isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
		assertTrue(autoPay.isChecked());
		assertTrue(userInfo(token).getBooleanValue("autoPay"));
	}

	@Test
	public void theLiveAmountShowsFreeInTheFreeTimeAndPaidAfterAPaymentFromTheBalance() {
		String token = logIn("13600000010", "粤A00010");
		TestEnv.server().enter("粤A00010", "P002"); // its first 15 minutes are free
		MainActivity main = launch();
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.main_freeing)));
		assertEquals("免费中", text(main, R.id.main_freeing_text));
		assertFalse(shown(main, R.id.main_pay_now));

		// A second entry, this time at P001; a top-up of 10 pays the first waiting bill of 6.0
		// from the balance.
		TestEnv.server().enter("粤A00010", "P001"); // 6.0 due at once
		TestEnv.topUp("13600000010", token, 10);
		JSONObject bill = TestEnv.post("user/charge/coupon/waitParkingChargeList.do", "token", token)
				.getJSONArray("data").getJSONObject(0);
		TestEnv.post("user/pay/payParkingCharge.do", "token", token, "carCode", "粤A00010", "payType", "CHARGE_PAY",
				"money", "6.0", "userParkBillId", bill.getString("userParkBillId"), "billToken",
				bill.getString("billToken"), "userCouponId", "0");
		settle(1000); // the leaving time after the payment runs
		click(main, R.id.main_refresh);
		// After a refresh the free-time area shows the paid text, and the pay-now button stays
		// hidden.
		assertTrue(TestEnv.waitFor(() -> text(main, R.id.main_freeing_text).equals("已交费")));
		assertTrue(shown(main, R.id.main_freeing));
		assertFalse(shown(main, R.id.main_pay_now));
	}

	@Test
	public void theAutoPayToggleGoesBackOnARequestError() {
		logIn("13600000011", "粤A00011");
		TestEnv.server().enter("粤A00011", "P001");
		MainActivity main = launch();
		ToggleButton autoPay = (ToggleButton) main.findViewById(R.id.mtogbtn);
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.online_carnum)));
		// While the server cannot be reached, the toggle is checked right after the confirm and
		// must uncheck itself once the request fails; the network error toast and the unchanged
		// preference are checked after the block.
		TestEnv.withTheServerUnreachable(() -> {
			click(main, R.id.mtogbtn);
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
			assertTrue(autoPay.isChecked());
			assertTrue(TestEnv.waitFor(() -> !autoPay.isChecked()));
		});
		assertEquals("无法连接到网络", toast());
		assertFalse(PreferencesManager.getUserInfoInstance(app).getBoolean("autoPay", false));
	}

	@Test
	public void twoRefreshTapsInARowLeaveNoSpinnerBehind() {
		logIn("13600000020", "粤A00020");
		MainActivity main = launch();
		View refresh = main.findViewById(R.id.main_notfind_refresh);
		refresh.performClick();
		// The second tap comes before the first tap's answer, so two requests are in flight at
		// once.
		refresh.performClick(); // before the first tap's answer is in
		settle(1000);
		assertTrue(shown(main, R.id.not_find_carnum));
		// Every dialog shown so far is checked, not only the latest one, so a spinner opened by
		// either tap and left open fails the test.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void afterACarSwitchTheFirstCarsAmountsNoLongerReachTheCard() {
		String token = logIn("13600000012", "粤A00012", "粤A00013");
		TestEnv.server().enter("粤A00012", "P001");
		// Both cars are parked at P001; the second car's bill code is kept to recognise its
		// subscription frame later.
		String second = TestEnv.post("gate/enter.do", "carNo", "粤A00013", "parkId", "P001").getJSONObject("data")
				.getString("topBillCode");
		MainActivity main = launch();
		assertTrue(TestEnv.waitFor(() -> text(main, R.id.main_payvalue).equals("6.0")));
		click(main, R.id.main_change);
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.carnum_list))
				.performItemClick(null, 1, 1);
		// The switch is complete once the latest frame the server received carries the second
		// car's bill and the token.
		assertTrue(TestEnv.waitFor(() -> (second + "|" + token).equals(TestEnv.server().lastFrame())));

		TestEnv.topUp("13600000012", token, 10); // the first car's fee is paid: its amount falls to 0
		JSONArray bills = TestEnv.post("user/charge/coupon/waitParkingChargeList.do", "token", token).getJSONArray("data");
		// The list order is not assumed: if entry 0 belongs to the first plate it is used,
		// otherwise entry 1.
		JSONObject first = bills.getJSONObject("粤A00012".equals(bills.getJSONObject(0).getString("carCode")) ? 0 : 1);
		TestEnv.post("user/pay/payParkingCharge.do", "token", token, "carCode", "粤A00012", "payType", "CHARGE_PAY",
				"money", "6.0", "userParkBillId", first.getString("userParkBillId"), "billToken",
				first.getString("billToken"), "userCouponId", "0");
		settle(4000); // the replacement pushes changed amounts every 3 s
		// Paying the first car's bill drops its amount to 0; the card must keep the second car's
		// 6.0 and pay-now, which a frame from the old subscription would have replaced.
		assertEquals("粤A00013", text(main, R.id.main_car_num));
		assertEquals("6.0", text(main, R.id.main_payvalue));
		assertTrue(shown(main, R.id.main_pay_now));
	}

	@Test
	public void leavingTheHomeScreenStopsItsRefreshTimer() {
		// Timer threads already alive from earlier tests are removed, so only the threads this
		// launch started are counted; exactly one must appear.
		Set<Thread> before = timers();
		launch();
		Set<Thread> started = timers();
		started.removeAll(before);
		assertEquals(1, started.size());
		screen.pause().stop().destroy();
		// After pause, stop and destroy, that same thread must end.
		assertTrue(TestEnv.waitFor(() -> !started.iterator().next().isAlive()));
	}

	@Test
	public void theEntryPhotoAndTheChargeRuleOpenOverTheScreen() {
		logIn("13600000008", "粤A80001");
		TestEnv.server().enter("粤A80001", "P001");
		MainActivity main = launch();
		assertTrue(TestEnv.waitFor(() -> shown(main, R.id.online_carnum)));
		// The activity window's token; each popup must hang on it rather than on a token of its
		// own.
		View screen = main.getWindow().getDecorView();
		assertNotNull(screen.getWindowToken());

		click(main, R.id.main_monitor);
		PopupWindow photo = shadowOf(app).getLatestPopupWindow();
		assertTrue(photo.isShowing());
		assertEquals(screen.getWindowToken(), photo.getContentView().getApplicationWindowToken());
		// Dismissed so that the next latest popup is the charge rule, and the check that the rule
		// is another object means a new popup opened.
		photo.dismiss();

		click(main, R.id.main_charge);
		PopupWindow rule = shadowOf(app).getLatestPopupWindow();
		assertTrue(rule != photo && rule.isShowing());
		assertEquals(screen.getWindowToken(), rule.getContentView().getApplicationWindowToken());
	}

	@Test
	public void theDrawerShowsTheAccountAndItsRowsOpenTheirScreens() {
		logIn("13600000009", "粤A90001");
		MainActivity main = launch();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		click(main, R.id.drawer_indicator);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the drawer slides in as the screen redraws
		// The drawer's slide needs a draw pass; drawing the decor view into a bitmap provides it,
		// and the idle that follows runs the callbacks the draw posted.
		main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertTrue(TestEnv.waitFor(() -> text(main, R.id.car_license).equals("粤A90001")));
		assertEquals("ID:13600000009", text(main, R.id.user_id));
		// No top-up has been made for this account, so the balance shows zero.
		assertEquals("余额：0.00元", text(main, R.id.balance_text));

		click(main, R.id.account_layout);
		next(main, UserCenterActivity.class);
		click(main, R.id.recharge_text);
		next(main, RechargeActivity.class);
		// Rows 1 to 7 in order, since position 0 is the header; row 8 holds the service phone and
		// starts a call instead of a screen.
		Class<?>[] rows = { ParkHistoryActivity.class, BillCenterActivity.class, ActionCenterActivity.class,
				MessageCenterActivity.class, ShareFriendActivity.class, CouponActivity.class, UserCfgActivity.class };
		for (int i = 0; i < rows.length; i++) {
			row(main, i + 1);
			next(main, rows[i]);
		}
		assertEquals(app.getString(R.string.service_phone), ((LeftMenuItem) menu(main).getItemAtPosition(8)).getPhone());
		row(main, 8);
		assertCall(main);
	}

	@Test
	public void aRecycledDrawerRowShowsItsNewItem() {
		ListView menu = menu(launch());
		// The adapter also counts the header at 0, so adapter position 2 is item 1 of the menu
		// array; the row built for position 1 and rebound to position 2 must show that new title,
		// not its old one.
		View row = menu.getAdapter().getView(1, null, menu);
		menu.getAdapter().getView(2, row, menu);
		assertEquals(app.getResources().getStringArray(R.array.leftmenu)[1], text(row, R.id.title));
	}

	@Test
	public void aLoggedOutUserIsAskedToLogInFromTheDrawerExceptForTheActivities() {
		MainActivity main = launch();
		// Logged out, the drawer header shows the login prompt instead of a plate.
		assertEquals("请登录/注册", text(main, R.id.car_license));
		click(main, R.id.account_layout);
		assertEquals(UserCenterActivity.class.getName(), next(main, LoginActivity.class).getStringExtra("className"));
		click(main, R.id.recharge_text);
		assertEquals(RechargeActivity.class.getName(), next(main, LoginActivity.class).getStringExtra("className"));
		// The messages row needs a login, while the activities row opens directly.
		row(main, 4);
		assertEquals(MessageCenterActivity.class.getName(), next(main, LoginActivity.class).getStringExtra("className"));
		row(main, 3);
		next(main, ActionCenterActivity.class);
	}

	@Test
	public void aNewerVersionIsOfferedAndTheServiceDownloadsItAndPostsItsNotification() {
		PreferencesManager.setFirst(app, false);
		// Both tests clear their system properties in finally so that later tests in the same JVM
		// never see them.
		System.setProperty("parkserver.version", "2.0");
		try {
			MainActivity main = launch();
			assertTrue(TestEnv.waitFor(() -> dialog("有新版本，是否更新?") != null));
			dialog("有新版本，是否更新?").findViewById(R.id.confirm_text).performClick();
			Intent update = shadowOf(app).getNextStartedService();
			assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
			// Defaults to true, so this passes only if the intent carries false.
			assertFalse(update.getBooleanExtra("forceUpdate", true));

			// The phone has its SD card in, and the package the server serves is signed like the app.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File apk = new File(Environment.getExternalStorageDirectory(), "ydtUpdateApplication/park2.0.apk");
			// One signature shared by the installed package and the archive at the download path.
			Signature[] signatures = { new Signature("0a1b2c3d") };
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
			PackageInfo archive = new PackageInfo();
			archive.packageName = app.getPackageName();
			archive.signatures = signatures;
			shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

			// A restart after the system kills the service mid-download brings this intent again.
			UpdateService service = Robolectric.buildService(UpdateService.class, update).create().get();
			// START_REDELIVER_INTENT makes the system start the service again with this same
			// intent after a kill.
			assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(update, 0, 1));
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification must already be posted when onStartCommand returns, and its content
			// intent stays immutable after the download succeeds and the file is written.
			assertTrue(shadowOf(shadowOf(notifications).getNotification(102).contentIntent).isImmutable());
			assertTrue(TestEnv.waitFor(() -> shadowOf(notifications).getNotification(102) != null
					&& "下载成功".equals(shadowOf(notifications).getNotification(102).extras.getString(Notification.EXTRA_TITLE))));
			assertTrue(apk.length() > 0);
			assertTrue(shadowOf(shadowOf(notifications).getNotification(102).contentIntent).isImmutable());
		} finally {
			System.clearProperty("parkserver.version");
		}
	}

	@Test
	public void aForcedUpdateOnWifiStartsWithoutAsking() {
		PreferencesManager.setFirst(app, false);
		System.setProperty("parkserver.version", "2.0");
		System.setProperty("parkserver.forceUpdate", "true");
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected Wi-Fi network; together with the forced flag the update has to
		// start without the dialog.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try {
			launch();
			assertTrue(TestEnv.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
			assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("forceUpdate", false));
			// dialog returns null when no showing dialog has this title, so no question was asked.
			assertNull(dialog("有新版本，是否更新?"));
		} finally {
			System.clearProperty("parkserver.version");
			System.clearProperty("parkserver.forceUpdate");
		}
	}

	@Test
	public void pushIsTaggedAndAnOpenedMessagePushOpensItsDetails() {
		// Set to true first so that the assertion after launch proves the launch restarted push.
		JPushInterface.stopped = true;
		launch();
		assertFalse(JPushInterface.stopped);
		assertEquals(Collections.singleton("USER"), JPushInterface.tags);

		// openedPush builds the broadcast for an opened notification carrying this JSON; the idle
		// delivers it, and its title, content and sendDate must reach MessageDetailsActivity
		// unchanged.
		app.sendBroadcast(openedPush("{\"title\":\"入场提醒\",\"content\":\"粤A12345已入场\",\"sendDate\":\"2026-12-15 10:00\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent message = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("入场提醒", message.getStringExtra("title"));
		assertEquals("粤A12345已入场", message.getStringExtra("content"));
		assertEquals("2026-12-15 10:00", message.getStringExtra("sendDate"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MainActivity main = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed and only shows the exit hint.
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", toast());
		// 2100 ms is past the two-second window, so the next back counts as a first press again
		// and shows the hint instead of leaving; the toast reset makes toast() read the new one.
		sleep(2100);
		ShadowToast.reset();
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so setting and restoring the manager still work;
		// checkExit throws instead, turning System.exit into an exception that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// A third press within two seconds of the second must call exit with status 0; if it
			// returns, fail ends the test.
			main.dispatchKeyEvent(back);
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored even on failure so that later tests can exit and set managers as usual.
			System.setSecurityManager(before);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Logs the user in and stores the car list, as LoginActivity does; binds the plates first. */
	private String logIn(String phone, String... plates) {
		// Binds each plate, then stores the server's full car list under carList; plates bound to
		// this phone earlier stay in it.
		String token = TestEnv.logIn(app, phone);
		for (String plate : plates) {
			TestEnv.post("user/car/bind.do", "token", token, "carNo", plate);
		}
		String cars = TestEnv.post("user/car/getCarList.do", "token", token).getJSONArray("data").toJSONString();
		PreferencesManager.getUserInfoInstance(app).edit().putString("carList", cars).commit();
		return token;
	}

	private MainActivity launch() {
		// setup runs create, start, resume and makes the window visible; the controller is kept
		// for the lifecycle steps later.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		return screen.get();
	}

	/** The user leaves the screen and comes back to it. */
	private void resume() {
		// Pause then resume without a stop, which makes the screen read the stored user info
		// again.
		screen.pause().resume();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper, so the started intent or popup is there
		// when the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown is true only if the view and all its ancestors are visible.
		return view.isShown();
	}

	private void assertCall(Activity from) {
		// Takes the activity started from this activity and removes it from the shadow's queue.
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app.getString(R.string.service_phone), call.getDataString());
	}
	private static ListView menu(MainActivity main) {
		// The drawer list sits in a pull-to-refresh wrapper; its inner ListView carries the header
		// at position 0.
		return ((PullToRefreshListView) main.findViewById(R.id.leftmenu_list)).getRefreshableView();
	}

	/** A tap on a drawer row; position 0 is the list's header. */
	private static void row(MainActivity main, int position) {
		menu(main).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests in flight come back. */
	private static void settle(long ms) {
		// Wall-clock loop: every 20 ms the main looper is idled, so callbacks posted from the
		// request threads run; it always waits the full time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Wrapped in an unchecked exception so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** The live threads of java.util.Timer (named Timer-n). */
	private static Set<Thread> timers() {
		// A fresh set each call, so a caller can remove an earlier snapshot from it.
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		return timers;
	}

	private static JSONObject userInfo(String token) {
		// The data object of the server's user info for this token, read to check what the server
		// stored.
		return TestEnv.post("user/user/getUserInfo.do", "token", token).getJSONObject("data");
	}

	private static Dialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = (TextView) d.findViewById(R.id.dialog_title_text);
			// Dialogs without a title view are skipped, and so are dismissed ones; null is
			// returned when none matches.
			if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
				return d;
			}
		}
		return null;
	}

}
