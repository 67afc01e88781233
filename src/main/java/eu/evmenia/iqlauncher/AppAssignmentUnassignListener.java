/*
 * Clears the app assigned to one button position by writing the "unassigned" value under the same
 * "appAreaButton<position>Key" key the save listener uses. The screen then closes.
 */
package eu.evmenia.iqlauncher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class AppAssignmentUnassignListener implements View.OnClickListener {

	final AppAssignmentActivity activity;
	
	AppAssignmentUnassignListener(AppAssignmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		final String prefKey = "appAreaButton" + activity.buttonPosition + "Key";
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString(prefKey, activity.getString(R.string.appAreaAssignmentValueUnassigned));
		// The commit is synchronous, so the value is stored before the screen finishes.
		editor.commit();
		activity.finish();
	}
	
}
