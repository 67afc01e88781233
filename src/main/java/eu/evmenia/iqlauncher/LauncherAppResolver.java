/*
 * Resolves the launcher entry activity of one package once, at construction. It then exposes that
 * activity's package and class names.
 */
package eu.evmenia.iqlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public final class LauncherAppResolver {

	private Context     context      = null;
	ResolveInfo resolveInfo  = null;

	public LauncherAppResolver(Context context, String packageName) {
		this.context = context;
		final Intent mainAppIntent = new Intent(Intent.ACTION_MAIN);
		mainAppIntent.setPackage(packageName);
		mainAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// resolveActivity returns null when the package has no MAIN/LAUNCHER activity; callers
		// must check resolveInfo before using the getters, which dereference it.
		this.resolveInfo = this.context.getPackageManager().resolveActivity(mainAppIntent, 0);
	}

	public final String getPackageName() {
		return this.resolveInfo.activityInfo.packageName;
	}

	public final String getActivityName() {
		return this.resolveInfo.activityInfo.name;
	}

}
