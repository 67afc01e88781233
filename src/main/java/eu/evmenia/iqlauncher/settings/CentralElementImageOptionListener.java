/*
 * Connects clicks on one preference to SettingActivity.handleImageOption for the central element
 * image; it holds only the activity reference passed in and keeps no state of its own.
 */
package eu.evmenia.iqlauncher.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class CentralElementImageOptionListener implements OnPreferenceClickListener {
	final SettingActivity activity;

	CentralElementImageOptionListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Delegates to the activity with SELECT_CENTRAL_ELEMENT_IMAGE and reports the click as handled.
		this.activity.handleImageOption(SettingActivity.SELECT_CENTRAL_ELEMENT_IMAGE);
		return true;
	}
}
