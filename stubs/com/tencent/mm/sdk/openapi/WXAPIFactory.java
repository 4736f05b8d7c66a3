// Stand-in for the WeChat SDK (not served by any registry; a share service is not rebuilt):
// the factory the app calls; its client answers as on a phone without WeChat installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		// Each member returns false or 0 whatever it is given, and nothing reaches another app,
		// unlike the WeChat SDK's client, which registers with and sends requests to an installed
		// WeChat.
		return new IWXAPI() {
			public boolean registerApp(String id) { return false; }
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
			public int getWXAppSupportAPI() { return 0; }
			public boolean sendReq(BaseReq req) { return false; }
		};
	}
}
