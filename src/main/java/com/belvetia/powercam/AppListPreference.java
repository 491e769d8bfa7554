package com.belvetia.powercam;

import android.content.Context;
import android.preference.ListPreference;

/**
 * The list of installed apps that main fills; the chosen package is stored as cameraapp_pref.
 */
public class AppListPreference extends ListPreference {

	public AppListPreference(Context context) {
		super(context);
	}
}
