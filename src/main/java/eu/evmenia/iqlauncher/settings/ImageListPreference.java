package eu.evmenia.iqlauncher.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import eu.evmenia.iqlauncher.R;

public class ImageListPreference extends ListPreference {
    private int[] imageResourceIDs = null;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        CharSequence[] images = a.getTextArray(R.styleable.ImageListPreference_entryImages);

        if(images != null && images.length != 0) {
            imageResourceIDs = new int[images.length];

            for(int i = 0; i < images.length; i++) {
                String imageString = images[i].toString();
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
        final int index = this.findIndexOfValue(value);

        builder.setAdapter(new ImageListPreferenceAdapter(getContext(), R.layout.image_list_preference_item, getEntries(), imageResourceIDs, index), this);
        super.onPrepareDialogBuilder(builder);
    }

    private class ImageListPreferenceAdapter extends ArrayAdapter<CharSequence> {
        private Context context;
        private int[] resourceIDs;
        private int index;

        public ImageListPreferenceAdapter(Context context, int layoutResourceId, CharSequence[] objects, int[] resourceIDs, int listPreferenceIndex) {
            super(context, layoutResourceId, objects);
            this.context = context;
            this.index = listPreferenceIndex;
            this.resourceIDs = resourceIDs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.image_list_preference_item, parent, false);

            // set image
            ImageView imageView = customView.findViewById(R.id.imageListPreferenceImageView);
            int resourceID = resourceIDs[position];
            if(resourceID != -1) {
                imageView.setImageResource(resourceID);
            }
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(200);

            // set checkedTextView
            CheckedTextView checkedTextView = customView.findViewById(R.id.imageListPreferenceCheckedTextView);
            CharSequence label = getItem(position);
            checkedTextView.setText(label);

            if(position == index) {
                checkedTextView.setChecked(true);
            }

            return customView;
        }
    }
}
