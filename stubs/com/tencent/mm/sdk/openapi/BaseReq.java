// Stand-in for the WeChat SDK (not served by any registry; a share service is not rebuilt):
// the request base with the field the app sets.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
