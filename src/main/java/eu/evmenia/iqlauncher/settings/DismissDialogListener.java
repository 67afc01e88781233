/*
 * Closes the dialog it is attached to when a button is pressed, whichever button it is, and does
 * nothing else.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
    final SettingActivity activity;
    
    DismissDialogListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
