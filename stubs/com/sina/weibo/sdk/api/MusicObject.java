// Stand-in for the Sina Weibo SDK 2.x (not served by any registry; a share service is not rebuilt):
// the music object the app fills.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	public String defaultText;
}
