/*
 * Opens the system display settings screen when the preference is clicked.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.provider.Settings;

final class OpenDisplaySettingsListener
	implements OnPreferenceClickListener {

	final SettingActivity activity;

	OpenDisplaySettingsListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Unlike the Wi-Fi and Bluetooth listeners, no Utils.isCallable check guards this start,
		// so a missing handler surfaces as an exception.
		this.activity.startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
		return true;
	}
}
