/*
 * Sends the app's HTTP API calls. Each request method builds or takes a URL and a form map, wraps
 * them in a JsonObjectPostRequest and puts it on the application's shared Volley queue. Replies
 * pass through checkResponseArgs, which turns the server's numeric status into a token reset, a
 * toast, a dialog or a forced logout, and lets only status 1 reach the caller's callback.
 * doPostSingleRequest, and the two methods built on it, skip that check. Network failures go
 * through handlerVolleyError before the callback's error method, and one lazily created instance
 * is shared through getInstance.
 */
package com.raltelin.park.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.activity.LoginActivity;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.entity.NearByParking;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.network.callback.NearbyParkingsCallback;
import com.raltelin.park.utils.CommUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.JpushUtils;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 保持默认单例
 *
 */
public class ApiCaller {

	/**
	 * Null until getInstance first runs, then holds the one shared instance.
	 */
	public static ApiCaller apiCaller;
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static ApiCaller getInstance() {

		if (apiCaller == null) {

			apiCaller = new ApiCaller();
		}
		return apiCaller;
	}

	public SharedPreferences preferences;
	
	/**
	 * 检查返回结果的状态
	 * @param response
	 * @param context
	 */
	public boolean checkResponseArgs(JSONObject response, Context context){
		// The status code decides both the side effects and the result: only 1 returns true and
		// lets the caller continue, while 0, 2, 3, 4 and any unlisted code return false.
		int status = response.getIntValue("status");
		switch (status) {
		// Status 0 drops the stored token and has MyApplication set it up again; nothing is shown
		// and the request's callback is not called.
		case 0:
			SharedPreferences userPreferences = PreferencesManager.getUserInfoInstance(context);
			SharedPreferences.Editor userpreferencesEditor = userPreferences.edit();
			userpreferencesEditor.remove("token");
			// commit writes synchronously, so the key is already gone when initToken runs.
			userpreferencesEditor.commit();
			MyApplication.getInstance().initToken();
			break;
		// Status 2 is a server rejection whose message is shown to the user, unless the message
		// mentions the token.
		case 2:
			// Dismissed first, so a progress dialog from the request does not stay open behind the
			// toast or dialog.
			ProgressDialogBuilder.dismissPorgressDialog();
			String message = response.getString("message");
			// Messages about the token stay silent on screen; they still reach the log below.
			if(!message.contains("token")){
				// A message that mentions the account being frozen gets a dialog with a call
				// option instead of a toast.
				if(message.contains("冻结")){
					CommDialog.showCallBackDialog(context, "温馨提示",
							"对不起，您的帐号暂已被冻结，请垂询我们的客服4000000000",
							new CommDialog.DialogRLClickListener() {

						@Override
						public void confirm(String updateMsg) {
							// ACTION_CALL dials the service_phone resource directly rather than
							// opening the dialer, which Android allows only with the CALL_PHONE
							// permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+context.getResources().getString(R.string.service_phone)));
							context.startActivity(intent);
						}

						@Override
						public void cancel(String updateMsg) {
						}
					});
				}else{
					ToastBuilder.showCustomToast(message, context);
				}
			}
			LogUtils.e("message", response.getString("message"));
			break;
		// Status 3 only shows the server's message and changes no stored state.
		case 3:
			ProgressDialogBuilder.dismissPorgressDialog();
			ToastBuilder.showCustomToast(response.getString("message"), context);
			break;
		// Status 4 means the login is no longer valid, so the stored user data is cleared and the
		// login screen opened.
		case 4:
			ProgressDialogBuilder.dismissPorgressDialog();
			ToastBuilder.showCustomToast(R.string.login_info_error, context);
			gotoLoginActivity(context);
			break;
		// Status 1 is the only success; callers see the response only in this case.
		case 1:
			return true;
		}
		// Reached by statuses 0, 2, 3 and 4, and silently by any code not listed.
		return false;
	}
	
	/**
	 * 登出操作
	 * @param context
	 */
	private void gotoLoginActivity(Context context) {
		// User fields are cleared before LoginActivity starts, so the new screen sees no previous
		// account.
		tokenInvalidationHandler(context);
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		// Push delivery is resumed through the application context, which outlives the passed-in
		// one.
		JPushInterface.resumePush(context.getApplicationContext());

		//jpush注销别名
		JpushUtils.getInstance().setAlias("",context);
	}

