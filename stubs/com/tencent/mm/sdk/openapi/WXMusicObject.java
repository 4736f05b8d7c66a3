// Stand-in for the WeChat SDK (not served by any registry; a share service is not rebuilt):
// the music object the app fills.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
}
