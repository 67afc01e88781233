/*
 * Saves the adaptive brightness range picked in a two-slider dialog. On the button press it adds a
 * shared base offset to each slider's progress, writes both results as strings to the activity's
 * shared preferences, and then closes the dialog.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.SeekBar;

final class AdaptiveBrightnessSaveListener implements DialogInterface.OnClickListener
{
    final SettingActivity activity;
    
    private final int baseValue;
    private final SeekBar minSeekBar;
    private final SeekBar maxSeekBar;
    
    AdaptiveBrightnessSaveListener(SettingActivity activity, int baseValue, SeekBar minSeekBar, SeekBar maxSeekBar)
    {
        this.activity = activity;
        
        this.baseValue = baseValue;
        this.minSeekBar = minSeekBar;
        this.maxSeekBar = maxSeekBar;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Slider progress is relative to baseValue, so base 10 with progress 25 stores the string
        // "35".
        String rangeMin = String.valueOf(baseValue + minSeekBar.getProgress());
        String rangeMax = String.valueOf(baseValue + maxSeekBar.getProgress());

        SharedPreferences.Editor editor = activity.sharedPreferences.edit();
        editor.putString("adaptiveBrightnessRangeMin", rangeMin);
        editor.putString("adaptiveBrightnessRangeMax", rangeMax);
        // commit writes synchronously, so both values are stored before the dialog is dismissed.
        editor.commit();
        
        dialog.dismiss();
    }
}
