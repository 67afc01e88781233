/*
 * Applies the start-up settings each time it receives a broadcast. Depending on the autostart
 * preference, it builds either a launcher intent for a chosen app or a VIEW intent for a stored
 * URL, and posts that launch five seconds later. It then re-arms the automatic reboot alarm,
 * applies the navigation bar preference through GPIO and broadcasts the virtual power button
 * visibility. Every value is read from the default shared preferences, with resource defaults.
 */
package eu.evmenia.iqlauncher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import eu.evmenia.iqlauncher.utils.GPIO;
import eu.evmenia.iqlauncher.utils.Utils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String autostart = sharedPreferences.getString("autostartListPreference", context.getString(R.string.autostartPreferenceValueDefault));

        Intent startIntent = null;

        if (autostart.contentEquals(context.getString(R.string.autostartPreferenceValueApp))) {
            String packageName = Utils.appValueToPackageName(context, sharedPreferences.getString("appAutostartListPreference", context.getString(R.string.appAutostartPreferenceValueDefault)));
            AppInfo appInfo = new AppInfo(context, packageName);
            // The app is only started if the mapped package name is non-empty and AppInfo resolved
            // an activity for it; otherwise startIntent stays null and nothing is launched.
            if (packageName != null && packageName.length() != 0 && appInfo.getResolveInfo() != null) {
                ComponentName componentName = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());
                startIntent = new Intent(Intent.ACTION_MAIN);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startIntent.setComponent(componentName);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK is needed from a receiver context; SINGLE_TOP reuses the activity
                // instead of stacking a second one if it is already on top.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else if (autostart.contentEquals(context.getString(R.string.autostartPreferenceValueURL))) {
            String url = sharedPreferences.getString("urlAutostartEditTextPreference", null);
            if (url != null && url.length() != 0) {
                Uri data = Uri.parse(url);
                // A URL stored without a scheme gets the httpPrefix resource prepended, so a bare
                // host name still produces a browsable VIEW intent.
                if (data.getScheme() == null) {
                    data = Uri.parse(context.getString(R.string.httpPrefix) + url);
                }
                startIntent = new Intent(Intent.ACTION_VIEW, data);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        if (startIntent != null) {
            // The launch waits 5000 ms on a Handler bound to the current thread's looper; the
            // receiver, context and intent are passed to StartActivityRunnable.
            new Handler().postDelayed(new StartActivityRunnable(this, context, startIntent), 5000);
        }

        // Recomputes the reboot alarm from the current preferences, because alarms set through
        // AlarmManager do not survive a device restart.
        AutomaticRebootAlarm.setup(context);

        boolean showNavigationBar = sharedPreferences.getBoolean("showNavigationBarCheckBoxPreference", context.getResources().getBoolean(R.bool.showNavigationBarPreferenceValueDefault));
        if (showNavigationBar) {
            GPIO.showNavigationBar();
        } else {
            GPIO.hideNavigationBar();
        }

        Intent intentPowerButton = new Intent();
        // SensorService sends the same action and "show" extra after every screen on or off
        // change.
        intentPowerButton.setAction("rk.android.poweronoff.SHOW");
        intentPowerButton.putExtra("show", sharedPreferences.getBoolean("showVirtualPowerButtonCheckBoxPreference", context.getResources().getBoolean(R.bool.showVirtualPowerButtonPreferenceValueDefault)));
        context.sendBroadcast(intentPowerButton);
    }
}
