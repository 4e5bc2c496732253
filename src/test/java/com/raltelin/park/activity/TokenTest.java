/*
 * Checks that the app starts on the address TestMyApplication saved and that the token it fetches
 * there matches the token kept in user preferences.
 */
package com.raltelin.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.raltelin.park.TestEnv;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {

	@Test
	public void theAppStartsPointedAtTheSavedServerAndGetsItsTokenThere() {
		SharedPreferences userinfo = PreferencesManager.getUserInfoInstance(RuntimeEnvironment.getApplication());
		// HOST already holds the saved address when the test starts, so no request could have gone
		// elsewhere.
		assertEquals(TestEnv.url(), ConstantUrls.HOST);
		assertTrue(TestEnv.waitFor(() -> userinfo.getString("token", null) != null));
		String token = userinfo.getString("token", null);
		// The token in preferences and the one the application hands out must be the same.
		assertEquals(token, MyApplication.getInstance().getToken());
		// The replacement knows the token: a call that needs a user answers "log in again" (4), not "unknown token" (0).
		assertEquals(4, TestEnv.post("user/user/getUserInfo.do", "token", token).getIntValue("status"));
	}
}
