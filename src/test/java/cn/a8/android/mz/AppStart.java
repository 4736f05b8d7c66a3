/*
 * Walks the app as a chain of screens. It launches each activity in turn: first the launcher
 * activity, then whatever the previous screen started by itself or after a tap from the taps
 * property. Each screen is allowed to settle, then its visible texts are printed and its window is
 * saved as a numbered PNG. The loop ends when a screen starts nothing and no taps are left.
 */
package cn.a8.android.mz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start: Robolectric stands in for the phone (PhoneTest). It starts the backend stand-in, launches the
 * manifest's launcher activity on a phone with a China Mobile SIM, launches each activity that
 * the app starts as the host would (resolved through the manifest), and prints each screen's
 * visible texts and saves a PNG of it under target/screens. -Dtaps=help_view,... are the user's
 * taps, each on the view of that id once the screen has settled.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends PhoneTest {

	@Test
	public void start() throws Exception {
		List<String> taps = new ArrayList<String>(Arrays.asList(System.getProperty("taps", "").split(",")));
		// Splitting an empty property gives a single empty string, and removing it leaves no taps.
		taps.remove("");
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 1; next != null; screen++) {
			Activity activity = launch(next);
			settle();
			show(activity, screen);
			// The activity this screen started by itself, if any, becomes the next screen.
			next = shadowOf(app).getNextStartedActivity();
			// A tap is used only when the screen started nothing by itself, and each tap is used
			// once.
			if (next == null && !taps.isEmpty()) {
				String tap = taps.remove(0);
				System.out.println("tap: " + tap);
				// The tap name is looked up as an id in the app's own package at run time.
				activity.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName())).performClick();
				settle();
				next = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	static void show(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view is drawn at its laid-out size. The native graphics mode makes this
		// drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("user.dir"), "target/screens");
		dir.mkdirs();
		// File names start with the screen number and the activity's simple class name, so the
		// screens sort in the order they were shown.
		File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + png);
	}

	static void printTexts(View view) {
		// Hidden views and their whole subtree are skipped, and isShown also checks the ancestors.
		if (!view.isShown()) {
			return;
		}
		// Only non-empty texts are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
