/*
 * Feeds a list with one row per entry in iconNames, each showing an icon and the name. The icon is
 * chosen through two resource string arrays: appAreaAssignmentIconIndexEntryValues gives, for each
 * position, an index as text, and that index picks a drawable name from
 * appAreaAssignmentIconNameEntryValues. The drawable name is turned into a resource id by looking
 * it up in the app's own package. An index of -1 leaves the row with no image.
 */
package eu.evmenia.iqlauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AppAreaAssignmentIconAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater layoutInflater = null;
    private String[] iconNames = null;
    private String[] iconMapping = null;
    private String[] icons = null;

    public AppAreaAssignmentIconAdapter(final Context context,
            final String[] iconNames) {

        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconNames = iconNames;
        this.iconMapping = this.context.getResources().getStringArray(R.array.appAreaAssignmentIconIndexEntryValues);
        this.icons = this.context.getResources().getStringArray(R.array.appAreaAssignmentIconNameEntryValues);
    }

    @Override
    public int getCount() {

        // With a null array the list has no rows, so getView is never asked for a position.
        if (this.iconNames != null) {

            return this.iconNames.length;
        } else {

            return 0;
        }
    }

    @Override
    public Object getItem(final int position) {

        return this.iconNames[position];
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids are unique only within the current array.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {


        View appAreaAssignmentIconRowView = convertView;

        // A recycled row already has both child views, so inflating is needed only for a new row;
        // attachToRoot is false because the list adds the row itself.
        if (appAreaAssignmentIconRowView == null) {

            // Row view reuse, for performance reason

            appAreaAssignmentIconRowView = this.layoutInflater.inflate(
                    R.layout.app_area_assignment_icon_row, parent, false);

        }

        ImageView iconImageView = (ImageView) appAreaAssignmentIconRowView.findViewById(R.id.iconImageView);

        // The mapping array must have at least as many entries as iconNames, and each entry must
        // parse as an integer, or this throws. For example, entry "2" selects icons[2].
        int iconIndex = Integer.valueOf(this.iconMapping[position]);

        if (iconIndex != -1) {
            String icon = this.icons[iconIndex];
            int drawableId = this.context.getResources().getIdentifier(icon, "drawable", this.context.getPackageName());
            iconImageView.setImageResource(drawableId);
        } else {
            // Clearing the image matters because a recycled row may still show another entry's
            // icon.
            iconImageView.setImageDrawable(null);
        }

        TextView iconNameTextView = (TextView) appAreaAssignmentIconRowView.findViewById(R.id.iconNameTextView);

        iconNameTextView.setText(this.iconNames[position]);


        return appAreaAssignmentIconRowView;
    }

}
