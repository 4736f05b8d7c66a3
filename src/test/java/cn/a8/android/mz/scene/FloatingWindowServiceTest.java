/*
 * Exercises FloatingWindowService, which shows a floating icon in its own window only while the
 * launcher registered for the HOME intent tops the task list. Setup loads the scene page so the
 * database holds the served scenes, registers that launcher, puts it in front and starts the
 * service. Tests read every added window through ShadowWindowManagerImpl and tap or drag with
 * swipe. They check the panel a tap opens and scene switching for paid and unpaid users against
 * the server. They also check the lock screen and the countdown it shows after ACTION_SCREEN_OFF.
 */
package cn.a8.android.mz.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.service.FloatingWindowService;
import cn.a8.android.mz.view.LockScreenView;
import cn.a8.android.mz.view.SceneSettingActivity;
import cn.a8.android.mz.widget.HorizontialListView;
import cn.a8.android.mz.widget.WheelView;
import cn.a8.android.mz.wxapi.WXEntryActivity;

public class FloatingWindowServiceTest extends ScenePhoneTest {
	/**
	 * Package that setup makes the only match for the HOME intent, so inFront(LAUNCHER) counts as
	 * the home screen being in front.
	 */
	private static final String LAUNCHER = "com.example.launcher";
	private ServiceController<FloatingWindowService> service;

	/** The scene page has loaded and the home screen is in front when the widget service starts. */
	@Before
	public void startWidgetOnTheHomeScreen() throws Exception {
		loadScenePage();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = LAUNCHER;
		launcher.activityInfo.name = LAUNCHER + ".Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
		inFront(LAUNCHER);
		service = Robolectric.buildService(FloatingWindowService.class).create().startCommand(0, 1);
		// One second of looper time lets the service run its first look at the task list before
		// any test begins.
		idle();
	}

