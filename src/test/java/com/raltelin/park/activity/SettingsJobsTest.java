/*
 * Drives UserCfgActivity: its two switches, its notice dialogs, its rows that open other screens,
 * and its update check. A switch is checked in three places: the toast, the user preferences and
 * the server's getUserInfo flags. withTheServerUnreachable shows that a failed save puts the
 * switch back and leaves both stores as they were. The update check is steered by the system
 * property parkserver.version, which a test clears in finally so later tests see the default.
 * answer and assertNotice read the latest dialog through ShadowDialog and TestEnv's dialogTitle
 * and dialogText.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.dialogText;
import static com.raltelin.park.TestEnv.dialogTitle;
import static com.raltelin.park.TestEnv.next;
import static com.raltelin.park.TestEnv.text;
import static com.raltelin.park.TestEnv.toast;
import static com.raltelin.park.TestEnv.withTheServerUnreachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.service.UpdateService;
import com.raltelin.park.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Settings: the two switches, the notice dialogs and rows, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void started() {
		// assertTrue fails the test if waitFor runs out before the app has its token.
		assertTrue(TestEnv.waitFor(() -> MyApplication.token != null));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void switchesSaveOnTheServerWithTheirToastsAndArePutBackOnCancelOrError() {
		String token = TestEnv.logIn(app, "13611100011");
		SharedPreferences user = PreferencesManager.getUserInfoInstance(app);
		// Seeding the flags this way makes the messages switch start on and the autopay switch
		// start off.
		user.edit().putBoolean("autoPay", false).putBoolean("autoPushApp", true).commit(); // as the main screen stored them
		UserCfgActivity cfg = Robolectric.buildActivity(UserCfgActivity.class).setup().get();
		CompoundButton msg = (CompoundButton) cfg.findViewById(R.id.msg_btn);
		CompoundButton autoPay = (CompoundButton) cfg.findViewById(R.id.autopay_btn);
		assertTrue(msg.isChecked());
		assertFalse(autoPay.isChecked());

		// The messages switch saves at once with no dialog, turning the flag off both locally and
		// on the server.
		msg.performClick();
		assertTrue(TestEnv.waitFor(() -> "已关闭消息提醒".equals(toast())));
		assertFalse(user.getBoolean("autoPushApp", true));
		assertFalse(serverFlag(token, "autoPushApp"));

		autoPay.performClick();
		// Autopay asks first: cancelling puts the switch back unchecked, and only confirming saves
		// it.
		answer("切换为自动支付", R.id.cancel_text);
		assertFalse(autoPay.isChecked());
		autoPay.performClick();
		answer("切换为自动支付", R.id.confirm_text);
		assertTrue(TestEnv.waitFor(() -> "已开启自动支付".equals(toast())));
		assertTrue(autoPay.isChecked());
		assertTrue(user.getBoolean("autoPay", false));
		assertTrue(serverFlag(token, "autoPay"));

		withTheServerUnreachable(() -> {
			msg.performClick();
			assertTrue(TestEnv.waitFor(() -> "无法连接到网络".equals(toast())));
			// The messages switch was off, so the failed save puts it back off; autopay was on and
			// returns to checked after its failed switch to manual.
			assertFalse(msg.isChecked());
			autoPay.performClick();
			answer("切换为手动支付", R.id.confirm_text);
			assertTrue(TestEnv.waitFor(() -> autoPay.isChecked()));
		});
		// The failed attempts changed neither the preferences nor the server's flag.
		assertFalse(user.getBoolean("autoPushApp", true));
		assertTrue(user.getBoolean("autoPay", false));
		assertFalse(serverFlag(token, "autoPushApp"));
	}

	@Test
	public void noticesRowsAndVersionOfTheSettings() {
		UserCfgActivity cfg = Robolectric.buildActivity(UserCfgActivity.class).setup().get();
		assertEquals("设置", text(cfg, R.id.topbar_text));
		assertEquals("v1.0", text(cfg, R.id.version_code));
		cfg.findViewById(R.id.message_notion).performClick();
		assertNotice("一点停消息提醒", R.string.message_notion);
		cfg.findViewById(R.id.autopay_notion).performClick();
		assertNotice("一点停自动支付", R.string.auto_pay_notion);

		// No account is logged in yet, so this row toasts getuserid_error and opens LoginActivity,
		// naming FAQActivity in the className extra.
		cfg.findViewById(R.id.question_layout).performClick(); // logged out
		assertEquals(app.getString(R.string.getuserid_error), toast());
		assertEquals(FAQActivity.class.getName(), next(cfg, LoginActivity.class).getStringExtra("className"));
		cfg.findViewById(R.id.cowork_layout).performClick();
		next(cfg, CoWorkParkingActivity.class);
		cfg.findViewById(R.id.about_layout).performClick();
		// The about row opens WebViewActivity with no linkUrl extra.
		assertFalse(next(cfg, WebViewActivity.class).hasExtra("linkUrl"));
		cfg.findViewById(R.id.offline_map).performClick();
		next(cfg, OfflineMapActivity.class);

		TestEnv.logIn(app, "13611100012");
		// Once logged in, the same row opens FAQActivity directly.
		cfg.findViewById(R.id.question_layout).performClick();
		next(cfg, FAQActivity.class);
		cfg.findViewById(R.id.suggest_layout).performClick();
		next(cfg, ComplaintActivity.class);
	}

	@Test
	public void checkForUpdatesSaysUpToDateOrOffersTheNewerVersionAndStartsItsUpdate() {
		UserCfgActivity cfg = Robolectric.buildActivity(UserCfgActivity.class).setup().get();
		cfg.findViewById(R.id.update_layout).performClick();
		assertTrue(TestEnv.waitFor(() -> "当前已是最新版本".equals(toast())));

		System.setProperty("parkserver.version", "1.1");
		try {
			cfg.findViewById(R.id.update_layout).performClick();
			// Waits until the latest dialog is the update offer with a confirm button, then checks
			// its version text.
			assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text) != null));
			assertEquals("版本1.1\n停车交费与找车位功能更新", dialogText());
			answer("有新版本，是否更新?", R.id.confirm_text);
		} finally {
			System.clearProperty("parkserver.version");
		}
		// Confirming starts UpdateService and hands it the offered version, 1.1.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("1.1", update.getStringExtra("version"));
	}

	@Test
	public void aClosedScreenIsNoLongerHeldByTheApplication() throws Exception {
		// activities is private, so it is read by reflection to see which screens the application
		// holds.
		Field field = MyApplication.class.getDeclaredField("activities");
		field.setAccessible(true);
		List<?> held = (List<?>) field.get(MyApplication.getInstance());
		ActivityController<CoWorkParkingActivity> cowork = Robolectric.buildActivity(CoWorkParkingActivity.class).setup();
		assertTrue(held.contains(cowork.get()));
		cowork.get().findViewById(R.id.topbar_left_img).performClick();
		// Robolectric does not move a finished activity through its lifecycle by itself, so the
		// controller runs pause, stop and destroy after the back tap.
		cowork.pause().stop().destroy();
		assertFalse(held.contains(cowork.get()));
	}

	// ---------------------------------------------------------------- helpers

	private static boolean serverFlag(String token, String key) {
		JSONObject info = TestEnv.post("user/user/getUserInfo.do", "token", token).getJSONObject("data");
		// getBooleanValue gives false when the flag is absent, so a missing flag reads as off.
		return info.getBooleanValue(key);
	}

	/** The dialog shown has this title; the user taps one of its buttons. */
	private static void answer(String title, int button) {
		assertEquals(title, dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idling the main looper lets the work the click posted run before the test checks its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertNotice(String title, int content) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, dialogTitle());
		assertEquals(app.getString(content), dialogText());
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}

}
