package eu.evmenia.iqlauncher.settings;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that closes the dialog it was constructed with.
 */
final class DismissDialogListener2 implements OnClickListener {
	final SettingActivity activity;

	private final Dialog dialog;

	DismissDialogListener2(SettingActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
