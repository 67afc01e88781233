/*
 * Opens the system sound settings screen when its preference is clicked, and returns true so the
 * click counts as handled.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;

final class SoundSettingsListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    SoundSettingsListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        activity.startActivity(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS));
        return true;
    }
}
