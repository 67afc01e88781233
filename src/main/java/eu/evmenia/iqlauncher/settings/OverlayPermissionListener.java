/*
 * Sends the user to the system screen where this app can be allowed to draw over other apps, with
 * the result returned to SettingActivity under UNLOCK_LOCKSCREEN.
 */
package eu.evmenia.iqlauncher.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.provider.Settings;

final class OverlayPermissionListener implements OnPreferenceClickListener {

	final SettingActivity activity;

	OverlayPermissionListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public final boolean onPreferenceClick(Preference preference) {
		// The package: URI built from this app's package name points the settings screen at this
		// app.
		final Intent intent = new Intent(
			Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
			Uri.parse("package:" + this.activity.getPackageName()));
		this.activity.startActivityForResult(intent, SettingActivity.UNLOCK_LOCKSCREEN);
		// Returning false tells the framework the click was not handled, so the preference's
		// default click behaviour still runs.
		return false;
	}
}
