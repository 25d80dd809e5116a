// Stand-in for the WeChat SDK: a share request to a chat (session) or to the moments (timeline);
// the stand-in API never shares it.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
	/**
	 * A plain class here, while the SDK's Req extends BaseReq, whose checkArgs checks the message.
	 */
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
