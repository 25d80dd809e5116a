// Stand-in for the WeChat SDK: WeChat's answer to a request; errCode 0 is done, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete here, with only errCode; the SDK's BaseResp is abstract and also carries errStr,
 * transaction and openId.
 */
public class BaseResp {
	public int errCode;
}
