// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (billing; the real SDK cannot
// be had). The answer to a PayReq; its type is 5, the pay command the app's onResp tests.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public static final int TYPE_PAY = 5;

	@Override
	public int getType() {
		return TYPE_PAY;
	}
}
