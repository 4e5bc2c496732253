/*
 * Robolectric tests of the bill list, bill details, park history and coupon screens, fed by stays
 * and payments set up on the shared ParkServer. Each test logs a user in through TestEnv, creates
 * top-ups, car entries and payments with direct posts, then opens the screen and waits for its
 * Volley answers. Lists are pulled and scrolled with synthetic touch drags, and rows are read
 * through the adapters with the pull header skipped. Network failures come from
 * withTheServerUnreachable, which points ConstantUrls.HOST at a closed port for a few steps.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.dialogTitle;
import static com.raltelin.park.TestEnv.next;
import static com.raltelin.park.TestEnv.openedPush;
import static com.raltelin.park.TestEnv.rows;
import static com.raltelin.park.TestEnv.text;
import static com.raltelin.park.TestEnv.toast;
import static com.raltelin.park.TestEnv.topUp;
import static com.raltelin.park.TestEnv.withTheServerUnreachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.adapter.CouponListAdapter;
import com.raltelin.park.adapter.CouponMerchantListAdapter;
import com.raltelin.park.entity.BillRecord;
import com.raltelin.park.entity.CouponItem;
import com.raltelin.park.fragment.AllBillsFragment;
import com.raltelin.park.view.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** Bills, park history and coupons: what the replacement recorded as cars parked, paid and topped up. */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest {

	/**
	 * Matches the yyyy-MM-dd HH:mm form that rows and details show for a time.
	 */
	private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void appHasItsToken() {
		// Requests sent before MyApplication has its token would go out without one.
		assertTrue(TestEnv.waitFor(() -> MyApplication.token != null));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void billListShowsTheFeeAndTheTopUpUnderTheirMonthHeader() {
		parkedAndPaid("13900000101", "粤A10101");
		ListView list = list(open(2, BillCenterActivity.class), R.id.bill_list);
		// The two rows are the parking fee and the top-up, newest first.
		assertTrue(TestEnv.waitFor(() -> rows(list) == 2));

		View fee = row(list, 0), topUp = row(list, 1);
		assertEquals("停车费", text(fee, R.id.billtype));
		assertEquals("-6.00", text(fee, R.id.billvalue));
		// The balance after the fee is 50 − 1 = 49, because 5 of the 6 came from the coupon.
		assertEquals("49.0", text(fee, R.id.balance));
		// Calendar.MONTH counts from 0, so 1 is added to get the header's month number.
		assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", text(fee, R.id.title));
		// The month header shows only on the first row of a month, so the top-up in the same month
		// has it hidden.
		assertEquals(View.VISIBLE, fee.findViewById(R.id.title).getVisibility());
		assertEquals("余额充值", text(topUp, R.id.billtype));
		assertEquals("+50.00", text(topUp, R.id.billvalue));
		assertEquals(View.GONE, topUp.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void billListShowsItsEmptyViewThenPullDownReloadsAndTheLastRowLoadsTheNextPage() {
		String phone = "13900000102", token = TestEnv.logIn(app, phone);
		BillCenterActivity screen = open(2, BillCenterActivity.class);
		View empty = screen.findViewById(R.id.ll_null_data);
		assertTrue(TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE));
		assertEquals("暂无交易记录", ((TextView) ((ViewGroup) empty).getChildAt(0)).getText().toString());

		// Eleven top-ups of 1 to 11, one more than a page of 10.
		for (int i = 1; i <= 11; i++) {
			topUp(phone, token, i);
		}
		ListView list = list(screen, R.id.bill_list);
		// A 600 px downward drag from the top pulls the list to refresh.
		drag(screen, R.id.bill_list, 600);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 10));
		assertEquals(View.GONE, empty.getVisibility());
		// Newest first, so the top row is the 11 top-up.
		assertEquals("+11.00", text(row(list, 0), R.id.billvalue));

		// Dragging up from the last row loads page two, which holds only the oldest top-up.
		drag(screen, R.id.bill_list, -3000);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 11));
		assertEquals("+1.00", text(row(list, 10), R.id.billvalue));
		// With all 11 shown, another scroll to the end only gives the all_load toast.
		drag(screen, R.id.bill_list, -3000);
		assertTrue(TestEnv.waitFor(() -> app.getString(R.string.all_load).equals(toast())));
		assertEquals(11, rows(list));
	}

	@Test
	public void billFilterReloadsTheListWithTopUpsFeesOrAll() {
		parkedAndPaid("13900000103", "粤A10103");
		BillCenterActivity screen = open(2, BillCenterActivity.class);
		ListView list = list(screen, R.id.bill_list);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 2));

		filter(screen, R.id.tv_pay);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 1 && "停车费".equals(text(row(list, 0), R.id.billtype))));
		filter(screen, R.id.tv_recharge);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 1 && "余额充值".equals(text(row(list, 0), R.id.billtype))));
		filter(screen, R.id.tv_all);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 2));
	}

	@Test
	public void billDetailsFromARowShowPlateCouponAndPaidAmountOrTheTopUp() {
		parkedAndPaid("13900000104", "粤A10104");
		BillCenterActivity screen = open(2, BillCenterActivity.class);
		ListView list = list(screen, R.id.bill_list);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 2));

		// Position 1 is used for row 0 because the pull header takes position 0.
		list.performItemClick(row(list, 0), 1, 0);
		Activity fee = Robolectric.buildActivity(BillDetailsActivity.class, next(screen, BillDetailsActivity.class)).setup().get();
		// Opened from the list, the pay-way label carries a trailing colon, unlike the push path
		// below.
		assertParkingFeeDetails(fee, "粤A10104", "余额支付：");
		assertEquals("自助交费", text(fee, R.id.tv_value_thirdly));

		list.performItemClick(row(list, 1), 2, 1);
		Activity topUp = Robolectric.buildActivity(BillDetailsActivity.class, next(screen, BillDetailsActivity.class)).setup().get();
		assertEquals("+50.00", text(topUp, R.id.tv_amount));
		assertEquals("充值账号：", text(topUp, R.id.tv_frist_view));
		assertEquals("13900000104", text(topUp, R.id.tv_order_number));
		assertEquals("支付宝", text(topUp, R.id.tv_value_thirdly));
		assertEquals(View.GONE, topUp.findViewById(R.id.rl_last).getVisibility());
		assertEquals(View.GONE, topUp.findViewById(R.id.tv_bill_payway_value).getVisibility());
	}

	@Test
	public void aBillPushOpensItsDetailsFetchedFromTheServer() {
		String token = parkedAndPaid("13900000105", "粤A10105");
		// The id of the user's only parking-fee bill, as the push extras carry it.
		String billId = TestEnv.post("user/bill/listUserBillRecord.do", "token", token, "billType", "PAY_PARKING",
				"pageNumber", "1", "pageSize", "10").getJSONArray("data").getJSONObject(0).getString("userBillId");

		app.sendBroadcast(openedPush("{\"userBillId\":\"" + billId + "\"}"));
		// A one-slot array, so the lambda can hand back the intent it took off the queue.
		Intent[] details = new Intent[1];
		// The push receiver starts the details screen from the application, so the intent is read
		// from the application's shadow.
		assertTrue(TestEnv.waitFor(() -> (details[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(BillDetailsActivity.class.getName(), details[0].getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(BillDetailsActivity.class, details[0]).setup().get();
		// The push carries only the bill id, so the screen is filled only once its fetch from the
		// server answers.
		assertTrue(TestEnv.waitFor(() -> "粤A10105".equals(text(screen, R.id.tv_order_number))));
		assertParkingFeeDetails(screen, "粤A10105", "余额支付");
	}

	@Test
	public void parkHistoryListsTheStaysAndOpensTheDetailOrThePayPage() {
		parkedAndPaid("13900000106", "粤A10106");
		// A second entry at P006 leaves a stay that has not left, which comes first in the list.
		TestEnv.server().enter("粤A10106", "P006");
		ParkHistoryActivity screen = open(1, ParkHistoryActivity.class);
		ListView list = list(screen, R.id.parking_history_list);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 2));

		View parked = row(list, 0), left = row(list, 1);
		assertEquals("粤A10106", text(parked, R.id.carlicense_text));
		assertEquals("汾江南路购物中心停车场", text(parked, R.id.park_name));
		assertEquals("未离场", text(parked, R.id.park_state));
		assertEquals("祖庙路停车场", text(left, R.id.park_name));
		assertEquals("6.0元", text(left, R.id.park_pay));
		// A stay that has left shows its time in the state field.
		assertTrue(text(left, R.id.park_state).matches(DATE));

		left.findViewById(R.id.ll_park_history_detail).performClick();
		assertNotNull(next(screen, ParkHistoryDetailActivity.class).getStringExtra("parkRecordId"));
		parked.findViewById(R.id.ll_park_history_detail).performClick();
		// Tapping a stay still in the park opens the pay screen instead of the detail.
		next(screen, MobilePayActivity.class);

		// Both stays fit on one page, so scrolling to the end only gives the all_load toast.
		drag(screen, R.id.parking_history_list, -3000);
		assertTrue(TestEnv.waitFor(() -> app.getString(R.string.all_load).equals(toast())));
	}

	@Test
	public void parkHistoryDetailShowsTimesChargeAndTheNonZeroPaymentLinesAndTheChargeRule() {
		String token = parkedAndPaid("13900000107", "粤A10107");
		TestEnv.server().enter("粤A10107", "P006");
		String recordId = TestEnv.post("user/bill/listParkRecord.do", "token", token, "pageNumber", "1", "pageSize", "10")
				.getJSONArray("data").getJSONObject(1).getString("parkRecordId");
		Activity screen = Robolectric.buildActivity(ParkHistoryDetailActivity.class,
				new Intent(app, ParkHistoryDetailActivity.class).putExtra("parkRecordId", recordId)).setup().get();
		assertTrue(TestEnv.waitFor(() -> "粤A10107停车记录".equals(text(screen, R.id.tv_car_license))));

		assertEquals("祖庙路停车场", text(screen, R.id.tv_parking_info));
		// The car entered and was charged at once, so the duration is 0 minutes.
		assertEquals("0分钟", text(screen, R.id.tv_duration));
		assertEquals("6.00元", text(screen, R.id.tv_charge));
		assertEquals("5.00元", text(screen, R.id.tv_coupon));
		assertEquals("1.00元", text(screen, R.id.tv_reality_charge));
		// Only the payment lines with a non-zero amount are shown: here the 5 yuan coupon and the
		// 1 yuan paid.
		for (int shown : new int[] { R.id.ll_coupon, R.id.ll_reality_charge }) {
			assertEquals(View.VISIBLE, screen.findViewById(shown).getVisibility());
		}
		for (int hidden : new int[] { R.id.ll_merchant, R.id.ll_friend_charge, R.id.ll_offline_charge, R.id.ll_third_charge }) {
			assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
		}

		// The Volley thread count is read before the dialog, so a new request queue would show as
		// a rise.
		long volleyThreads = TestEnv.volleyThreads();
		screen.findViewById(R.id.iv_charge_rule).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("收费规则", dialogTitle());
		assertEquals(volleyThreads, TestEnv.volleyThreads()); // the rule's picture loads on the app's one request queue
	}

	@Test
	public void couponsShowPlatformCouponsByStateAndMerchantCouponsWithTheirParks() {
		String token = parkedAndPaid("13900000108", "粤A10108");
		String code = TestEnv.post("user/user/getUserInfo.do", "token", token).getJSONObject("data").getString("myInvitedCode");
		// A token from getToken with no form fields is enough to register the friend.
		String friend = "13900000198", anonymous = TestEnv.post("user/getToken.do").getJSONObject("data").getString("token");
		TestEnv.post("user/user/sendRegisterVerifyCode.do", "token", anonymous, "phone", friend);
		// Registering the friend with this user's invite code gives the user an invite coupon
		// besides the used sign-up coupon.
		TestEnv.post("user/user/registerOfVerifyCode.do", "token", anonymous, "phone", friend, "invitedCode", code,
				"verifyCode", TestEnv.server().lastCode(friend), "terminalCode", "t", "terminal", "0");

		CouponActivity screen = open(6, CouponActivity.class);
		ListView coupons = list(screen, R.id.coupon_list);
		assertTrue(TestEnv.waitFor(() -> rows(coupons) == 2));
		// The empty view sits in the same container as the coupon list.
		assertEquals(View.GONE, ((View) screen.findViewById(R.id.coupon_list).getParent()).findViewById(R.id.ll_null_data).getVisibility());
		View valid = row(coupons, 0), used = row(coupons, 1);
		assertEquals("邀请券", text(valid, R.id.tv_description));
		assertEquals("5", text(valid, R.id.tv_money));
		assertEquals("剩余30天", text(valid, R.id.tv_is_used));
		assertTrue(text(valid, R.id.tv_deadline).matches("有效期:\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
		assertEquals("注册券", text(used, R.id.tv_description));
		assertEquals("已使用", text(used, R.id.tv_is_used));
		drag(screen, R.id.coupon_list, -3000);
		assertTrue(TestEnv.waitFor(() -> "没有更多".equals(toast())));

		ListView merchant = list(screen, R.id.couponmerchant_list);
		assertTrue(TestEnv.waitFor(() -> rows(merchant) == 1));
		View row = row(merchant, 0);
		assertEquals("生效中", text(row, R.id.tv_status));
		// The merchant coupon applies to several parks, so the row shows the first name cut off
		// with "...".
		assertEquals("祖庙路停车场...", text(row, R.id.tv_park_name));
		row.findViewById(R.id.tv_merchant_more).performClick();
		PopupWindow parks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(parks.isShowing());
		// The popup must be attached to the coupon screen's window, which the window token of its
		// root layout shows.
		assertEquals(screen.getWindow().getDecorView().getWindowToken(),
				((WindowManager.LayoutParams) parks.getContentView().getRootView().getLayoutParams()).token);
		ListView names = (ListView) parks.getContentView().findViewById(R.id.park_list_suit);
		assertEquals(4, names.getAdapter().getCount());
		// The park names in the popup are numbered from 1.
		assertEquals("1.祖庙路停车场", ((TextView) names.getAdapter().getView(0, null, names)).getText().toString());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void aFeeTheCouponCoversHidesThePaidLineAndAnAutoPaidFeeShowsAsAutoDeduct() {
		String phone = "13900000109", car = "粤A10109";
		String token = TestEnv.logIn(app, phone);
		TestEnv.post("user/car/bind.do", "token", token, "carNo", car);
		TestEnv.server().enter(car, "P007");
		// Paid before any top-up, so the 3 yuan fee is covered by the coupon alone.
		pay(token, car, "3");
		// With auto-pay on and a balance, the fees from the later entries are deducted without a
		// pay call.
		TestEnv.post("user/user/isAutoPay.do", "token", token, "isAuto", "true");
		topUp(phone, token, 50);
		TestEnv.server().enter(car, "P001");
		TestEnv.server().enter(car, "P003");
		JSONArray fees = TestEnv.post("user/bill/listUserBillRecord.do", "token", token, "billType", "PAY_PARKING",
				"pageNumber", "1", "pageSize", "10").getJSONArray("data");

		// Bills come newest first: index 0 is the auto-deducted fee, index 1 the fee the coupon
		// covered.
		Activity auto = details(fees.getJSONObject(0));
		assertEquals("余额支付：", text(auto, R.id.tv_bill_payway));
		assertEquals("自动扣费", text(auto, R.id.tv_value_thirdly));
		assertEquals("6.00元", text(auto, R.id.tv_bill_payway_value));
		assertEquals(View.GONE, auto.findViewById(R.id.rl_last).getVisibility());
		Activity covered = details(fees.getJSONObject(1));
		assertEquals("一点停券抵扣3.00元", text(covered, R.id.tv_normal));
		assertEquals(View.GONE, covered.findViewById(R.id.tv_bill_payway).getVisibility());
		assertEquals(View.GONE, covered.findViewById(R.id.tv_bill_payway_value).getVisibility());
	}

	@Test
	public void aPullDownThatFailsOnTheNetworkEndsSoTheListCanBePulledAgain() {
		String phone = "13900000110";
		String token = TestEnv.logIn(app, phone);
		BillCenterActivity screen = Robolectric.buildActivity(BillCenterActivity.class).setup().get();
		assertTrue(TestEnv.waitFor(() -> screen.findViewById(R.id.ll_null_data).getVisibility() == View.VISIBLE));
		topUp(phone, token, 5);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.bill_list);
		withTheServerUnreachable(() -> {
			drag(screen, R.id.bill_list, 600);
			// The pull has started refreshing, and the wait below shows the failed request ends
			// it.
			assertTrue(pull.isRefreshing());
			assertTrue(TestEnv.waitFor(() -> !pull.isRefreshing()));
		});
		// Back on the live host, a new pull loads the top-up.
		drag(screen, R.id.bill_list, 600);
		assertTrue(TestEnv.waitFor(() -> rows(list(screen, R.id.bill_list)) == 1));
	}

	@Test
	public void aNextPageThatFailsOnTheNetworkLoadsOnTheNextScrollToTheEnd() {
		String phone = "13900000111", car = "粤A10111", token = TestEnv.logIn(app, phone);
		TestEnv.post("user/car/bind.do", "token", token, "carNo", car);
		// Each round adds a top-up and a stay, so both lists hold 11 entries, one more than a
		// page.
		for (int i = 1; i <= 11; i++) {
			topUp(phone, token, i);
			TestEnv.server().enter(car, "P001");
		}
		nextPageAfterAFailure(Robolectric.buildActivity(BillCenterActivity.class).setup().get(), R.id.bill_list);
		nextPageAfterAFailure(Robolectric.buildActivity(ParkHistoryActivity.class).setup().get(), R.id.parking_history_list);
	}

	private static void nextPageAfterAFailure(Activity screen, int listId) {
		ListView list = list(screen, listId);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 10));
		// Clears earlier toasts, so the wait below can only be met by the failure toast of this
		// drag.
		ShadowToast.reset();
		withTheServerUnreachable(() -> {
			drag(screen, listId, -3000);
			assertTrue(TestEnv.waitFor(() -> "无法连接到网络".equals(toast())));
		});
		// After the failure, the same scroll to the end loads page two.
		drag(screen, listId, -3000);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 11));
	}

	@Test
	public void aBillPageThatFailsEndsItsPullAndComesOnTheNextPull() {
		String phone = "13900000112", token = TestEnv.logIn(app, phone);
		for (int i = 1; i <= 11; i++) {
			topUp(phone, token, i);
		}
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is hosted in a plain FragmentActivity, and commitNow attaches it at once so
		// its list can be found.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AllBillsFragment()).commitNow();
		ListView list = list(screen, R.id.bill_list);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 10));
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.bill_list);
		drag(screen, R.id.bill_list, -3000); // to the last row; the next drag up pulls the next page
		withTheServerUnreachable(() -> {
			drag(screen, R.id.bill_list, -3000);
			assertTrue(pull.isRefreshing());
			assertTrue(TestEnv.waitFor(() -> !pull.isRefreshing()));
		});
		drag(screen, R.id.bill_list, -3000);
		assertTrue(TestEnv.waitFor(() -> rows(list) == 11));
		assertEquals("+1.00", text(row(list, 10), R.id.billvalue));
	}

	@Test
	public void couponRowsNameEachStateTheServerSends() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String[][] platform = { { "VALID", "剩余3天" }, { "INVLID", "已过期" }, { "USED", "已使用" } };
		for (String[] state : platform) {
			// Parsed as the server's JSON, so the adapters see the status strings exactly as sent.
			CouponItem coupon = JSONObject.parseObject("{status:'" + state[0] + "',reliefDay:3,reliefValue:2.5,"
					+ "validFromStr:'2024-01-01 00:00:00',validToStr:'2024-01-04 00:00:00'}", CouponItem.class);
			View row = new CouponListAdapter(screen, Arrays.asList(coupon)).getView(0, null, null);
			assertEquals(state[1], text(row, R.id.tv_is_used));
			// reliefValue is shown as given, with no fixed decimals.
			assertEquals("2.5", text(row, R.id.tv_money));
		}
		String[][] merchant = { { "0", "生效中" }, { "1", "锁定中" }, { "2", "已使用" }, { "3", "已过期" } };
		for (String[] state : merchant) {
			// Merchant coupons carry numeric status codes 0 to 3, and two park names give "A...".
			CouponItem coupon = JSONObject.parseObject("{status:'" + state[0] + "',parkNameList:['A','B']}", CouponItem.class);
			View row = new CouponMerchantListAdapter(screen, Arrays.asList(coupon)).getView(0, null, null);
			assertEquals(state[1], text(row, R.id.tv_status));
			assertEquals("A...", text(row, R.id.tv_park_name));
		}
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Logs a user in with a car that parked in 祖庙路停车场 (6 yuan at once) and paid it with the 5 yuan sign-up coupon
	 * and 1 yuan of a 50 yuan Alipay top-up: the replacement then holds both bills and the stay.
	 */
	private String parkedAndPaid(String phone, String car) {
		// The car is bound before entering, so the entry's fee is charged to this user.
		String token = TestEnv.logIn(app, phone);
		TestEnv.post("user/car/bind.do", "token", token, "carNo", car);
		topUp(phone, token, 50);
		// Entering P001 is what creates the 6 yuan waiting fee paid next.
		TestEnv.server().enter(car, "P001");
		pay(token, car, "6");
		return token;
	}

	/** The user's waiting fee of the car (money yuan) paid from the balance with the first coupon to use. */
	private static void pay(String token, String car, String money) {
		// The first waiting charge supplies the bill id and billToken the pay request needs.
		JSONObject charge = TestEnv.post("user/charge/coupon/waitParkingChargeList.do", "token", token, "userId", "0")
				.getJSONArray("data").getJSONObject(0);
		String coupon = TestEnv.post("user/bill/listCouponToUse.do", "token", token).getJSONArray("data").getJSONObject(0)
				.getString("id");
		JSONObject paid = TestEnv.post("user/pay/payParkingCharge.do", "token", token, "carCode", car, "payType", "CHARGE_PAY",
				"appSource", "ANDROID", "userId", "0", "money", money, "userParkBillId", charge.getString("userParkBillId"),
				"billToken", charge.getString("billToken"), "userCouponId", coupon, "ip", "127.0.0.1");
		// The whole answer is printed when the status is not 1.
		assertEquals(paid.toJSONString(), 1, paid.getIntValue("status"));
	}

	/** The details of a bill as the bill list opens them. */
	private Activity details(JSONObject bill) {
		Intent intent = new Intent(app, BillDetailsActivity.class).putExtra("activity", "billCenter")
				.putExtra("billRecord", JSONObject.parseObject(bill.toJSONString(), BillRecord.class));
		return Robolectric.buildActivity(BillDetailsActivity.class, intent).setup().get();
	}

	private static void assertParkingFeeDetails(Activity screen, String car, String payWay) {
		assertEquals("-6.00", text(screen, R.id.tv_amount));
		assertEquals("交费车牌：", text(screen, R.id.tv_frist_view));
		assertEquals(car, text(screen, R.id.tv_order_number));
		assertTrue(text(screen, R.id.tv_pay_way).matches(DATE));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_last).getVisibility());
		// The 5 yuan coupon line shows, and the remaining 1 yuan appears as the pay-way amount.
		assertEquals("一点停券抵扣5.00元", text(screen, R.id.tv_normal));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_value_fourthly).getVisibility());
		assertEquals(payWay, text(screen, R.id.tv_bill_payway));
		assertEquals("1.00元", text(screen, R.id.tv_bill_payway_value));
	}

	/** Taps the drawer's row on the main screen and starts the screen it opens. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = ((PullToRefreshListView) main.findViewById(R.id.leftmenu_list)).getRefreshableView();
		// Only the position matters. The wrong row would start another screen and fail next().
		menu.performItemClick(null, row, row);
		return Robolectric.buildActivity(screen, next(main, screen)).setup().get();
	}

	/** Opens the bill filter from the top bar and taps one of its entries. */
	private static void filter(BillCenterActivity screen, int entry) {
		screen.findViewById(R.id.topbar_right_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(entry).performClick();
		// Tapping an entry also dismisses the popup.
		assertFalse(popup.isShowing());
	}

	/**
	 * A finger drags the list slowly by dy pixels: down (dy > 0) from its top pulls to refresh, up (dy < 0) from its
	 * last row scrolls to the end.
	 */
	private static void drag(Activity screen, int listId, int dy) {
		View view = screen.findViewById(listId);
		// Runs pending layout and posts, so the child positions read next are current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView list = list(screen, listId);
		// Only read for upward drags, so a downward pull works on an empty list but an upward drag
		// needs at least one child.
		View last = list.getChildAt(list.getChildCount() - 1);
		// A pull starts 10 px below the top. A scroll starts 10 px above the lower of the list's
		// bottom and the last row's bottom.
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : Math.min(view.getHeight(), last.getBottom()) - 10;
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart cover dy in equal steps: 600 gives 60 px each.
			touch(view, down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f);
		}
		// Releasing 2 s after the press keeps the drag slow, so it does not count as a fling.
		touch(view, down, down + 2000, MotionEvent.ACTION_UP, x, y + dy);
	}

	private static void touch(View view, long down, long at, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch, since obtain() took it from the shared pool.
		event.recycle();
	}

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** Row i as the screen's adapter binds it. */
	private static View row(ListView list, int i) {
		// A fresh view is bound with no convertView, and the index is offset past the header rows.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
