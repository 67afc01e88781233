/*
 * Button handler for the temperature calibration dialog; a click dismisses exactly the Dialog
 * passed at construction, so each dialog instance needs its own listener.
 */
package eu.evmenia.iqlauncher.settings;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that closes the dialog it was constructed with.
 */
final class TemperatureCalibrationOkListener implements OnClickListener {
	final SettingActivity activity;

	private final Dialog dialog;

	TemperatureCalibrationOkListener(SettingActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
