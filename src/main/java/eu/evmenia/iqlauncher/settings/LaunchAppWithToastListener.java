/*
 * Opens the test program's main activity, named by SettingActivity.TEST_PROGRAM_COMPONENT, when
 * the preference is clicked, and shows a short appNotInstalled toast if starting it throws.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

import eu.evmenia.iqlauncher.R;

final class LaunchAppWithToastListener implements OnPreferenceClickListener {

	final SettingActivity activity;

	LaunchAppWithToastListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(SettingActivity.TEST_PROGRAM_COMPONENT);
			this.activity.startActivity(intent);
		} catch (final Exception e) {
			// Any failure to start, such as ActivityNotFoundException when the component is
			// absent, is reported with this same toast.
			Toast.makeText(this.activity, R.string.appNotInstalled,
				Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
