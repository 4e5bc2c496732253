/*
 * Receives WeChat SDK callbacks after a payment: onCreate and onNewIntent pass the intent to the
 * SDK, which calls onResp. For a pay result it records the code in RechargeActivity.wxpayCode,
 * marks success in WeixinPayUtil.isWeiXinPayed or calls onPayListenner on cancel or failure, and
 * shows a one-button dialog that closes the activity.
 */
package com.raltelin.park.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltelin.park.R;
import com.raltelin.park.activity.RechargeActivity;
import com.raltelin.park.utils.JavaPayWay;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.widget.CommDialog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_result);
        preferences = PreferencesManager.getUserInfoInstance(this);
        // Reads the app id that WeixinPayUtil.saveAppId stored before sending the request, so the
        // API here is created for the same app.
        String appId = preferences.getString("appId", "");
        api = WXAPIFactory.createWXAPI(this,appId);
        api.handleIntent(getIntent(), this);
    }
    
    SharedPreferences preferences;
    /**
     * WeixinPayUtil.invokeWxPay clears this before each request, so a listener must be set after
     * that call to be notified.
     */
    public static JavaPayWay.OnPayListenner onPayListenner;
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return the newest callback
		// rather than the one that started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay result command
		if(resp.getType()==5){
			LogUtils.i("weixinerror",resp.errCode+"");
			String string;
			if(resp.errCode == 0){
				string = "交易成功";
				WeixinPayUtil.isWeiXinPayed = true;
			}else if(resp.errCode == -2){
				string = "用户取消了交易";
				if(onPayListenner!=null){
					onPayListenner.onPay();
				}
			}else{
				string = "交易失败";
				if(onPayListenner!=null){
					onPayListenner.onPay();
				}
			}
			RechargeActivity.wxpayCode = resp.errCode;
			CommDialog.showRadioDialog(WXPayEntryActivity.this, "支付结果", string, new CommDialog.DialogClickListener() {
				
				@Override
				public void confirm(String account) {
					WXPayEntryActivity.this.finish();
					WXPayEntryActivity.this.overridePendingTransition(0, R.anim.dialog_scale_out);
				}
			});
			
		}
	}
}
