/*
 * Drives the message centre, message details, the web-page screens and the share screen through
 * Robolectric against the test server, and checks both what the screens show and what the server
 * holds afterwards. Each test logs in its own phone through TestEnv, builds the activity with
 * Robolectric.buildActivity, and waits with TestEnv.waitFor, because the lists and read marks
 * change only after replies that arrive once setup has returned. Some private helpers query the
 * server directly: messages, unread and invite. Others find list rows after forcing a layout
 * (list, row, box, layout). The rest feed input the way the framework would deliver it
 * (scrollToEnd, back, press). Every test needs the application's anonymous token, so started
 * blocks on it first.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.next;
import static com.raltelin.park.TestEnv.rows;
import static com.raltelin.park.TestEnv.text;
import static com.raltelin.park.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.fragment.MessageActionFragment;
import com.raltelin.park.fragment.MessageSystemFragment;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Messages, web pages and sharing: message centre, delete, details, the web screens and their bridge, share. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	/**
	 * Robolectric's application, used to build intents and to read the user preferences that logIn
	 * fills.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void started() {
		// No screen is built until the application holds its anonymous token; if the token never
		// comes, the assertion fails the test before anything else runs.
		assertTrue(TestEnv.waitFor(() -> MyApplication.token != null));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void messageCentreShowsBothTabsPagedAndMarksTheSystemMessagesRead() {
		String token = TestEnv.logIn(app, "13611100001");
		// The sum behind the inline count: 2 system messages of the user's own plus 9 invited
		// registrations make 11. That is one more than the first page of 10, so the system list
		// has exactly one row on its second page.
		invite(token, 9, "136111001"); // 2 own system messages + 9 invite coupons = 11
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView actions = list(center, MessageActionFragment.class);
		ListView system = list(center, MessageSystemFragment.class);
		// The two tabs load on their own. The action tab holds 2 rows, and the system tab shows
		// only its first page, 10 of the 11 messages.
		assertTrue(TestEnv.waitFor(() -> rows(actions) == 2 && rows(system) == 10));
		assertEquals("消息中心", text(center, R.id.topbar_text));
		// Showing the first page marks those 10 system messages read on the server, so exactly the
		// one still on page two stays unread.
		assertTrue(TestEnv.waitFor(() -> unread(token, "SYS_MSG") == 1));

		// Reaching the last row loads the next page: the count rises to 11 and the last system
		// message is marked read as well.
		scrollToEnd(system);
		assertTrue(TestEnv.waitFor(() -> rows(system) == 11));
		assertTrue(TestEnv.waitFor(() -> unread(token, "SYS_MSG") == 0));
		// A second scroll past the end finds no further page, so a toast appears and no rows are
		// added.
		scrollToEnd(system);
		assertTrue(TestEnv.waitFor(() -> "没有更多".equals(toast())));

		((PullToRefreshListView) system.getParent()).setRefreshing(); // pulled down
		// setRefreshing starts a pull-to-refresh, which reloads from page one, so the count falls
		// back from 11 to 10 instead of growing.
		assertTrue(TestEnv.waitFor(() -> rows(system) == 10));

		// The test relies on the server's list order matching the adapter's, so index 0 of listMsg
		// is the first row of the action tab.
		JSONObject first = messages(token, "ACTVI_MSG").getJSONObject(0);
		View row = row(actions, 0);
		assertEquals(first.getString("title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// Tapping the row's event view opens its linkUrl in WebViewActivity and marks that action
		// message read; afterwards the server counts one action message unread, so only the tapped
		// one changed.
		row.findViewById(R.id.tv_event).performClick();
		Intent page = next(center, WebViewActivity.class);
		assertEquals(first.getString("linkUrl"), page.getStringExtra("linkUrl"));
		assertTrue(TestEnv.waitFor(() -> unread(token, "ACTVI_MSG") == 1));
	}

	@Test
	public void deleteModeTicksAllOrNoneAndDeletesTheTickedMessagesOnTheServer() {
		String token = TestEnv.logIn(app, "13611100002");
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView actions = list(center, MessageActionFragment.class);
		assertTrue(TestEnv.waitFor(() -> rows(actions) == 2));
		Button all = (Button) center.findViewById(R.id.btn_allchoice);

		// The top bar's right image turns on delete mode, which shows the bottom bar with the all
		// and delete buttons and a checkbox on each row.
		center.findViewById(R.id.topbar_right_img).performClick();
		assertEquals(View.VISIBLE, center.findViewById(R.id.layout_show).getVisibility());
		assertEquals(View.VISIBLE, box(actions, 0).getVisibility());
		// Deleting with nothing ticked is refused with a toast.
		center.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择删除项，再重新删除", toast());

		// The all button flips between ticking and unticking every row, and its label swaps to
		// match, so two presses bring the list back to where it started.
		all.performClick();
		assertEquals("取消", all.getText().toString());
		assertTrue(box(actions, 0).isChecked() && box(actions, 1).isChecked());
		all.performClick();
		assertEquals("全选", all.getText().toString());
		assertFalse(box(actions, 0).isChecked() || box(actions, 1).isChecked());

		// The second message's id is read before deleting so the survivor can be named afterwards;
		// ticking row 0 and deleting should remove only the first message.
		int kept = messages(token, "ACTVI_MSG").getJSONObject(1).getIntValue("id");
		box(actions, 0).performClick();
		center.findViewById(R.id.btn_delete).performClick();
		// Once the server has deleted it, the list shows one row, and delete mode ends, hiding the
		// bottom bar.
		assertTrue(TestEnv.waitFor(() -> rows(actions) == 1));
		JSONArray left = messages(token, "ACTVI_MSG");
		assertEquals(1, left.size());
		assertEquals(kept, left.getJSONObject(0).getIntValue("id"));
		assertEquals(View.GONE, center.findViewById(R.id.layout_show).getVisibility());
	}

	@Test
	public void bindingActionRowsStartsNoRequestQueues() {
		TestEnv.logIn(app, "13611100006");
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView actions = list(center, MessageActionFragment.class);
		assertTrue(TestEnv.waitFor(() -> rows(actions) == 2));
		// volleyThreads is read before and after. Rebinding the same row three times must leave
		// the count unchanged, so binding a row creates no new request queue.
		long before = TestEnv.volleyThreads();
		for (int i = 0; i < 3; i++) {
			// Passing the shown row as convertView takes the recycling path. The position adds the
			// header count because the ListView's adapter counts headers as positions, so this
			// binds data row 0.
			actions.getAdapter().getView(actions.getHeaderViewsCount(), row(actions, 0), actions);
		}
		assertEquals(before, TestEnv.volleyThreads());
	}

	@Test
	public void messageDetailsShowTitleContentAndDateFromTheExtras() {
		// The content extra holds the two characters backslash and n, not a newline; the content
		// assertion expects the screen to show them as a real line break.
		Intent intent = new Intent(app, MessageDetailsActivity.class).putExtra("title", "交费成功")
				.putExtra("content", "粤B12345已交费\\n请按时离场").putExtra("sendDate", "2024-05-01 10:00");
		MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
		assertEquals("消息详情", text(details, R.id.topbar_text));
		assertEquals("交费成功", text(details, R.id.tv_title));
		assertEquals("粤B12345已交费\n请按时离场", text(details, R.id.tv_content));
		assertEquals("2024-05-01 10:00", text(details, R.id.tv_time));
	}

	@Test
	public void webScreensLoadTheirPagesWithTokenAndUserIdCallTelLinksAndGoBackThroughHistory() {
		String token = TestEnv.logIn(app, "13611100003");
		// The user id stored at login is added to some page urls; getLong falls back to 0 when
		// login stored none.
		long id = PreferencesManager.getUserInfoInstance(app).getLong("id", 0);
		String host = ConstantUrls.HOST;
		// Every page url is built from ConstantUrls.HOST, so tying it to the test server's url
		// makes assertPage fetch the pages from that server.
		assertEquals(TestEnv.url(), host);

		WebViewActivity about = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView aboutPage = (WebView) about.findViewById(R.id.webpage);
		assertEquals("关于我们", text(about, R.id.topbar_text));
		assertPage(host + "weixin/html/company.html", "关于我们", aboutPage);
		// Each page the test counts as loaded is pushed onto the shadow's history by hand, so two
		// entries exist by the time Back is pressed.
		shadowOf(aboutPage).pushEntryToHistory(shadowOf(aboutPage).getLastLoadedUrl()); // the page loaded
		WebViewClient client = shadowOf(aboutPage).getWebViewClient();
		// A tel: link is taken over (the call returns true) and turned into an ACTION_CALL intent
		// with the same uri instead of being loaded.
		assertTrue(client.shouldOverrideUrlLoading(aboutPage, "tel:4000000000"));
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		// An ordinary link on the host is loaded into the same WebView by the client.
		client.shouldOverrideUrlLoading(aboutPage, host + "weixin/html/help.html");
		assertEquals(host + "weixin/html/help.html", shadowOf(aboutPage).getLastLoadedUrl());
		shadowOf(aboutPage).pushEntryToHistory(shadowOf(aboutPage).getLastLoadedUrl());
		// With two history entries, the first Back goes back one page to company.html and leaves
		// the activity open.
		back(about);
		assertEquals(1, shadowOf(aboutPage).getGoBackInvocations());
		assertEquals(host + "weixin/html/company.html", aboutPage.getOriginalUrl());
		assertFalse(about.isFinishing());
		// With only one entry left, Back finishes the screen.
		back(about);
		assertTrue(about.isFinishing());

		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
		assertEquals("常见问题", text(faq, R.id.topbar_text));
		// The FAQ and feedback pages put the token and user id in the query string, each in its
		// own parameter order and casing, so the whole url is compared.
		assertPage(host + "weixin/html/help.html?token=" + token + "&from=android&userId=" + id, "常见问题",
				(WebView) faq.findViewById(R.id.complaint));
		ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
		assertEquals("我的反馈", text(complaint, R.id.topbar_text));
		assertPage(host + "weixin/html/feedback.do?oauth=NOT_OAUTH&from=ANDROID&token=" + token
				+ "&cntSource=ANDROID&userId=" + id, "我的反馈", (WebView) complaint.findViewById(R.id.complaint));
		CoWorkParkingActivity cowork = Robolectric.buildActivity(CoWorkParkingActivity.class).setup().get();
		assertPage(host + "weixin/html/businessPark.html", "合作车场", (WebView) cowork.findViewById(R.id.webpage));
		ActionCenterActivity actions = Robolectric.buildActivity(ActionCenterActivity.class).setup().get();
		assertPage(host + "weixin/active/20150922/active.html", "注册领停车券", (WebView) actions.findViewById(R.id.webpage));

		// Takes the url of the second banner that latestActives returns. ActionMainActivity
		// registers JSInterface2 for that url, while an url on another host gets no bridge, as the
		// last assertion checks.
		String banner = TestEnv.post("user/active/latestActives.do", "token", token).getJSONArray("data")
				.getJSONObject(1).getString("url");
		ActionMainActivity bannerPage = Robolectric.buildActivity(ActionMainActivity.class,
				new Intent(app, ActionMainActivity.class).putExtra("url", banner)).setup().get();
		// Here the text argument is the bridge call the served page contains, which shows that
		// page calls into JSInterface2.
		assertPage(banner, "JSInterface2.javaRegisterFunction", (WebView) bannerPage.findViewById(R.id.webpage));
		assertNotNull(shadowOf((WebView) bannerPage.findViewById(R.id.webpage)).getJavascriptInterface("JSInterface2"));
		ActionMainActivity elsewhere = Robolectric.buildActivity(ActionMainActivity.class,
				new Intent(app, ActionMainActivity.class).putExtra("url", "https://other.invalid/a.html")).setup().get();
		assertNull(shadowOf((WebView) elsewhere.findViewById(R.id.webpage)).getJavascriptInterface("JSInterface2"));
	}

	@Test
	public void thePagesButtonsReachTheBridgeAndOpenRegisterShareAndRechargeThroughTheLoginCheck() throws Exception {
		// Three screens host the same bridge, and the loop runs the same logged-out then logged-in
		// sequence on each of them.
		Class<?>[] screens = { CoWorkParkingActivity.class, ActionCenterActivity.class, ActionMainActivity.class };
		for (Class<?> type : screens) {
			// Clearing the user preferences is how the test logs out before each screen's round.
			PreferencesManager.getUserInfoInstance(app).edit().clear().commit(); // logged out
			Activity screen = bridgeScreen(type);
			// Logged out, the register button opens RegisterActivity and closes the screen.
			press(screen, "javaRegisterFunction");
			next(screen, RegisterActivity.class);
			assertTrue(screen.isFinishing());

			screen = bridgeScreen(type);
			// Sharing needs no login and leaves the screen open.
			press(screen, "javaShareFriendFunction");
			next(screen, ShareFriendActivity.class);
			assertFalse(screen.isFinishing());
			// Recharge while logged out shows a toast and opens LoginActivity, whose className
			// extra names RechargeActivity as the screen to go on to.
			press(screen, "javaRechargeFunction");
			assertEquals("未登录", toast());
			assertEquals(RechargeActivity.class.getName(), next(screen, LoginActivity.class).getStringExtra("className"));

			TestEnv.logIn(app, "13611100004");
			screen = bridgeScreen(type);
			// Logged in, register is refused with a toast because this user already holds the
			// register coupon, and no screen is started.
			press(screen, "javaRegisterFunction");
			assertEquals("您已领取过注册券，欢迎使用一点停！", toast());
			assertNull(shadowOf(screen).getNextStartedActivity());
			press(screen, "javaRechargeFunction");
			next(screen, RechargeActivity.class);
		}
	}

	@Test
	public void shareSendsTheShareLinkWithTheInviteCode() {
		TestEnv.logIn(app, "13611100005");
		String code = PreferencesManager.getUserInfoInstance(app).getString("myInvitedCode", null);
		ShareFriendActivity share = Robolectric.buildActivity(ShareFriendActivity.class).setup().get();
		// The WeChat icon builds an ACTION_SEND wrapped in a chooser; its text must contain both
		// the share url and the invite code stored at login.
		share.findViewById(R.id.iv_wechat).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(ConstantUrls.share_url) && text.contains(code));
	}

	// ---------------------------------------------------------------- helpers

	/** Has new users register with this user's invite code: each gives the user a coupon and its message. */
	private static void invite(String token, int count, String phonePrefix) {
		// Reads the inviter's code from the server, then gets a second anonymous token from
		// getToken.do to register the new users with, so the inviter's session is left alone.
		String code = TestEnv.post("user/user/getUserInfo.do", "token", token).getJSONObject("data").getString("myInvitedCode");
		String other = TestEnv.post("user/getToken.do", "sn", "t", "imei", "t", "os", "35", "uuid", "t")
				.getJSONObject("data").getString("token");
		for (int i = 0; i < count; i++) {
			// %02d pads 7 to 07, so a 9-character prefix gives distinct 11-digit phones; a count
			// of 100 or more would give 3-digit suffixes and longer phones.
			String phone = phonePrefix + String.format("%02d", i);
			TestEnv.post("user/user/sendRegisterVerifyCode.do", "token", other, "phone", phone);
			// Each registration needs the code the server has just sent to that phone, read back
			// through lastCode, so the send must come first.
			TestEnv.post("user/user/registerOfVerifyCode.do", "token", other, "phone", phone, "invitedCode", code,
					"verifyCode", TestEnv.server().lastCode(phone), "terminalCode", "t", "terminal", "0");
		}
	}

	/** The screen opened, its page loaded (the WebView calls its client back). */
	private Activity bridgeScreen(Class<?> type) {
		Intent intent = new Intent(app, type);
		// Only ActionMainActivity takes its page from an url extra; the other two screens load a
		// fixed page.
		if (type == ActionMainActivity.class) {
			intent.putExtra("url", ConstantUrls.HOST + "weixin/active/20150922/active.html");
		}
		@SuppressWarnings("unchecked")
		Activity screen = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
		WebView page = (WebView) screen.findViewById(R.id.webpage);
		// Calling onPageFinished by hand plays the page finishing its load, which the test WebView
		// does not do by itself, so whatever the screen does at that point has run before any
		// button is pressed.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		return screen;
	}

	/**
	 * A button of the page: the script calls the bridge the screen registered as "JSInterface2" on
	 * the WebView's own thread, and the WebView lets it reach only methods marked @JavascriptInterface.
	 */
	private static void press(Activity screen, String function) throws Exception {
		Object bridge = shadowOf((WebView) screen.findViewById(R.id.webpage)).getJavascriptInterface("JSInterface2");
		// getMethod finds only public methods with no parameters; a name that is missing throws
		// NoSuchMethodException instead of failing an assertion.
		Method method = bridge.getClass().getMethod(function);
		assertNotNull(function + " is not reachable from the page", method.getAnnotation(JavascriptInterface.class));
		Throwable[] thrown = new Throwable[1];
		// The call runs on a fresh thread, as a page script's call would, so any view work the
		// bridge does must be handed to the main looper by the bridge itself.
		Thread thread = new Thread(() -> {
			try {
				method.invoke(bridge);
			} catch (ReflectiveOperationException e) {
				// invoke wraps the method's own exception in InvocationTargetException, and
				// getCause unwraps it so the AssertionError reports the real failure.
				thrown[0] = e.getCause();
			}
		});
		thread.start();
		// join waits for the call to end and makes its write to thrown visible to this thread.
		thread.join();
		if (thrown[0] != null) {
			throw new AssertionError(function + " failed on the WebView's thread", thrown[0]);
		}
		// Idling the main looper then runs whatever the bridge posted there, such as starting
		// activities or showing toasts, before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The WebView was given this url, and the replacement serves a page with this text there. */
	private static void assertPage(String url, String text, WebView view) {
		// First checks what the WebView was asked to load, then fetches the same url over HTTP,
		// because the test WebView renders nothing. A non-200 answer or missing text fails, and an
		// IOException becomes an AssertionError.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The Back key, pressed and released, as the window hands it to the screen (the release tracked if the press asked so). */
	private static void back(Activity activity) {
		long t = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		// onKeyDown can ask for the release to be tracked by setting FLAG_START_TRACKING on the
		// event. Only then is the matching up event sent, carrying FLAG_TRACKING, so a screen that
		// acts on key up sees a tracked release.
		if ((down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0) {
			activity.onKeyUp(KeyEvent.KEYCODE_BACK,
					new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
		}
		// Runs whatever the key handling posted, such as goBack or finish, before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CheckBox box(ListView list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.choice);
	}

	/**
	 * One page of 100 is taken as a type's whole list; these tests stay well below that.
	 */
	private static JSONArray messages(String token, String type) {
		return TestEnv.post("user/message/listMsg.do", "token", token, "pageNumber", "1", "pageSize", "100",
				"messageType", type).getJSONArray("data");
	}

	private static int unread(String token, String type) {
		int n = 0;
		for (Object m : messages(token, type)) {
			// getBooleanValue gives false for a missing isRead, so a message without the field
			// counts as unread.
			n += ((JSONObject) m).getBooleanValue("isRead") ? 0 : 1;
		}
		return n;
	}

	private static ListView list(MessageCenterActivity center, Class<? extends Fragment> type) {
		// Both tabs use the same list id, so the fragment class alone picks the tab; if no
		// fragment matches, the test fails.
		for (Fragment f : center.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.message_system_list)).getRefreshableView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The row view of the adapter's position, as the list shows it. */
	private static View row(ListView list, int position) {
		layout(list);
		// The ListView has children only for visible rows, so the child index is the adapter
		// position plus the header count minus the first visible position; a position off screen
		// gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void layout(View view) {
		// Measures and lays out the whole window at its current size, so the list creates children
		// for newly bound rows before they are looked up.
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	/** Slow swipes up until the last row shows; the list comes to rest there. */
	private static void scrollToEnd(ListView list) {
		layout(list);
		View target = (View) list.getParent();
		// Each swipe runs from 10 px above the list's bottom up to y = 10, down the middle of the
		// list.
		float x = list.getWidth() / 2f, bottom = list.getHeight() - 10;
		// At most 10 swipes, stopping as soon as the last item is visible.
		for (int swipe = 0; swipe < 10 && list.getLastVisiblePosition() < list.getCount() - 1; swipe++) {
			long t = SystemClock.uptimeMillis();
			target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
			for (int i = 1; i <= 10; i++) {
				// Ten moves 100 ms apart cover the distance evenly. For a 500 px list, bottom is
				// 490 and each step climbs 48 px, ending at 490 - 480 = 10.
				target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * (bottom - 10) / 10, 0));
			}
			// The up comes 3000 ms after the down, at the point of the last move, so the release
			// has no speed and no fling carries the list further.
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, 10, 0));
			// Laying out after each swipe updates getLastVisiblePosition for the loop test.
			layout(list);
		}
		// Runs the page load that reaching the end posted, before the caller waits on the row
		// count.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
