/*
 * Opens the system Bluetooth settings screen on a preference click, but only when the device
 * reports a Bluetooth adapter and the intent passes Utils.isCallable.
 */
package eu.evmenia.iqlauncher.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.provider.Settings;

import eu.evmenia.iqlauncher.utils.Utils;

final class OpenBluetoothSettingsListener
	implements OnPreferenceClickListener
{
    final SettingActivity activity;

    OpenBluetoothSettingsListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
	public final boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		// getDefaultAdapter returns null on a device without Bluetooth, so the screen is skipped
		// there; true is returned either way.
		if (BluetoothAdapter.getDefaultAdapter() != null)
			if (Utils.isCallable(this.activity, intent))
				this.activity.startActivity(intent);
		return true;
	}
}
