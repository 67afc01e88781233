/*
 * Builds each row of an image list preference from an optional picture and a checkable label.
 * Labels come from the entries array handed to ArrayAdapter, and pictures from a parallel array of
 * drawable resource ids. Only the row whose position equals the selected index passed at
 * construction is checked.
 */
package eu.evmenia.iqlauncher.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import eu.evmenia.iqlauncher.R;

final class ImageListPreferenceAdapter extends ArrayAdapter<CharSequence>
{
    private Context context = null;
    private int selectedIndex = 0;
    /**
     * Indexed by the same position as the entries, so it must be at least as long as they are. A
     * value of -1 means that row gets no picture.
     */
    private int[] imageIds = null;
    final ImageListPreference preference;

    public ImageListPreferenceAdapter(ImageListPreference preference, Context context, CharSequence[] entries, int[] imageIds, int selectedIndex)
    {
        super(context, R.layout.image_list_preference_item, entries);

        this.preference = preference;
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.imageIds = imageIds;
    }

    /*
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("ViewHolder")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh view is inflated every time instead of reusing convertView.
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View current = inflater.inflate(R.layout.image_list_preference_item, parent, false);

        final ImageView imageView = (ImageView)current.findViewById(R.id.imageListPreferenceImageView);

        if(imageIds[position] != -1)
            imageView.setImageResource(imageIds[position]);

        // Adjusting view bounds keeps the picture's aspect ratio while its width is capped at 200
        // pixels.
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(200);

        final CheckedTextView checkedTextView = (CheckedTextView)current.findViewById(R.id.imageListPreferenceCheckedTextView);
        checkedTextView.setText(getItem(position));

        // Exactly one row is checked; every other row keeps the unchecked default of its freshly
        // inflated layout.
        if(position == selectedIndex)
            checkedTextView.setChecked(true); // Select the current item.

        return current;
    }
}
