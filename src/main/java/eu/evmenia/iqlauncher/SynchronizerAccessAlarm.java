/*
 * Switches ADB off at a stored time. setup cancels any pending alarm and, only while ADB is
 * enabled, schedules an RTC_WAKEUP alarm at the time held in synchronizerAccessTimeoutPreference.
 * When the alarm fires, onReceive disables ADB, resets that preference to its default, sends a
 * broadcast and clears the alarm. The default resource value doubles as "no timeout", so
 * scheduleAlarm sets nothing while the preference equals it.
 */
package eu.evmenia.iqlauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class SynchronizerAccessAlarm extends BroadcastReceiver {
    /**
     * Action of the broadcast that carries no extras and is sent right after ADB is switched off.
     */
    public static final String SYNCRHONIZER_ACCESS_ALARM_BROADCAST = "SynchronizerAccessAlarmSettingsBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Writing 0 to Settings.Global.ADB_ENABLED switches ADB off.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Storing the default marks the timeout as unset, so a later setup schedules nothing until
        // a new time is saved; commit writes synchronously, before the broadcast goes out.
        editor.putLong("synchronizerAccessTimeoutPreference", context.getResources().getInteger(R.integer.synchronizerAccessTimeoutPreferenceValueDefault));
        editor.commit();

        context.sendBroadcast(new Intent(SYNCRHONIZER_ACCESS_ALARM_BROADCAST));

        cancelAlarm(context);
    }

    private static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, SynchronizerAccessAlarm.class), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(intent);
        intent.cancel();
    }

    private static void scheduleAlarm(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long synchronizerTimeout = sharedPreferences.getLong("synchronizerAccessTimeoutPreference", context.getResources().getInteger(R.integer.synchronizerAccessTimeoutPreferenceValueDefault));

        if (synchronizerTimeout != context.getResources().getInteger(R.integer.synchronizerAccessTimeoutPreferenceValueDefault)) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The stored value is used as an absolute wall-clock trigger time in epoch
            // milliseconds, not as a duration.
            am.set(AlarmManager.RTC_WAKEUP, synchronizerTimeout, PendingIntent.getBroadcast(context, 0, new Intent(context, SynchronizerAccessAlarm.class), 0));
        }
    }

    public static void setup(Context context) {
        cancelAlarm(context);

        try {
            // getInt with no default throws SettingNotFoundException when the setting is absent;
            // that error, like any other, is printed and leaves no alarm set.
            int isAdbEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED);
            if (isAdbEnabled == 1)
                scheduleAlarm(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
