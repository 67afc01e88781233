/*
 * Connects clicks on one preference to SettingActivity.handleImageOption for the lockscreen image;
 * the listener keeps only the activity reference it was given.
 */
package eu.evmenia.iqlauncher.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class LockscreenImageOptionListener implements OnPreferenceClickListener {

	final SettingActivity activity;

	LockscreenImageOptionListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Delegates to the activity with SELECT_LOCKSCREEN_IMAGE and reports the click as handled.
		this.activity.handleImageOption(SettingActivity.SELECT_LOCKSCREEN_IMAGE);
		return true;
	}
}
