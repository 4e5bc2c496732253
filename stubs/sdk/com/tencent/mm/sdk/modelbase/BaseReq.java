// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (billing; the real SDK
// cannot be had). The base of the requests the app sends through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
