/*
 * Same flow as the pay entry screen; this initializer runs after the parent's field is set, so it
 * replaces the broadcast action.
 */
package com.zennolin.ecar.android.wxapi;

/** 微信分享的返回: 把结果广播给分享界面(WXShareReceiver)后关闭 */
public class WXEntryActivity extends WXPayEntryActivity {
	{
		action = "com.zennolin.ecar.android.share.wx";
	}
}
