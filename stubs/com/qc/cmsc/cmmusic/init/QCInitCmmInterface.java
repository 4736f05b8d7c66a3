// Stand-in for the China Mobile music SDK, QC variant (not served by any registry; a carrier
// service is not rebuilt): behaves as InitCmmInterface, to which it delegates.
package com.qc.cmsc.cmmusic.init;

import android.content.Context;

import com.cmsc.cmmusic.init.InitCmmInterface;

import java.util.Hashtable;

public class QCInitCmmInterface {
	public static boolean initCheck(Context context) {
		return InitCmmInterface.initCheck(context);
	}

	public static Hashtable<String, String> initCmmEnv(Context context) {
		return InitCmmInterface.initCmmEnv(context);
	}
}
