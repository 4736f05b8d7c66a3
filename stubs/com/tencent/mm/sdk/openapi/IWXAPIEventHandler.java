// Stand-in for the WeChat SDK (not served by any registry; a share service is not rebuilt):
// the callback interface the app implements.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);
	void onResp(BaseResp resp);
}
