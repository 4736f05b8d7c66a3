// Stand-in for the China Mobile music SDK (not served by any registry; a carrier service is not
// rebuilt): init records in the app's preferences that it ran, and the check reads that record.
package com.cmsc.cmmusic.init;

import android.content.Context;

import java.util.Hashtable;

public class InitCmmInterface {
	private static final String PREFS = "cmmusic_stub";
	private static final String KEY = "initialised";

	public static boolean initCheck(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
	}

	public static Hashtable<String, String> initCmmEnv(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).commit();
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", "0");
		result.put("desc", "初始化成功");
		return result;
	}
}
