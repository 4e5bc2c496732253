package com.raltelin.park.network.callback;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Methods here are called from page JavaScript, on the WebView's own thread: each hands its event
 * to the listener on the main thread, where the screens show toasts and start activities. Only
 * one listener is held, and setting another replaces it.
 */
public class JsInterface {
	private wvClientClickListener wvEnventPro=null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	public void setWvClientClickListener(wvClientClickListener l){
		wvEnventPro=l;
	}
	public interface wvClientClickListener{
		void wvRegisterClickEnvent();  //处理用户注册消息

		void wvShareFriendClickEnvent();

        void wvRechargeClickEnvent();

	}
	
	
	//用户登录成功后，js调用，注册页面需要关闭，此时java调用存储用户信息，并关闭注册页面
	@JavascriptInterface
	public void javaRegisterFunction(){
		// With no listener set, calls from the page are ignored.
		mainHandler.post(new Runnable() {
			public void run() {
				if(wvEnventPro!=null){
					wvEnventPro.wvRegisterClickEnvent();
				}
			}
		});
	}
	
	//用户分享好友，（1、发送短信、2、分享到微信、微信朋友圈）
	@JavascriptInterface
	public void javaShareFriendFunction(){
		mainHandler.post(new Runnable() {
			public void run() {
				if(wvEnventPro!=null){
					wvEnventPro.wvShareFriendClickEnvent();
				}
			}
		});
	}

    /**
     * 进入充值单页面
     */
	@JavascriptInterface
	public void javaRechargeFunction(){
		mainHandler.post(new Runnable() {
			public void run() {
				if(wvEnventPro!=null){
					wvEnventPro.wvRechargeClickEnvent();
				}
			}
		});
	}
}
