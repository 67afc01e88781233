/*
 * Lets the user pick a time of day in a dialog and persists it as an "hour:minute" string. The
 * framework builds the TimePicker in onCreateDialogView and fills it from lastHour and lastMinute
 * in onBindDialogView. On OK, onDialogClosed copies the picker back into those fields and saves
 * the string. onSetInitialValue seeds the fields from the stored or default string through getHour
 * and getMinute.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePickerPreference extends DialogPreference {
    private int lastHour = 0;
    private int lastMinute = 0;
    private TimePicker picker = null;

    /**
     * Splits on ":" and parses the first piece; numbers are not zero-padded, so both "7:5" and
     * "07:05" give 7.
     */
    public static int getHour(String time) {
        String[] pieces = time.split(":");

        return (Integer.parseInt(pieces[0]));
    }

    public static int getMinute(String time) {
        String[] pieces = time.split(":");

        return (Integer.parseInt(pieces[1]));
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        // 24-hour mode keeps the picker's hours at 0 to 23, the same range the stored string uses.
        picker.setIs24HourView(true);
        return (picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(lastHour);
        picker.setCurrentMinute(lastMinute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            lastHour = picker.getCurrentHour();
            lastMinute = picker.getCurrentMinute();

            // No padding is added: 7:05 becomes "7:5", which getHour and getMinute read back as 7
            // and 5.
            String time = (lastHour) + ":" + (lastMinute);

            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time = null;

        if (restoreValue) {
            if (defaultValue == null) {
                // With nothing passed in, an unset value starts at 0 hours and 0 minutes.
                time = getPersistedString("00:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            // defaultValue must not be null on this path, since toString is called on it.
            time = defaultValue.toString();
        }

        lastHour = getHour(time);
        lastMinute = getMinute(time);
    }
}
