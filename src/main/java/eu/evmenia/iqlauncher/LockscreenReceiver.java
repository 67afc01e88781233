/*
 * Opens the LockscreenPassword screen in a new task for every broadcast it receives; the intent's
 * action is not checked.
 */
package eu.evmenia.iqlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.evmenia.iqlauncher.lockscreen.LockscreenPassword;

final class LockscreenReceiver extends BroadcastReceiver {

	final MainActivity activity;
	
	LockscreenReceiver(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		final Intent pwIntent = new Intent(activity, LockscreenPassword.class);
		pwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(pwIntent);
	}
	
}
