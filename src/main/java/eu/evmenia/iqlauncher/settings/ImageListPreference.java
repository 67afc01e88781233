/*
 * A ListPreference whose dialog pairs each entry with a drawable. The constructor turns the names
 * in the entryImages attribute into drawable resource ids. onPrepareDialogBuilder hands those ids,
 * the entry labels and the currently stored choice's index to an ImageListPreferenceAdapter.
 */
package eu.evmenia.iqlauncher.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import eu.evmenia.iqlauncher.R;

public class ImageListPreference extends ListPreference {
    private int[] imageResourceIDs = null;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        CharSequence[] images = a.getTextArray(R.styleable.ImageListPreference_entryImages);

        // If the attribute is missing or the list is empty, the ids stay null and the adapter
        // receives null.
        if(images != null && images.length != 0) {
            imageResourceIDs = new int[images.length];

            for(int i = 0; i < images.length; i++) {
                String imageString = images[i].toString();
                // getIdentifier returns 0 when no drawable has that name, so an unknown name
                // leaves 0 in its slot; ids match entries by position.
                int resourceIdentifier = context.getResources().getIdentifier(imageString, "drawable", context.getPackageName());
                imageResourceIDs[i] = resourceIdentifier;
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Get current value from the Preference and find it in entryValues
        SharedPreferences sharedPreferences = getSharedPreferences();
        final String defaultValue = "1";
        final String value = sharedPreferences.getString(getKey(), defaultValue);
        // With nothing stored, "1" is looked up instead; findIndexOfValue gives -1 when the value
        // is not among the entry values.
        final int index = this.findIndexOfValue(value);

        builder.setAdapter(new ImageListPreferenceAdapter(this, getContext(), getEntries(), imageResourceIDs, index), this);
        super.onPrepareDialogBuilder(builder);
    }
}
