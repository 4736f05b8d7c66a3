// Stand-in for the Sina Weibo SDK 2.x (not served by any registry; a share service is not rebuilt):
// the share request the app builds.
package com.sina.weibo.sdk.api;

public class SendMessageToWeiboRequest {
	public String transaction;
	public WeiboMessage message;
}
