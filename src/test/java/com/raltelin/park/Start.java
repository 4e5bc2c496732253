package com.raltelin.park;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltelin.park.activity.GuideActivity;
import com.raltelin.park.activity.MainActivity;
import com.raltelin.park.activity.SplashActivty;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the backend replacement as a process of its own on loopback,
 * then the app as Android starts it (the manifest's Application, then its launcher activity),
 * pointed at the replacement through the "url" preference that SetUrlActivity saves
 * (TestMyApplication). It lets the main looper run, prints each screen it reaches and saves a PNG
 * of it under target/screens/; on the guide it pages to the end and taps the start button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "parkserver.ParkServer",
				String.valueOf(port)).inheritIO().start();
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				break;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		System.setProperty("parkserver.url", "http://127.0.0.1:" + port + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
		System.clearProperty("parkserver.url");
	}

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivty.class.getName());
		Activity screen = Robolectric.buildActivity(SplashActivty.class, intent).setup().get();
		int shown = show(screen, 1);
		for (int round = 0; round < 20 && !(screen instanceof MainActivity); round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(200);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null && screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.ScrollLayout);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				screen.findViewById(R.id.startBtn).performClick();
			} else if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screen = Robolectric.buildActivity(type, next).setup().get();
				shown = show(screen, shown + 1);
			}
		}
	}

	private static int show(Activity screen, int n) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + n + ": " + screen.getClass().getName() + " -> " + file);
		return n;
	}
}
