// Stand-in for the WeChat SDK (pay and share): WeChat is not installed. registerApp answers false;
// sendReq answers as WeChat does for a request the user did not complete: it opens the app's own
// answer entry (.wxapi.WXPayEntryActivity for a PayReq, .wxapi.WXEntryActivity for a share) with
// error code -2 (cancelled). Nothing is paid or shared; only a test's own call to setErrCode
// changes the answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static int errCode = -2;

	/** For tests only. */
	public static void setErrCode(int code) {
		errCode = code;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(Object req) {
				String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + entry)
						.putExtra("errCode", errCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				// Always true, although WeChat is never reached; the SDK's sendReq gives false
				// when WeChat is not installed.
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
