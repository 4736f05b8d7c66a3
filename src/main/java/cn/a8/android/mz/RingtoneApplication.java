/*
 * Keeps app-wide state: onCreate publishes the running Application in instance, screen sizes live
 * in static fields, and one WindowManager.LayoutParams object is handed out to every caller of
 * getWindowParams.
 */
package cn.a8.android.mz;

import android.app.Application;
import android.view.WindowManager;

import cn.a8.android.mz.api.RingtoneApi;

public class RingtoneApplication extends Application {

	public static RingtoneApplication instance;
	/**
	 * Written by BaseFragmentActivity.getScreenLayout each time a screen is created.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * One instance for the whole app: the floating widget's view and its service move the same
	 * parameters.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any screen starts, so code that reads instance
		// statically finds this object.
		instance = this;
	}

	/**
	 * A China Mobile SIM: the operator code at the head of the IMSI is 46000, 46002 or 46007.
	 */
	public boolean isCMCC() {
		// getClient is called only for its side effect of refreshing the static IMSI; an empty
		// IMSI matches none of the prefixes, so the answer is then false.
		RingtoneApi.getClient(this);
		return RingtoneApi.IMSI.startsWith("46000") || RingtoneApi.IMSI.startsWith("46002")
				|| RingtoneApi.IMSI.startsWith("46007");
	}

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}
}
