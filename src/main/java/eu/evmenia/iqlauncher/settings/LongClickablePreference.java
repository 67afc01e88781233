/*
 * A Preference that lets code attach its own click and long-click listeners to the row view. The
 * setters only store the listeners, and onBindView applies them each time the row is bound.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class LongClickablePreference extends Preference {
    private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;

    public LongClickablePreference(Context context) {
        super(context);
    }

    public LongClickablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickablePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);
        // A listener set after the row was bound takes effect only at the next bind; null is
        // passed on as it is.
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
    }

    public void setCustomClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCustomLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
