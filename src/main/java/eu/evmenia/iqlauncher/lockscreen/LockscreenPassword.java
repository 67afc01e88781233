/*
 * Shows a password dialog that cannot be cancelled, and the activity lasts only as long as the
 * dialog. The idle countdown is stopped while the dialog is up. The Cancel and OK listeners clear
 * lockOnPause before finishing, so leaving through them does not request the prompt again. Leaving
 * any other way while the screen is on sends the password broadcast again, and the activity always
 * finishes on pause.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import eu.evmenia.iqlauncher.R;

public class LockscreenPassword extends Activity {
	/**
	 * Package-visible so the dialog listeners can clear it before finishing.
	 */
	boolean lockOnPause = true;
	private Dialog passwordDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stop the idle thread
		LockscreenUtils.stopLockscreenCountdown();
		
		lockOnPause = true;
		
		// Read settings
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// May be null when no password is stored; PasswordConfirmListener compares null as empty.
		String password = preferences.getString("lockscreenPasswordEditTextPreference", null);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.password_dialog, null);
		final EditText passwordEditText = (EditText)view.findViewById(R.id.passwordEditText);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.password);
		builder.setView(view);
		// The back key and outside taps cannot dismiss the dialog, so only the two buttons close
		// it.
		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.cancel, new PasswordCancelListener(this));
		builder.setPositiveButton(android.R.string.ok, new PasswordConfirmListener(this, passwordEditText, password));
		passwordDialog = builder.create();
		passwordDialog.show();
	}

	protected void onPause() {
		super.onPause();

		// Dismissing here keeps the dialog window from outliving the activity, which finishes
		// below.
		passwordDialog.dismiss();

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			isScreenOn = pm.isScreenOn();
		} else {
			isScreenOn = pm.isInteractive();
		}
		// Screen off means the pause came from the device locking, so no new prompt is requested.
		if (lockOnPause && isScreenOn) {
			sendBroadcast(new Intent("LOCKSCREEN_PASSWORD_BROADCAST"));
		}
		// Always finishing on pause means the activity never stays in the background holding a
		// stale dialog.
		finish();
	}
}