	/**
	 * 处理token 失效操作,清空用户数据信息

	 */
	public void tokenInvalidationHandler(Context context) {

		// Removes only the listed account fields; the token key is not touched here.
		SharedPreferences preferences = PreferencesManager.getUserInfoInstance(context);
		SharedPreferences.Editor preferesEditor = preferences.edit();

		//清空车牌信息
		preferesEditor.remove("carList");

		preferesEditor.remove("id");
		preferesEditor.remove("balance");
		preferesEditor.remove("myInvitedCode");
		preferesEditor.remove("mobile");

		// commit writes synchronously, so the data is gone before the caller goes on to the login
		// screen.
		preferesEditor.commit();
	}

	
	private ApiCaller() {
	}


    // 拉取请求, 获取token
    public void getToken(Context context, final HandlerCallback callback) {
         // Collects device identifiers, derives a UUID from them and posts everything to the token
         // endpoint through the status-checked path.
         String url= ConstantUrls.HOST+ "user/getToken.do";
         Map<String, String> map = new HashMap<String, String>();
         String imei =  CommUtils.getDeviceId(context);
        //系列号
        String sn  = CommUtils.getSN(context);
        //系统版本号
        String os  = Build.VERSION.RELEASE;
        // Falls back to a fixed label, so the OS field and its hash always have a value.
        if(os == null){

            os = "android -1";
        }
        // The hashes make the UUID: the OS hash, widened to long, fills the high 64 bits, and the
        // low 64 bits hold the imei hash in the top half and the sn hash in the bottom. For
        // example, imei hash 1 and sn hash 2 give a low half of 0x0000000100000002. The same
        // identifiers always give the same UUID.
        int hashcode1  = os.hashCode();
        int hashcode2 = sn.hashCode();
        int hashcode3 = imei.hashCode();

        UUID uuid  = new UUID(hashcode1, ((long) hashcode3 << 32) | hashcode2);
        String uuidStr = uuid.toString();
        // Substitutes a placeholder, so the imei form field is never null when posted.
        if(imei == null){

            imei = "-1";
        }
        if(uuidStr == null){

            uuidStr = "-1";
        }
        map.put("sn", sn);
        map.put("imei", imei);
        map.put("os", os);
        map.put("uuid", uuidStr);


        // Goes through doPostRequest, so the callback sees only a status-1 reply.
        doPostRequest(url,map,context,callback);
    }

	/**
	 * Uses the unchecked path: the callback gets every parsed reply whatever its status, and must
	 * read the status itself.
	 */
	public void getVerificationCode(String url, Map<String, String> map, Context context, final HandlerCallback callback) {

		doPostSingleRequest(url,map,context,callback);

	}

	


	/**
	 * 具体的POST网络请求方法, 不检查返回状态, 直接把response交给callback
	 * */
	private void doPostSingleRequest(String url,Map<String, String> map, final Context context, final HandlerCallback callback) {


		// The map check only logs; a null or empty map is still sent.
		if(map==null||map.isEmpty()){
			LogUtils.e("map", "empty map");
		}else{
			LogUtils.e("map", "entity map:"+map.size());
		}

			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LogUtils.i("response", response.toJSONString());


								// No checkResponseArgs here, so this path shows no status-driven
								// toast or dialog and never forces a logout.
								if(callback!=null){
									callback.onHandlerCallback(response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The error toast is shown before the callback runs, so callers need
							// not show their own network message.
							handlerVolleyError(context, error);
							if(callback!=null){
								callback.onErrorResponse(error);
							}
						}
					},map,context);

