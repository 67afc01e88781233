/*
 * Checks text typed into the password dialog against both the system and the user password. On a
 * match it unlocks settings with the entered value; otherwise it shows a toast. The dialog is
 * always dismissed.
 */
package eu.evmenia.iqlauncher;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class PasswordDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final EditText input;
	private final String systemPassword;
	private final String userPassword;

	PasswordDialogListener(MainActivity activity, EditText input, String systemPassword, String userPassword) {
		this.activity       = activity;
		this.input          = input;
		this.systemPassword = systemPassword;
		this.userPassword   = userPassword;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String value = input.getText().toString();
		// contentEquals is an exact, case-sensitive match; an empty entry matches only if one of
		// the passwords is empty.
		if (value.contentEquals(systemPassword) || value.contentEquals(userPassword))
			MainActivity.unlockSettings(activity, value);
		else
			Toast.makeText(activity, R.string.wrongPassword, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

}
