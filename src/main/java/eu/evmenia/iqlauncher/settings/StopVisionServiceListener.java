/*
 * On a preference click, runs a root shell command that stops the vision service and waits for it,
 * then opens the KNX test program; any failure shows its message in a toast.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

final class StopVisionServiceListener implements OnPreferenceClickListener {

    final SettingActivity activity;

    StopVisionServiceListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
	public final boolean onPreferenceClick(Preference preference) {
	    Process p = null;
	    try {
	        final String command = "su root drd-services --stop vision";
	        p = Runtime.getRuntime().exec(command);
	        // block till it's done
	        p.waitFor();
	        // The exit status from waitFor is ignored, so the test program opens whenever the
	        // command ran without throwing.
	        final Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.setComponent(SettingActivity.KNX_TEST_PROGRAM_COMPONENT);
            this.activity.startActivity(intent);
	    } catch (final Exception e) {
	        Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
	    } finally {
	        // p stays null when exec itself throws; otherwise each stream is closed in its own
	        // try, so one failure does not skip the rest before destroy.
	        if (p != null) {
	            try {
	                p.getErrorStream().close();
	            } catch (final Exception e) {}
	            try {
	                p.getInputStream().close();
	            } catch (final Exception e) {}
	            try {
	                p.getOutputStream().close();
	            } catch (final Exception e) {}
	            p.destroy();
	        }
	    }
		return true;
	}
}
