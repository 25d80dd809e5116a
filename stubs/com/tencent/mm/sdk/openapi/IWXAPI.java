// Stand-in for the WeChat SDK (pay and share): WeChat is not installed, so nothing is registered,
// paid or shared; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Fewer calls than the SDK's IWXAPI, which also has isWXAppInstalled and unregisterApp, and whose
 * sendReq takes a BaseReq rather than Object.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** Takes a PayReq or a SendMessageToWX.Req. */
	boolean sendReq(Object req);

	/** Hands the answer that an entry screen was opened with to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
