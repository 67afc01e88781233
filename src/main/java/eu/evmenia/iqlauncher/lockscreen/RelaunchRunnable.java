/*
 * Brings back the app that was in front before the lockscreen, using the package and activity
 * names stored in LockscreenCountdown. The explicit activity is tried first. If that throws, the
 * package's launch intent is used instead, and if that also fails nothing happens.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.content.Context;
import android.content.Intent;

final class RelaunchRunnable implements Runnable {
	private final Context context;
	
	RelaunchRunnable(Context context) {
		this.context = context;
	}	
	
    public final void run() {
    	try {
    		// Restart the last foreground app
            Intent i = new Intent();
    		i.setClassName(LockscreenCountdown.previousAppPackage, LockscreenCountdown.previousAppActivity);
    		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK is required because the context may not be an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
    	} catch (Exception e) {	
    		// Launching the activity failed, start the package's launch intent instead
    		try {
    			// getLaunchIntentForPackage returns null for a package without a launcher
    			// activity; addFlags then throws, and that is caught below.
    			Intent intent = context.getPackageManager().getLaunchIntentForPackage(LockscreenCountdown.previousAppPackage);
    			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			context.startActivity(intent);
    		} catch (Exception ignored) {
    	    	// Fail silently
    	    }	    		
        }
    }
}
