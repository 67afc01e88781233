/*
 * Checks the code typed into the dialog against a fixed value. On a match it stores
 * deviceSupported=true and restarts MainActivity; on any other input it closes the activity.
 */
package eu.evmenia.iqlauncher;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

final class DeviceSupportConfirmListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final EditText input;

	DeviceSupportConfirmListener(MainActivity activity, EditText input) {
		this.activity = activity;
		this.input    = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final String value = input.getText().toString();
		if (value.contentEquals("1921161615182054")) {
			// Save state in preferences
			final SharedPreferences.Editor editor = activity.sharedPreferences.edit();
			editor.putBoolean("deviceSupported", true);
			// commit() is synchronous, so the restarted activity reads the new flag.
			editor.commit();
			// Restart launcher
			activity.finish();
			Intent restartIntent = new Intent(activity, MainActivity.class);
			// A new task is requested because the activity starting it is already finishing.
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(restartIntent);
		} else {
			// Close
			activity.finish();
		}
		// The dialog is dismissed on both paths.
		dialog.dismiss();
	}

}
