/*
 * Gives the shop tests one way to reach and drive the shop: openMain launches the main screen
 * without the tour, openShop also presses the shop button, and each user action (tap, click,
 * clickDialog) ends with settle before the test looks. Views are found by their visible text
 * through a depth-first walk of the decor view that skips hidden subtrees. runStreaming does the
 * system's part for StreamingService, sending each recorded start to one instance that is built on
 * first use and kept for the rest of the test.
 */
package cn.a8.android.mz.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cn.a8.android.mz.PhoneTest;
import cn.a8.android.mz.R;
import cn.a8.android.mz.service.StreamingService;
import cn.a8.android.mz.utils.PrefHelper;

/** The main screen switched to the shop as the user does, and the user's taps on it. */
public abstract class ShopPhone extends PhoneTest {
	protected FragmentActivity main;
	/**
	 * Built on the first StreamingService start and reused, so every later command reaches the
	 * same service instance.
	 */
	private ServiceController<StreamingService> streaming;

	/** A later run (no help page, no tour): the launcher, then the main screen. */
	protected void openMain() throws Exception {
		PrefHelper.setNavigation(app, false);
		main = (FragmentActivity) launchMainScreen();
	}

	/** The main screen switched to the shop with its bottom button. */
	protected void openShop() throws Exception {
		openMain();
		click(R.id.nav_right_btn);
	}

	/** The page shown in the shop's content. */
	protected Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(R.id.shop_content);
	}

	/** Taps the shown text: a list's row through its list, else its clickable view. */
	protected void tap(String text) throws InterruptedException {
		View view = find(main.getWindow().getDecorView(), text);
		View row = view;
		// Climbs to the child directly under an AdapterView, if any; the loop also stops at the
		// root, whose parent is not a View.
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			// performItemClick with the row's position runs the list's item listener as a real tap
			// would; the id passed is 0.
			list.performItemClick(row, list.getPositionForView(row), 0);
		} else {
			// Otherwise climbs to the nearest clickable ancestor; with none the cast fails once
			// the parent is no longer a View.
			while (!view.isClickable()) {
				view = (View) view.getParent();
			}
			view.performClick();
		}
		settle();
	}

	protected void click(int id) throws InterruptedException {
		main.findViewById(id).performClick();
		settle();
	}

	static View find(View view, String text) {
		// Hidden subtrees are skipped so only text the user can see matches, and the first match
		// in depth-first order wins.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected boolean shows(String text) {
		return find(main.getWindow().getDecorView(), text) != null;
	}

	protected View dialog(String tag) {
		// Unlike ScenePageTest's dialog helper, this throws when no fragment has the tag.
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow()
				.getDecorView();
	}

	protected void clickDialog(String tag, int id) throws InterruptedException {
		dialog(tag).findViewById(id).performClick();
		settle();
	}

	/** The system's part: each start of StreamingService goes to its one instance. */
	protected void runStreaming() {
		Intent intent;
		// Drains every recorded service start, dropping starts for other services.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(StreamingService.class.getName())) {
				if (streaming == null) {
					streaming = Robolectric.buildService(StreamingService.class).create();
				}
				streaming.withIntent(intent).startCommand(0, 0);
			}
		}
		// Then lets 100 ms of main-looper time pass, shorter than the 300 ms preparation in the
		// audition test, so buffering is still shown afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
