/*
 * Compares the text typed in a dialog with a fixed literal. On a match it opens the system
 * settings screen; otherwise it shows a wrong-password toast.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import eu.evmenia.iqlauncher.R;

final class PasswordCheckListener implements DialogInterface.OnClickListener
{
    final SettingActivity activity;
    
    private final EditText passwordField;
    
    PasswordCheckListener(SettingActivity activity, EditText passwordField)
    {
    	this.activity = activity;
    			
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The comparison is exact and case sensitive, and no stored preference is consulted.
        if (passwordField.getText().toString().contentEquals("MASTER_PASSWORD_PLACEHOLDER"))
        {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
        else
    	{
            Toast.makeText(activity, R.string.wrongPassword, Toast.LENGTH_SHORT).show();
    	}
        
        // The dialog closes in both cases, so a wrong entry means opening the dialog again.
        dialog.dismiss();
    }
}
