package com.belvetia.powercam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.provider.Settings;
import android.view.View;

import com.belvetia.powercamera.R;

/**
 * Stores nothing: its dialog explains MyService's persistent notification, and OK opens this
 * app's details page in Settings, where its notifications can be turned off.
 */
public class DisablePersistencePreference extends EditTextPreference {

	public DisablePersistencePreference(Context context) {
		super(context);
		setPersistent(false);
		setDialogMessage(R.string.Notification_toggle_message);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// the message takes the place of the edit field
		getEditText().setVisibility(View.GONE);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			getContext().startActivity(new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
							"package", getContext().getPackageName(), null)));
		}
	}
}
