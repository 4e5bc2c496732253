/*
 * Shows the splash screen for two seconds, then opens either the main screen or the guide screen
 * and closes itself. A delayed Runnable on the activity's Handler does the choosing: it compares
 * the version saved under "appversion" with the installed version and, if a "url" preference is
 * saved, applies it to ConstantUrls.HOST first. onDestroy cancels the Runnable, so leaving the
 * splash early stops the jump to the next screen.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;

import com.raltelin.park.R;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;

public class SplashActivty extends InstrumentedActivity {

	ImageView mImageView;

	/**
	 * Delay in milliseconds before the Runnable posted in initViews runs.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2000; // 延迟两秒
	Handler handler = new Handler();
	Runnable runnable = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features requested before content is added, so this call
		// must stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		overridePendingTransition(R.anim.main_page_in, 0);
		initViews();

		//初始化从fragment跳转进来的标记
		PreferencesManager.setFromFragment(this, false);
	}

	protected void initViews() {
		mImageView = (ImageView) findViewById(R.id.imageView1);

		runnable = new Runnable() {
            public void run() {
                    Intent intent = null;
                    // Runs on the main thread after the delay, so the activity still exists unless
                    // onDestroy has already removed this callback.
                    SharedPreferences prefernce = PreferencesManager.getUserCfgInstance(SplashActivty.this);
                    // When no version has been stored, the default "appfirstopen" never matches a
                    // real version name, so a first launch always goes to the guide.
                    String curVersion = prefernce.getString("appversion", "appfirstopen");
                    String nativeVersion = CommUtils.getVersion(SplashActivty.this);
                    
                    // An empty saved url leaves the host unchanged; any other value replaces the
                    // global host before the next screen sends requests.
                    String url = prefernce.getString("url", "");
                    if (!url.equals("")) {
                    	ConstantUrls.HOST = url;
					}

                    // For example, a stored "1.2" with an installed "1.3" fails this test and
                    // opens GuideActivity; matching versions go straight to MainActivity.
                    if (curVersion.equals(nativeVersion)) {
                            intent = new Intent(SplashActivty.this, MainActivity.class);
                    } else {
                            intent = new Intent(SplashActivty.this, GuideActivity.class);
                    }
                    startActivity(intent);
                    // The splash is finished so Back from the next screen does not return to it.
                    finish();
                    overridePendingTransition(R.anim.enter_activity_right_in, R.anim.exit_activity_left_out);
            }
		};
    	handler.postDelayed(runnable, SPLASH_DISPLAY_LENGTH);//延迟执行runnable
	}
	@Override
	protected void onDestroy() {
		if(handler!=null){
			// Without this, a user who leaves within the two seconds would still be sent to the
			// next screen.
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

}
