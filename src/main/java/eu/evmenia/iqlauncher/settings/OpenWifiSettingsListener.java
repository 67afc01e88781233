/*
 * Opens the system Wi-Fi settings screen on a preference click when Utils.isCallable accepts the
 * intent, and always reports the click as handled.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.provider.Settings;

import eu.evmenia.iqlauncher.utils.Utils;

final class OpenWifiSettingsListener implements OnPreferenceClickListener {

	final SettingActivity activity;

	OpenWifiSettingsListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// If no activity qualifies, nothing is started and no message is shown.
		if (Utils.isCallable(this.activity, intent))
			this.activity.startActivity(intent);
		return true;
	}
}
