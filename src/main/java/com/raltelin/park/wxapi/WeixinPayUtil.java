/*
 * Turns a server reply into a WeChat pay request. When status is 1 it copies the fields under data
 * into a PayReq, saves the app id for WXPayEntryActivity, registers that app id and sends the
 * request; any other status sends nothing.
 */
package com.raltelin.park.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltelin.park.utils.PreferencesManager;

public class WeixinPayUtil {
    public static void invokeWxPay(Context context, JSONObject result) {
        // Created without an app id; registerApp below binds it to the id read from the reply.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        int status = result.getIntValue("status");
        if (status == 1) {

            PayReq req = new PayReq();
            JSONObject data = result.getJSONObject("data");
            String appId = data.getString("appid");
            String noncestr = data.getString("noncestr");
            String package_ = data.getString("package");
            String partnerid = data.getString("partnerid");
            String prepayId = data.getString("prepayid");
            String sign = data.getString("sign");
            String timestamp = data.getString("timestamp");
            saveAppId(context, appId);
            WXPayEntryActivity.onPayListenner = null;
            req.appId = appId;
            req.partnerId = partnerid;
            req.prepayId = prepayId;
            req.packageValue = package_;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.sign = sign;
            msgApi.registerApp(appId);
            msgApi.sendReq(req);

        }

    }

    /**
     * Set to true by WXPayEntryActivity when a pay result has error code 0.
     */
    public static boolean isWeiXinPayed = false;

    public static void saveAppId(Context context, String appId) {
        SharedPreferences preferences = PreferencesManager.getUserInfoInstance(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appId", appId);
        // commit writes to storage before it returns, unlike apply, so the id is saved before the
        // request is sent.
        editor.commit();
    }
}
