/*
 * Opens SceneSettingActivity on the loaded scenes and checks that its controls write through. Each
 * tab is tagged with a scene id, -1 for the general tab, and picking a tab shows that scene's
 * panels. The switches, volume bar and duration dialog store into the scene's settings row, the
 * widget setting or PrefHelper. Results are read back through db and PrefHelper, not from the
 * screen.
 */
package cn.a8.android.mz.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.view.SceneSettingActivity;
import cn.a8.android.mz.widget.WheelView;

public class SceneSettingActivityTest extends ScenePhoneTest {
	private Activity screen;

	@Before
	public void openSettings() throws Exception {
		loadScenePage();
		screen = launch(new Intent(app, SceneSettingActivity.class));
	}

	private RadioButton tab(String sceneId) {
		// Tabs are found by tag, the scene id as a string, not by position.
		return (RadioButton) ((RadioGroup) screen.findViewById(R.id.left_scene_radio)).findViewWithTag(sceneId);
	}

	/** Picks the scene's tab and lets its panels be laid out. */
	private void pick(String sceneId) {
		tab(sceneId).performClick();
		// Running the posted layout work makes panel visibility and sizes final before they are
		// read or swiped.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Slides the switch's knob to the right (the feature off) or to the left (on). */
	private void slide(int id, boolean toRight) {
		View slip = screen.findViewById(id);
		// Starts and ends one pixel inside the switch to stay within its bounds; getWidth relies
		// on the layout already done by launch or pick.
		swipe(slip, toRight ? 1 : slip.getWidth() - 1, 1, toRight ? slip.getWidth() - 1 : 1, 1);
	}

	@Test
	public void switchesAndVolumeWriteTheScenesRowAndTheSettings() {
		RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.left_scene_radio);
		// The first tab reads 常规, there are six tabs, and scene 1 is checked on opening.
		assertEquals("常规", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals(6, tabs.getChildCount());
		assertTrue(tab("1").isChecked());

		// Knob right stores 0 (off) and knob left stores 1 (on), read back from scene 1's settings
		// row.
		slide(R.id.ringtone_setting_slip, true);
		assertEquals(0, db.getSceneSettingModeBySceneType("1").getRingtoneSetting());
		slide(R.id.ringtone_setting_slip, false);
		assertEquals(1, db.getSceneSettingModeBySceneType("1").getRingtoneSetting());
		SeekBar volume = (SeekBar) screen.findViewById(R.id.volumeSeekBar);
		// A drag across the whole bar stores volume 7 for scene 1.
		swipe(volume, 1, volume.getHeight() / 2, volume.getWidth() - 1, volume.getHeight() / 2);
		assertEquals(7, db.getSceneSettingModeBySceneType("1").getVolumeSetting());

		pick("4");
		slide(R.id.auto_hangup_setting_slip, true);
		assertEquals(0, db.getSceneSettingModeBySceneType("4").getAutoHungupSetting());
		slide(R.id.auto_hangup_setting_slip, false);
		assertEquals(1, db.getSceneSettingModeBySceneType("4").getAutoHungupSetting());
		// Turning auto hang-up back on also shows the auot_hungup toast.
		assertEquals(screen.getString(R.string.auot_hungup), ShadowToast.getTextOfLatestToast());

		pick("-1");
		// On the general tab the switches write elsewhere: widget setting 1 in the database, and
		// the SMS-shield and weixin sync flags in PrefHelper.
		slide(R.id.widget_setting_slip, true);
		assertEquals(0, db.getWidgetSettingById(1));
		slide(R.id.shield_sms_slip, true);
		assertFalse(PrefHelper.isShieldSms(app));
		slide(R.id.weixin_sync_slip, false);
		assertTrue(PrefHelper.getWXSync(app));
	}

	@Test
	public void eachSceneShowsItsPanels() {
		// general panel, ring and vibrate panel, auto hang-up, duration
		String[][] panels = { { "-1", "1000" }, { "1", "0100" }, { "5", "0101" }, { "2", "0111" }, { "3", "0111" },
				{ "4", "0111" } };
		int[] ids = { R.id.setting_convention_layout, R.id.setting_general_layout, R.id.auto_hangup_setting,
				R.id.screen_duration_setting };
		for (String[] scene : panels) {
			pick(scene[0]);
			for (int i = 0; i < ids.length; i++) {
				assertEquals(scene[0] + " panel " + i, scene[1].charAt(i) == '1', shown(ids[i]));
			}
		}
	}

	@Test
	public void withNoSceneLoadedTheGeneralTabOpens() throws Exception {
		// With no scene rows left, a newly launched screen falls back to the general tab and its
		// panel.
		db.deleteAllScene();
		screen = launch(new Intent(app, SceneSettingActivity.class));
		assertTrue(tab("-1").isChecked());
		assertTrue(shown(R.id.setting_convention_layout));
	}

	private Dialog openDuration() {
		screen.findViewById(R.id.setting_time_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private WheelView wheel(Dialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	@Test
	public void durationDialogStoresSecondsAndTellsTheWidget() {
		pick("5");
		TextView text = (TextView) screen.findViewById(R.id.screen_duration_text);
		// Scene 5's duration reads 03:00 as hours and minutes, and the hour wheel opens on 3.
		assertEquals("03:00", text.getText().toString());
		Dialog dialog = openDuration();
		assertEquals(3, wheel(dialog, R.id.setting_wheel_hour).getCurrentItem());
		// the hours turn back past 00 to 99, the minutes are dragged up from 00 by two rows to 02
		wheel(dialog, R.id.setting_wheel_hour).setCurrentItem(-1);
		WheelView minutes = wheel(dialog, R.id.setting_wheel_minute);
		swipe(minutes, 10, minutes.getHeight() / 2, 10, minutes.getHeight() / 2 - minutes.getHeight() * 2 / 5);
		// Two seconds of looper time let the minute wheel finish scrolling before the button reads
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		dialog.findViewById(R.id.positiveButton).performClick();
		// Stored in seconds: (99 × 60 + 2) × 60 = 356 520, and the text turns to 99:02.
		assertEquals((99 * 60 + 2) * 60, db.getSceneSettingModeBySceneType("5").getDurationSetting());
		assertEquals("99:02", text.getText().toString());
		// The last broadcast sent carries the duration-change action and scene id 5.
		Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("cn.a8.com.scene.duration.change", told.getAction());
		assertEquals("5", told.getStringExtra("currentSceneId"));

		pick("3");
		dialog = openDuration();
		// Scene 3 opens at 24 hours, 86400 s. Choosing 00:00 is refused with a toast, keeps 86400
		// and still closes the dialog.
		assertEquals(24, wheel(dialog, R.id.setting_wheel_hour).getCurrentItem());
		wheel(dialog, R.id.setting_wheel_hour).setCurrentItem(0);
		wheel(dialog, R.id.setting_wheel_minute).setCurrentItem(0);
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(screen.getString(R.string.error_setting_duration), ShadowToast.getTextOfLatestToast());
		assertEquals(86400, db.getSceneSettingModeBySceneType("3").getDurationSetting());
		assertFalse(dialog.isShowing());
	}
}
