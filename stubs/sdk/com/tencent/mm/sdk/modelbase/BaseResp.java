// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (billing; the real SDK
// cannot be had). The answer handed to IWXAPIEventHandler.onResp: its command type and errCode
// (0 paid, -2 cancelled by the user, other values failed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Only errCode is kept here; the SDK's BaseResp also carries errStr.
	 */
	public int errCode;

	public abstract int getType();
}
