/*
 * Drives the about screen, its agreement and help pages, the splash's upgrade offer, the upgrade
 * download and the SDK test screen inside the Robolectric app that PhoneTest provides, with pages
 * and requests aimed at its server. Each upgrade case first overwrites the package's versionName
 * and then launches the splash. The two cases below show that this version decides whether the
 * offer is optional or forced. Dialog buttons are read from the most recently shown dialog, so
 * every button lookup must come after the splash has opened its offer.
 */
package cn.a8.android.mz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.a8.android.mz.PhoneTest;
import cn.a8.android.mz.R;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.service.UpgradeService;
import cn.a8.android.mz.utils.UpgradeUtil;

public class AboutAndUpgradeTest extends PhoneTest {

	private void setVersion(String versionName) {
		// Writes into Robolectric's package info for this app, so code that reads the installed
		// version name sees the given value until it is set again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	/** The splash, its init request answered, showing what it shows. */
	private Activity splash() throws Exception {
		// Starts the app from its launch intent, the way the launcher would, so the test follows
		// whichever activity the manifest makes the entry point.
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return splash;
	}

	private Button dialogButton(int id) {
		// Reads from whichever dialog opened last, so a call made before the offer appears would
		// inspect an older dialog or none.
		return (Button) ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheAgreementPage() throws Exception {
		splash();
		Activity about = launch(new Intent(app, AboutHomeActivity.class));
		assertEquals("V1.0.00", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertFalse(about.findViewById(R.dimen.size24sp).isShown());
		about.findViewById(R.id.user_protocol).performClick();
		Activity agreement = launchNext();
		assertEquals(about.getString(R.string.user_protocol), ((TextView) agreement.findViewById(R.id.title)).getText());
		// The agreement URL is built from the server's base URL, so the check holds for whatever
		// host and port server.url() gives.
		assertEquals(server.url() + "/page/protocol.html",
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());

		// The same activity, given from=help, loads the help page instead of the agreement.
		Activity help = launch(new Intent(app, UserProtocolActivity.class).putExtra("from", "help"));
		assertEquals(server.url() + "/page/help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void optionalUpgradeCanBeDeclinedIntoTheAppAndAForcedOneOnlyLeaves() throws Exception {
		// At 0.9.50 the offer can be declined (Cancel). At 0.8.00, below, the negative button
		// reads exit instead.
		setVersion("0.9.50");
		Activity splash = splash();
		assertEquals(splash.getString(R.string.cancel), dialogButton(R.id.negativeButton).getText().toString());
		dialogButton(R.id.negativeButton).performClick();
		settle();
		// Declining leads on past the splash into HelpHomeActivity.
		assertTrue(launchNext() instanceof HelpHomeActivity);

		setVersion("0.8.00");
		splash = splash();
		assertEquals(splash.getString(R.string.exit_client), dialogButton(R.id.negativeButton).getText().toString());
		// A forced offer starts no further activity, so the only way out is to leave the app.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** Rotated with the upgrade offer shown, the splash offers it again. */
	@Test
	public void theUpgradeOfferOutlivesARotation() throws Exception {
		setVersion("0.9.50");
		// Built through a controller instead of launch() so that recreate() can rebuild the
		// activity as a configuration change would.
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		settle();
		splash.recreate();
		settle();
		// This button belongs to the dialog the rebuilt splash showed, so declining it must still
		// lead on to HelpHomeActivity.
		dialogButton(R.id.negativeButton).performClick();
		settle();
		assertTrue(launchNext() instanceof HelpHomeActivity);
	}

	@Test
	public void aCheckCalledAgainAfterNoAnswerDoesNotFail() throws Exception {
		splash();
		// Points the API at a local port where no answer is expected, so the first check's request
		// fails.
		RingtoneApi.ht = "http://127.0.0.1:1/mz";
		UpgradeUtil check = new UpgradeUtil(app, new Handler());
		check.checkIsNeedUpgrade();
		settle();
		// The second call on the same instance must not throw after the first failed. The test
		// passes simply by completing.
		check.checkIsNeedUpgrade();
	}

	@Test
	public void submitDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
		// The download is written to external storage, so the state is set to mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setVersion("0.9.50");
		splash();
		dialogButton(R.id.positiveButton).performClick();
		// Accepting only starts UpgradeService. The test then creates the service and runs its
		// command by hand.
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
		// Settles for up to 20 rounds, stopping as soon as an activity has been started. This
		// bounds the wait for the download without a fixed delay.
		for (int i = 0; i < 20 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			settle();
		}
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Opening the installer's file as a zip and finding version.txt proves that a real archive
		// was written, not just an intent sent.
		ZipFile apk = new ZipFile(new File(install.getData().getPath()));
		assertTrue(apk.getEntry("version.txt") != null);
		apk.close();
	}

	@Test
	public void sdkTestScreenRunsTheInitAndTheCheckAndTheTestScreenOpens() throws Exception {
		Activity sdk = launch(new Intent(app, com.qc.cmsc.cmmusic.MainActivity.class));
		TextView result = (TextView) sdk.findViewById(R.dimen.size32sp);
		sdk.findViewById(R.dimen.size22sp).performClick();
		settle();
		// Before init the check reports false. After the init button, whose result starts with
		// code: 0, the same check reports true, so init must run first.
		assertEquals("check： false", result.getText().toString());
		sdk.findViewById(R.dimen.size24sp).performClick();
		settle();
		assertTrue(result.getText().toString().startsWith("code: 0"));
		sdk.findViewById(R.dimen.size22sp).performClick();
		settle();
		assertEquals("check： true", result.getText().toString());

		// The plain test activity only needs to open and show its text.
		assertEquals("test", ((TextView) launch(new Intent(app, TestActivity.class)).findViewById(R.id.text)).getText());
	}
}
