package com.raltelin.park.activity;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.raltelin.park.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashLayoutTest {

	@Test
	public void splashLayoutInflatesFromPackagedResources() {
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_splash, null);
		assertTrue(v.findViewById(R.id.imageView1) instanceof android.widget.ImageView);
	}
}
