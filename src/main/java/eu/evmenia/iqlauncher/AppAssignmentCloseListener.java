/*
 * Closes the app-assignment screen without saving anything.
 */
package eu.evmenia.iqlauncher;

import android.view.View;

final class AppAssignmentCloseListener implements View.OnClickListener {

	final AppAssignmentActivity activity;
	
	AppAssignmentCloseListener(AppAssignmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
