/*
 * Holds a summary string and, when run, writes it onto the activity's
 * evmeniaSupportAccessCheckBoxPreference, so the update can be deferred to whatever thread runs
 * it.
 */
package eu.evmenia.iqlauncher.settings;

final class SetSummaryRunnable implements Runnable {
	final SettingActivity activity;
	private final String summary;

	SetSummaryRunnable(SettingActivity activity, String summary) {
		this.activity = activity;
		this.summary = summary;
	}

	@Override
	public final void run() {
		this.activity.evmeniaSupportAccessCheckBoxPreference.setSummary(this.summary);
	}
}
