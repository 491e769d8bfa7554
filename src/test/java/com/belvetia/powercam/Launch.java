/*
 * Builds whichever activity the manifest names as launcher and lets its queued work run, then
 * reads the preference screen and the switch from it and renders the decor view to a PNG.
 */
package com.belvetia.powercam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Switch;

import com.belvetia.powercamera.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: opens the manifest's launcher activity, prints
 * the screen's entries and the switch, and saves the window as target/screen.png. The header's
 * text size is worked out from the density, so the screen takes a phone's xhdpi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// The class is found through the package manager, so the test follows the manifest; with
		// no launcher activity this is null and the next step throws.
		final Intent launcher = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		final Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName())
						.asSubclass(Activity.class), launcher).setup().get();
		activity.invalidateOptionsMenu();
		// Running the main looper's queue lets work posted during setup and by the menu
		// invalidation finish before the screen and the switch are read.
		shadowOf(Looper.getMainLooper()).idle();

		// The cast assumes the launcher activity is main; any other class throws
		// ClassCastException here.
		final PreferenceScreen screen = ((main) activity).getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			final Preference entry = screen.getPreference(i);
			System.out.println(entry.getTitle() + ": " + entry.getSummary());
		}
		final View window = activity.getWindow().getDecorView();
		final Switch toggle = window.findViewById(R.id.settingsSwitch);
		System.out.println("Switch: " + (toggle.isChecked() ? "on" : "off"));

		// Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
		final Bitmap picture = Bitmap.createBitmap(window.getWidth(),
				window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, so a target directory must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved as target/screen.png");
	}
}
