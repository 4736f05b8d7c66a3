// Stand-in for the Sina Weibo SDK 2.x (not served by any registry; a share service is not rebuilt):
// the factory the app calls; its client answers as on a phone without the Weibo app.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;

public class WeiboSDK {
	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		// Each member returns false whatever it is given, and nothing is sent, unlike the Weibo
		// SDK's client, which registers with and sends requests to an installed Weibo app.
		return new IWeiboAPI() {
			public boolean registerApp() { return false; }
			public boolean responseListener(Intent intent, IWeiboHandler.Response response) { return false; }
			public boolean isWeiboAppSupportAPI() { return false; }
			public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) { return false; }
		};
	}
}
