/*
 * Checks where the launcher leads. Without clearing the welcome flag it forwards to
 * HelpHomeActivity. Once the flag is cleared it reaches WXEntryActivity, showing the home scene
 * fragment filled with the scene and song the server returned.
 */
package cn.a8.android.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;

import cn.a8.android.mz.view.HelpHomeActivity;
import cn.a8.android.mz.wxapi.WXEntryActivity;

public class StartTest extends PhoneTest {

	@Test
	public void firstRunEndsOnTheHelpPage() throws Exception {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		assertTrue(launchNext() instanceof HelpHomeActivity);
	}

	@Test
	public void laterRunEndsOnTheMainScreenWithTheServedScenes() throws Exception {
		Activity main = launchMainScreen();
		assertTrue(main instanceof WXEntryActivity);
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("main_home_scene_view").isVisible());
		assertEquals("标准", ((TextView) main.findViewById(R.id.sceneStatu)).getText().toString());
		assertEquals("晨光序曲", ((TextView) main.findViewById(R.id.sceneSong)).getText().toString());
	}
}
