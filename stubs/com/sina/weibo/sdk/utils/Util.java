// Stand-in for the Sina Weibo SDK 2.x (not served by any registry; a share service is not rebuilt):
// the id helper the app calls.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Util {
	public static String generateId() {
		return UUID.randomUUID().toString();
	}
}
