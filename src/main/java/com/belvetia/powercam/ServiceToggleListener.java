/*
 * Handles the action-bar switch on the settings screen: switching on stores enabled_pref as true,
 * starts MyService and enables the five service-related preferences, while switching off does the
 * reverse for each step. Both branches share one editor that is committed once at the end.
 */
package com.belvetia.powercam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ServiceToggleListener implements CompoundButton.OnCheckedChangeListener {
	final main activity;

	ServiceToggleListener(main activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Nothing written through this editor is stored until the commit below, whichever branch
		// runs.
		SharedPreferences.Editor prefsEditor = activity.prefs.edit();
		if (isChecked == true) {
			// enable the service and its preferences
			prefsEditor.putBoolean("enabled_pref", true);
			activity.startService(new Intent(
					activity.getBaseContext(),
					MyService.class));
			// A disabled preference stays listed but greyed out, so these options cannot be
			// changed while the service is switched off.
			activity.getPreferenceScreen().findPreference(
					"cameraapp_pref").setEnabled(true);
			activity.getPreferenceScreen().findPreference(
					"useaccelH_pref").setEnabled(true);
			activity.getPreferenceScreen().findPreference(
					"useaccelV_pref").setEnabled(true);
			activity.getPreferenceScreen().findPreference(
					"useproximity_pref").setEnabled(true);
			activity.getPreferenceScreen().findPreference(
					"disablePers_pref").setEnabled(true);
		}

		else {
			prefsEditor.putBoolean("enabled_pref", false);
			activity.stopService(new Intent(
					activity.getBaseContext(), MyService.class));
			activity.getPreferenceScreen().findPreference(
					"cameraapp_pref").setEnabled(false);
			activity.getPreferenceScreen().findPreference(
					"useaccelH_pref").setEnabled(false);
			activity.getPreferenceScreen().findPreference(
					"useaccelV_pref").setEnabled(false);
			activity.getPreferenceScreen().findPreference(
					"useproximity_pref").setEnabled(false);
			activity.getPreferenceScreen().findPreference(
					"disablePers_pref").setEnabled(false);
		}
		// commit stores the change synchronously, so enabled_pref is on disk before this method
		// returns.
		prefsEditor.commit();

	}
}
