/*
 * Test helpers shared by every screen test: one ParkServer started lazily in this JVM, the address
 * and form posts that reach it, and looper waits that let Volley answers arrive on the main
 * thread. Tests use logIn, topUp and post to set up server-side state directly. They then build
 * screens with Robolectric and read dialogs, toasts and started intents through the helpers here.
 * waitFor and idle are the only things that move the main looper's clock. The server,
 * ConstantUrls.HOST and MyApplication.token are static, so state set here carries into later tests
 * of the same run.
 */
package com.raltelin.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkDispatcher;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import parkserver.ParkServer;

/** What the tests share: the backend replacement on a free loopback port, and waiting on the main looper. */
public final class TestEnv {

	/**
	 * Started at most once per JVM and then shared by every test, so users, codes and orders from
	 * earlier tests stay on it.
	 */
	private static ParkServer server;

	/**
	 * Synchronized so two callers cannot each start a server. The shared instance is left running
	 * for the rest of the run.
	 */
	public static synchronized ParkServer server() {
		if (server == null) {
			// Port 0 lets the OS pick a free port, which port() then reports.
			server = ParkServer.start(0);
		}
		return server;
	}

	/** The replacement's address: the one a run started on its own (property parkserver.url), else the in-process one. */
	public static String url() {
		String url = System.getProperty("parkserver.url");
		if (url != null) {
			return url;
		}
		// The trailing slash matters because callers append paths such as "user/getToken.do"
		// directly.
		return "http://127.0.0.1:" + server().port() + "/";
	}

	/**
	 * Runs the main looper until the condition holds, its clock moving on with the real one (so
	 * what the app posts with a delay, such as Volley's batched image answers, runs); false after 15 s.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time, because the app's answers come from real network
		// threads and not from the paused looper clock.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// idle() runs only what is already due, so the condition is checked before the clock
			// moves on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Each round advances the looper 10 ms and also sleeps 10 ms of real time. Delayed
			// posts then fall due, and background threads get time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and reports failure, the same as a timeout.
				return false;
			}
		}
		return false;
	}

	/** Lets the main looper's clock run on by this many seconds, running what falls due. */
	public static void idle(double seconds) {
		// Seconds become rounded milliseconds: 0.5 gives 500 ms. 0 runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
	}

	/** The intent of the screen the activity started last, checked to be the expected one. */
	public static Intent next(Activity from, Class<?> expected) {
		// Robolectric removes the intent from the started-activity queue, so each call sees the
		// next one, and a later call cannot see it again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The rows the list's adapter holds, without the pull header. */
	public static int rows(ListView list) {
		// For example, an adapter count of 11 with one pull header gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** The title of the latest dialog (a CommDialog), or null. */
	public static String dialogTitle() {
		return latestDialogText(R.id.dialog_title_text);
	}

	/** The message of the latest dialog (a CommDialog), or null. */
	public static String dialogText() {
		return latestDialogText(R.id.dialog_content_text);
	}

	private static String latestDialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog has shown yet, or when the latest dialog has no view with
		// this id.
		return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, whether ToastBuilder's own view or a plain one; null when none. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// A toast with a toast_text view gives that text. Otherwise the shadow's recorded text is
		// used, which covers toasts made with plain text.
		return toast == null ? null : text(toast) != null ? text(toast) : ShadowToast.getTextOfLatestToast();
	}

	/** Whether a toast of ToastBuilder's with this text has shown in this test, whatever toasts came after it. */
	public static boolean toastShown(String text) {
		// Toasts without a toast_text view give null here and never match.
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> text.equals(text(t)));
	}

	private static String text(Toast toast) {
		View view = toast.getView();
		return view != null && view.findViewById(R.id.toast_text) != null
				? ((TextView) view.findViewById(R.id.toast_text)).getText().toString() : null;
	}

