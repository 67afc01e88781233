/*
 * Previews the lower bound of the adaptive brightness range while its slider moves. It keeps the
 * minimum slider at least one step below the maximum slider, shows the percentage in the label and
 * applies it to the window brightness. When the touch ends, the window goes back to the system
 * brightness.
 */
package eu.evmenia.iqlauncher.settings;

import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.evmenia.iqlauncher.R;

final class BrightnessMinSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SettingActivity activity;
    
    private final Window window;
    private final SeekBar seekBarMin;
    private final SeekBar seekBarMax;
    private final TextView rangeLabel;
    private final int baseValue;
    
    BrightnessMinSeekBarListener(SettingActivity activity, Window mWindow, SeekBar mSeekBarMin, SeekBar mSeekBarMax, TextView mRangeLabel, int mBaseValue)
    {
        this.activity = activity;
        
        window = mWindow;
        seekBarMin = mSeekBarMin;
        seekBarMax = mSeekBarMax;
        rangeLabel = mRangeLabel;
        baseValue = mBaseValue;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	// A minimum at or above the maximum is pulled to max - 1, and setProgress calls this
    	// method again with that value, which then updates the label. Example: base 10, max at 50,
    	// dragging min to 60 gives 49, shown as 59%.
    	if (progress >= seekBarMax.getProgress())
    	{
    		seekBarMin.setProgress(seekBarMax.getProgress() - 1);
    		return;
    	}
    	else
    	{
    		rangeLabel.setText(activity.getString(R.string.adaptiveBrightnessRangeMinPrefix) + " " + (baseValue + progress) + "%");
    		
            WindowManager.LayoutParams params = window.getAttributes();
            // screenBrightness takes a fraction from 0 to 1, so the percentage is divided by 100;
            // 59% becomes 0.59.
            params.screenBrightness = (float) (baseValue + progress) / 100.0f;
            window.setAttributes(params);
    	}
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        WindowManager.LayoutParams params = window.getAttributes();
        // A negative value makes the window follow the system brightness again, which ends the
        // preview.
        params.screenBrightness = -1.0f;
        window.setAttributes(params);
    }
}
