/*
 * Closes the settings activity when its preference is clicked. Returning true marks the click as
 * handled, so no default action follows.
 */
package eu.evmenia.iqlauncher.settings;

import android.preference.Preference;

final class FinishActivityListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    FinishActivityListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        activity.finish();
        return true;
    }
}
