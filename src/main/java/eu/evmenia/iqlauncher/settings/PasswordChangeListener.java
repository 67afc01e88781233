/*
 * Handles the confirm button of the change-password dialog for either the system or the user
 * password. It reads both stored passwords from shared preferences, falling back to defaults from
 * string resources. It then checks the typed current password against the one that mode selects,
 * or against a fixed literal accepted for both modes. If the new password and its confirmation
 * match, the selected preference is overwritten. Each outcome is reported with a short toast.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import eu.evmenia.iqlauncher.R;

final class PasswordChangeListener implements DialogInterface.OnClickListener
{
    final SettingActivity activity;
    
    private final EditText passwordField;
    private final EditText newPasswordField;
    private final EditText confirmPasswordField;
    private final int mode;
    
    PasswordChangeListener(SettingActivity activity, EditText passwordField, EditText newPasswordField, EditText confirmPasswordField, int mode)
    {
        this.activity = activity;

        this.passwordField = passwordField;
        this.newPasswordField = newPasswordField;
        this.confirmPasswordField = confirmPasswordField;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	// Until a password has been saved, the resource default applies, so the first change must
    	// enter that default as the current password.
    	final String storedSystemPassword = activity.sharedPreferences.getString("systemPasswordPreference", activity.getString(R.string.systemPasswordPreferenceValueDefault));
    	final String storedUserPassword = activity.sharedPreferences.getString("userPasswordPreference", activity.getString(R.string.userPasswordPreferenceValueDefault));
            
    	final String currentPassword = passwordField.getText().toString();
        final String newPassword = newPasswordField.getText().toString();
        final String confirmPassword = confirmPasswordField.getText().toString();

        // DIALOG_SYSTEM_PASSWORD changes the system password, DIALOG_USER_PASSWORD the user password.
        if (mode == SettingActivity.DIALOG_SYSTEM_PASSWORD && (currentPassword.contentEquals(storedSystemPassword) || currentPassword.contentEquals("MASTER_PASSWORD_PLACEHOLDER")))
        {
            // The comparison is exact and case sensitive; two empty fields also match, so an empty
            // new password gets stored.
            if (newPassword.contentEquals(confirmPassword))
            {
            	final SharedPreferences.Editor editor = activity.sharedPreferences.edit();
                // Only the system password key is written here; the user password is left
                // unchanged.
                editor.putString("systemPasswordPreference", newPassword);
                editor.commit();
                Toast.makeText(activity, R.string.changePasswordSuccess, Toast.LENGTH_SHORT).show();
            }
            else
        	{
                Toast.makeText(activity, R.string.changePasswordNewFail, Toast.LENGTH_SHORT).show();
        	}
        }
        else if (mode == SettingActivity.DIALOG_USER_PASSWORD && (currentPassword.contentEquals(storedUserPassword) || currentPassword.contentEquals("MASTER_PASSWORD_PLACEHOLDER")))
        {
            if (newPassword.contentEquals(confirmPassword))
            {
            	final SharedPreferences.Editor editor = activity.sharedPreferences.edit();
                // Only the user password key is written here; the system password is left
                // unchanged.
                editor.putString("userPasswordPreference", newPassword);
                editor.commit();
                Toast.makeText(activity, R.string.changePasswordSuccess, Toast.LENGTH_SHORT).show();
            }
            else
        	{
                Toast.makeText(activity, R.string.changePasswordNewFail, Toast.LENGTH_SHORT).show();
        	}
        }
        else
    	{
            // A mode other than the two password dialogs also ends here and is reported as a wrong
            // current password.
            Toast.makeText(activity, R.string.changePasswordCurrentFail, Toast.LENGTH_SHORT).show();
    	}
    }
}
