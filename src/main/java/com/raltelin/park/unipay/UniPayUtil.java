/*
 * Starts a UnionPay balance top-up in two steps. invokeUnipay posts the given parameters to the
 * server's userChargeBalance endpoint through ApiCaller. On success, invokePay takes the
 * transaction number from the response and opens the UnionPay payment activity with it.
 */
package com.raltelin.park.unipay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.ToastBuilder;

import java.util.HashMap;

public class UniPayUtil {

    public static void invokeUnipay(final Activity activity, HashMap<String, String> hashMap) {
        String url = ConstantUrls.HOST + "user/pay/userChargeBalance.do";
        ApiCaller.getInstance().getUnipaySn(url, hashMap, activity, new HandlerCallback() {
            @Override
            public void onHandlerCallback(JSONObject result) {
                invokePay(result, activity);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    /**
     * Expects result.data to hold "tn", the transaction number, and optionally "mode"; an empty tn
     * shows a toast instead of opening payment.
     */
    public static void invokePay(JSONObject result, Activity context) {
        JSONObject jsonObject = result.getJSONObject("data");
        String sn = jsonObject.getString("tn");
        LogUtils.i("invokepay", result.getJSONObject("data").toString());
        String mode;
        // When the server sends no mode, "00" is passed to the payment SDK.
        if (jsonObject.containsKey("mode")) {
            mode = jsonObject.getString("mode");
        } else {
            mode = "00";
        }
        if (sn.length() > 0) {
            UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, sn, mode);
        } else {
            ToastBuilder.showCustomToast("获取交易流水号失败", context);
        }
    }


}
