/*
 * Robolectric tests of the main screen, each starting from the main activity that the inherited
 * openMain call opens before every test. Tests drive the views through clicks and the inherited
 * click, tap, settle and launch helpers, then check tab fragments looked up by tag, the latest
 * dialog or toast, and the activities and services the shadow application recorded. One test swaps
 * the JVM's SecurityManager so that System.exit throws instead of ending the run, and always
 * restores the previous manager.
 */
package cn.a8.android.mz.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.a8.android.mz.R;
import cn.a8.android.mz.service.StreamingService;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.view.AboutHomeActivity;
import cn.a8.android.mz.view.HelpHomeActivity;
import cn.a8.android.mz.view.RingToneActivity;
import cn.a8.android.mz.view.SceneSettingActivity;
import cn.a8.android.mz.view.fragment.ShopPhone;

public class MainScreenTest extends ShopPhone {

	@Before
	public void openMainScreen() throws Exception {
		openMain();
	}

	/**
	 * Gives null when no fragment was ever added under the tag; a detached fragment is still
	 * found, which lets the tests check that the same instance survives a tab switch.
	 */
	private Fragment tab(String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The text of the dialog last shown, with the button of the given id. */
	private Button dialogButton(int id) {
		// Takes whichever dialog was shown last, so call it only after the dialog under test has
		// appeared; findViewById gives null if that dialog has no view of this id.
		return (Button) ShadowDialog.getLatestDialog().findViewById(id);
	}

	private Intent clickMoreMenuRow(int position) {
		// Reopens the More popup on every call, so each row click works on a freshly shown popup.
		main.findViewById(R.id.rightBtn).performClick();
		ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		// Takes and removes the next started activity from the shadow's queue; rows that start no
		// activity give null.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void tabsSwitchInPlaceKeepingTheirPagesAndTheAddCellOpensTheShop() throws Exception {
		Fragment scene = tab(Constants.Tabs.TAB_MAIN_HOME_SCENE_VIEW);
		click(R.id.nav_right_btn);
		// Switching tabs detaches the scene fragment rather than removing it, which is why the
		// same instance is expected back below.
		assertTrue(scene.isDetached());
		assertEquals(main.getString(R.string.ring_shop), ((TextView) main.findViewById(R.id.base_title_tv)).getText());
		tap("专辑");
		tap("清晨与城市");

		click(R.id.nav_left_btn);
		assertSame(scene, tab(Constants.Tabs.TAB_MAIN_HOME_SCENE_VIEW));
		assertTrue(scene.isVisible() && !shows("清晨与城市"));
		assertTrue(tab(Constants.Tabs.TAB_MAIN_HOME_SHOP_GROUP_VIEW).isDetached());
		click(R.id.nav_right_btn);
		// The shop tab must come back on the album page opened before, not on its first page.
		assertTrue(shows("林晓 周远") && shows("晨光序曲"));

		click(R.id.nav_left_btn);
		android.widget.Gallery gallery = (android.widget.Gallery) main.findViewById(R.id.gallery);
		// The add cell is the gallery's last item, so with 5 cells it sits at position 4.
		int addCell = gallery.getAdapter().getCount() - 1;
		gallery.performItemClick(gallery.getAdapter().getView(addCell, null, gallery), addCell, addCell);
		settle();
		assertTrue(tab(Constants.Tabs.TAB_MAIN_HOME_SHOP_GROUP_VIEW).isVisible());
	}

	@Test
	public void backAtTheRootAsksToExitAndConfirmingStopsPlaybackAndEndsTheApp() throws Exception {
		main.onBackPressed();
		settle();
		assertEquals(String.format(main.getString(R.string.exit_message), main.getString(R.string.app_name)),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		SecurityManager before = System.getSecurityManager();
		// The empty checkPermission allows every other check, including setting the old manager
		// back in finally; only checkExit is made to throw.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialogButton(R.id.positiveButton).performClick();
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(StreamingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void titleBarOpensMyRingtonesAndTheMoreMenuRowsTheirScreens() throws Exception {
		main.findViewById(R.id.leftBtn).performClick();
		assertEquals(RingToneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SceneSettingActivity.class.getName(),
				clickMoreMenuRow(Constants.MoreMenuPosition.MORE_MENU_SETTING_VIEW).getComponent().getClassName());
		Intent help = clickMoreMenuRow(Constants.MoreMenuPosition.MORE_MENU_HELP_VIEW);
		assertTrue(launch(help) instanceof HelpHomeActivity);
		assertEquals(AboutHomeActivity.class.getName(),
				clickMoreMenuRow(Constants.MoreMenuPosition.MORE_MENU_ABOUT_VIEW).getComponent().getClassName());
	}

	@Test
	public void upgradeRowOffersTheNewVersionOrSaysThereIsNone() throws Exception {
		clickMoreMenuRow(Constants.MoreMenuPosition.MORE_MENU_UPGRADE_VIEW);
		settle();
		assertEquals(main.getString(R.string.version_number_for_user),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// Lowering the installed versionName makes the same row show the upgrade dialog instead of
		// the toast.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.50";
		clickMoreMenuRow(Constants.MoreMenuPosition.MORE_MENU_UPGRADE_VIEW);
		settle();
		assertEquals(main.getString(R.string.cancel), dialogButton(R.id.negativeButton).getText().toString());
		// Clears earlier service starts so the next started service is the one the positive button
		// starts.
		shadowOf(app).clearStartedServices();
		dialogButton(R.id.positiveButton).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("cn.a8.android.mz.service.UpgradeService", service.getComponent().getClassName());
		assertEquals(main.getString(R.string.app_name), service.getStringExtra("app_name"));
	}

	@Test
	public void chinaMobileSdkInitIsReportedToTheServer() {
		// Reads what the backend server recorded for this IMSI, which the app must have reported
		// during startup.
		assertEquals("0", server.getInitCode(IMSI));
		assertFalse(main.isFinishing());
		assertNotNull(tab(Constants.Tabs.TAB_MAIN_HOME_GROUP_VIEW));
	}
}
