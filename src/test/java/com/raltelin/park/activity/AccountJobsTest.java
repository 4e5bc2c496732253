/*
 * Robolectric tests of the account screens. Each test sets up users through TestEnv's form posts
 * to the shared ParkServer, drives one or more activities by clicks and typed text, and checks
 * toasts, started intents, stored preferences and the server's own answers. An in-memory SMS
 * content provider stands in for the phone's inbox so the screens' code auto-fill can be fed. Each
 * test uses its own phone number, because the server and its users live for the whole run.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.dialogText;
import static com.raltelin.park.TestEnv.idle;
import static com.raltelin.park.TestEnv.next;
import static com.raltelin.park.TestEnv.text;
import static com.raltelin.park.TestEnv.toast;
import static com.raltelin.park.TestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: start, server address, log in, SMS auto-fill, register, reset password, user centre, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The Robolectric application, whose preferences, content resolver and broadcasts all screens
	 * in a test share.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The app has its token before a user's first tap; nobody is logged in and the guide has not been
	 * seen (PreferencesManager keeps the preferences of an earlier test).
	 */
	@Before
	public void started() {
		// MyApplication fetches its token when it starts. Tests that click before it arrives would
		// send requests without one.
		assertTrue(TestEnv.waitFor(() -> MyApplication.token != null));
		// Clearing user info leaves nobody logged in.
		PreferencesManager.getUserInfoInstance(app).edit().clear().commit();
		// Removing appversion makes the next splash behave as on a first start.
		PreferencesManager.getUserCfgInstance(app).edit().remove("appversion").commit();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void firstStartShowsTheGuideThenMainAndTheNextStartGoesStraightToMain() {
		SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
		// Advancing two seconds lets the splash screen's delayed start run.
		idle(2);
		Intent guideIntent = next(splash, GuideActivity.class);
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.ScrollLayout);
		// The guide's start button is tapped with the pager on its last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.startBtn).performClick();
		Robolectric.buildActivity(MainActivity.class, next(guide, MainActivity.class)).setup();

		// The guide and main screen have now run, so this splash start goes to MainActivity and
		// not to the guide.
		SplashActivty again = Robolectric.buildActivity(SplashActivty.class).setup().get();
		idle(2);
		next(again, MainActivity.class);
	}

	@Test
	public void theSavedServerAddressIsUsedFromTheNextStart() {
		SetUrlActivity set = Robolectric.buildActivity(SetUrlActivity.class).setup().get();
		Spinner servers = (Spinner) set.findViewById(R.id.sp_server);
		EditText url = (EditText) set.findViewById(R.id.et_url);
		// Runs the spinner's posted selection callback. Selecting the first entry leaves the field
		// holding the current host.
		idle(0);
		assertEquals(ConstantUrls.HOST, url.getText().toString()); // the spinner's first entry does not replace it
		// Selecting entry 1 copies that entry of server_list into the field.
		servers.setSelection(1);
		idle(0);
		assertEquals(set.getResources().getStringArray(R.array.server_list)[1], url.getText().toString());

		String typed = "http://localhost:" + TestEnv.server().port() + "/";
		url.setText(typed);
		((ViewGroup) url.getParent()).getChildAt(2).performClick(); // 保存
		assertTrue(set.isFinishing());
		assertEquals(typed, PreferencesManager.getUserCfgInstance(app).getString("url", ""));

		// Resetting HOST means the assertion below can pass only if the splash reads the saved
		// "url" preference back into ConstantUrls.HOST.
		ConstantUrls.HOST = "http://not-started.invalid/"; // a new process starts from the built-in host
		Robolectric.buildActivity(SplashActivty.class).setup();
		idle(2);
		assertEquals(typed, ConstantUrls.HOST);
	}

	@Test
	public void logInBySmsCodeStoresTheUserAndOpensTheRequestedScreen() {
		String phone = "13900000003";
		// The phone is registered first, because login by code is refused for unknown numbers (see
		// aRejectedCodeRequest...).
		register(phone);
		// The className extra names the screen LoginActivity opens once logged in.
		Intent intent = new Intent(app, LoginActivity.class).putExtra("className", UserCenterActivity.class.getName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		TextView getCode = (TextView) login.findViewById(R.id.get_verification_code);
		type(login, R.id.et_phone_number, phone);

		// The voice-code request is tried first and only checked by its toast.
		login.findViewById(R.id.get_yy_verification).performClick();
		assertTrue(TestEnv.waitFor(() -> "获取验证码成功，请等待接听电话。".equals(toast())));

		getCode.performClick();
		assertTrue(TestEnv.waitFor(() -> "验证码发送成功".equals(toast())));
		// A successful code request disables the button and starts the countdown label.
		assertFalse(getCode.isEnabled());
		assertEquals("60秒后重发", getCode.getText().toString());
		// Sixty seconds of looper time let the countdown run out and re-enable the button.
		idle(60);
		assertTrue(getCode.isEnabled());
		assertEquals("重新获取", getCode.getText().toString());

		type(login, R.id.et_verification_code, TestEnv.server().lastCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestEnv.waitFor(login::isFinishing));
		SharedPreferences user = PreferencesManager.getUserInfoInstance(app);
		// The server's own view of the user, to compare with what LoginActivity stored.
		JSONObject info = TestEnv.post("user/user/getUserInfo.do", "token", MyApplication.getInstance().getToken())
				.getJSONObject("data");
		assertEquals(info.getLongValue("id"), user.getLong("id", 0));
		assertEquals(Long.parseLong(phone), user.getLong("mobile", 0));
		assertEquals(info.getString("myInvitedCode"), user.getString("myInvitedCode", null));
		// A new user has a balance of 0, and no cars are bound, so the stored car list is "[]".
		assertEquals(0f, user.getFloat("balance", -1f), 0f);
		assertEquals("[]", user.getString("carList", null));
		// The JPush alias is set to the user's id as a string.
		assertEquals(String.valueOf(info.getLongValue("id")), JPushInterface.alias);
		// After finishing, the login starts the screen named in className.
		next(login, UserCenterActivity.class);
	}

	@Test
	public void aCodeArrivingInTheInboxFillsTheCodeFieldOfLoginRegisterAndForgetPwd() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Type 1 (received) with age 0, so the code is recent and counts.
		receiveSms(1, 0, "【一点停】您的验证码是4821，5分钟内有效。");
		assertEquals("4821", text(login, R.id.et_verification_code));

		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		receiveSms(1, 0, "【一点停】您的验证码是7306。");
		assertEquals("7306", text(register, R.id.et_verification_code));

		Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		receiveSms(1, 0, "【一点停】您的验证码是0519。");
		assertEquals("0519", text(forget, R.id.et_verification_code));
	}

	@Test
	public void registerWithCodeTermsAndInviteCode() {
		String inviter = "13900000005";
		register(inviter);
		String inviteCode = inviteCodeOf(inviter);
		String phone = "13900000015";
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phone_number, phone);
		reg.findViewById(R.id.btn_get_verification_code).performClick();
		assertTrue(TestEnv.waitFor(() -> "验证码发送成功".equals(toast())));

		reg.findViewById(R.id.tv_service_terms).performClick();
		assertEquals(app.getString(R.string.service_terms), dialogText());
		// Closes the terms dialog before continuing with the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();

		type(reg, R.id.et_verification_code, TestEnv.server().lastCode(phone));
		// The invite code is sent lower-cased. The inviter's invitedTotal of 1 below shows it was
		// still credited.
		type(reg, R.id.et_invite_code, inviteCode.toLowerCase());
		((CheckBox) reg.findViewById(R.id.cb_consent)).setChecked(true);
		reg.findViewById(R.id.btn_register).performClick();
		assertTrue(TestEnv.waitFor(reg::isFinishing));
		assertEquals(Long.parseLong(phone), PreferencesManager.getUserInfoInstance(app).getLong("mobile", 0));
		// getFromLogin is true after a registration that logs the user in.
		assertTrue(PreferencesManager.getFromLogin(app));
		assertEquals(1, TestEnv.post("user/user/getUserInfo.do", "token", tokenOf(inviter))
				.getJSONObject("data").getIntValue("invitedTotal"));
	}

	@Test
	public void resetPasswordFromLoginThroughForgetPwdAndConfirmPwd() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		Intent forgetIntent = next(login, ForgetPwdActivity.class);
		// The forget-password intent has already been taken off the queue, so next() now sees the
		// register screen.
		login.findViewById(R.id.tv_register).performClick();
		next(login, RegisterActivity.class);

		String phone = "13900000006";
		register(phone);
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, forgetIntent).setup().get();
		type(forget, R.id.et_phone_number, phone);
		forget.findViewById(R.id.btn_get_verification_code).performClick();
		// Waits for both the code on the server and the screen's toast, so the code read next is
		// the one this request produced.
		assertTrue(TestEnv.waitFor(() -> TestEnv.server().lastCode(phone) != null && toast() != null));
		String code = TestEnv.server().lastCode(phone);
		type(forget, R.id.et_verification_code, code);
		forget.findViewById(R.id.btn_next).performClick();
		// peek leaves the intent queued, so next() below still finds it.
		assertTrue(TestEnv.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null));
		Intent confirmIntent = next(forget, ConfirmPwdActivity.class);
		assertEquals(phone, confirmIntent.getStringExtra("phone"));
		assertEquals(code, confirmIntent.getStringExtra("verifyCode"));

		ConfirmPwdActivity confirm = Robolectric.buildActivity(ConfirmPwdActivity.class, confirmIntent).setup().get();
		type(confirm, R.id.et_passwork, "secret7");
		type(confirm, R.id.et_confirm_passwork, "secret7");
		confirm.findViewById(R.id.btn_complete).performClick();
		assertTrue(TestEnv.waitFor(confirm::isFinishing));
		assertEquals("修改密码成功，请重新登录！", toast());
		next(confirm, LoginActivity.class);
		// After a password reset no user id is stored, so the user has to log in again.
		assertEquals(0, PreferencesManager.getUserInfoInstance(app).getLong("id", 0));
		// the code is spent
		assertEquals(2, TestEnv.post("user/sms/verifyCode.do", "token", tokenOf(phone), "phone", phone,
				"verifyCode", code).getIntValue("status"));
	}

	@Test
	public void userCentreShowsTheAccountAndOpensPlatesAndRecharge() {
		String phone = "13900000007";
		String token = TestEnv.logIn(app, phone);
		TestEnv.post("user/car/bind.do", "token", token, "carNo", "粤B12345");
		// UserCenterActivity reads the plate from the stored carList, so the server's list is
		// copied into preferences before the screen is built.
		PreferencesManager.getUserInfoInstance(app).edit().putString("carList",
				TestEnv.post("user/car/getCarList.do", "token", token).getJSONArray("data").toString()).commit();

		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(phone, text(center, R.id.tv_accout));
		assertEquals("粤B12345", text(center, R.id.tv_car_number));
		// The stored balance of 0 from logIn is shown with two decimals.
		assertEquals("0.00元", text(center, R.id.tv_balance));
		center.findViewById(R.id.rl_car_number).performClick();
		next(center, MyCarLicenseActivity.class);
		center.findViewById(R.id.rl_balance).performClick();
		next(center, RechargeActivity.class);
	}

	@Test
	public void logOutFromTheUserCentreAndFromSettings() {
		String phone = "13900000008";
		String token = TestEnv.logIn(app, phone);
		// A non-empty alias is set, so assertLoggedOut can see log out reset it to "".
		JPushInterface.alias = phone;
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.rl_account).performClick();
		// The log-out button asks first, and the dialog's confirm button performs the log out.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(TestEnv.waitFor(center::isFinishing));
		assertLoggedOut(token);

		// The phone is already registered, so logIn now takes its SMS-login branch and returns a
		// new token.
		token = TestEnv.logIn(app, phone);
		JPushInterface.alias = phone;
		UserCfgActivity cfg = Robolectric.buildActivity(UserCfgActivity.class).setup().get();
		cfg.findViewById(R.id.ll_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
		assertTrue(TestEnv.waitFor(cfg::isFinishing));
		assertLoggedOut(token);
		next(cfg, LoginActivity.class);
	}

	@Test
	public void screensNothingStartsWorkWithTheExtrasTheyRead() {
		YDTActivity ydt = Robolectric.buildActivity(YDTActivity.class).setup().get();
		ydt.findViewById(R.id.bt_ydt_login).performClick();
		next(ydt, LoginActivity.class);
		ydt.findViewById(R.id.bt_ydt_reg).performClick();
		next(ydt, RegisterActivity.class);

		String phone = "13900000009";
		String token = MyApplication.getInstance().getToken();
		// The code is sent by a direct post, because RegisterFinishActivity is started with the
		// phone and code as extras and not reached through the register screen.
		TestEnv.post("user/user/sendRegisterVerifyCode.do", "token", token, "phone", phone);
		Intent intent = new Intent(app, RegisterFinishActivity.class).putExtra("pnumber", phone)
				.putExtra("vcode", TestEnv.server().lastCode(phone));
		// RegisterFinishActivity reads pnumber and vcode from its intent, and completing with a
		// password registers the phone.
		RegisterFinishActivity finish = Robolectric.buildActivity(RegisterFinishActivity.class, intent).setup().get();
		type(finish, R.id.et_passwork, "secret9");
		finish.findViewById(R.id.btn_complete).performClick();
		assertTrue(TestEnv.waitFor(finish::isFinishing));
		assertEquals(Long.parseLong(phone), PreferencesManager.getUserInfoInstance(app).getLong("mobile", 0));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void aBadPhoneNumberSendsNoRequest() {
		// One digit short of a valid mobile number, so every button that needs a phone must refuse
		// it locally.
		String phone = "1390000001"; // 10 digits
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone_number, phone);
		login.findViewById(R.id.get_verification_code).performClick();
		assertEquals("请输入正确格式的手机号码", toast());
		// The button stays enabled because no countdown was started.
		assertTrue(login.findViewById(R.id.get_verification_code).isEnabled());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入正确格式的手机", toast());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phone_number, phone);
		reg.findViewById(R.id.tv_get_yy_verification).performClick();
		assertEquals("请输入正确格式的手机", toast());
		idle(1);
		// No code was recorded for the phone, which shows no request reached the server. No dialog
		// appeared either.
		assertNull(TestEnv.server().lastCode(phone));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aRejectedCodeRequestResetsTheCountdownAndAWrongCodeLogsNobodyIn() {
		String phone = "13900000010"; // not registered
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView getCode = (TextView) login.findViewById(R.id.get_verification_code);
		type(login, R.id.et_phone_number, phone);
		getCode.performClick();
		// A rejected code request re-enables the button and resets its label instead of running
		// the countdown.
		assertTrue(TestEnv.waitFor(getCode::isEnabled));
		assertEquals("重新获取", getCode.getText().toString());
		assertEquals("该手机号尚未注册，请先注册", toast());

		register(phone);
		getCode.performClick();
		assertTrue(TestEnv.waitFor(() -> "验证码发送成功".equals(toast())));
		String code = TestEnv.server().lastCode(phone);
		// Picks a code that cannot match: "0000" unless the real code is "0000", in which case
		// "0001".
		type(login, R.id.et_verification_code, code.equals("0000") ? "0001" : "0000");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestEnv.waitFor(() -> "验证码错误".equals(toast())));
		assertFalse(login.isFinishing());
		assertEquals(0, PreferencesManager.getUserInfoInstance(app).getLong("id", 0));
	}

	@Test
	public void onlyAStandaloneFourDigitCodeReceivedInTheLastMinuteIsFilled() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Received 61 s ago, so it is older than one minute and ignored.
		receiveSms(1, 61000, "验证码1111");
		// Type 2 marks a sent message, which is ignored even though it is recent.
		receiveSms(2, 0, "验证码2222");
		// A six-digit number is not a standalone four-digit code, so nothing is filled yet.
		receiveSms(1, 0, "订单号123456");
		assertEquals("", text(login, R.id.et_verification_code));
		// The four digits standing on their own are filled, and the longer number is skipped.
		receiveSms(1, 0, "订单号123456，验证码3333");
		assertEquals("3333", text(login, R.id.et_verification_code));
	}

	@Test
	public void registerNeedsACodeAndTheTermsAccepted() {
		String phone = "13900000011";
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phone_number, phone);
		// The checks run in order: a missing code is reported before the unaccepted terms.
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("请输入验证码", toast());
		type(reg, R.id.et_verification_code, "1234");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("请阅读并同意《一点停服务条款》", toast());
		idle(1);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void newPasswordChecks() {
		Intent intent = new Intent(app, ConfirmPwdActivity.class).putExtra("phone", "13900000012").putExtra("verifyCode", "1234");
		ConfirmPwdActivity confirm = Robolectric.buildActivity(ConfirmPwdActivity.class, intent).setup().get();
		confirm.findViewById(R.id.btn_complete).performClick();
		assertEquals("请输入密码", toast());
		type(confirm, R.id.et_passwork, "12345");
		type(confirm, R.id.et_confirm_passwork, "12345");
		confirm.findViewById(R.id.btn_complete).performClick();
		assertEquals("输入密码的长度为6位以上", toast());
		// Both passwords now meet the length rule, so only the mismatch is left to report.
		type(confirm, R.id.et_confirm_passwork, "123456");
		type(confirm, R.id.et_passwork, "1234567");
		confirm.findViewById(R.id.btn_complete).performClick();
		assertEquals("两次输入的密码不一致", toast());

		// Built without its phone and code extras, the screen still checks the password before any
		// request.
		RegisterFinishActivity finish = Robolectric.buildActivity(RegisterFinishActivity.class).setup().get();
		finish.findViewById(R.id.btn_complete).performClick();
		assertEquals("请输入密码", toast());
		type(finish, R.id.et_passwork, "12345");
		finish.findViewById(R.id.btn_complete).performClick();
		assertEquals("输入密码的长度为6位以上", toast());
		idle(1);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(confirm.isFinishing() || finish.isFinishing());
	}

	@Test
	public void anAnswerThatTheSessionEndedClearsTheUserAndOpensTheLogin() {
		String token = TestEnv.logIn(app, "13900000012");
		UserCfgActivity cfg = Robolectric.buildActivity(UserCfgActivity.class).setup().get();
		// The token is ended on the server, so the next app request with it is answered as an
		// ended session.
		TestEnv.post("user/user/logout.do", "token", token); // the session ends on the server's side
		// This button's request is the one that gets the ended-session answer.
		cfg.findViewById(R.id.msg_btn).performClick();
		assertTrue(TestEnv.waitFor(() -> "登录已失效，请重新登录".equals(toast())));
		next(cfg, LoginActivity.class);
		assertFalse(PreferencesManager.getUserInfoInstance(app).contains("id"));
	}

	// ---------------------------------------------------------------- helpers

	/** The phone's SMS inbox (content://sms), which Robolectric lacks: rows in an in-memory SQLite table. */
	public static class SmsInbox extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, which is lost when the provider goes.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, date INTEGER, body TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("sms", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			// The notification on the inserted URI is what wakes the screens' content observers.
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** An SMS of the given type (1 received, 2 sent) dated ageMillis ago lands in the inbox. */
	private void receiveSms(int type, long ageMillis, String body) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		// The date is stored as now minus the age, so an age of 61000 dates the message 61 s back.
		values.put("date", System.currentTimeMillis() - ageMillis);
		values.put("body", body);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		// Runs the observer callbacks and the field updates they post on the main looper.
		idle(0);
	}

	/** Registers the phone on the replacement with a code it sent; the app's own token stays anonymous. */
	private static void register(String phone) {
		// A fresh anonymous token is used, so the app's own token stays logged out.
		String token = tokenOf(null);
		TestEnv.post("user/user/sendRegisterVerifyCode.do", "token", token, "phone", phone);
		TestEnv.post("user/user/registerOfVerifyCode.do", "token", token, "phone", phone, "invitedCode", "",
				"verifyCode", TestEnv.server().lastCode(phone), "terminalCode", "t", "terminal", "0");
	}

	/** A token of the replacement: anonymous, or logged in as the phone's user. */
	private static String tokenOf(String phone) {
		String token = TestEnv.post("user/getToken.do", "sn", "t", "imei", "t", "os", "35", "uuid", "t")
				.getJSONObject("data").getString("token");
		if (phone != null) {
			// Login by SMS needs a code, and the reset-password request is used to have the server
			// send one. The phone must already be registered.
			TestEnv.post("user/user/sendResetPwdVerifyCode.do", "token", token, "phone", phone);
			TestEnv.post("user/user/loginOfsms.do", "token", token, "phone", phone,
					"verifyCode", TestEnv.server().lastCode(phone), "terminalCode", "t", "terminal", "0");
		}
		return token;
	}

	private static String inviteCodeOf(String phone) {
		return TestEnv.post("user/user/getUserInfo.do", "token", tokenOf(phone)).getJSONObject("data")
				.getString("myInvitedCode");
	}

	private void assertLoggedOut(String token) {
		SharedPreferences user = PreferencesManager.getUserInfoInstance(app);
		// These are the user keys logIn stores, and log out must remove each one.
		for (String key : new String[] { "id", "balance", "myInvitedCode", "mobile" }) {
			assertFalse(key, user.contains(key));
		}
		assertEquals("", JPushInterface.alias);
		// Status 4 is the server's answer to the old token once it is logged out.
		assertEquals(4, TestEnv.post("user/user/getUserInfo.do", "token", token).getIntValue("status"));
	}
}
