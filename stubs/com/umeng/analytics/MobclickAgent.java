// Stand-in for the Umeng analytics SDK (not served by any registry; an analytics service is not
// rebuilt): the members that the app calls, each accepting its call and reporting nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

public class MobclickAgent {

	public static void setAutoLocation(boolean autoLocation) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
	}
}
