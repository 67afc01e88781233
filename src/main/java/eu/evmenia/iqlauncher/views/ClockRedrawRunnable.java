/*
 * Redraws an AnalogClock when run by invalidating it; invalidate must be called on the UI thread.
 */
package eu.evmenia.iqlauncher.views;

final class ClockRedrawRunnable implements Runnable {
	final AnalogClock clock;

	ClockRedrawRunnable(final AnalogClock clock) {
		this.clock = clock;
	}

	@Override
	public final void run() {
		this.clock.invalidate();
	}
}
