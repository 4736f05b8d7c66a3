/*
 * Static helpers that read and write the stored system brightness and its mode through
 * Settings.System, and set the brightness of one activity's window, which holds only for that
 * window.
 */
package cn.a8.android.mz.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度: the system brightness (0 to 255) and its mode, and the brightness of a screen.
 */
public class ScreenBrightnessTool {

	/**
	 * The system brightness, or the middle value when the phone has none stored.
	 */
	public static int getScreenBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	/**
	 * 0 manual, 1 automatic.
	 */
	public static void setScreenMode(Context context, int mode) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	public static void saveScreenBrightness(Context context, int brightness) {
		// Writing Settings.System needs the WRITE_SETTINGS permission; this changes the stored
		// system value, not the current window.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0–255 onto the window's 0–1 scale: 128 gives about 0.5, 255 gives 1.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
