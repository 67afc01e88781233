/*
 * Turns gestures on the lockscreen view into actions. For the GPIO design, a confirmed single tap
 * toggles the output and shows the pressed switch image until SwitchResetRunnable restores it one
 * second later. For the other designs a tap closes the lockscreen, and for every design a scroll
 * past a small threshold closes it.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.os.Handler;
import android.view.MotionEvent;

import eu.evmenia.iqlauncher.R;
import eu.evmenia.iqlauncher.utils.GPIO;

final class LockscreenGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
	final Lockscreen lockscreen;
	LockscreenType type = null;
	
	public LockscreenGestureListener(Lockscreen lockscreen, LockscreenType type) {
		this.lockscreen = lockscreen;
		this.type = type;
	}
	
    @Override
    public final boolean onDown(MotionEvent event) { 
        return true;
    }
            
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
    	if (type == LockscreenType.GPIO) {
    		if (!lockscreen.switchBusy) {
    			lockscreen.switchBusy = true;
    			
    			// The current output state decides the direction: on becomes off, and off becomes
    			// on.
    			boolean turnOff = GPIO.readGpioOutput();
    			
    			if (turnOff) {
    				GPIO.setGpioOutputOff();
    			} else {
    				GPIO.setGpioOutputOn();
    			}
    			
    			// The "on" image is shown in both directions, because it marks the press rather
    			// than the output state.
    			String switchDesign = lockscreen.switchDesignPrefix + lockscreen.getString(R.string.lockscreenDesignSwitchSuffixOn);
    			int idOn = lockscreen.getResources().getIdentifier(switchDesign, "drawable", lockscreen.getPackageName());
    			lockscreen.switchView.setBackgroundResource(idOn);
    			
    			if (lockscreen.brightnessEffect) {
    				if (turnOff) {
    					lockscreen.setBrightness(0.1F);
    				} else {
    					lockscreen.setBrightness(1.0F);
    				}
    			}
    			
    			// The Handler is created on the UI thread, where gesture callbacks run, so the
    			// reset also runs there.
    			new Handler().postDelayed(new SwitchResetRunnable(lockscreen), 1000);
    		}	
    	} else {
    		lockscreen.finish();
    	}

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // The distances are measured since the previous onScroll call, not from the start of the
        // gesture. A slow drag in steps of 10 px therefore returns false each time and never
        // closes the screen.
        if (Math.abs(distanceX) < 25 && Math.abs(distanceY) < 25) {
        	return false;
        }

        lockscreen.finish();
        return true;
    }
}
