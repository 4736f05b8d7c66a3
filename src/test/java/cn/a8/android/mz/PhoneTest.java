/*
 * Gives every test a fresh phone. Before each test a BackendServer starts on a free port,
 * RingtoneApi.ht is pointed at its URL and the telephony shadow reports IMSI as the subscriber id.
 * After the test the server is stopped. Subclasses drive the app with three helpers: launch builds
 * whatever activity the manifest resolves an intent to, launchNext follows the intent the app last
 * started, and settle lets main-thread work and background requests finish. launchMainScreen
 * chains them in order: clear the welcome flag, start the launcher, settle, follow to the next
 * activity, settle again.
 */
package cn.a8.android.mz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.utils.PrefHelper;

/**
 * A phone with a China Mobile SIM, talking to the backend stand-in, and the host's part of
 * starting activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	public static final String IMSI = "460001234567890";
	protected BackendServer server;
	protected Application app;

	@Before
	public void startPhone() throws Exception {
		// Port 0 lets the server pick any free port, so the URL is only known once the server
		// exists and must be read back from url().
		server = new BackendServer(0);
		// RingtoneApi.ht is static, so every test replaces the address left behind by the previous
		// test.
		RingtoneApi.ht = server.url();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The activity that the manifest resolves the intent to, created and resumed. */
	public static Activity launch(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// resolveActivity returns null when nothing in the manifest matches, so an unknown intent
		// fails here with a NullPointerException.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		System.out.println("== " + name);
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main thread, with the app's clock going on, while its requests are answered. */
	public static void settle() throws InterruptedException {
		// Forty rounds of 250 ms of looper time and 50 ms of real sleep give the app about 10 s of
		// its own clock. Worker threads get about 2 s of wall time to answer in that span.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(50);
		}
	}

	/** The main screen as a later run reaches it (the help page passed): the launcher, then the main screen. */
	protected Activity launchMainScreen() throws Exception {
		PrefHelper.setWelcome(app, false);
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		Activity main = launchNext();
		settle();
		return main;
	}

	/** The server's answer to a request body, as the app posts it. */
	protected String post(String body) {
		return HttpGetString.httpGetXMLString(app, RingtoneApi.ht, body, "post");
	}

	/**
	 * The answer as an indented file would give it, with a character reference in each stand-in
	 * address: the parser then hands such text over in several pieces.
	 */
	public static String indented(String xml) {
		return xml.replaceAll("(</[^>]+>)", "$1\n\t").replace("127.0.0.1", "127.0.0&#46;1");
	}

	/** The next activity that the app started, launched as the host would, or null. */
	protected Activity launchNext() throws Exception {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : launch(next);
	}
}
