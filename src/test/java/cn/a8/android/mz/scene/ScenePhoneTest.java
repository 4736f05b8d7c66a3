/*
 * Base for the scene tests. loadScenePage reaches the main screen, which stores the served scenes,
 * then opens a DBAdapter on that database; db stays null until it has run. swipe feeds a touch
 * sequence straight to a view.
 */
package cn.a8.android.mz.scene;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.a8.android.mz.PhoneTest;
import cn.a8.android.mz.db.DBAdapter;

/** A phone whose scene page has loaded once, so the database holds the served scenes and their settings. */
abstract class ScenePhoneTest extends PhoneTest {
	protected DBAdapter db;

	protected void loadScenePage() throws Exception {
		launchMainScreen();
		db = new DBAdapter(app);
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) and lifted there a second later (no fling), in the view's own coordinates. */
	protected static void swipe(View v, float x1, float y1, float x2, float y2) {
		// Both moves go to the end point, 900 ms apart, so the finger is still before the lift and
		// no fling velocity is left.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		if (x1 != x2 || y1 != y2) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_MOVE, x2, y2, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x2, y2, 0));
	}
}
