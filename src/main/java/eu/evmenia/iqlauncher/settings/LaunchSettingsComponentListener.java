/*
 * Opens the tethering and hotspot screen given by SettingActivity.TETHERING_HOTSPOT_COMPONENT when
 * the preference is clicked.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import eu.evmenia.iqlauncher.utils.Utils;

final class LaunchSettingsComponentListener implements OnPreferenceClickListener {

	final SettingActivity activity;

	LaunchSettingsComponentListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(SettingActivity.TETHERING_HOTSPOT_COMPONENT);
		// The activity is started only when Utils.isCallable accepts the intent; otherwise nothing
		// visible happens, but the click is still reported as handled.
		if (Utils.isCallable(this.activity, intent))
			this.activity.startActivity(intent);
		return true;
	}
}
