/*
 * Exercises the payment screens against the test server: recharge, the two pay web pages, parking
 * pay with its row socket, and the WeChat and UnionPay result screens. The tests set the payment
 * SDK classes' next answer through their static fields. A test logs in a user and prepares server
 * state, such as a parked car or a balance, then sets a channel's answer. It then clicks through
 * and checks both the screens and the server's balances and dues. Helpers make bills and orders
 * over HTTP, pick rows from list dialogs and hand started activities their results back.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.dialogText;
import static com.raltelin.park.TestEnv.dialogTitle;
import static com.raltelin.park.TestEnv.idle;
import static com.raltelin.park.TestEnv.next;
import static com.raltelin.park.TestEnv.text;
import static com.raltelin.park.TestEnv.toast;
import static com.raltelin.park.TestEnv.topUp;
import static com.raltelin.park.TestEnv.type;
import static com.raltelin.park.TestEnv.waitFor;
import static com.raltelin.park.TestEnv.withTheServerUnreachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.adapter.ChargeListAdapter;
import com.raltelin.park.entity.ParkCharge;
import com.raltelin.park.utils.JavaPayWay;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.raltelin.park.wxapi.WXPayEntryActivity;
import com.raltelin.park.wxapi.WeixinPayUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.java_websocket.client.WebSocketClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Payment jobs: recharge, web pay, pay now, parking pay, auto-pay, and the channels' answers. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The app asks the replacement for its anonymous token as it starts; a user's first tap comes after. The user
	 * preferences outlive a test here, so each test starts from none (as a fresh install) before logging its user in.
	 */
	@Before
	public void appHasItsToken() {
		assertTrue(waitFor(() -> MyApplication.token != null));
		// commit writes synchronously, so the preferences are empty before the test logs its user
		// in.
		PreferencesManager.getUserInfoInstance(app).edit().clear().commit();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void rechargeByAlipayMakesTheOrderAndAPaidAnswerOpensTheConfirmation() {
		String phone = "13700000001";
		// topUp puts 30 on the balance, so the screen's balance line has a known value to wait
		// for.
		topUp(phone, TestEnv.logIn(app, phone), 30);
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		assertTrue(waitFor(() -> "30.00元".equals(text(recharge, R.id.balance))));
		// A preset button fills the field, and typing then replaces it, so the order is for 55,
		// not 100.
		recharge.findViewById(R.id.recharge_100).performClick();
		assertEquals("100", text(recharge, R.id.recharge_edit));
		type(recharge, R.id.recharge_edit, "55");
		assertEquals("55", text(recharge, R.id.recharge_edit));
		// Choosing Alipay unticks the WeChat toggle, so only one channel is active.
		recharge.findViewById(R.id.alipay_ly).performClick();
		assertFalse(checked(recharge, R.id.weixin_pay));

		// The Alipay answer set here is the one this test pairs with the confirmation screen
		// opening.
		PayTask.nextResultStatus = "9000";
		recharge.findViewById(R.id.recharge_btn).performClick();
		Intent paid = waitForNext(recharge, RechargeConfirmActivity.class);
		String billCode = TestEnv.server().lastOrder(phone);
		// The server credits the order only when notified: the earlier 30 plus the 55 just ordered
		// gives 85.
		TestEnv.server().notifyPaid(billCode);
		assertEquals(85.0, TestEnv.server().balance(phone), 0.001);

		// The confirmation is built from the intent that recharge started, and it shows the bill
		// code, phone, channel and amount from its extras.
		RechargeConfirmActivity confirm = Robolectric.buildActivity(RechargeConfirmActivity.class, paid).setup().get();
		assertEquals(billCode, text(confirm, R.id.tv_billCode));
		assertEquals(phone, text(confirm, R.id.tv_mobile));
		assertEquals("支付宝", text(confirm, R.id.tv_payWay));
		assertEquals("55", text(confirm, R.id.tv_rechargeMoney));
		confirm.findViewById(R.id.recharge_btn).performClick();
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void aPaidWeChatRechargeReachesTheConfirmationThroughThePayResultScreen() {
		String phone = "13700000002";
		TestEnv.logIn(app, phone);
		// Recharge checks that WeChat is installed before paying; without it, the rules test gets
		// a not-installed toast.
		installWeChat();
		ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).setup();
		RechargeActivity recharge = controller.get();
		type(recharge, R.id.recharge_edit, "20");
		// This errCode is the one the result screen reports as a finished transaction.
		WXAPIFactory.nextPayErrCode = 0;
		recharge.findViewById(R.id.recharge_btn).performClick();

		// The result screen is built from the intent that recharge started, and it opens a dialog;
		// confirming the dialog finishes the screen.
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class,
				waitForNext(recharge, WXPayEntryActivity.class)).setup().get();
		assertEquals("交易成功", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(result.isFinishing());

		// The confirmation opens only when recharge resumes after the result screen, carrying the
		// last order's bill code, the WeChat channel name and the typed amount.
		controller.pause().resume();
		Intent paid = next(recharge, RechargeConfirmActivity.class);
		assertEquals(TestEnv.server().lastOrder(phone), paid.getStringExtra("billCode"));
		assertEquals("微信支付", paid.getStringExtra("payWay"));
		assertEquals("20", paid.getStringExtra("rechargeMoney"));
	}

	@Test
	public void webPayLoadsTheSearchPageItsBridgeStartsTheChannelAndLoginComesBack() {
		String phone = "13700000003";
		String token = TestEnv.logIn(app, phone);
		JSONObject bill = parkedCar(token, "粤XP0003", "P001");
		MobilePayActivity pay = Robolectric.buildActivity(MobilePayActivity.class).setup().get();
		WebView web = (WebView) pay.findViewById(R.id.complaint);
		// The search page url carries the token, and the bridge named invoke gives the page the
		// same token and ANDROID as the source.
		assertEquals(TestEnv.url() + "weixin/html/searchCar.do?oauth=NOT_OAUTH&appSource=ANDROID&token=" + token,
				shadowOf(web).getLastLoadedUrl());
		JavaPayWay invoke = (JavaPayWay) shadowOf(web).getJavascriptInterface("invoke");
		assertEquals(token, invoke.getAppToken());
		assertEquals("ANDROID", invoke.getAppSource());

		// the page's Alipay button: the order, then mobilePay; the stand-in answers unpaid
		invoke.mobilePay(order(token, bill, "ALIPAY"));
		// An unpaid Alipay answer makes the screen load PAGE_FAILURE, calling the page's failure
		// callback, and show a toast.
		assertTrue(waitFor(() -> PAGE_FAILURE.equals(shadowOf(web).getLastLoadedUrl())));
		assertEquals("支付失败", toast());

		// a phone link opens the dialer; a link to another host loads without the bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
		// On this screen a tel: link opens the dialer (ACTION_DIAL), unlike WebViewActivity, which
		// places the call.
		assertEquals(Intent.ACTION_DIAL, shadowOf(pay).getNextStartedActivity().getAction());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:9/elsewhere.html");
		// Leaving the server's pages removes the invoke bridge from the WebView.
		assertNull(shadowOf(web).getJavascriptInterface("invoke"));

		// The bridge object held by the test still works after it is removed; toLogin opens
		// LoginActivity.
		invoke.toLogin(TestEnv.url() + "weixin/html/searchCar.do?oauth=NOT_OAUTH&appSource=ANDROID&token=" + token);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(pay, LoginActivity.class)).setup().get();
		type(login, R.id.et_phone_number, phone);
		login.findViewById(R.id.get_verification_code).performClick();
		// The code is sent first and then read back from the server through lastCode.
		assertTrue(waitFor(() -> "验证码发送成功".equals(toast())));
		type(login, R.id.et_verification_code, TestEnv.server().lastCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		// Logging in finishes both login and the pay screen, and login opens MobilePayActivity
		// afresh.
		assertTrue(waitFor(login::isFinishing));
		assertTrue(pay.isFinishing());
		next(login, MobilePayActivity.class);
	}

	@Test
	public void payNowLoadsTheBillsPageAndKeepsTheBridgeOnlyOnTheServersPages() {
		String phone = "13700000004";
		String token = TestEnv.logIn(app, phone);
		JSONObject bill = parkedCar(token, "粤XP0004", "P001");
		// billid carries the bill's topBillCode, which the page url repeats as a query parameter.
		Intent intent = new Intent(app, MobilePayNowActivity.class).putExtra("billid", bill.getString("topBillCode"));
		MobilePayNowActivity pay = Robolectric.buildActivity(MobilePayNowActivity.class, intent).setup().get();
		WebView web = (WebView) pay.findViewById(R.id.complaint);
		String page = TestEnv.url() + "weixin/html/surePayView.do?oauth=NOT_OAUTH&appSource=ANDROID&token=" + token
				+ "&topBillCode=" + bill.getString("topBillCode");
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// a paid Alipay answer: the page is reloaded to show the bill settled
		PayTask.nextResultStatus = "9000";
		((JavaPayWay) shadowOf(web).getJavascriptInterface("invoke")).mobilePay(order(token, bill, "ALIPAY"));
		// A paid answer reloads the page once instead of loading the failure callback.
		assertTrue(waitFor(() -> shadowOf(web).getReloadInvocations() == 1));
		assertEquals("支付成功", toast());

		// The bridge is removed when a link leaves the server and comes back when a link returns
		// to the bill page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:9/elsewhere.html");
		assertNull(shadowOf(web).getJavascriptInterface("invoke"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
		assertNotNull(shadowOf(web).getJavascriptInterface("invoke"));
		// a redirect to another host, which does not pass the link override
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost:9/elsewhere.html", null);
		assertNull(shadowOf(web).getJavascriptInterface("invoke"));
	}

	@Test
	public void parkingPayWithACouponFromTheBalanceSettlesTheStayAndTheRowShowsPaid() {
		String phone = "13700000005";
		String token = TestEnv.logIn(app, phone);
		String car = "粤XP0005";
		parkedCar(token, car, "P001");
		topUp(phone, token, 20);
		ActivityController<ParkingPayActivity> controller = Robolectric.buildActivity(ParkingPayActivity.class).setup();
		ParkingPayActivity pay = controller.get();
		// The row shows the payable button text once its amount is known; the charge on this car
		// is 6.0.
		assertTrue(waitFor(() -> "确认支付".equals(rowText(pay, R.id.btn_confirm_pay))));
		assertEquals(car + "交费单", rowText(pay, R.id.tv_car_license));
		assertEquals("6.0元", rowText(pay, R.id.tv_charge));

		row(pay, R.id.ll_favorable).performClick();
		// Picking the first coupon lowers the amount to pay from 6.0 to 1.0.
		pick(0);
		assertEquals("1.0", rowText(pay, R.id.tv_need_pay));
		row(pay, R.id.ll_pay_way).performClick();
		// The first pay way then pays the 1.0 from the balance: 20 - 1 leaves 19, and the car owes
		// nothing.
		pick(0);

		row(pay, R.id.btn_confirm_pay).performClick();
		assertTrue(waitFor(() -> "支付已完成!".equals(dialogTitle())));
		assertEquals(19.0, TestEnv.server().balance(phone), 0.001);
		assertEquals(0.0, TestEnv.server().due(car), 0.001);
		// Confirming the done dialog makes the row reload and show the paid state.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(waitFor(() -> "已交费".equals(rowText(pay, R.id.btn_confirm_pay))));
		// Destroying the screen runs its teardown before the next test.
		controller.destroy();
	}

	@Test
	public void autoPayIsConfirmedToldToTheServerAndKeptAndCancelPutsTheBoxBack() {
		String phone = "13700000006";
		String token = TestEnv.logIn(app, phone);
		ActivityController<ParkingPayActivity> controller = Robolectric.buildActivity(ParkingPayActivity.class).setup();
		ParkingPayActivity pay = controller.get();
		CheckBox box = (CheckBox) pay.findViewById(R.id.cb_right);

		box.performClick();
		// Clicking does not tick the box at once: a dialog asks first, and cancelling leaves it
		// unticked.
		assertFalse(box.isChecked());
		assertEquals("切换为自动支付", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
		assertFalse(box.isChecked());

		box.performClick();
		// Confirming ticks the box, shows the auto_pay_on toast, and stores autoPay both in the
		// preferences and on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(waitFor(() -> TestEnv.toastShown(app.getString(R.string.auto_pay_on))));
		assertTrue(box.isChecked());
		assertTrue(PreferencesManager.getUserInfoInstance(app).getBoolean("autoPay", false));
		assertTrue(TestEnv.post("user/user/getUserInfo.do", "token", token).getJSONObject("data").getBooleanValue("autoPay"));
		controller.destroy();
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void rechargeChecksAndTheChannelsUnpaidAnswers() {
		TestEnv.logIn(app, "13700000011");
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		View button = recharge.findViewById(R.id.recharge_btn);
		button.performClick();
		assertEquals(app.getString(R.string.recharge_none_value), toast());
		// An empty field and "." both count as no value, while "0.00" parses to zero and gets its
		// own message.
		type(recharge, R.id.recharge_edit, "0.00");
		button.performClick();
		assertEquals(app.getString(R.string.recharge_zero), toast());
		type(recharge, R.id.recharge_edit, ".");
		button.performClick();
		assertEquals(app.getString(R.string.recharge_none_value), toast());
		// The range answer for 3000 arrives after the click, so it is waited for, unlike the
		// checks above.
		type(recharge, R.id.recharge_edit, "3000");
		button.performClick();
		assertTrue(waitFor(() -> "请输入充值金额为0.01元到2000元".equals(toast())));
		type(recharge, R.id.recharge_edit, "10");
		// WeChat is the channel on start, and it is not installed here, so even a valid 10 fails
		// with a toast.
		button.performClick();
		assertTrue(waitFor(() -> "未安装微信，支付失败".equals(toast())));
		((ToggleButton) recharge.findViewById(R.id.weixin_pay)).setChecked(false);
		// With the WeChat toggle off and no other channel chosen, the click stops at a toast and
		// no dialog is showing.
		button.performClick();
		assertEquals(app.getString(R.string.recharge_none_chanel), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		recharge.findViewById(R.id.alipay_ly).performClick();
		button.performClick();
		// Here Alipay answers with a cancel, which is shown in a dialog.
		assertTrue(waitFor(() -> "用户取消了交易".equals(dialogText())));

		recharge.findViewById(R.id.unipay_ly).performClick();
		button.performClick();
		// UnionPay is started for a result; unionPayAnswers runs its screen and returns the
		// result, which recharge shows as cancelled.
		assertTrue(waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null));
		unionPayAnswers(recharge);
		assertEquals("用户取消了支付", dialogText());
	}

	@Test
	public void theWebPagesHearOfUnpaidUnionPayAndWeChatAnswers() {
		String token = TestEnv.logIn(app, "13700000012");
		JSONObject bill = parkedCar(token, "粤XP0012", "P001");
		installWeChat();
		MobilePayActivity pay = Robolectric.buildActivity(MobilePayActivity.class).setup().get();
		WebView web = (WebView) pay.findViewById(R.id.complaint);
		JavaPayWay invoke = (JavaPayWay) shadowOf(web).getJavascriptInterface("invoke");

		invoke.mobilePay(order(token, bill, "UNION_PAY"));
		unionPayAnswers(pay);
		// The pay page learns of the unpaid UnionPay answer through PAGE_FAILURE.
		assertEquals(PAGE_FAILURE, shadowOf(web).getLastLoadedUrl());

		// Resetting to about:blank makes the next assertion prove a new failure load, not the one
		// left over from UnionPay.
		web.loadUrl("about:blank");
		invoke.mobilePay(order(token, bill, "WEIXIN"));
		Robolectric.buildActivity(WXPayEntryActivity.class, waitForNext(pay, WXPayEntryActivity.class)).setup();
		assertEquals("用户取消了交易", dialogText());
		assertEquals(PAGE_FAILURE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void parkingPayByAChannelGetsTheUnpaidAnswerAndALostSocketOffersRefresh() throws Exception {
		String phone = "13700000013";
		String token = TestEnv.logIn(app, phone);
		String car = "粤XP0013";
		parkedCar(token, car, "P001");
		ActivityController<ParkingPayActivity> controller = Robolectric.buildActivity(ParkingPayActivity.class).setup();
		ParkingPayActivity pay = controller.get();
		assertTrue(waitFor(() -> "确认支付".equals(rowText(pay, R.id.btn_confirm_pay))));
		row(pay, R.id.ll_pay_way).performClick();
		// The pay-way dialog offers 3 ways; position 1 is Alipay, which the row then names.
		assertEquals(3, pick(1));
		assertEquals("支付宝", rowText(pay, R.id.tv_balance));
		row(pay, R.id.btn_confirm_pay).performClick();
		assertTrue(waitFor(() -> "支付失败".equals(toast())));
		// The unpaid answer leaves the car's 6.0 still due.
		assertEquals(6.0, TestEnv.server().due(car), 0.001);

		// the connection drops, and the server cannot be reached for a while
		WebSocketClient socket = (WebSocketClient) field(pay, "mWebSocketConnect");
		socket.close();
		assertTrue(waitFor(() -> !socket.getConnection().isOpen()));
		// While the server cannot be reached, refresh gives a failure toast, the refresh button
		// stays visible and payment stays disabled. Once the server is back, the same button
		// restores the payable row.
		withTheServerUnreachable(() -> {
			row(pay, R.id.ib_update_park).performClick();
			assertTrue(waitFor(() -> row(pay, R.id.ib_update_park).getVisibility() == View.VISIBLE));
			assertEquals("获取失败，请稍后再试", toast());
			assertFalse(row(pay, R.id.btn_confirm_pay).isEnabled());
		});
		row(pay, R.id.ib_update_park).performClick();
		assertTrue(waitFor(() -> "确认支付".equals(rowText(pay, R.id.btn_confirm_pay))));
		controller.destroy();
	}

	@Test
	public void aListReloadClosesTheSocketItReplaces() throws Exception {
		String token = TestEnv.logIn(app, "13700000014");
		parkedCar(token, "粤XP0014", "P001");
		ActivityController<ParkingPayActivity> controller = Robolectric.buildActivity(ParkingPayActivity.class).setup();
		ParkingPayActivity pay = controller.get();
		assertTrue(waitFor(() -> "确认支付".equals(rowText(pay, R.id.btn_confirm_pay))));
		WebSocketClient first = (WebSocketClient) field(pay, "mWebSocketConnect");
		// back from a WeChat payment: the list reloads and connects again
		WeixinPayUtil.isWeiXinPayed = true;
		controller.pause().resume();
		assertTrue(waitFor(() -> !first.getConnection().isOpen()));
		assertTrue(waitFor(() -> "确认支付".equals(rowText(pay, R.id.btn_confirm_pay))));
		controller.destroy();
	}

	@Test
	public void eachRowStateHasItsOwnButton() {
		List<ParkCharge> charges = new ArrayList<>();
		// {success, amounts known, due, paid}: failed, getting, free, paid, payable, time out
		for (double[] c : new double[][] { { 0, 1, 6, 0 }, { 1, 0, -1, -1 }, { 1, 1, 0, 0 }, { 1, 1, 0, 6 }, { 1, 1, 6, 0 },
				{ 1, 1, 3, 6 } }) {
			ParkCharge charge = new ParkCharge();
			charge.setSuccess(c[0] == 1);
			charge.setExistValue(c[1] == 1);
			charge.setCharge(c[2]);
			charge.setPaidValue(c[3]);
			// The coupon fields are -1 on every row, so only the four tuple fields vary between
			// rows.
			charge.setCouponValue(-1);
			charge.setCouponId(-1);
			charges.add(charge);
		}
		ChargeListAdapter adapter = new ChargeListAdapter(app, false, 0, charges, 0, null);
		List<String> buttons = new ArrayList<>();
		for (int i = 0; i < charges.size(); i++) {
			// getView with no convertView and no parent inflates a fresh row for each state. A
			// visible refresh icon marks the failed state; otherwise the button text is recorded.
			View row = adapter.getView(i, null, null);
			buttons.add(row.findViewById(R.id.ib_update_park).getVisibility() == View.VISIBLE ? "refresh"
					: ((TextView) row.findViewById(R.id.btn_confirm_pay)).getText().toString());
		}
		assertEquals(Arrays.asList("refresh", "正在获取…", "免费中…", "已交费", "确认支付", "补交"), buttons);
	}

	// ---------------------------------------------------------------- helpers

	private static final String PAGE_FAILURE = "javascript:appPayFailureCallback(\"ANDROID\")";

	/** Binds the car to the user and lets it into the park; returns its waiting bill. */
	private static JSONObject parkedCar(String token, String car, String parkId) {
		// Binds the car, lets it in at the gate, then reads the first waiting bill; with one car
		// per user, that bill is this car's.
		TestEnv.post("user/car/bind.do", "token", token, "carNo", car);
		TestEnv.post("gate/enter.do", "carNo", car, "parkId", parkId);
		return TestEnv.post("user/charge/coupon/waitParkingChargeList.do", "token", token, "userId", "0")
				.getJSONArray("data").getJSONObject(0);
	}

	/** What the pay page hands invoke.mobilePay: the channel's order for the bill, with its pay type. */
	private static String order(String token, JSONObject bill, String payType) {
		// Builds the order from the waiting bill's fields, with no coupon and an empty ip.
		JSONObject data = TestEnv.post("user/pay/payParkingCharge.do", "token", token, "carCode", bill.getString("carCode"),
				"payType", payType, "appSource", "ANDROID", "userId", "0", "money", bill.getString("charge"),
				"userParkBillId", bill.getString("userParkBillId"), "billToken", bill.getString("billToken"),
				"userCouponId", "0", "ip", "").getJSONObject("data");
		// payType is added to the returned data, because the pay screens choose the channel from
		// it (ALIPAY, UNION_PAY, WEIXIN).
		data.put("payType", payType);
		return data.toJSONString();
	}

	private void installWeChat() {
		// Registers a package under WeChat's package name with Robolectric's package manager, so
		// the install checks find it.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the UnionPay pay screen the activity started and hands its answer back to the activity. */
	private static void unionPayAnswers(Activity activity) {
		// Takes the activity's pending started-for-result intent, which must target PayActivity.
		// It builds that screen, passes its result code and intent back through receiveResult,
		// then idles.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle(0);
	}

	/** Picks a row of the CommDialog list dialog that opens; returns how many rows it offered. */
	private static int pick(int position) {
		// Waits until the latest dialog holds a list, since the dialog can open only after a
		// reply.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view) != null));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		// performItemClick with the row's own view fires the dialog's item listener as a tap
		// would, using the position as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(0);
		return list.getAdapter().getCount();
	}

	private static View row(ParkingPayActivity pay, int id) {
		PullToRefreshListView list = (PullToRefreshListView) pay.findViewById(R.id.parking_charge_list);
		// findViewById returns the first match, so this is the first row's view; these tests park
		// one car, so there is one row.
		return list.getRefreshableView().findViewById(id);
	}

	private static String rowText(ParkingPayActivity pay, int id) {
		View view = row(pay, id);
		// Gives null while no row exists yet, so the waitFor checks can compare safely.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	private static Intent waitForNext(Activity from, Class<?> expected) {
		// Waits for a started activity, since payment answers come back after the click, then
		// passes it to next with the expected class.
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return next(from, expected);
	}

	private static boolean checked(Activity activity, int id) {
		return ((ToggleButton) activity.findViewById(id)).isChecked();
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the owner's own class, not its superclasses.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
