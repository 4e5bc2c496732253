/*
 * Bridges a payment web page to native payment SDKs. The page calls mobilePay with JSON whose
 * payType picks Alipay, WeChat Pay or UnionPay, and it uses getAppSource, getAppToken and toLogin
 * to get app details or send the user to log in. Results come back by three routes: Alipay through
 * mHandler, WeChat through WXPayEntryActivity, which is handed onPayListenner, and UnionPay
 * through onUnionPayResult, which the host calls. Alipay and UnionPay success both call
 * callBack.ConfirmPay, so reloadWhenPaid must run before a payment starts.
 */
package com.raltelin.park.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.raltelin.park.activity.LoginActivity;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.adapter.ChargeListAdapter;
import com.raltelin.park.alipay.AliPayUtil;
import com.raltelin.park.alipay.PayResult;
import com.raltelin.park.entity.ParkCharge;
import com.raltelin.park.entity.PayContent;
import com.raltelin.park.network.callback.ParkChargeItemCallBack;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;
import com.raltelin.park.wxapi.WXPayEntryActivity;
import com.raltelin.park.wxapi.WeixinPayUtil;

public class JavaPayWay {
	/**
	 * Must be an Activity for the Alipay and UnionPay branches, which cast it.
	 */
	private Context mContext;
	private static final int SDK_PAY_FLAG = 1;
	public ParkChargeItemCallBack callBack;
	public interface OnPayListenner{
		void onPay(); 
	}
 
	/**
	 * Set by the host and used to report a failed or unfinished payment; the WeChat branch hands
	 * it on through a static field of WXPayEntryActivity.
	 */
	public OnPayListenner onPayListenner;
	
	public JavaPayWay(Context context) {
		super();
		this.mContext = context;
	}
	@JavascriptInterface
	public void mobilePay(String data){
		// The three ifs are independent, so a payType matching none of PAY_WAY[1] to PAY_WAY[3]
		// does nothing, and a missing payType throws at the first equals.
		JSONObject json = JSON.parseObject(data);
		String pay_way = json.getString("payType");
		LogUtils.i("paydata", data);
		String payInfo = json.getString("payInfo");
		if(pay_way.equals(PayContent.PAY_WAY[1])){
			LogUtils.i("payinfo", json.getString("payInfo"));
			AliPayUtil.invokeAliPay((Activity)mContext, payInfo, mHandler);
		}
		if(pay_way.equals(PayContent.PAY_WAY[2])){ 
			LogUtils.i("paydataweixin", json.toString());
			// Checks by package name that the WeChat app is installed before it builds the
			// request.
			if(ChargeListAdapter.isAppInstalled(mContext, "com.tencent.mm")){
				IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);
				PayReq req = new PayReq();
				String appId = json.getString("appid");
				String noncestr = json.getString("noncestr");
				String packageValue = json.getString("package");
				String partnerId = json.getString("partnerid");
				String prepayId = json.getString("prepayid");
				String sign = json.getString("sign");
				String timestamp = json.getString("timestamp");
				// Both the appId and the listener are set before sendReq, so they are already in
				// place when the result comes back through WXPayEntryActivity.
				WeixinPayUtil.saveAppId(mContext, appId);
				WXPayEntryActivity.onPayListenner = onPayListenner;
				req.appId = appId; // 非常重要：发起一次支付请求，需要appId
				req.partnerId = partnerId; // 微信支付商户号
				req.prepayId = prepayId; // 预支付交易会话ID，由后台获取
				req.packageValue = packageValue; // 商家根据财付通文档填写的数据和签名
				req.nonceStr = noncestr; // 随机串，防重发
				req.timeStamp = timestamp; // 时间戳，防重发
				req.sign = sign; // 商家根据微信开放平台文档对数据做的签名 
				msgApi.registerApp(appId);
				msgApi.sendReq(req); 
				
			}else{
				ToastBuilder.showCustomToast("未安装微信，支付失败", mContext);
			}
		}
		if(pay_way.equals(PayContent.PAY_WAY[3])){
			LogUtils.i("paydataunion", json.toString());
			String tn = json.getString("tn");
			// mode falls back to "00" when the JSON has no mode key; a null or empty tn shows a
			// toast instead of starting the payment.
			String mode = "";
			if(json.containsKey("mode")){
				mode = json.getString("mode");
			}else{
				mode = "00";
			}
			if(tn != null && tn.length() > 0){
				UPPayAssistEx.startPayByJAR((Activity)mContext, PayActivity.class, null, null, tn, mode);
			}else{
				ToastBuilder.showCustomToast("获取交易流水号失败", mContext);
			}
		}
	}
	
	 
	/**
	 * 交费网页: 支付成功后重新加载页面, 显示交费结果
	 */
	public void reloadWhenPaid(final WebView page) {
		// Replaces any earlier callback. Only ConfirmPay acts, reloading the given page so it
		// shows the result; the other hooks are empty.
		callBack = new ParkChargeItemCallBack() {
			@Override
			public void setPay_Way(Object pay_Way) {
			}

			@Override
			public void setFavorable(Object favorable) {
			}

			@Override
			public void ConfirmPay(Object pay_way) {
				page.reload();
			}

			@Override
			public void updateParking(ParkCharge parkCharge) {
			}
		};
	}

	/**
	 * 银联支付结果 (宿主页面的 onActivityResult): 成功同支付宝成功, 否则通知页面支付未完成
	 */
	public void onUnionPayResult(Intent data) {
		// The comparison ignores case, so SUCCESS also counts; any other result in a non-null
		// Intent goes to onPayListenner, which must be set, and a null Intent is ignored.
		if (data != null && "success".equalsIgnoreCase(data.getStringExtra("pay_result"))) {
			callBack.ConfirmPay(null);
		} else if (data != null) {
			onPayListenner.onPay();
		}
	}

	 @JavascriptInterface
	    public String getAppSource(){
	    	return "ANDROID";
	    }
	    
	 @JavascriptInterface
   	  public String getAppToken(){
   		// Gives the page the token held by MyApplication.
   		return MyApplication.getInstance().getToken();
   	  }
	 
	 @JavascriptInterface
	  public void toLogin(String webPayUrl){
	   	PreferencesManager.saveWebPay(mContext, webPayUrl);
	   	PreferencesManager.setFromWebPay(mContext, true);
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		  
	  }
	   
	 
	 /**
	  * Created without a Looper, so it handles messages on the thread that built this JavaPayWay.
	  * It acts only on messages whose what equals SDK_PAY_FLAG, whose obj must be the raw Alipay
	  * result string.
	  */
	 private Handler mHandler = new Handler() {
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						ToastBuilder.showCustomToast("支付成功", mContext);
						ProgressDialogBuilder.showPorgressDialog("正在获取停车交费单...", mContext);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								callBack.ConfirmPay(null);
								ProgressDialogBuilder.dismissPorgressDialog();
							}
						}, 2000);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// "8000"代表支付结果还在等待确认
						ToastBuilder.showCustomToast("支付结果确认中", mContext);
					} else {
						ToastBuilder.showCustomToast("支付失败", mContext);
						if(onPayListenner != null){
							onPayListenner.onPay();
						}
					}
					break;
				}

				default:
					break;
				}
			};
		};
	 
}