			// 60-second timeout with zero retries: a slow request is never sent twice, but it
			// fails after one attempt.
			jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1.0f));
			// Queued on the application's shared Volley queue; by Volley's default delivery the
			// listeners run later on the main thread, which the toasts and dialogs need.
			MyApplication.getInstance().addToRequestQueue(jsonObjectPostRequest);

	}


	/**
	 * 具体的POST网络请求方法, 在此方法中完成对response的具体操作
	 * */
	private void doPostRequest(String url,Map<String, String> map, final Context context, final HandlerCallback callback) {


		if(map==null||map.isEmpty()){
			LogUtils.e("map", "empty map");
		}else{
			LogUtils.e("map", "entity map");
		}

			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LogUtils.i("response", response.toJSONString());

							// A reply reaches the callback only when checkResponseArgs returns
							// true. For any other status this method ends after that status's side
							// effects, and the callback hears nothing, not even onErrorResponse.
							if (checkResponseArgs(response,context)) {

								if(callback!=null){
									callback.onHandlerCallback(response);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handlerVolleyError(context, error);
							if(callback!=null){
								callback.onErrorResponse(error);
							}
						}
					},map,context);

			// 10-second timeout and no retries, so a failed call is reported once through the
			// error listener.
			jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, 0, 1.0f));
			MyApplication.getInstance().addToRequestQueue(jsonObjectPostRequest);

	}	
	
	/**
	  * 每次请求完成后，都需要处理的请求异常
	  * @param context 上下文环境
	  * @param error 异常
	*/
	protected void handlerVolleyError(Context context,
			VolleyError error) {
		// Every failure becomes one of two toasts: a timeout gets the check-the-network-and-retry
		// text, and any other VolleyError, server errors included, gets the cannot-connect text.
		String message = "";
		if (error instanceof TimeoutError) {//请求超时异常

			message = "网络连接失败,请检查网络后重试";

		}else{

			message = "无法连接到网络";
		}
		ToastBuilder.showCustomToast(message, context);
	}
	
	 private static boolean isServerProblem(Object error) {
			return (error instanceof ServerError
			|| error instanceof AuthFailureError);
		}

	/**
	 * Like most calls below, a thin wrapper: the caller builds the full URL and form map, and the
	 * status-checked path handles the reply.
	 */
	public void login(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void register(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void listParkCount(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void billDetail(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void verifyCode(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	/**
	 * Same request shape as doPostRequest, but a successful reply is turned into a list of
	 * NearByParking before the callback sees it.
	 */
	public void getNearbyParkings(String url, Map<String, String> map, final Context context, final NearbyParkingsCallback callback) {

		if(map==null||map.isEmpty()){
			LogUtils.e("map", "empty map");
		}else{
			LogUtils.e("map", "entity map");
		}

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtils.i("response", response.toJSONString());

						if (checkResponseArgs(response,context)) {
							List<NearByParking> parkings = new ArrayList<>();
							// Expects data to be a JSON array; each element is mapped by field
							// name onto NearByParking.
							JSONArray jsonArray = response.getJSONArray("data");

							// An empty array gives an empty list, which still goes to the
							// callback.
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jobject = jsonArray.getJSONObject(i);
								NearByParking mNearByParking = JSONObject.parseObject(jobject.toJSONString(), NearByParking.class);
								// The free flag is set from the raw isFree value, which reads as
								// false when the key is absent, and it replaces whatever the bean
								// mapping produced.
								boolean isFree = jobject.getBooleanValue("isFree");
								mNearByParking.setFree(isFree);
								parkings.add(mNearByParking);
							}

							if(callback!=null){
								callback.onHandlerCallback(parkings);
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handlerVolleyError(context, error);
				if(callback!=null){
					callback.onErrorResponse(error);
				}
			}
		},map,context);

		// Same 10-second, no-retry policy as doPostRequest.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, 0, 1.0f));
		MyApplication.getInstance().addToRequestQueue(jsonObjectPostRequest);
	}

	public void bindCarLicense(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void deleteCarLicense(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void defaultCarLicense(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void wxPayRequest(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void aliPayRequest(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void parkRecord(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void getCarLicense(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void autoPay(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void getBillRecord(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void getPicUrl(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void resetPwd(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void bindCar(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void checkUpdate(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void getUserInfo(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void getUnipaySn(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	/**
	 * Sends the current token from MyApplication to the logout endpoint. Unlike doPostRequest it
	 * does not log the reply or show the network-error toast, and the callback must be non-null
	 * because both listeners call it without a check.
	 */
	public void logOut(final Context context, final HandlerCallback callback) {
		String url= ConstantUrls.HOST+"user/user/logout.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyApplication.getInstance().getToken());

		// The map always holds the token entry here, so only the non-empty branch is logged.
		if(map==null||map.isEmpty()){
			LogUtils.e("map", "empty map");
		}else{
			LogUtils.e("map", "entity map");
		}

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (checkResponseArgs(response,context)) {

							callback.onHandlerCallback(response);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onErrorResponse(error);
			}
		},map,context);

		// No retry policy is set, so Volley's default timeout and retry count apply.
		MyApplication.getInstance().addToRequestQueue(jsonObjectPostRequest);
	}

	public void checkVerificationCode(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void parkCharge(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void getVoiceCode(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void payOrder(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void waitParkingChargeList(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void listUserCoupon(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void listUserTraderCoupon(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void listUserMessages(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void listCouponToUse(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	/**
	 * Uses the unchecked path, like getVerificationCode: the callback gets the reply for any
	 * status, and no status dialog or toast is shown.
	 */
	public void payParkingCharge(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostSingleRequest(url, map, context, callback);
	}

	public void recordDetail(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

    public void provinceShortName(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	//获取系统消息
	public void listMsg(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	/**
	 * The message calls that follow share listMsg's path; which messages they act on comes only
	 * from the caller's map.
	 */
	public void deleteMsg(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void emptyMsg(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}

	public void readMsg(String url, Map<String, String> map, Context context, final HandlerCallback callback) {
		doPostRequest(url, map, context, callback);
	}
}
