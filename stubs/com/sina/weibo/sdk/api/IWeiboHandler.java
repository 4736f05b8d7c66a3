// Stand-in for the Sina Weibo SDK 2.x (not served by any registry; a share service is not rebuilt):
// the response callback the app implements.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
