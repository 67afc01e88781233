/*
 * Closes the dialog it is attached to when a button is pressed, whichever button it is, and does
 * nothing else.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.DialogInterface;

final class DismissSystemDialogListener implements DialogInterface.OnClickListener
{
    final SettingActivity activity;

    DismissSystemDialogListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
