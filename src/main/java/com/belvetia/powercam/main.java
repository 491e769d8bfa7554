/*
 * Shows the settings screen for the shake launcher: a sorted list of launchable apps to pick the
 * camera app from, three sensor checkboxes and a persistence option, plus an action-bar switch
 * that starts or stops MyService. onCreate loads the default shared preferences before building
 * the screen, since the builder reads toggle_pref, then writes first-run defaults and starts the
 * service. While the activity is in front it listens for preference changes, refreshing the chosen
 * app's label and restarting the service when a sensor option changes. The useaccelH_pref option
 * depends on toggle_pref: while that is false a click is reverted and passed to billingHelper, and
 * a(String, i) sets the flag and recreates the activity.
 */
package com.belvetia.powercam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.Menu;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.b.a.a.a.i;
import com.belvetia.powercamera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class main extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, com.b.a.a.a.e {

	/**
	 * Root adapter of the built screen, kept so onSharedPreferenceChanged can redraw changed
	 * summaries.
	 */
	BaseAdapter adapter;

	static Intent serviceIntent;

	private Switch toggleSwitch = null;

	/**
	 * Null until onCreate assigns it; buildPreferenceScreen and the click handler both read it, so
	 * it must be set first.
	 */
	SharedPreferences prefs = null;

	/**
	 * Assigned in onCreate; onActivityResult, onPreferenceTreeClick and onDestroy all call into
	 * it.
	 */
	com.b.a.a.a.c billingHelper;
	/**
	 * Product id handed to billingHelper both at startup and when the locked option is clicked.
	 */
	String proItemSku = "proitem";
	String licenseKey = "YOUR_BASE64_LICENSE_KEY";

	/**
	 * Resolves a package name to the app's display label, returning the fixed prompt text when the
	 * package manager does not know the name.
	 */
	public static CharSequence getAppLabel(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		CharSequence applicationName = "Select Your App here!";
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {
			return applicationName;
		}
		return applicationInfo.loadLabel(packageManager);
	}

	@Override
	public void a() {
	}

	@Override
	public void a(int errorCode, Throwable e) {
	}

	@Override
	public void a(String productId, i details) {
		// Storing toggle_pref as true means the rebuilt screen drops the pro icon and later clicks
		// on useaccelH_pref are no longer reverted.
		final SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean("toggle_pref", true);
		prefEditor.commit();
		// Finishing and restarting with the same intent recreates the activity, so
		// buildPreferenceScreen runs again with the new value.
		finish();
		startActivity(getIntent());
	}

	@Override
	public void b() {
	}

	/*
	 * Creates the preference screen that the user will interact with in order
	 * to setup his options for the program
	 */
	public PreferenceScreen buildPreferenceScreen() {
		final PreferenceScreen root = getPreferenceManager()
				.createPreferenceScreen(this);
		root.setKey("mainprefscreen");
		adapter = (BaseAdapter) root.getRootAdapter();
		AppListPreference appList;
		List<CharSequence> appNames = new ArrayList<CharSequence>();
		List<CharSequence> appPackageNames = new ArrayList<CharSequence>();
		appList = new AppListPreference(this);
		final PackageManager pm = getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Launcher activities are reduced to package names in a set, so an app with two launcher
		// activities is listed only once.
		final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(
				mainIntent, 0);
		final HashSet<String> pkgSet = new HashSet<String>(0);
		final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>(0);
		for (final ResolveInfo pkg : pkgAppsList) {
			pkgSet.add(pkg.activityInfo.packageName);
		}

		// A package that cannot be looked up is left out of the list rather than failing the whole
		// build.
		for (final String packageName : pkgSet) {
			try {
				apps.add(pm.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA));
			} catch (final PackageManager.NameNotFoundException ex) {
			}
		}

		// Sorting before filling both lists keeps them parallel: entry i is the label and entry
		// value i is the package name stored in cameraapp_pref.
		Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));
		for (final ApplicationInfo curApp : apps) {
			appNames.add(curApp.loadLabel(pm).toString());
			appPackageNames.add(curApp.packageName);
		}
		appList.setEntries(appNames
				.toArray(new CharSequence[appNames.size()]));
		appList.setEntryValues(appPackageNames
				.toArray(new CharSequence[appPackageNames.size()]));
		appList.setDialogTitle(getString(R.string.cameraapp_dialog));
		appList.setKey("cameraapp_pref");
		appList.setTitle(getString(R.string.cameraapp_title));
		// Temporary summary; onCreate and onSharedPreferenceChanged replace it with the selected
		// app's label.
		appList.setSummary("Camera");
		root.addPreference(appList);

		final CheckBoxPreference toggleProPref = new CheckBoxPreference(this);
		toggleProPref.setKey("useaccelH_pref");
		toggleProPref.setTitle(getResources().getString(
				R.string.useaccel_toggle_title));
		toggleProPref.setSummary(getResources().getString(
				R.string.useaccel_toggle_summary));
		// The pro icon marks useaccelH_pref as locked until toggle_pref becomes true.
		final boolean paid = prefs.getBoolean("toggle_pref", false);
		if (paid == false) {
			toggleProPref.setIcon(R.drawable.pro);
		}
		root.addPreference(toggleProPref);

		final CheckBoxPreference toggleAccelVPref = new CheckBoxPreference(this);
		toggleAccelVPref.setKey("useaccelV_pref");
		toggleAccelVPref.setTitle(getResources().getString(
				R.string.useaccelV_toggle_title));
		toggleAccelVPref.setSummary(getResources().getString(
				R.string.useaccelV_toggle_summary));
		root.addPreference(toggleAccelVPref);

		final CheckBoxPreference toggleProximitySensor = new CheckBoxPreference(
				this);
		toggleProximitySensor.setKey("useproximity_pref");
		toggleProximitySensor.setTitle(getResources().getString(
				R.string.useproximity_toggle_title));
		toggleProximitySensor.setSummary(getResources().getString(
				R.string.useproximity_toggle_summary));
		root.addPreference(toggleProximitySensor);

		final EditTextPreference editPreference = new DisablePersistencePreference(
				this);
		editPreference.setKey("disablePers_pref");
		editPreference.setTitle(getResources().getString(
				R.string.Notification_toggle_title));
		editPreference.setSummary(getResources().getString(
				R.string.Notification_toggle_summary));
		editPreference.setDialogTitle(getResources().getString(
				R.string.Notification_toggle_title));
		root.addPreference(editPreference);
		return root;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only results that billingHelper.a reports as not handled (returns false) go on to the
		// default handling.
		if (!billingHelper.a(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingHelper = new com.b.a.a.a.c(this, licenseKey, this);
		if (com.b.a.a.a.c.a(this) && !billingHelper.a(proItemSku)) {
		}

		// Has to come before buildPreferenceScreen, which reads toggle_pref through prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setPreferenceScreen(buildPreferenceScreen());

		// list header
		final TextView titleTextView = new TextView(this);
		titleTextView.setBackgroundResource(0);
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ic_launcher, 0);
		titleTextView.setText(getString(R.string.app_subtitle));
		titleTextView.setId(3);
		titleTextView.setPadding(15, 32, 15, 32);
		titleTextView.setGravity(Gravity.LEFT);
		titleTextView.setTextSize(titleTextView.getTextSize() - 14f);
		titleTextView.setTypeface(null, Typeface.ITALIC);
		getListView().addHeaderView(titleTextView);

		/***********************************************************************
		 * I'm the first time used let's set some default values
		 **********************************************************************/
		final SharedPreferences.Editor prefEditor = prefs.edit();
		// initialiazed_pref is absent only on the first run, so these defaults never overwrite
		// later choices.
		if (prefs.getString("initialiazed_pref", null) == null) {
			prefEditor.putString("initialiazed_pref", "yes");
			prefEditor.putString("cameraapp_pref",
					"com.android.camera");
			prefEditor.putBoolean("useaccelH_pref", false);
			prefEditor.putBoolean("useaccelV_pref", false);
			prefEditor.putBoolean("useproximity_pref", false);
			prefEditor.putBoolean("enabled_pref", true);
			prefEditor.commit();
		}
		/***********************************************************************
		 * end default values preferences
		 **********************************************************************/
		findPreference("cameraapp_pref").setSummary(
				getAppLabel(
						prefs.getString("cameraapp_pref", null),
						this));

		// start the service
		serviceIntent = new Intent(getApplicationContext(), MyService.class);
		// Started on every creation of the activity; afterwards the action-bar switch stops or
		// starts it.
		startService(serviceIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);

		// The switch sits inside the menu item's action view, so it exists only once the menu is
		// inflated; its state comes from enabled_pref, which the first-run defaults set to true.
		toggleSwitch = (Switch) menu.findItem(R.id.myswitch).getActionView()
				.findViewById(R.id.settingsSwitch);
		toggleSwitch.setChecked(prefs.getBoolean("enabled_pref", false));
		toggleSwitch
				.setOnCheckedChangeListener(new ServiceToggleListener(this));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		if (billingHelper != null) {
			billingHelper.c();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Get rid of the listener if the user leaves the app
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
			final Preference preference) {
		boolean result = false;
		// By the time this runs the checkbox has already flipped itself, which is why the locked
		// path flips it back.
		if (preference.getKey().equals("useaccelH_pref")) {

			final boolean paid = prefs.getBoolean("toggle_pref", false);
			if (paid == false) {
				// undo the click and offer the purchase instead
				final CheckBoxPreference t = (CheckBoxPreference) preference;
				t.setChecked(!t.isChecked());
				// result stays false on this path, so the click is reported as not handled.
				billingHelper.a(this, proItemSku);
			} else {
				result = super.onPreferenceTreeClick(preferenceScreen,
						preference);
			}
		} else {
			result = super.onPreferenceTreeClick(preferenceScreen,
					preference);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listen for preference changes while the app is visible
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPrefs,
			final String key) {
		// findPreference gives null for keys that have no preference on the screen, such as
		// enabled_pref and toggle_pref, so changes to them are ignored here.
		final Preference updatedPref = findPreference(key);
		// If the user has changed the Camera app
		if (updatedPref != null) {
			if (updatedPref.getKey().equals("cameraapp_pref")) {
				// The stored value is a package name; the summary shows that app's label instead.
				updatedPref
						.setSummary(getAppLabel(
								((AppListPreference) updatedPref)
										.getValue(),
								this));
			}
			if (updatedPref.getKey().equals("useaccelH_pref")) {
				// Only the three sensor keys restart the service this way; changes to
				// cameraapp_pref or disablePers_pref leave it running.
				stopService(new Intent(
						getBaseContext(), MyService.class));
				startService(new Intent(
						getBaseContext(), MyService.class));
			}

			if (updatedPref.getKey().equals("useaccelV_pref")) {
				stopService(new Intent(
						getBaseContext(), MyService.class));
				startService(new Intent(
						getBaseContext(), MyService.class));
			}

			if (updatedPref.getKey().equals("useproximity_pref")) {
				stopService(new Intent(
						getBaseContext(), MyService.class));
				startService(new Intent(
						getBaseContext(), MyService.class));
			}

			// Runs for any key with a preference on the screen so that a changed summary shows up
			// in the list.
			adapter.notifyDataSetChanged();
		}
	}

}
