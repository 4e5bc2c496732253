/*
 * Application object that sets up the app-wide services once per process and serves as a singleton
 * through getInstance. onCreate stores the instance and initializes LitePal, the Baidu map SDK and
 * JPush. It then applies a saved server address to ConstantUrls.HOST before initToken may send its
 * first request, and configures the image loader. It also keeps a list of open activities for
 * cleanActivity, a lazily created Volley queue, and the access token, which is held in memory and
 * mirrored in preferences.
 */
package com.raltelin.park.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseApplication;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

public class MyApplication extends BaseApplication {

	public static final String TAG = "VolleyPatterns";
	/**
	 * Static and shared: null until read from preferences or fetched by initToken.
	 */
	public static String token;

	private RequestQueue requestQueue;
	/**
	 * Set first in onCreate; getInstance returns null before that.
	 */
	private static MyApplication mApplication;
	private List<Activity> activities = null;
	private SharedPreferences preferences;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the steps below, so code that calls getInstance during setup already gets
		// this object.
		mApplication = this;
		LitePalApplication.initialize(this);
		activities = new ArrayList<Activity>();
		// A destroyed activity leaves the list, so the list holds only the open ones.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
		SDKInitializer.initialize(this);
		// 极光推送初始化
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
		// A saved server address applies before the first request, as in SplashActivty.
		String url = PreferencesManager.getUserCfgInstance(this).getString("url", "");
		// The empty default means no saved address, which keeps the built-in HOST.
		if (!url.equals("")) {
			ConstantUrls.HOST = url;
		}
		// 初始化token
		initToken();
		
		// 初始化图片缓存
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_car_park_place)
				.showImageOnFail(R.drawable.bg_car_park_place).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// LIFO runs the newest image requests first, and MD5 names give disk cache files a
		// fixed-form name per URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps each activity in the list only once, even when it registers
		// more than once.
		if (activities.contains(activity)) {
		} else {
			activities.add(activity);
		}
	}

	/**
	 * 关闭所有Activity并退出应用
	 */
	public void cleanActivity() {
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
		// After asking each activity to finish, the whole process is ended.
		System.exit(0);
	}

	/**
	 * 获取唯一实例对象
	 * 
	 * @return
	 */
	public static synchronized MyApplication getInstance() {
		return mApplication;
	}

	/**
	 * Volley 请求队列
	 * 
	 * @return
	 */
	public RequestQueue getVolleyInstance() {
		// The queue is built once on first use, on the application context so it does not keep an
		// activity alive.
		if (requestQueue == null) {
			synchronized (this) {
				if (requestQueue == null) {
					requestQueue = Volley
							.newRequestQueue(getApplicationContext());
				}
			}
		}
		return requestQueue;
	}

	/**
	 * Volley 请求队列
	 * 
	 * @param req
	 * @param tag
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

		// A null or empty tag becomes TAG, so every queued request carries a tag that Volley can
		// cancel by.
		LogUtils.d("Adding request to queue: %s", req.getUrl());

		getVolleyInstance().add(req);
	}


	/**
	 * Volley 请求队列
	 * 
	 * @param req
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);

		getVolleyInstance().add(req);
	}

	public String getToken() {
		String string;
		// Memory wins. Otherwise the stored value is used, and with neither present the result is
		// "0", for example before the first token request has answered. The stored value is not
		// copied into the field.
		if (token == null) {
			
			string = PreferencesManager.getUserInfoInstance(mApplication).getString("token", null);
			if(string == null){
				string = "0";
			}
		} else {
			string = token;
		}
		return string;
	}

	public void setToken(String token) {
		// Changes only the in-memory copy; preferences keep the old value.
		MyApplication.token = token;
	}
	
	/**
	 * 访问Token
	 */
	public void initToken() {
		preferences = PreferencesManager.getUserInfoInstance(this);
		// With a stored token no request is made. Without one, the token is fetched from the
		// server.
		token = preferences.getString("token", null);
		if (token == null) {
			ApiCaller.getInstance().getToken(MyApplication.this,
					new HandlerCallback() {

						@Override
						public void onHandlerCallback(JSONObject result) {

							JSONObject jsonObject = result.getJSONObject("data");
							SharedPreferences.Editor editor = preferences.edit();
							// The reply is expected to hold data.token; the value goes to memory
							// and then to preferences through a synchronous commit.
							token = jsonObject.getString("token");
							editor.putString("token", token);
							editor.commit();
						}

						// On failure token stays null and getToken keeps answering "0".
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
		}
	}

}
