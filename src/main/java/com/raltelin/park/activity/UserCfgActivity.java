/*
 * User settings screen that holds the push-message and auto-pay switches and opens help, feedback,
 * cooperation, offline-map and about screens, an update check and logout. Both switch states are
 * restored from the user-info preferences before any listeners are attached, so restoring them
 * sends no request. Changing either switch posts the new state to the server through
 * autoPayAndPushMsg. On success, doAfterSetting saves it to preferences and shows a toast; on
 * failure the switch is put back. The update check asks the server for the latest version and, if
 * it differs and the user agrees, hands the download details to UpdateService.
 */
package com.raltelin.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.service.UpdateService;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.JpushUtils;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.listview.PullToRefreshScrollView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.SwitchButton;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

/**
 * 用户设置界面
 * 
 *
 */
public class UserCfgActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private ImageView returnBackImg;
	private TextView topTitleText;
	private SwitchButton msgSwitchBtn;
	private SwitchButton autoPaySwitchBtn;
	private LinearLayout aboutLayout;
	private LinearLayout updateLayout;
	private LinearLayout suggestLayout;
	private LinearLayout offlineMap;
	private LinearLayout coworkLayout;
	private LinearLayout ll_logout;
	private LinearLayout questionLayout;
	private PullToRefreshScrollView scrollView;
	private TextView versionCode;
	private TextView messageNotion;
	private TextView autopayNotion;
	/**
	 * Switch states are read from and written to this instance; preferences below comes from the
	 * same getUserInfoInstance call and is used for the login check.
	 */
	private SharedPreferences prefernce; // 用户配置SharePreferences对象
	private SharedPreferences preferences;
	private long downedFileLength = 0;
	private long lengthTemp = 0;
	int notifyId = 102;
	private StringBuffer savePathString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercfg);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		preferences = PreferencesManager.getUserInfoInstance(this);
		returnBackImg = (ImageView) this.findViewById(R.id.topbar_left_img);
		topTitleText = (TextView) this.findViewById(R.id.topbar_text);
		topTitleText.setText(R.string.usercfg_title);
		
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		scrollView.setJustNormalListView(true);
		
		ll_logout = (LinearLayout) this.findViewById(R.id.ll_logout);
		msgSwitchBtn = (SwitchButton) this.findViewById(R.id.msg_btn);
		autoPaySwitchBtn = (SwitchButton) this.findViewById(R.id.autopay_btn);
		offlineMap = (LinearLayout) this.findViewById(R.id.offline_map);

		updateLayout = (LinearLayout) this.findViewById(R.id.update_layout);
		aboutLayout = (LinearLayout) this.findViewById(R.id.about_layout);
		coworkLayout = (LinearLayout) this.findViewById(R.id.cowork_layout);
		suggestLayout = (LinearLayout) this.findViewById(R.id.suggest_layout);
		questionLayout = (LinearLayout) this.findViewById(R.id.question_layout);

		messageNotion = (TextView) this.findViewById(R.id.message_notion);
		autopayNotion = (TextView) this.findViewById(R.id.autopay_notion);

		versionCode = (TextView) this.findViewById(R.id.version_code);

		// Runs inside initViews, so in onCreate the saved states are applied before initEvents
		// attaches the switch listeners.
		initData();
	}

	private void initData() {
		// 读取上次配置的状态
		prefernce = PreferencesManager.getUserInfoInstance(this);
		// A missing key counts as on, so a new user sees both switches enabled.
		msgSwitchBtn.setChecked(prefernce.getBoolean("autoPushApp", true));// 默认开启
		autoPaySwitchBtn.setChecked(prefernce.getBoolean("autoPay", true));// 默认开启
		versionCode.setText("v" + CommUtils.getVersion(this));
	}

	@Override
	protected void initEvents() {
		returnBackImg.setOnClickListener(this);
		
		ll_logout.setOnClickListener(this);
		msgSwitchBtn.setOnCheckedChangeListener(this);
		// The auto-pay switch is driven by clicks, not by check changes, so a confirmation dialog
		// can come before the request.
		autoPaySwitchBtn.setOnClickListener(this);
		autoPaySwitchBtn.setClickable(false);
		offlineMap.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		coworkLayout.setOnClickListener(this);
		suggestLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);

		autopayNotion.setOnClickListener(this);
		messageNotion.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			finishActivity(UserCfgActivity.this);
			break;
		case R.id.message_notion:
			showNotion(R.string.message_notion, "一点停消息提醒");
			break;
		case R.id.autopay_notion:
			showNotion(R.string.auto_pay_notion, "一点停自动支付");
			break;
		case R.id.autopay_btn: // 自动扣费开关
			// The state the user is asking for is the opposite of the current one; setAutoPayMsg
			// changes the switch only after the dialog is answered.
			setAutoPayMsg(autoPaySwitchBtn, !autoPaySwitchBtn.isChecked());
			
			break;
		case R.id.cowork_layout: // 共享车位
			startActivity(CoWorkParkingActivity.class);
			break;
		case R.id.question_layout: // 常见问题
			// FAQ and feedback need a login; the other entries open directly.
			validateLogin(FAQActivity.class);
			break;
		case R.id.suggest_layout: // 我的反馈
			validateLogin(ComplaintActivity.class);
			break;
		case R.id.about_layout: // 关于一点停
			startActivity(WebViewActivity.class);
			break;
		case R.id.update_layout:
			checkUpdate();
			break;
		
		case R.id.offline_map:
			downloadCurrentCityMap();
			break;
		case R.id.ll_logout:
			CommDialog.showSelectDialog(this, "退出", "您确定要退出当前账户", new CommDialog.DialogRLClickListener() {
				@Override
				public void confirm(String text) {
					logOut();
				}

				@Override
				public void cancel(String text) {
				}
			});
			break;
		}
	}

	/**
	 * Login is judged only by a non-zero stored id; a missing id also shows a toast as a side
	 * effect.
	 */
	public boolean isLogin() {
		long id = preferences.getLong("id", 0);
		if (id == 0) {
			ToastBuilder.showCustomToast(R.string.getuserid_error,
					UserCfgActivity.this);
			return false;
		}else {
			return true;
		}
	}
	
	private void validateLogin(Class<?> cls) {
		Bundle bundle = new Bundle();
		if (isLogin()) {
			startActivity(cls);
		}else {
			// When not logged in, the target class name travels in the bundle under "className",
			// so LoginActivity gets the name of the screen that was asked for.
			bundle.putString("className", cls.getName());
			startActivity(LoginActivity.class, bundle);
		}
	}
	
	/**
	 * Shows an info dialog with the text of the given string resource; its confirm callback does
	 * nothing.
	 */
	private void showNotion(int resId, String title) {
		String content = getResources().getString(resId);
		CommDialog.showNotionDialog(this, title, content, new CommDialog.DialogClickListener() {
			
			@Override
			public void confirm(String text) {
			}
		});
	}
	
	/**
	 * 下载离线地图
	 */
	private void downloadCurrentCityMap() {
		startActivity(OfflineMapActivity.class);
		overridePendingTransition(R.anim.enter_activity_right_in, R.anim.exit_activity_left_out);
	}

	/**
	 * After a successful server logout this clears the same four login keys as the personal
	 * centre, removes the push alias, opens the login screen and closes this one.
	 */
	private void logOut() {
		ProgressDialogBuilder.showPorgressDialog("正在退出登录", this);
		ApiCaller.getInstance().logOut(this, new HandlerCallback() {
			@Override
			public void onHandlerCallback(JSONObject result) {
				ProgressDialogBuilder.dismissPorgressDialog();
				SharedPreferences prefernce = PreferencesManager.getUserInfoInstance(UserCfgActivity.this);
				SharedPreferences.Editor editor = prefernce.edit();
				editor.remove("id");
				editor.remove("balance");
				editor.remove("myInvitedCode");
				editor.remove("mobile");
				editor.commit();
				JpushUtils.getInstance().setAlias("", UserCfgActivity.this);
				startActivity(LoginActivity.class);
				finishActivity(UserCfgActivity.this);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogBuilder.dismissPorgressDialog();
			}
		});
		
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.msg_btn: // 消息提醒
			String msgUrl = ConstantUrls.HOST + "user/user/isAutoPushMessage.do";
			autoPayAndPushMsg(msgUrl, button.getId(), isChecked);
			break;
		}
	}
	
	/**
	 * isChecked is the requested new state, and the title and text of the dialog match it.
	 * Confirming sends the request and sets the switch to isChecked; cancelling sets it back to
	 * !isChecked, the state it had before.
	 */
	private void setAutoPayMsg(final CompoundButton button, final boolean isChecked) {
		String title = "";
		String content ="";
		if (isChecked) {
			title = "切换为自动支付";
			content = "自动扣费将自动用余额支付停车费，是否继续？";
		} else {
			title = "切换为手动支付";
			content = "手动扣费每张单都需要点击确认支付，是否继续？";
		}
		CommDialog.showSelectDialog(this, title, content, new CommDialog.DialogRLClickListener() {
			
			@Override
			public void confirm(String text) {
				String payUrl = ConstantUrls.HOST + "user/user/isAutoPay.do";
				autoPayAndPushMsg(payUrl, button.getId(), isChecked);
				// The request is sent asynchronously, so the switch shows the new state before the
				// reply arrives.
				button.setChecked(isChecked);
			}
			
			@Override
			public void cancel(String text) {
				button.setChecked(!isChecked);
			}
		});
	}
	
	
	/**
	 * Sends token, type "APP" and isAuto as the text "true" or "false" to the given url. id
	 * identifies the switch, so one method serves both settings.
	 */
	private void autoPayAndPushMsg(String url, final int id, final boolean isChecked) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", MyApplication.getInstance().getToken());
		params.put("type", "APP");
		params.put("isAuto", String.valueOf(isChecked));
		// 日志中不输出token
		LogUtils.i("autoPayAndPushMsgpa", "type=APP, isAuto=" + String.valueOf(isChecked));
		ApiCaller.getInstance().autoPay(url, params, this, new HandlerCallback() {
			
			@Override
			public void onHandlerCallback(JSONObject json) {
				LogUtils.i("autoPayAndPushMsg", json.toString());
				doAfterSetting(id, isChecked, json);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// 请求失败: 开关回到原来的状态, 不再触发请求
				CompoundButton button = (CompoundButton) findViewById(id);
				// The listener is detached while the switch is reverted. Otherwise, for the
				// message switch, setChecked would call onCheckedChanged and send a second
				// request.
				button.setOnCheckedChangeListener(null);
				button.setChecked(!isChecked);
				// Only the message switch gets this activity back as its checked listener; the
				// auto-pay switch is click-driven and had none to restore.
				button.setOnCheckedChangeListener(id == R.id.msg_btn ? UserCfgActivity.this : null);
			}
		});
	}

	/**
	 * Saves the requested state under "autoPushApp" or "autoPay" and shows the matching on or off
	 * toast. The stored value comes from isChecked, not from the reply.
	 */
	protected void doAfterSetting(int id, boolean isChecked, JSONObject json) {
		SharedPreferences.Editor editor = prefernce.edit();
		String toastStr = null;
		switch (id) {

		case R.id.msg_btn: // 消息提醒
			if (isChecked) {
				toastStr = getResources().getString(R.string.auto_msg_on);
			} else {
				toastStr = getResources().getString(R.string.auto_msg_off);
			}
			editor.putBoolean("autoPushApp", isChecked);
			break;

		case R.id.autopay_btn: // 自动扣费
			if (isChecked) {
				toastStr = getResources().getString(R.string.auto_pay_on);
			} else {
				toastStr = getResources().getString(R.string.auto_pay_off);
			}
			editor.putBoolean("autoPay", isChecked);
			break;
		}

		// toastStr stays null only for an id other than the two switches, and the code never
		// passes one.
		ToastBuilder.showCustomToast(toastStr, this);
		// 提交所有存入editor对象中的数据
		editor.commit();
	}

	/**
	 * 检测app版本更新
	 */
	private void checkUpdate() {
		// The progress dialog is closed on both the success and the error path of
		// checkUpdateCallback.
		ProgressDialogBuilder.showPorgressDialog("检查更新中", this);
		String url = ConstantUrls.HOST + ConstantUrls.UPDATE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("terminalType", "ANDROID");
		params.put("appType", "USER");
		ApiCaller.getInstance().checkUpdate(url, params, this, checkUpdateCallback);
	}

	HandlerCallback checkUpdateCallback = new HandlerCallback() {

		@Override
		public void onHandlerCallback(JSONObject json) {
			ProgressDialogBuilder.dismissPorgressDialog();
			JSONObject jsonObject = json.getJSONObject("data");
			final String content = jsonObject.getString("content");
			final String filePath = jsonObject.getString("filePath");
			final String name = jsonObject.getString("name");
			final boolean forceUpdate = jsonObject.getBooleanValue("forceUpdate");
			final String version = jsonObject.getString("version");
			// Only equality with the installed version is checked, so any different server
			// version, even an older one, offers an update.
			if (!version.equals(CommUtils.getVersion(UserCfgActivity.this))) {
				// The server separates change notes with "|"; for example, "fix map|faster login"
				// is shown as two lines.
				String contentList = content.replace("|", "\n");
				CommDialog.showSelectDialog(UserCfgActivity.this, "有新版本，是否更新?", contentList, new CommDialog.DialogRLClickListener() {
					@Override
					public void confirm(String text) {
						startServiceUpdateAPP(content, filePath, name, forceUpdate, version);
					}
					
					@Override
					public void cancel(String text) {

					}
				});
			} else {
				ToastBuilder.showCustomToast("当前已是最新版本", UserCfgActivity.this);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			ProgressDialogBuilder.dismissPorgressDialog();
		}

		private void startServiceUpdateAPP(String content, String filePath, String name, boolean forceUpdate,
				String version) {
			// All five update fields from the reply are passed to UpdateService as intent extras,
			// and the service is started only after the user confirms.
			Intent intent = new Intent(UserCfgActivity.this, UpdateService.class);
			intent.putExtra("content", content);
			intent.putExtra("filePath", filePath);
			intent.putExtra("name", name);
			intent.putExtra("forceUpdate", forceUpdate);
			intent.putExtra("version", version);
			startService(intent);
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	private static final int MSG_SUCCESS = 0;
	private static final int MSG_DOWNLOAD = 1;
	
}
