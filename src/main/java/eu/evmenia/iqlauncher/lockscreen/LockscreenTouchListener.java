/*
 * Forwards every touch on the lockscreen view to a gesture detector, whose listener decides what a
 * tap or scroll does.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

final class LockscreenTouchListener implements View.OnTouchListener {
	final Lockscreen lockscreen;
	private final GestureDetectorCompat gestureDetector;

    LockscreenTouchListener(Lockscreen lockscreen, GestureDetectorCompat gestureDetector) {
    	this.lockscreen = lockscreen;
    	this.gestureDetector = gestureDetector;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
    	// Returns the detector's result, so the view consumes the events the listener handles, and
    	// onDown returning true keeps whole gestures arriving here.
    	return gestureDetector.onTouchEvent(event);
    }
}
