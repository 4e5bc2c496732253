// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it makes
// (billing; the real SDK and the WeChat app cannot be had). No payment is made: sendReq(PayReq)
// answers the way WeChat does once the user leaves its pay screen, by starting the app's
// <package>.wxapi.WXPayEntryActivity with the answer in the intent; that activity's
// handleIntent then hands it to the app's IWXAPIEventHandler.onResp. The answer is "cancelled"
// (errCode -2) unless a test has set nextPayErrCode, which holds for one payment only.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** errCode of a payment cancelled by the user. */
	public static final int ERR_USER_CANCEL = -2;

	/**
	 * Test hook: the errCode the next payment answers with (0 = paid); reset to cancelled once
	 * used.
	 */
	public static int nextPayErrCode = ERR_USER_CANCEL;

	private static final String EXTRA_TYPE = "wxapi_stub_resp_type";
	private static final String EXTRA_ERR_CODE = "wxapi_stub_resp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StubWXAPI(context);
	}

	private static class StubWXAPI implements IWXAPI {
		private final Context context;

		StubWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Any request other than a PayReq gets false here and nothing is sent, unlike the
			// WeChat SDK, which also sends its other requests, such as sharing a message.
			if (!(req instanceof PayReq)) {
				return false;
			}
			final int errCode = nextPayErrCode;
			nextPayErrCode = ERR_USER_CANCEL;
			String pkg = context.getPackageName();
			final Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, PayResp.TYPE_PAY);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// The answer comes back later, on the main thread, as it does when the user returns
			// from WeChat.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE_PAY) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
