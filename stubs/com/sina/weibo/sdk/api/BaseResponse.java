// Stand-in for the Sina Weibo SDK 2.x (not served by any registry; a share service is not rebuilt):
// the response fields the app reads.
package com.sina.weibo.sdk.api;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
