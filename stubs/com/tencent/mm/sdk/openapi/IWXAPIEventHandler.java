// Stand-in for the WeChat SDK: what an app's answer entry implements to take WeChat's answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * No onReq here; the SDK's handler also receives requests that WeChat sends to the app, through
 * onReq(BaseReq).
 */
public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
