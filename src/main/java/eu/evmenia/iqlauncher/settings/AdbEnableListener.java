/*
 * Handles the ADB preference toggle. Switching it on opens the timeout dialog and rejects the
 * change for now. Switching it off sets the global adb_enabled setting to 0 at once and accepts
 * the change.
 */
package eu.evmenia.iqlauncher.settings;

import android.preference.Preference;
import android.provider.Settings;

final class AdbEnableListener implements Preference.OnPreferenceChangeListener
{
    final SettingActivity activity;

    AdbEnableListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean accepted = false;

        // newValue is cast straight to Boolean; any other type throws ClassCastException.
        boolean on = ((Boolean) newValue).booleanValue();
        if (on)
        {
            SettingActivity.createAndShowDialog(activity, SettingActivity.DIALOG_SYNCHRONIZER_ACCESS_TIMEOUT);
        }
        else
        {
            Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 0);
        }

        // Returning false when switching on keeps the preference at its old value; only switching
        // off is accepted here.
        if (!on)
        {
            accepted = true;
            return accepted;
        }

        return accepted;
    }
}
