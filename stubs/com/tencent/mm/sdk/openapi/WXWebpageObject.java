// Stand-in for the WeChat SDK (not served by any registry; a share service is not rebuilt):
// the web page object the app fills.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
