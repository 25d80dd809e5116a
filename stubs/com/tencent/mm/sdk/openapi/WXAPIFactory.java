// Stand-in for the WeChat SDK (pay and share): the API it makes answers false to everything; a
// sent request is not done (unpaid, not shared) and no answer comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(Object req) {
				return false;
			}
		};
	}
}
