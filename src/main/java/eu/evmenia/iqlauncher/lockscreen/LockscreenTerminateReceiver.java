/*
 * Closes the given Lockscreen when the terminate broadcast arrives, first marking it
 * CLOSE_NO_PASSWORD so its onPause skips the password prompt.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LockscreenTerminateReceiver extends BroadcastReceiver {
	final Lockscreen lockscreen;
	
	LockscreenTerminateReceiver(Lockscreen lockscreen) {
		this.lockscreen = lockscreen;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		GlobalTouchListener.updateLastInteraction();
		// Must be set before finish, because onPause reads it.
		lockscreen.type = LockscreenType.CLOSE_NO_PASSWORD;
		lockscreen.finish();
	}
}
