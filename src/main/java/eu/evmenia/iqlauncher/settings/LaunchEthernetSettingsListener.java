/*
 * Opens the Ethernet settings screen on a preference click, trying two components in order.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;

import eu.evmenia.iqlauncher.utils.Utils;

final class LaunchEthernetSettingsListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    LaunchEthernetSettingsListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(SettingActivity.ETHERNET_COMPONENT_1);

        // Built up front so both candidates can be checked in turn.
        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.setComponent(SettingActivity.ETHERNET_COMPONENT_2);

        // ETHERNET_COMPONENT_1 wins when both resolve; when neither does, nothing opens, yet the
        // click is still reported as handled.
        if (Utils.isCallable(activity, intent))
            activity.startActivity(intent);
        else if (Utils.isCallable(activity, intent2))
            activity.startActivity(intent2);

        return true;
    }
}
