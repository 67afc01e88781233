/*
 * Starts and stops the lockscreen machinery through static helpers: a touch-listener service
 * started from one shared Intent, and a single LockscreenCountdown thread held in a static field.
 * setupLockscreen is the entry point. It needs the draw-over-other-apps permission and a
 * lockscreen type other than the disabled value, then starts the service and, if none is alive, a
 * countdown. Because the state is static, every caller in the process shares the same Intent and
 * countdown.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;

import eu.evmenia.iqlauncher.R;
import eu.evmenia.iqlauncher.settings.SettingKeys;

public class LockscreenUtils {
    /**
     * Keeps the last thread even after it has ended, because stopLockscreenCountdown never nulls
     * it; callers check isAlive rather than null.
     */
    private static LockscreenCountdown lockscreenCountdown;
    private static Intent globalTouchListenerIntent;

    public static void startGlobalTouchListener(Context context) {
        if(globalTouchListenerIntent == null)
            globalTouchListenerIntent = new Intent(context, GlobalTouchListener.class);
        // Starting a service that is already running does not create a second instance; Android
        // delivers the new start to the running one.
        context.startService(globalTouchListenerIntent);
    }

    public static void stopGlobalTouchListener(Context context) {
        // Runs even when no listener was started, so every stop refreshes the last-interaction
        // time.
        GlobalTouchListener.updateLastInteraction();

        if(globalTouchListenerIntent != null) {
            context.stopService(globalTouchListenerIntent);
            globalTouchListenerIntent = null;
        }
    }

    public static void startLockscreenCountdown(Context context) {
        stopLockscreenCountdown();

        lockscreenCountdown = new LockscreenCountdown(context);
        lockscreenCountdown.start();
    }

    public static void stopLockscreenCountdown() {
        if(lockscreenCountdown != null) {
            lockscreenCountdown.interrupt();
            try {
                // Blocks the caller until the countdown ends; if the wait is interrupted, the
                // exception is only printed and the thread may still be running.
                lockscreenCountdown.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setupLockscreen(Context context) {
        // check permission "draw over other apps"
        if (!Settings.canDrawOverlays(context)) {
            return;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lockscreenPref = preferences.getString(SettingKeys.LOCKSCREEN_TYPE_LIST_PREFERENCE, context.getString(R.string.lockscreenTypePreferenceValueDefault));

        if (!lockscreenPref.contentEquals(context.getString(R.string.lockscreenTypePreferenceValueDisabled))) {
            startGlobalTouchListener(context);

            // A countdown that is still alive is left running, so calling setup again does not
            // restart its timing.
            if(lockscreenCountdown == null || !lockscreenCountdown.isAlive()) {
                stopLockscreenCountdown();
                startLockscreenCountdown(context);
            }
        }
    }

    public static void startLockscreenNow() {
        if(lockscreenCountdown != null) {
            lockscreenCountdown.startLockscreenNow();
        }
    }

    public static void delayedStartPreviousApp(final Context context) {
        // delayed launch previous app
        try {
            // new Handler() posts to the calling thread's Looper; on a thread without one, the
            // exception is swallowed and no relaunch happens.
            new Handler().postDelayed(new RelaunchRunnable(context), 100);
        } catch (Exception e) {
        }
    }
}
