/*
 * Shows the activity's DIALOG_ANDROID_SETTINGS dialog when its preference is clicked, and returns
 * true so the click counts as handled.
 */
package eu.evmenia.iqlauncher.settings;

import android.preference.Preference;

final class PasswordPromptListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    PasswordPromptListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        SettingActivity.createAndShowDialog(activity, SettingActivity.DIALOG_ANDROID_SETTINGS);
        return true;
    }
}
