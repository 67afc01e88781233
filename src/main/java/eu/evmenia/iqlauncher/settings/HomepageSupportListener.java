/*
 * Opens the support page, whose address comes from a string resource, in whatever app handles a
 * view intent. It then finishes the settings activity.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import eu.evmenia.iqlauncher.R;

final class HomepageSupportListener implements Preference.OnPreferenceClickListener
{
    final SettingActivity activity;

    HomepageSupportListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        final String url = activity.getString(R.string.homepageSupportURL);
        // If no app can view the address, startActivity throws ActivityNotFoundException and
        // finish is never reached.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
