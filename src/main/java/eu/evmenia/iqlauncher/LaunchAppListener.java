/*
 * Launches the app described by an AppInfo when a launcher tile is tapped. It shows a toast if
 * that app could not be resolved.
 */
package eu.evmenia.iqlauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class LaunchAppListener implements View.OnClickListener {

	final MainActivity activity;
	private final AppInfo appInfo;
	
    LaunchAppListener(MainActivity activity, AppInfo appInfo) {
    	this.activity = activity;
		this.appInfo = appInfo;
	}
    
    @Override
	public final void onClick(View v) {
		// A null appInfo or a null resolve result means the package has no launchable activity,
		// which is treated as not installed.
		if ((this.appInfo != null) && (this.appInfo.getResolveInfo() != null)) {
			final ComponentName componentName = new ComponentName(this.appInfo.getPackageName(), this.appInfo.getActivityName());
			final Intent        intent        = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(componentName);
			// NEW_TASK runs the app in its own task. SINGLE_TOP reuses an instance that is already
			// at the top instead of stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		} else
			Toast.makeText(activity, R.string.appNotInstalled, Toast.LENGTH_SHORT).show();
	}

}
