package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;

import eu.evmenia.iqlauncher.system.SystemUtils;

final class LaunchAlternateAppListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    LaunchAlternateAppListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(SettingActivity.ethernetSettingsComponent);

        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.setComponent(SettingActivity.ethernetConfigComponent);

        if (SystemUtils.isIntentResolvable(activity, intent))
            activity.startActivity(intent);
        else if (SystemUtils.isIntentResolvable(activity, intent2))
            activity.startActivity(intent2);

        return true;
    }
}
