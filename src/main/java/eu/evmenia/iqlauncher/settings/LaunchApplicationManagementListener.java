/*
 * Opens the system screen for managing applications when a preference is clicked.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;

import eu.evmenia.iqlauncher.utils.Utils;

final class LaunchApplicationManagementListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    LaunchApplicationManagementListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(SettingActivity.MANAGE_APPLICATIONS_COMPONENT);
        // Checked first because startActivity throws when no activity resolves; without a match,
        // the general settings screen opens instead.
        if (Utils.isCallable(activity, intent))
            activity.startActivity(intent);
        else
            activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        // Returning true marks the click consumed on either path.
        return true;
    }
}
