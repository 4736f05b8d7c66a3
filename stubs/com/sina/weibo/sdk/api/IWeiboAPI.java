// Stand-in for the Sina Weibo SDK 2.x (not served by any registry; a share service is not rebuilt):
// the client members the app calls.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboAPI {
	boolean registerApp();
	boolean responseListener(Intent intent, IWeiboHandler.Response response);
	boolean isWeiboAppSupportAPI();
	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
