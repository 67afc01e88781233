/*
 * Starts the component SettingActivity holds for this entry on a preference click, but only when
 * an activity resolves it; otherwise nothing opens, and true is still returned.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;

import eu.evmenia.iqlauncher.utils.Utils;

final class LaunchTeamviewerListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    LaunchTeamviewerListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(SettingActivity.TEAMVIEWER_COMPONENT);
        if (Utils.isCallable(activity, intent))
            activity.startActivity(intent);
        return true;
    }
}
