/*
 * Handles a choice in the access timeout list. It turns the chosen duration into an expiry time
 * and stores it in shared preferences. It then switches ADB on globally and calls the activity's
 * updateAdbAccess before closing the dialog.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;

import eu.evmenia.iqlauncher.R;

final class SynchronizerTimeoutListener implements DialogInterface.OnClickListener
{
    final SettingActivity activity;
    
    SynchronizerTimeoutListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	// which is the tapped row, used as an index into the entry values array. That value must
    	// parse as a long, or parseLong throws NumberFormatException.
    	final long timeoutDuration = Long.parseLong(activity.getResources().getStringArray(R.array.synchronizerAccessTimeoutPreferenceEntryValues)[which]);
    	
    	// The value is taken as milliseconds: picking 3600000 at current time T gives T + 3600000.
    	final long timeoutTime = System.currentTimeMillis() + timeoutDuration;
    	
    	// The unlimited choice is stored as its own value rather than added to the current time.
    	// The Integer is unboxed and widened to long for the comparison.
    	final long finalTimeoutTime = timeoutDuration == Integer.valueOf(activity.getString(R.string.synchronizerAccessTimeoutPreferenceValueUnlimited)) ? 
                Integer.valueOf(activity.getString(R.string.synchronizerAccessTimeoutPreferenceValueUnlimited)) : timeoutTime;
                
    	final SharedPreferences.Editor editor = activity.sharedPreferences.edit();
    	editor.putLong("synchronizerAccessTimeoutPreference", finalTimeoutTime);
    	editor.commit();

        // adb_enabled is set to 1 only after the timeout is committed, so updateAdbAccess sees
        // both the new setting and the stored time.
        Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 1);
        activity.updateAdbAccess();
    	
        dialog.dismiss();
    }
}
