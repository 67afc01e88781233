/*
 * Keeps a single selection among the area layouts of AppAssignmentActivity, using the activity's
 * selectedId as shared state. On each click it first restores the normal circle, label color and
 * icon tint of the area selected before, then stores the clicked view's id and applies the
 * selected circle and colors to that view.
 */
package eu.evmenia.iqlauncher;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.evmenia.iqlauncher.utils.Utils;

final class AreaClickListener implements android.view.View.OnClickListener {
	final AppAssignmentActivity activity;
	private final Bitmap originalCircle;
	private final int originalTextColor;
	private final Bitmap selectedCircle;
	private final int selectedTextColor;

	AreaClickListener(AppAssignmentActivity appAssignmentActivity, Bitmap unselectedBitmap, int areaTextColor, Bitmap selectedBitmap, int selectedAreaTextColor) {
		this.activity = appAssignmentActivity;
		originalCircle = unselectedBitmap;
		originalTextColor = areaTextColor;
		selectedCircle = selectedBitmap;
		selectedTextColor = selectedAreaTextColor;
	}

	@Override
	public final void onClick(View view) {
		// The reset is skipped on the first click, when selectedId is still -1, and when the same
		// area is clicked again, so then only the selected look is reapplied.
		if (activity.selectedId != -1 && view.getId() != activity.selectedId) {
			// reset colors of the old selected field
			RelativeLayout layout = (RelativeLayout) activity.findViewById(activity.selectedId);
			((ImageView) layout.findViewById(R.id.circleImageView)).setImageBitmap(originalCircle);
			((TextView) layout.findViewById(R.id.labelTextView)).setTextColor(originalTextColor);
			((ImageView) layout.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(originalTextColor));
		}
		// currently selected field
		activity.selectedId = view.getId();
		((ImageView) view.findViewById(R.id.circleImageView)).setImageBitmap(selectedCircle);
		((TextView) view.findViewById(R.id.labelTextView)).setTextColor(selectedTextColor);
		((ImageView) view.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(selectedTextColor));
	}
}
