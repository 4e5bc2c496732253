// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (billing; the real SDK cannot
// be had). The pay request the app fills from the server's order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
