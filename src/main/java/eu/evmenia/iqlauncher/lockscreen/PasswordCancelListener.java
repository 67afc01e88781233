/*
 * Handles the dialog's cancel button by locking again at once instead of unlocking.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnClickListener {
	final LockscreenPassword passwordActivity;
	
	PasswordCancelListener(LockscreenPassword passwordActivity) {
		this.passwordActivity = passwordActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cleared first, so the onPause that follows finish does not send another password
		// broadcast.
		passwordActivity.lockOnPause = false;
		LockscreenUtils.startLockscreenNow();
		dialog.dismiss();
		passwordActivity.finish();
	}
}
