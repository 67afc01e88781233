package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import eu.evmenia.iqlauncher.utils.DirectoryPicker;

final class DirectoryPickerListener implements OnPreferenceClickListener {

	final SettingActivity activity;

	DirectoryPickerListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Explicit intent to DirectoryPicker. Its result comes back to the activity under request
		// code SELECT_LOCKSCREEN_SLIDESHOW_FOLDER.
		final Intent intent = new Intent(this.activity, DirectoryPicker.class);
		this.activity.startActivityForResult(intent, SettingActivity.SELECT_LOCKSCREEN_SLIDESHOW_FOLDER);
		return true;
	}
}
