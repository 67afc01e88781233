/*
 * Connects clicks on one preference to SettingActivity.handleImageOption for the background image;
 * the listener holds only the activity reference it was built with and keeps no state.
 */
package eu.evmenia.iqlauncher.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class BackgroundImageOptionListener implements OnPreferenceClickListener {
	final SettingActivity activity;

	BackgroundImageOptionListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Delegates to the activity with SELECT_BACKGROUND and reports the click as handled.
		this.activity.handleImageOption(SettingActivity.SELECT_BACKGROUND);
		return true;
	}
}
