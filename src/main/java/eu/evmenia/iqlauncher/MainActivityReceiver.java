/*
 * Calls MainActivity.refreshState for every broadcast it receives, whatever its action.
 */
package eu.evmenia.iqlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainActivityReceiver extends BroadcastReceiver {

	final MainActivity activity;
	
	MainActivityReceiver(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		MainActivity.refreshState(activity);
	}
	
}
