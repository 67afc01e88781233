/*
 * Opens the system image picker for the central element image on a click; the chosen image comes
 * back to SettingActivity's onActivityResult.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.provider.MediaStore;

final class PickCentralElementImageListener implements OnPreferenceClickListener {

	final SettingActivity activity;

	PickCentralElementImageListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// ACTION_PICK on the external images URI limits the picker to images in shared storage.
		final Intent intent = new Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result returns to the activity under SELECT_CENTRAL_ELEMENT_IMAGE. Each listener
		// here uses its own code, so the codes must stay distinct.
		this.activity.startActivityForResult(intent, SettingActivity.SELECT_CENTRAL_ELEMENT_IMAGE);
		// True marks the click as consumed.
		return true;
	}
}
