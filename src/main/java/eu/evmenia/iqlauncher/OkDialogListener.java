/*
 * Dialog button handler that only dismisses the dialog; the activity it holds is not used.
 */
package eu.evmenia.iqlauncher;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	OkDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
