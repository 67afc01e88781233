/*
 * Periodic task that smooths light readings and sets the screen brightness from them. Each run may
 * add MainActivity's latest light level to a sample list and takes the median of up to 11 samples.
 * At most once every 10 seconds it maps that median onto the percentage range stored in
 * preferences and writes the result to the system brightness setting. The task then posts itself
 * again after one second for as long as activity.handler is non-null.
 */
package eu.evmenia.iqlauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.evmenia.iqlauncher.utils.Utils;

final class BrightnessAdjuster implements Runnable {
	
	final MainActivity activity;
	
	BrightnessAdjuster(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Check if there is a new light level
		if ((activity.lastLightLevel != -1) && ((System.currentTimeMillis() - activity.lastLightTime) >= 1000))
			activity.lightSamples.add(activity.lastLightLevel);
		// Compute the median of the lightSamples
		int median = -1;
		// Sorting a copy keeps lightSamples in arrival order, which the oldest-first removal below
		// relies on. For samples [5, 1, 3] the sorted copy is [1, 3, 5], and index 3/2 = 1 gives
		// 3.
		if (activity.lightSamples.size() != 0) {
			// Build ordered copy of lightSamples
			final List<Integer> orderedSamples = new ArrayList<Integer>(activity.lightSamples);
			Collections.sort(orderedSamples);
			// Compute median using ordered copy
			median = orderedSamples.get(activity.lightSamples.size() / 2);
		}
		// Shift samples
		if (activity.lightSamples.size() >= 11)
			activity.lightSamples.remove(0);
		// Adjust brightness
		if ((median != -1) && ((System.currentTimeMillis() - activity.lastAdjustTime) >= 10000)) {
			activity.lastAdjustTime = System.currentTimeMillis();
			// Calculate new brightness
			int newBrightness;
			final int rangeMin  = Integer.valueOf(activity.prefs.getString("adaptiveBrightnessRangeMin", activity.getString(R.string.adaptiveBrightnessRangeMinPreferenceValueDefault)));
			final int rangeSize = Integer.valueOf(activity.prefs.getString("adaptiveBrightnessRangeMax", activity.getString(R.string.adaptiveBrightnessRangeMaxPreferenceValueDefault))) - rangeMin;
			// The median's position in LIGHT_SENSOR_VALUES is scaled across the range, multiplying
			// before dividing to limit integer truncation. With min 20, max 80 and the median at
			// index 3 of a 7-entry list: 60*3/6 + 20 = 50%, and 255*50/100 = 127.
			newBrightness = (((rangeSize * Utils.LIGHT_SENSOR_VALUES.indexOf(median)) / (Utils.LIGHT_SENSOR_VALUES.size() - 1)) + rangeMin);
			newBrightness = (255 * newBrightness) / 100;
			// Set new brightness
			try {
				// Failures such as a missing permission are printed and not rethrown, so the
				// re-queue below still runs.
				android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, newBrightness);
			} catch (Exception excep1) {
				excep1.printStackTrace();
			}
		}
		// Re-Queue
		if (activity.handler != null)
			activity.handler.postDelayed(activity.adjustRunnable, 1000);
	}
	
}
