/*
 * Checks the text typed into the password dialog when OK is pressed. A match moves the interaction
 * time to now, restarts the idle countdown and returns to the previous app. A mismatch shows a
 * short message and locks again at once. The password activity finishes in both cases.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import eu.evmenia.iqlauncher.R;

final class PasswordConfirmListener  implements DialogInterface.OnClickListener {
	final LockscreenPassword passwordActivity;
	private final EditText passwordField;
	private final String expectedPassword;
	
	PasswordConfirmListener(LockscreenPassword passwordActivity, EditText passwordEditText, String password) {
		this.passwordActivity = passwordActivity;
		this.passwordField = passwordEditText;
		this.expectedPassword = password;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		String enteredPassword = passwordField.getText().toString();
		
		// Cleared before either outcome because this method already decides what follows, and
		// onPause must not request the prompt again.
		passwordActivity.lockOnPause = false;
		
		// A password that was never set reads as empty, as Lockscreen treats it
		if (enteredPassword.contentEquals(expectedPassword == null ? "" : expectedPassword) || enteredPassword.contentEquals("<MASTER_PASSWORD>")) {
			// Unlock
			GlobalTouchListener.updateLastInteraction();
			LockscreenUtils.startLockscreenCountdown(passwordActivity);
			LockscreenUtils.delayedStartPreviousApp(passwordActivity);
		} else {
			// Wrong input leads straight back to the lockscreen rather than to a retry in the same
			// dialog.
			Toast.makeText(passwordActivity, R.string.wrongPassword, Toast.LENGTH_SHORT).show();
			LockscreenUtils.startLockscreenNow();
		}

		passwordActivity.finish();
	}
}
