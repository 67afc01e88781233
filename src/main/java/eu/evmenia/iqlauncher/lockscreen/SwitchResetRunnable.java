/*
 * Restores the wall switch after a press: it shows the off image, returns the brightness to the
 * resting 0.45 when the effect is enabled, and then clears switchBusy.
 */
package eu.evmenia.iqlauncher.lockscreen;

import eu.evmenia.iqlauncher.R;

final class SwitchResetRunnable implements Runnable {
	final Lockscreen lockscreen;
	
	SwitchResetRunnable(Lockscreen lockscreen) {
		this.lockscreen = lockscreen;
	}
	
    public final void run() {
    	String switchDesign = lockscreen.switchDesignPrefix + lockscreen.getString(R.string.lockscreenDesignSwitchSuffixOff);
		int idOff = lockscreen.getResources().getIdentifier(switchDesign, "drawable", lockscreen.getPackageName());
		lockscreen.switchView.setBackgroundResource(idOff);
		
		if (lockscreen.brightnessEffect) {
			lockscreen.setBrightness(0.45F);
		}
	
		// Cleared last, so no new press can begin until the image and brightness are back.
		lockscreen.switchBusy = false;
    }
}