	private void inFront(String pkg) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Home");
		// The list holds just this one task, so its top activity alone decides what is in front.
		// The idle gives the service a second of looper time to react before the caller asserts.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		idle();
	}

	@After
	public void takeTheLockScreenAway() {
		// LockScreenView is a singleton shared by all tests. A view added by one test, and its
		// thread, must go here, or the next test starts with them.
		LockScreenView lock = LockScreenView.getInstance();
		if (lock.isAddView()) {
			lock.removeView();
		}
		lock.stopThread();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private List<View> windows() {
		// Every view the app has added to the window manager, whether icon, panel or lock screen.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private View window(int id) {
		// The first window whose tree contains the id wins; null means no window holds it.
		for (View v : windows()) {
			if (v.findViewById(id) != null) {
				return v.findViewById(id);
			}
		}
		return null;
	}

	private static int iconOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private View floatIcon() {
		// The icon window is found by this view id, so null means the icon is not shown.
		return window(101010);
	}

	/** Taps the floating icon and then the scene with the title in the panel's list. */
	private void pickScene(String title) throws Exception {
		View icon = floatIcon();
		// Equal start and end points make swipe send only DOWN and UP, that is a tap.
		swipe(icon, 5, 5, 5, 5);
		idle();
		HorizontialListView list = (HorizontialListView) window(R.id.widget_scene_right);
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (title.equals(((TextView) item.findViewById(R.id.widget_senen_title)).getText().toString())) {
				// Centre of the item in the list's own coordinates: left edge plus half the width,
				// less the list's scroll. For example, left 300, width 120 and scroll 100 give x =
				// 260.
				float x = item.getLeft() + item.getWidth() / 2 - list.getScrollX();
				swipe(list, x, item.getTop() + 5, x, item.getTop() + 5);
			}
		}
		// settle rather than idle, because the switch posts to the server and its reply must come
		// back.
		settle();
	}

	@Test
	public void iconFloatsDragsAndSnapsAndOpensThePanel() {
		inFront(app.getPackageName());
		// With the app itself in front, the icon is hidden.
		assertTrue(floatIcon() == null);
		inFront(LAUNCHER);
		// no task known in front: no icon
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		idle();
		assertTrue(floatIcon() == null);
		inFront(LAUNCHER);
		View icon = floatIcon();
		assertEquals(R.drawable.widget_standard_icon_hover, iconOf(icon));
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// Released 60 px short of the right edge, the icon ends at x = width - 10 and takes the
		// right-side background.
		swipe(icon, 10, 10, width - 60, 200);
		assertEquals(width - 10, ((RingtoneApplication) app).getWindowParams().x);
		assertEquals(R.drawable.widget_background_right, shadowOf(icon.getBackground()).getCreatedFromResId());

		// Tapping the right-snapped icon removes the icon and opens the panel with its left layout
		// shown and its right layout gone.
		swipe(icon, 5, 5, 5, 5);
		idle();
		assertTrue(floatIcon() == null);
		assertEquals(View.VISIBLE, window(R.id.widget_linearlayout_left).getVisibility());
		assertEquals(View.GONE, window(R.id.widget_linearlayout_right).getVisibility());
		assertEquals(R.drawable.widget_standard_icon_big, iconOf(window(R.id.widget_current_scene_left)));
		HorizontialListView list = (HorizontialListView) window(R.id.widget_scene_left);
		// Five scenes are listed, the fourth (index 3) titled 会议.
		assertEquals(5, list.getChildCount());
		assertEquals("会议", ((TextView) list.getChildAt(3).findViewById(R.id.widget_senen_title)).getText().toString());

		// Entering the app from the panel starts WXEntryActivity, closes the panel and brings the
		// icon back.
		window(R.id.widget_into_app_left).performClick();
		assertEquals(WXEntryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(floatIcon() != null);
		assertTrue(window(R.id.widget_scene_left) == null);
	}

	@Test
	public void thePanelGivesWayToAnotherAppAndOpensAgainOnEitherSide() {
		swipe(floatIcon(), 5, 5, 5, 5);
		idle();
		// Any other package coming to the front closes the panel.
		inFront("com.example.other");
		assertTrue(window(R.id.widget_scene_right) == null);
		inFront(LAUNCHER);
		swipe(floatIcon(), 5, 5, 5, 5);
		idle();
		// This time the panel opens with its right layout, and it is left through the right-side
		// button.
		assertEquals(View.VISIBLE, window(R.id.widget_linearlayout_right).getVisibility());
		// into the app from the panel's right side, then the icon snaps right and the panel opens on its left
		window(R.id.widget_into_app_right).performClick();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// After the icon snaps right again, the panel opens on its left, as in the first test.
		swipe(floatIcon(), 10, 10, width - 60, 200);
		swipe(floatIcon(), 5, 5, 5, 5);
		idle();
		assertEquals(View.VISIBLE, window(R.id.widget_linearlayout_left).getVisibility());
	}

	@Test
	public void theStoppedServiceTakesItsIconAwayAndWatchesNoMore() {
		// After destroy, neither task changes nor a screen-off bring back the icon or the lock
		// screen.
		service.destroy();
		assertTrue(floatIcon() == null);
		inFront(app.getPackageName());
		inFront(LAUNCHER);
		assertTrue(floatIcon() == null);
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertTrue(window(R.id.lock_date) == null);
	}

	@Test
	public void sceneTappedInThePanelBecomesCurrentForAPaidUser() throws Exception {
		// With the user paid, the switch to 会议 reaches every target: scene 4 is current in the
		// database and tone 107 is in the server's list for IMSI. The ringer is on vibrate, the
		// icon is swapped and notification 333's ticker is the title plus the success string.
		server.setPaid(IMSI, true);
		pickScene("会议");
		assertEquals("4", db.getCurrentSceneByActive("1", 0).getSceneId());
		assertTrue(server.getTones(IMSI).contains("107"));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		assertEquals(R.drawable.widget_conference_icon_hover, iconOf(floatIcon()));
		assertEquals("会议" + app.getString(R.string.scene_notifi_success),
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(333).tickerText);
	}

	@Test
	public void unpaidUsersTapLeavesTheScene() throws Exception {
		// Unpaid, the server refuses the switch. Scene 1 stays current, a toast says why, and
		// notification 333 carries the failure text.
		pickScene("会议");
		assertEquals("1", db.getCurrentSceneByActive("1", 0).getSceneId());
		assertEquals("您还没有开通彩铃业务", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.scene_notifi_fail),
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(333).tickerText);
	}

	private String lockText(int id) {
		return ((TextView) window(id)).getText().toString();
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		idle();
	}

	@Test
	public void countdownShowsOnTheLockScreenAndItsEndBringsBackTheStandardScene() throws Exception {
		server.setPaid(IMSI, true);
		pickScene("会议");
		// Screen-off shows the lock screen with the current scene's title, image, full duration
		// and remaining countdown.
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals("会议", lockText(R.id.lock_cur_scene_text));
		assertEquals(R.drawable.lock_screen_conference_state_icon, iconOf(window(R.id.lock_cur_scene_image)));
		assertEquals("03：00", lockText(R.id.lock_cur_secen_time));
		// The looper time run since the switch is only seconds, so the countdown still begins
		// 02：59：.
		assertTrue(lockText(R.id.lock_count_down_time).startsWith("02：59："));

		// While a call rings, the lock screen is removed and screen-off does not bring it back.
		// Once the call is idle again, screen-off shows it and the unlock block dismisses it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertTrue(window(R.id.lock_date) == null);
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertTrue(window(R.id.lock_date) == null);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		broadcast(Intent.ACTION_SCREEN_OFF);
		window(R.id.lock_un_lock_block).performClick();
		idle();
		assertTrue(window(R.id.lock_date) == null);

		// the settings screen shortens the current scene to one minute, and the countdown starts again
		Activity settings = launch(new Intent(app, SceneSettingActivity.class));
		settings.findViewById(R.id.setting_time_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.setting_wheel_hour)).setCurrentItem(0);
		((WheelView) dialog.findViewById(R.id.setting_wheel_minute)).setCurrentItem(1);
		dialog.findViewById(R.id.positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("4", db.getCurrentSceneByActive("1", 0).getSceneId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
		assertEquals("1", db.getCurrentSceneByActive("1", 0).getSceneId());
		assertEquals(R.drawable.widget_standard_icon_hover, iconOf(floatIcon()));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
	}
}
