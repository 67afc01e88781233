package eu.evmenia.iqlauncher;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class PasswordDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final EditText input;
	private final String password;
	private final String secondPassword;

	PasswordDialogListener(MainActivity activity, EditText input, String password, String secondPassword) {
		this.activity     = activity;
		this.input        = input;
		this.password  = password;
		this.secondPassword    = secondPassword;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String value = input.getText().toString();
		if (value.contentEquals(password) || value.contentEquals(secondPassword))
			MainActivity.unlockSettings(activity, value);
		else
			Toast.makeText(activity, R.string.wrongPassword, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

}
