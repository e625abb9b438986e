/*
 * Boots the app the way the launcher does. It asks the package manager which activity answers
 * ACTION_MAIN with the launcher category inside this package, builds that activity and advances
 * the main looper's clock by 3 s so that delayed work on the splash can run. It then builds
 * whatever activity the splash started, with the exact intent it was started with. It prints that
 * screen's visible view tree and lists the sample folder.
 */
package com.renteto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the host's part under Robolectric. It launches the manifest's launcher
 * activity as Android would, lets the splash's 3 s pass, opens the screen that it starts and
 * prints what that screen shows. Run it with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo;
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class),
				launch).setup().get();
		System.out.println("Started " + launcher.name);
		// idleFor runs only the tasks due within these 3 s of the fake clock. If the splash waits
		// longer, getNextStartedActivity returns null and the next statement throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen " + screen.getClass().getName() + " shows:");
		print(screen.getWindow().getDecorView(), screen);
		// listFiles gives null when the folder doesn't exist, so this loop relies on the screens
		// having unpacked the samples by now.
		for (File file : new File("/sdcard/M2dPlayer/Mp3Sample").listFiles()) {
			System.out.println("Sample: " + file.getAbsolutePath());
		}
	}

	/**
	 * An invisible view returns at once, which also hides its whole subtree. Visible views are
	 * always descended into, but only those whose id carries the app's package byte 0x7f are
	 * printed; for example 0x7f0a0012 >>> 24 is 0x7f. getId() > 0 also drops NO_ID (-1). Text
	 * views add their text after the entry name.
	 */
	private static void print(View view, Activity screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println("  " + screen.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getClass().getSimpleName() + ")" + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
