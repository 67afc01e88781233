/*
 * Wraps the ResolveInfo of an app's launcher activity and reads its package, activity class, icon
 * and label through the context's PackageManager. An instance is built from a package name or from
 * a ResolveInfo already found.
 */
package eu.evmenia.iqlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {

    private Context context = null;
    private ResolveInfo resolveInfo = null;


    public AppInfo(final Context context, final String packageName) {
        this.context = context;

        final Intent intent = new Intent(Intent.ACTION_MAIN);

        // The MAIN action plus LAUNCHER category, limited to one package, matches its home-screen
        // entry; resolveActivity returns null when the package has none.
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        this.resolveInfo = this.context.getPackageManager().resolveActivity(
                intent, 0);
    }

    public AppInfo(final Context context, final ResolveInfo resolveInfo) {
        this.context = context;
        this.resolveInfo = resolveInfo;
    }

    public String getPackageName() {

        return this.resolveInfo.activityInfo.packageName;
    }

    public String getActivityName() {

        return this.resolveInfo.activityInfo.name;
    }

    public Drawable getIcon() {

        Drawable icon = null;
        try {

            // This is the application's icon, not the activity's own; any failure, such as an
            // unknown package, is printed and null is returned.
            icon = this.context.getPackageManager().getApplicationIcon(getPackageName());

        } catch (Exception e) {

            e.printStackTrace();
        }

        return icon;
    }

    public String getName() {

        return resolveInfo.loadLabel(this.context.getPackageManager()).toString();
    }

    public ResolveInfo getResolveInfo() {

        return this.resolveInfo;
    }
}
