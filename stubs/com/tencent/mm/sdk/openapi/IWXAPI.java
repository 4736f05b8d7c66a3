// Stand-in for the WeChat SDK (not served by any registry; a share service is not rebuilt):
// the client members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
	int getWXAppSupportAPI();
	boolean sendReq(BaseReq req);
}
