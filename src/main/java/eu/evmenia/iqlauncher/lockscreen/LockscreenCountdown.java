/*
 * Background thread that locks the panel after a period without touches. The constructor reads the
 * timeout in seconds from shared preferences. run() then wakes every second and compares the time
 * since the last touch, as GlobalTouchListener reports it, with that timeout. When the timeout is
 * exceeded and the lockscreen is not already on top, it starts the Lockscreen activity, after
 * isLockscreenForeground has recorded the app being left in the static previousApp fields.
 * Starting the lockscreen interrupts the thread, so each countdown locks at most once and a new
 * instance is needed to count again.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import eu.evmenia.iqlauncher.R;

import java.util.List;

public class LockscreenCountdown extends Thread {	
	/**
	 * Recomputed each second from the last touch time, and reset to 0 when the lockscreen starts.
	 */
	private long idleMillis = 0;
	/**
	 * 0 disables locking; a preference of "60" gives 60000.
	 */
	private long timeoutMillis = 0;
	
	private Context context = null;
	private SharedPreferences preferences = null;
	
	public static final String lockscreenClassName = Lockscreen.class.getName();
	public static String previousAppPackage = null;
	public static String previousAppActivity = null;
	
	/**
	 * Must run on a thread with a Looper, because an empty preference shows a Toast here.
	 */
	public LockscreenCountdown(Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		String timeoutString = preferences.getString("lockscreenTimeoutEditTextPreference", context.getString(R.string.lockscreenTimeoutPreferenceValueDefault));
		
		if (timeoutString == null || timeoutString.contentEquals("")) {
			timeoutMillis = 0;
			Toast.makeText(context, context.getString(R.string.lockscreenInvalidTimeoutWarning), Toast.LENGTH_LONG).show();
		} else {
			timeoutMillis = Integer.valueOf(timeoutString) * 1000;
		}
	}
	
	/**
	 * Returns true only when the top activity of the newest task is the Lockscreen class; every
	 * other outcome also overwrites the static previousApp fields.
	 */
	private boolean isLockscreenForeground()
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    List< RunningTaskInfo > runningTaskInfo = activityManager.getRunningTasks(1);
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		String className = componentInfo.getClassName();
		String packageName = componentInfo.getPackageName();
		if (className.equals(lockscreenClassName))
		{
			return true;
		} else {
			// Store the last foreground app for relaunch
			previousAppPackage = packageName;
			previousAppActivity = className;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Prepare for relaunch from the foreground process
				List<RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
				if (processInfos != null) {
					RunningAppProcessInfo foregroundProcessInfo = null;
					// Stops at the first process with foreground importance.
					for (int i = 0; i < processInfos.size() && foregroundProcessInfo == null; i++) {
						if (processInfos.get(i).importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {					
							foregroundProcessInfo = processInfos.get(i);
						}
					}
					if (foregroundProcessInfo != null && foregroundProcessInfo.processName != null) {
						previousAppPackage = foregroundProcessInfo.processName;
						// When the process name has a launcher intent, the activity is cleared so
						// the package can be relaunched by name alone; otherwise the top
						// activity's class is kept.
						if (context.getPackageManager().getLaunchIntentForPackage(foregroundProcessInfo.processName) != null) {
							previousAppActivity = null;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void run() {
		idleMillis = 0;
		// interrupted() clears the flag as it reads it; startLockscreenNow sets the flag, so the
		// loop ends after one lock.
		while (!interrupted()) {
			try { 
			  sleep(1000); 
			} catch (Exception e) {
				// startLockscreenNow called from another thread wakes the sleep here, and the flag
				// is set again before returning.
				interrupt();
				return;
			}
			
			idleMillis = System.currentTimeMillis()-GlobalTouchListener.getLastTouchTime();

			Log.d(LockscreenCountdown.class.getName(),"idle: " + idleMillis);
			
			// When a timeout is specified lock the screen
			if (timeoutMillis != 0 && idleMillis > timeoutMillis) {
				// Check if we already are on the lockscreen, it makes no sense to launch it twice.
				if (!isLockscreenForeground()) {
					startLockscreenNow();
				}
			}
		}
		interrupt();
	}
	
	/**
	 * interrupt() targets this countdown thread, not the caller, so calling this from any thread
	 * ends the countdown.
	 */
	public final void startLockscreenNow() {
		idleMillis = 0;
		preferences.getString("lockscreenTypeListPreference", context.getString(R.string.lockscreenTypePreferenceValueDefault));
		Intent intent = new Intent(context, Lockscreen.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK is needed because the context need not be an Activity; SINGLE_TOP keeps a
		// second lockscreen from stacking on one already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        interrupt();
	}
}
