/*
 * Opens SettingActivity from a dialog button, passing the stored system password and a flag to
 * show general settings. It then dismisses the dialog and stops MainActivity's date check.
 */
package eu.evmenia.iqlauncher;

import android.content.DialogInterface;
import android.content.Intent;

import eu.evmenia.iqlauncher.settings.SettingActivity;

final class OpenSettingsDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	OpenSettingsDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Falls back to the default password resource when no preference has been stored yet.
		final String password = activity.sharedPreferences.getString("systemPasswordPreference", activity.getString(R.string.systemPasswordPreferenceValueDefault));
		final Intent settingIntent = new Intent(activity, SettingActivity.class);
		settingIntent.putExtra("PASSWORD_EXTRA", password);
		settingIntent.putExtra("SHOW_GENERAL_SETTINGS_EXTRA", true);
		activity.startActivity(settingIntent);
		dialog.dismiss();
		// Runs after startActivity, so the date check stops once the settings screen has been
		// requested.
		MainActivity.stopDateCheck(activity);
	}

}
