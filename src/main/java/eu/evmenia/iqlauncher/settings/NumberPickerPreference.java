/*
 * A DialogPreference that edits one integer with a NumberPicker. Bounds and wheel wrapping come
 * from XML attributes and default to 0, 100 and true. The dialog view is built fresh each time it
 * opens and filled in onBindDialogView. onDialogClosed reads it back and persists the picked
 * number as an int under the preference key.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import eu.evmenia.iqlauncher.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class NumberPickerPreference extends DialogPreference {
    public static final int DEFAULT_MIN_VALUE = 0;
    public static final int DEFAULT_MAX_VALUE = 100;
    public static final boolean DEFAULT_WRAP_SELECTOR_WHEEL = true;

    private int minValue = DEFAULT_MIN_VALUE;
    private int maxValue = DEFAULT_MAX_VALUE;
    private boolean wrapSelectorWheel = DEFAULT_WRAP_SELECTOR_WHEEL;
    private NumberPicker numberPicker = null;
    /**
     * In-memory copy of the stored number; setValue updates it and the persisted int together.
     */
    private int value = DEFAULT_MIN_VALUE;

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        minValue = a.getInteger(R.styleable.NumberPickerPreference_minValue, DEFAULT_MIN_VALUE);
        // Nothing checks that minValue is at most maxValue; the picker receives both exactly as
        // read.
        maxValue = a.getInteger(R.styleable.NumberPickerPreference_maxValue, DEFAULT_MAX_VALUE);
        wrapSelectorWheel = a.getBoolean(R.styleable.NumberPickerPreference_wrapSelectorWheel, DEFAULT_WRAP_SELECTOR_WHEEL);
        a.recycle();
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    @Override
    protected View onCreateDialogView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // Each new dialog view replaces this field, so later callbacks work on the picker
        // currently shown.
        numberPicker = new NumberPicker(getContext());
        numberPicker.setLayoutParams(params);

        FrameLayout dialogView = new FrameLayout(getContext());
        dialogView.addView(numberPicker);

        return dialogView;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setWrapSelectorWheel(wrapSelectorWheel);
        // Set only after the bounds, since the picker fits the value to whatever range it holds at
        // that moment.
        numberPicker.setValue(getValue());
        // Blocking descendant focus keeps the picker's text field from taking focus, so the number
        // is chosen by scrolling.
        numberPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus first lets a number still being edited be committed before getValue
            // reads it.
            numberPicker.clearFocus();

            int newValue = numberPicker.getValue();
            // If a change listener rejects the number, neither the field nor the stored value
            // changes.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, a missing stored value falls back to minValue; otherwise the XML default
        // from onGetDefaultValue is applied and persisted.
        setValue(restoreValue ? getPersistedInt(minValue) : (Integer) defaultValue);
    }

    public void setValue(int value) {
        this.value = value;
        // persistInt writes only when the preference is persistent, while the field above is
        // updated either way.
        persistInt(this.value);
    }

    public int getValue() {
        return this.value;
    }
}
