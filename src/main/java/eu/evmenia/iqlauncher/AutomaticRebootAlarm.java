/*
 * Schedules and fires an automatic reboot by launching an activity that lives in a separate reboot
 * package. setup cancels any pending alarm and reads the reboot type from the default shared
 * preferences. Unless that type is the disabled value, it arms a one-shot RTC_WAKEUP alarm at the
 * time computed by generateRebootTimestamp. When the alarm fires, onReceive clears it and starts
 * the reboot activity while holding a partial wake lock. setAlarm and cancelAlarm build the same
 * broadcast PendingIntent, with request code 0 and an explicit intent to this class, and this is
 * what lets a cancel match the alarm that was set.
 */
package eu.evmenia.iqlauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import eu.evmenia.iqlauncher.lockscreen.GlobalTouchListener;
import eu.evmenia.iqlauncher.settings.TimePickerPreference;

import java.util.Calendar;

public class AutomaticRebootAlarm extends BroadcastReceiver {
    /**
     * REBOOT_PACKAGE is the package checked by checkRebootClass; joined with "." and REBOOT_CLASS
     * it also forms the full activity class name started in onReceive.
     */
    public static final String REBOOT_PACKAGE = "eu.evmenia.reboot";
    public static final String REBOOT_CLASS = "EvmeniaRebootActivity";

    /**
     * Fires once per alarm and does not re-arm it here; the next alarm is only set when setup runs
     * again, as BootReceiver does.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalTouchListener.updateLastInteraction();

        // WakeLock, to keep the device awake while starting the reboot.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running so the device cannot sleep while the
        // activity launch is handed off; it is created with an empty tag.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // Cancel alarm.
        cancelAlarm(context);

        Intent rebootIntent = new Intent();
        rebootIntent.setComponent(new ComponentName(REBOOT_PACKAGE, REBOOT_PACKAGE+"."+REBOOT_CLASS));
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an activity.
        rebootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(rebootIntent);
        } finally {
            // Released in finally so the lock is dropped even if startActivity throws, for example
            // ActivityNotFoundException when the reboot package is not installed.
            wl.release();
        }
    }

    // Set a new alarm when user changed the preferences.
    public static void setup(Context context) {
        // Remove current alarm.
        cancelAlarm(context);

        // Check if auto reboot is off.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key falls back to the default value resource, and the stored string is
        // compared against resource strings rather than parsed.
        String rebootType = sharedPreferences.getString("automaticRebootListPreference", context.getString(R.string.automaticRebootPreferenceValueDefault));
        if (rebootType.contentEquals(context.getString(R.string.automaticRebootPreferenceValueDisabled)))
            return;

        // Set new alarm.
        setAlarm(context);
    }

    private static void setAlarm(Context context) {
        long timestamp = generateRebootTimestamp(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock timestamp; flags 0 reuse any matching
        // PendingIntent, so it is equal to the one cancelAlarm looks up.
        am.set(AlarmManager.RTC_WAKEUP, timestamp, PendingIntent.getBroadcast(context, 0, new Intent(context, AutomaticRebootAlarm.class), 0));
    }

    private static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and returns a fresh one.
        // AlarmManager.cancel then removes every alarm whose intent matches, and the final cancel
        // discards the fresh PendingIntent as well.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, AutomaticRebootAlarm.class), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(intent);
        intent.cancel();
    }

    // Check if Evmenia Reboot App is installed.
    public static boolean checkRebootClass(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean exists;
        try {
            // Only the package's existence is tested, not the activity class; a missing package
            // throws NameNotFoundException and the method returns false.
            packageManager.getPackageInfo(REBOOT_PACKAGE, PackageManager.GET_ACTIVITIES);
            exists = true;
        } catch (PackageManager.NameNotFoundException e) {
            exists = false;
        }
        return exists;
    }

    /**
     * Returns epoch milliseconds for the next reboot. Daily: today at the stored hour and minute
     * with seconds zeroed, moved to tomorrow if that time has passed; at 14:30, a time of 03:00
     * gives tomorrow 03:00 and 16:00 gives today 16:00. Day interval: today's time plus N days
     * without comparing with now, so N = 3 and 03:00 gives three days later at 03:00. Any other
     * type returns the current time.
     */
    private static long generateRebootTimestamp(Context context) {
        long timestamp = System.currentTimeMillis();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String rebootType = sharedPreferences.getString("automaticRebootListPreference", context.getString(R.string.automaticRebootPreferenceValueDefault));
        int rebootDayIntervalCount = sharedPreferences.getInt("automaticRebootDayIntervalNumberPickerPreference", context.getResources().getInteger(R.integer.automaticRebootDayIntervalPreferenceDefaultValue));
        String rebootTime = sharedPreferences.getString("automaticRebootTimeTimePickerPreference", context.getString(R.string.automaticRebootTimePreferenceValueDefault));

        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(System.currentTimeMillis());
        Calendar calendarReboot = Calendar.getInstance();
        calendarReboot.setTimeInMillis(System.currentTimeMillis());
        // Hour and minute come from the stored time string via TimePickerPreference; only hour,
        // minute and second are set, so milliseconds keep the current value.
        calendarReboot.set(Calendar.HOUR_OF_DAY, TimePickerPreference.getHour(rebootTime));
        calendarReboot.set(Calendar.MINUTE, TimePickerPreference.getMinute(rebootTime));
        calendarReboot.set(Calendar.SECOND, 0);

        if (rebootType.contentEquals(context.getString(R.string.automaticRebootPreferenceValueDaily))) {
            if (calendarNow.after(calendarReboot))
                calendarReboot.add(Calendar.DAY_OF_MONTH, 1);
            timestamp = calendarReboot.getTimeInMillis();
        } else if (rebootType.contentEquals(context.getString(R.string.automaticRebootPreferenceValueDayInterval))) {
            calendarReboot.add(Calendar.DAY_OF_MONTH, rebootDayIntervalCount);
            timestamp = calendarReboot.getTimeInMillis();
        }

        return timestamp;
    }
}
