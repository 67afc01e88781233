/*
 * Reacts to changes in a watched setting by pausing the AppellListener service, waiting briefly,
 * re-reading the ADB state and restarting the service. The stopit flag on the listener is shared
 * state: it is raised on every change and cleared again only when adbEnabled reads as 1.
 */
package eu.evmenia.iqlauncher;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

final class AdbSettingObserver extends ContentObserver {

	final AppellListener listener;
	
	AdbSettingObserver(AppellListener listener, Handler handler) {
		super(handler);
		this.listener = listener;
	}

	@Override
	public final boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		listener.stopit = true;
		// The 499 ms pause happens before isADBSet() so the re-read sees the updated value;
		// onChange runs on the handler's thread, so that thread blocks meanwhile.
		AppellListener.sleep(499L);
		listener.isADBSet();
		if (listener.adbEnabled == 1) {
			Log.w("DVSAppell", "ADB was enabled...");
			listener.stopit = false;
		} else
			Log.w("DVSAppell", "ADB was disabled...");
		// Sent for both outcomes, so the service is always started again after a change.
		Intent intent = new Intent(listener, AppellListener.class);
		listener.startService(intent);
	}
	
}
