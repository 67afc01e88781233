/*
 * Answers every broadcast it is registered for by calling the activity's updateAdbAccess, ignoring
 * the intent's action and extras.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SettingsChangeReceiver extends BroadcastReceiver
{
    final SettingActivity activity;

    SettingsChangeReceiver(SettingActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
    	activity.updateAdbAccess();
    }
}
