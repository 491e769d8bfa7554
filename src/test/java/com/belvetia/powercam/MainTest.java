/*
 * Robolectric tests that drive main only from outside: clicks on preferences, dialog items and the
 * switch, then checks of the default SharedPreferences and of the service and activity starts and
 * stops that ShadowApplication records. setUp installs two apps with launcher activities before
 * every test, and open builds the activity and drains the main looper, so each test reads a
 * settled screen. Tests that need a later run or a bought option write prefs before calling open.
 */
package com.belvetia.powercam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.b.a.a.a.c;
import com.b.a.a.a.i;
import com.belvetia.powercamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The five entry keys whose enabled state is expected to follow the switch.
	 */
	static final String[] KEYS = { "cameraapp_pref", "useaccelH_pref",
			"useaccelV_pref", "useproximity_pref", "disablePers_pref" };

	Application app;
	ShadowApplication shadowApp;
	/**
	 * The same default file main reads, so values written here before open seed the activity, and
	 * values written by clicks can be read back.
	 */
	SharedPreferences prefs;

	/** Installs an app with a launcher activity for each of the given names. */
	static void installApp(String packageName, String label, String... activities) {
		// Static so MyServiceTest installs its camera app the same way. The label is a
		// nonLocalizedLabel so it loads without string resources, and each activity gets a
		// MAIN/LAUNCHER filter, the kind a launch-intent lookup finds.
		final Application app = RuntimeEnvironment.getApplication();
		final PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		for (final String activity : activities) {
			final ComponentName component = new ComponentName(packageName, activity);
			final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Zoom has two launcher activities, yet the first-run test expects it once in the list, so
		// the list is expected to hold one entry per package.
		installApp("com.example.zoom", "Zoom", "com.example.zoom.Main",
				"com.example.zoom.Other");
		installApp("com.example.snap", "Snap", "com.example.snap.Main");
	}

	main open() {
		return open(new Intent(app, main.class));
	}

	/**
	 * Idling the looper after the menu invalidation lets posted menu work run before a test looks
	 * for the switch.
	 */
	main open(Intent intent) {
		final main activity = Robolectric.buildActivity(main.class, intent)
				.setup().get();
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void firstRunShowsTheScreenWritesDefaultsAndStartsTheService() {
		final main activity = open();
		final TextView header = activity.findViewById(3);
		assertEquals(activity.getString(R.string.app_subtitle), header.getText().toString());

		final AppListPreference apps = (AppListPreference) activity.findPreference("cameraapp_pref");
		// The expected order matches sorting by label, Sh before Sn before Z, and includes this
		// app's own package, which has a launcher activity too.
		assertArrayEquals(new CharSequence[] { "Shake to Camera", "Snap", "Zoom" }, apps.getEntries());
		assertArrayEquals(new CharSequence[] { "com.belvetia.powercamera",
				"com.example.snap", "com.example.zoom" }, apps.getEntryValues());
		// The stored default, com.android.camera, matches no entry value here, and the summary
		// expected is the prompt rather than a label.
		assertEquals("Select Your App here!", apps.getSummary());
		assertNotNull(activity.findPreference("useaccelH_pref").getIcon());
		for (final String key : KEYS) {
			assertTrue(key, activity.findPreference(key).isEnabled());
		}

		assertEquals("com.android.camera", prefs.getString("cameraapp_pref", null));
		assertTrue(prefs.getBoolean("enabled_pref", false));
		// The default of true makes this fail unless false was actually written, not merely left
		// absent.
		assertFalse(prefs.getBoolean("useaccelV_pref", true));
		assertEquals(MyService.class.getName(),
				shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void laterRunKeepsTheUsersChoices() {
		// initialiazed_pref, spelt as it is stored, marks a run after the first, so the choices
		// written here are expected to survive open.
		prefs.edit().putString("initialiazed_pref", "yes")
				.putString("cameraapp_pref", "com.example.snap")
				.putBoolean("useaccelV_pref", true)
				.putBoolean("enabled_pref", false).commit();
		final main activity = open();
		assertEquals("Snap", activity.findPreference("cameraapp_pref").getSummary());
		assertTrue(((CheckBoxPreference) activity.findPreference("useaccelV_pref")).isChecked());
		assertFalse(((Switch) activity.findViewById(R.id.settingsSwitch)).isChecked());
	}

	@Test
	public void choosingTheCameraAppStoresItAndShowsItsLabel() {
		final main activity = open();
		final Preference apps = activity.findPreference("cameraapp_pref");
		apps.performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		// Item 2 is the third entry in the order checked above, com.example.zoom.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.zoom", prefs.getString("cameraapp_pref", null));
		assertEquals("Zoom", apps.getSummary());
	}

	@Test
	public void theSwitchStopsAndStartsTheServiceAndItsEntries() {
		final main activity = open();
		final Switch toggle = activity.findViewById(R.id.settingsSwitch);
		assertTrue(toggle.isChecked());
		// Drops the start made by open, so the first start read inside the loop is the switch's
		// own.
		shadowApp.clearStartedServices();

		for (final boolean on : new boolean[] { false, true }) {
			toggle.setChecked(on);
			assertEquals(on, prefs.getBoolean("enabled_pref", !on));
			// Turning off is expected to leave a stop record and turning on a start record; each
			// get call consumes the record it returns.
			final Intent service = on ? shadowApp.getNextStartedService()
					: shadowApp.getNextStoppedService();
			assertEquals(MyService.class.getName(), service.getComponent().getClassName());
			for (final String key : KEYS) {
				assertEquals(key, on, activity.findPreference(key).isEnabled());
			}
		}
	}

	@Test
	public void thePaidOptionAsksForThePurchaseUntilItIsBought() {
		final main activity = open();
		final String[] asked = { null };
		// An anonymous subclass of c replaces the helper so the purchase request is recorded
		// instead of made; returning false leaves the option unbought.
		activity.billingHelper = new c(activity, activity.licenseKey, activity) {
			@Override
			public boolean a(Activity buyer, String productId) {
				asked[0] = productId;
				return false;
			}
		};
		final CheckBoxPreference option = (CheckBoxPreference) activity.findPreference("useaccelH_pref");
		option.performClick(activity.getPreferenceScreen());
		assertFalse(option.isChecked());
		assertFalse(prefs.getBoolean("useaccelH_pref", true));
		assertEquals("proitem", asked[0]);

		// After this call with the product id and an empty i, the test expects toggle_pref true,
		// the activity finishing and a new activity intent, which is opened below as the rebuilt
		// screen.
		activity.a("proitem", new i());
		assertTrue(prefs.getBoolean("toggle_pref", false));
		assertTrue(activity.isFinishing());
		final main rebuilt = open(shadowOf(activity).getNextStartedActivity());
		final CheckBoxPreference paid = (CheckBoxPreference) rebuilt.findPreference("useaccelH_pref");
		assertNull(paid.getIcon());
		paid.performClick(rebuilt.getPreferenceScreen());
		assertTrue(paid.isChecked());
		assertTrue(prefs.getBoolean("useaccelH_pref", false));
	}

	@Test
	public void eachSensorOptionRestartsTheService() {
		// Seeds toggle_pref as the purchase test leaves it, so these clicks tick and untick the
		// options instead of asking to buy.
		prefs.edit().putBoolean("toggle_pref", true).commit();
		final main activity = open();
		for (final String key : new String[] { "useaccelH_pref", "useaccelV_pref", "useproximity_pref" }) {
			// The options start unticked, so the first click ticks and the second unticks; both
			// are expected to stop MyService and then start it again.
			for (final boolean ticked : new boolean[] { true, false }) {
				shadowApp.clearStartedServices();
				activity.findPreference(key).performClick(activity.getPreferenceScreen());
				assertEquals(key, ticked, prefs.getBoolean(key, !ticked));
				assertEquals(key, MyService.class.getName(),
						shadowApp.getNextStoppedService().getComponent().getClassName());
				assertEquals(key, MyService.class.getName(),
						shadowApp.getNextStartedService().getComponent().getClassName());
			}
		}
	}

	@Test
	public void theNotificationEntryOpensThisAppsSettingsOnOkOnly() {
		final main activity = open();
		final Preference entry = activity.findPreference("disablePers_pref");

		entry.performClick(activity.getPreferenceScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Read after the dialog is bound, when onBindDialogView has hidden the field.
		assertEquals(View.GONE, ((EditTextPreference) entry).getEditText().getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		entry.performClick(activity.getPreferenceScreen());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The URI carries the application id com.belvetia.powercamera, which differs from the Java
		// package com.belvetia.powercam.
		assertEquals(Uri.parse("package:com.belvetia.powercamera"), details.getData());
	}
}
