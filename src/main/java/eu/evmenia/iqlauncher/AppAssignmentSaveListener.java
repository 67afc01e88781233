/*
 * Stores the app picked on the assignment screen for one button position. The choice goes to
 * default SharedPreferences under a key built from the button position, and then the screen
 * closes.
 */
package eu.evmenia.iqlauncher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

final class AppAssignmentSaveListener implements View.OnClickListener {

	final AppAssignmentActivity activity;
	
	AppAssignmentSaveListener(AppAssignmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// A selectedId of -1 means nothing is selected; the screen stays open and shows an error
		// toast.
		if (activity.selectedId != -1) {
			// For buttonPosition 3 the key is "appAreaButton3Key"; the unassign listener writes
			// the same key.
			final String prefKey = "appAreaButton" + activity.buttonPosition + "Key";
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			// If selectedId matches none of the five layouts, nothing is written, but the empty
			// commit still runs and the screen still closes.
			if (activity.selectedId == R.id.appAssignmentVisionRelativeLayout)
				editor.putString(prefKey, activity.getString(R.string.appAreaAssignmentValueVision));
			else if (activity.selectedId == R.id.appAssignmentVideophoneRelativeLayout)
				editor.putString(prefKey, activity.getString(R.string.appAreaAssignmentValueVideophone));
			else if (activity.selectedId == R.id.appAssignmentIPCamViewerRelativeLayout)
				editor.putString(prefKey, activity.getString(R.string.appAreaAssignmentValueIPCamViewer));
			else if (activity.selectedId == R.id.appAssignmentKibroRelativeLayout)
				editor.putString(prefKey, activity.getString(R.string.appAreaAssignmentValueKibro));
            else if (activity.selectedId == R.id.appAssignmentScreencleanerRelativeLayout)
                editor.putString(prefKey, activity.getString(R.string.appAreaAssignmentValueScreencleaner));
			// commit() writes synchronously, so the value is stored before finish() returns
			// control to the caller.
			editor.commit();
			activity.finish();
		} else
			Toast.makeText(activity, R.string.errorNoSelection, Toast.LENGTH_SHORT).show();
	}
	
}