	/** The broadcast JPush sends when the user opens a push notification carrying these extras (JSON). */
	public static Intent openedPush(String extras) {
		// The action, category and package are set so that a receiver in the app's package
		// registered for this JPush action receives the broadcast. The extras go under
		// JPushInterface.EXTRA_EXTRA as a JSON string.
		return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.raltelin.park")
				.setPackage("com.raltelin.park").putExtra(JPushInterface.EXTRA_EXTRA, extras);
	}

	/** Runs the steps with ConstantUrls.HOST pointed at a loopback port nothing listens on, then points it back. */
	public static void withTheServerUnreachable(Runnable steps) {
		String host = ConstantUrls.HOST;
		// The socket only reserves a free loopback port. When try-with-resources closes it,
		// nothing listens there, so requests to HOST are refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ConstantUrls.HOST = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try {
			steps.run();
		} finally {
			// Restored in finally, so a failed assertion inside steps does not leave later tests
			// pointing at the closed port.
			ConstantUrls.HOST = host;
		}
	}

	/** Posts a form to the replacement and returns its JSON answer. */
	public static JSONObject post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				// Keys are written as given and only values are URL-encoded. keyValues must come
				// in key/value pairs: an odd count fails on keyValues[i + 1], and the error is
				// wrapped in the RuntimeException below.
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// The whole answer body is read as UTF-8 and parsed as one JSON object.
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers (if new) and logs a user in on the replacement by SMS code and stores what LoginActivity stores, for the
	 * tests of jobs that start behind the login. Returns the user's token.
	 */
	public static String logIn(Context context, String phone) {
		// A fresh token for this user, separate from the app's own MyApplication.token until it is
		// copied there at the end.
		String token = post("user/getToken.do", "sn", "t", "imei", "t", "os", "35", "uuid", "t")
				.getJSONObject("data").getString("token");
		JSONObject user;
		// Status 1 from the register-code request takes the registration branch. Any other status
		// is taken to mean the phone already has an account, which is then logged in by SMS code.
		if (post("user/user/sendRegisterVerifyCode.do", "token", token, "phone", phone).getIntValue("status") == 1) {
			user = post("user/user/registerOfVerifyCode.do", "token", token, "phone", phone, "invitedCode", "",
					"verifyCode", server().lastCode(phone), "terminalCode", "t", "terminal", "0").getJSONObject("data");
		} else {
			post("user/user/sendResetPwdVerifyCode.do", "token", token, "phone", phone);
			user = post("user/user/loginOfsms.do", "token", token, "phone", phone, "verifyCode",
					server().lastCode(phone), "terminalCode", "t", "terminal", "0").getJSONObject("data");
		}
		// The keys written here (token, id, balance, myInvitedCode, mobile) are the ones the
		// account tests later check as cleared on log out.
		SharedPreferences.Editor editor = PreferencesManager.getUserInfoInstance(context).edit();
		editor.putString("token", token);
		editor.putLong("id", user.getLongValue("id"));
		editor.putFloat("balance", user.getFloatValue("balance"));
		editor.putString("myInvitedCode", user.getString("myInvitedCode"));
		editor.putLong("mobile", user.getLongValue("mobile"));
		// commit() writes synchronously, so a screen built right after this call reads the stored
		// user.
		editor.commit();
		// Later app requests carry this logged-in token.
		MyApplication.token = token;
		return token;
	}

	/** A top-up of the phone's user by Alipay, which the channel then reports paid (arranged on the replacement). */
	public static void topUp(String phone, String token, int yuan) {
		// Creates a charge order, which the next line then reports as paid.
		post("user/pay/userChargeBalance.do", "token", token, "payType", "ALIPAY", "chargeValue", String.valueOf(yuan));
		// lastOrder must be the order just created above, so no other order for this phone may
		// come in between.
		server().notifyPaid(server().lastOrder(phone));
	}

	/** Volley's live network threads, of every request queue started so far. */
	public static long volleyThreads() {
		// Counts threads that are NetworkDispatcher instances. Volley starts a fixed set of these
		// per request queue, so a new queue raises the count.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}
}
