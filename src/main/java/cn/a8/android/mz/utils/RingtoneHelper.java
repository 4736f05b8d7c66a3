/*
 * Writes log lines under the tag "MzRingtone", prefixing each message with "[tag] ". It also
 * reports whether a network connection is up or being made. Most log methods print only when
 * Constants.DEBUG is set and the message is not empty.
 */
package cn.a8.android.mz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

public class RingtoneHelper {

	private Context context;
	private static RingtoneHelper helper;

	/**
	 * Each call builds a new helper and overwrites the static field, so callers never share an
	 * instance. This overload leaves context null.
	 */
	public synchronized static RingtoneHelper getInstance() {
		helper = new RingtoneHelper();
		return helper;
	}

	public synchronized static RingtoneHelper getInstance(Context context) {
		helper = new RingtoneHelper();
		helper.context = context;
		return helper;
	}

	private RingtoneHelper() {

	}

	public void loge(CharSequence tag, CharSequence debugInfo) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.e("MzRingtone", "[" + tag.toString() + "] "
					+ debugInfo.toString());
	}

	public void loge(CharSequence tag, CharSequence debugInfo, Throwable e) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.e("MzRingtone", "[" + tag.toString() + "] "
					+ debugInfo.toString(), e);
	}

	public void logd(CharSequence tag, CharSequence debugInfo) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.d("MzRingtone", "[" + tag.toString() + "] "
					+ debugInfo.toString());
	}

	public void logw(CharSequence tag, CharSequence debugInfo) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.w("MzRingtone", "[" + tag.toString() + "] "
					+ debugInfo.toString());
	}

	public void logi(CharSequence tag, CharSequence debugInfo) {
		// Unlike the other log methods, logi has no Constants.DEBUG check. It logs any non-empty
		// message.
		if (!TextUtils.isEmpty(debugInfo))
			Log.i("MzRingtone", "[" + tag.toString() + "] "
					+ debugInfo.toString());
	}

	public void logv(String tag, String infov) {
		if (!TextUtils.isEmpty(infov) && Constants.DEBUG)
			Log.v("MzRingtone", "[" + tag.toString() + "] " + infov.toString());
	}
	
	/**
	 * Uses the context passed in as a parameter, not the field set by getInstance(Context).
	 */
	public boolean isInternetAvailable(Context context){
		ConnectivityManager cm = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No active network yields false. getActiveNetworkInfo() is called a second time to read
		// the connection state.
		return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo()
				.isConnectedOrConnecting() : false;
		
	}

}
