/*
 * Opens the system date and time settings screen when its preference is clicked, and returns true
 * so the click counts as handled.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;

final class DateSettingsListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    DateSettingsListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        activity.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
        return true;
    }
}
