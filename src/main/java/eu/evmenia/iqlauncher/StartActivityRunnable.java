/*
 * Defers a startActivity call so it can be posted and run later with the context and intent
 * captured at construction. The receiver field is stored but not used in run().
 */
package eu.evmenia.iqlauncher;

import android.content.Context;
import android.content.Intent;

final class StartActivityRunnable implements Runnable {

	final BootReceiver receiver;
	private final Context context;
	private final Intent  intent;

	StartActivityRunnable(BootReceiver receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.context  = context;
		this.intent   = intent;
	}

	@Override
	public final void run() {
		this.context.startActivity(this.intent);
	}

}
