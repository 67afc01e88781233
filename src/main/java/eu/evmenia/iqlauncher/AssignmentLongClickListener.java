/*
 * Opens the app-area assignment screen when a launcher button is held down. The button's position
 * is passed as the "button_position" extra.
 */
package eu.evmenia.iqlauncher;

import android.content.Intent;
import android.view.View;

final class AssignmentLongClickListener implements View.OnLongClickListener {

	final MainActivity activity;
	private final int position;
	
	AssignmentLongClickListener(MainActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public final boolean onLongClick(View v) {
		final Intent startAppAssignmentIntent = new Intent(activity, AppAreaAssignmentActivity.class);
		startAppAssignmentIntent.putExtra("button_position", this.position);
		activity.startActivity(startAppAssignmentIntent);
		// Returning true consumes the long press, so the view does not also fire a normal click.
		return true;
	}
	
}
