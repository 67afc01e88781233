/*
 * Forwards a dialog's dismissal to MainActivity.onDialogDismissed for the held activity.
 */
package eu.evmenia.iqlauncher;

import android.content.DialogInterface;

final class MainActivityDismissListener implements DialogInterface.OnDismissListener {

	final MainActivity activity;

	MainActivityDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		MainActivity.onDialogDismissed(activity);
	}

}
