// Stand-in for the WeChat SDK: the message a share request carries.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/**
	 * Typed to WXWebpageObject here; the SDK's mediaObject is an IMediaObject, so it also takes
	 * text, images and other kinds.
	 */
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
