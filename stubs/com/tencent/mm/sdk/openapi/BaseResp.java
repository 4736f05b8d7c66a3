// Stand-in for the WeChat SDK (not served by any registry; a share service is not rebuilt):
// the response fields and codes the app reads (distinct values of its own; none arrive).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;

	/**
	 * In the WeChat SDK these codes are 0, -2 and -4.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = 1;
		int ERR_AUTH_DENIED = 2;
	}
}
