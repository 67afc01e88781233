/*
 * Opens MainActivity's password dialog when the view it is attached to is clicked.
 */
package eu.evmenia.iqlauncher;

import android.view.View;

final class MainActivityButtonListener implements View.OnClickListener {

	final MainActivity activity;
	
	MainActivityButtonListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		MainActivity.showPasswordDialog(activity);
	}
	
}
