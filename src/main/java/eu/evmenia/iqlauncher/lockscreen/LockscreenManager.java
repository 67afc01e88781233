/*
 * Static controller that starts and stops the touch-tracking service and the idle countdown
 * thread. startLockService starts GlobalTouchListener only when overlays may be drawn and the
 * lockscreen type is not disabled, and starts a LockscreenCountdown unless one is still alive.
 * stopLockService stops only the service. lockNow and relaunchForeground pass their work to the
 * countdown thread and to RelaunchRunnable.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;

import eu.evmenia.iqlauncher.R;

public final class LockscreenManager {

	/**
	 * Kept so stopService gets the same intent; null means the service is not known to be running.
	 */
	private static Intent serviceIntent = null;
	
	/**
	 * At most one countdown thread is kept, and startIdleThread replaces any earlier one.
	 */
	private static LockscreenCountdown idleThread = null;
	
	public final static void stopLockService(Context context) {
		// Reset the idle timer
		GlobalTouchListener.updateLastInteraction();
		if (serviceIntent != null) {
			context.stopService(serviceIntent);
			serviceIntent = null;
		}
	}
	
	public final static void startIdleThread(Context context) {
		stopIdleThread();
		idleThread = new LockscreenCountdown(context);
		idleThread.start();
	}
	
	public final static void stopIdleThread() {
		if (idleThread != null) {
			// Interrupt then join, so the old thread has ended before a new one replaces it; join
			// blocks the caller until then. idleThread is not reset to null afterwards.
			idleThread.interrupt();
			try { 
				idleThread.join(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final static void startLockService(Context context) {
		// Services and idle timeout are required for the lock screen
		// On Android 6+ we need the overlay permission
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Only start service if the lockscreen is not disabled
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String lockscreenType = preferences.getString("lockscreenTypeListPreference", context.getString(R.string.lockscreenTypePreferenceValueDefault));
			if (!lockscreenType.contentEquals(context.getString(R.string.lockscreenTypePreferenceValueDisabled))) {
				if (serviceIntent == null) {
					serviceIntent = new Intent(context, GlobalTouchListener.class);
				}
				
				context.startService(serviceIntent);

				// A new thread is created only when none exists or the previous one has ended, so
				// repeated calls do not restart a running countdown.
				if (idleThread == null || idleThread.isAlive() == false) {
					stopIdleThread();
					startIdleThread(context);
				}
			}
		}
	}

	public final static void lockNow() {
		if (idleThread != null) {
			// Has no effect before the first startIdleThread call.
			idleThread.startLockscreenNow();
		}
	}

	public final static void relaunchForeground(Context context) {
		try {
			// Relaunch with a delay
	    	new Handler().postDelayed(new RelaunchRunnable(context), 100);
	    } catch (Exception e) {
	    	// NOP
	    }
	}
}
