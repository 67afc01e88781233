/*
 * Shared setup for the home-screen tests. Before each case the device-supported flag is set and
 * the welcome dialog is turned off, so MainActivity reaches its normal layout. Helpers start or
 * resume the activity, register launcher apps, find app-area buttons by number and drive the
 * latest alert dialog. start must run before button, label or reload, since those use the
 * controller and activity it sets.
 */
package eu.evmenia.iqlauncher;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** What the home-screen tests share: MainActivity started past the device check, its buttons. */
abstract class HomeScreenBase {

	/**
	 * Package names the tests register together as the panel's own apps.
	 */
	static final String[] COMPANY_APPS = {"eu.evmenia.vision", "eu.evmenia.videophoneV4", "eu.evmenia.ipcamviewer", "eu.evmenia.kioskbrowser", "eu.evmenia.screencleaner"};
	/**
	 * The six app-area button layouts in on-screen order; button(n) picks from them counting from
	 * 1.
	 */
	static final int[] BUTTONS = {R.id.appAreaButton1RelativeLayout, R.id.appAreaButton2RelativeLayout, R.id.appAreaButton3RelativeLayout,
			R.id.appAreaButton4RelativeLayout, R.id.appAreaButton5RelativeLayout, R.id.appAreaButton6RelativeLayout};

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void pastDeviceCheck() {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		prefs.edit().putBoolean("deviceSupported", true).putBoolean("welcomeMessageCheckBoxPreference", false).commit();
	}

	/** Installs apps that have a launcher activity, as the panel has the company apps. */
	static void install(String... packages) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String p : packages) {
			// Each package gets one activity named package plus ".Main" with a MAIN/LAUNCHER
			// filter, the component a tap is expected to start.
			ComponentName main = new ComponentName(p, p + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addActivityIfNotPresent(main);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	void start() {
		// setup drives create, start and resume; the idle then runs work the activity posted to
		// the main looper.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		activity = controller.get();
	}

	/** Back on the home screen: onResume loads it anew. */
	void reload() {
		// Pause then resume repeats onResume, which rebuilds the screen from the current
		// preferences and database.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	View button(int n) {
		// n counts from 1, so button(1) is BUTTONS[0]; an n outside 1 to 6 throws.
		return activity.findViewById(BUTTONS[n - 1]);
	}

	TextView label(int n) {
		return button(n).findViewById(R.id.labelTextView);
	}

	/**
	 * Idles first so a dialog posted to the main looper has been shown; returns the latest alert
	 * dialog even after it was dismissed.
	 */
	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog) {
		// Clicks the positive button, then idles so the work its handler posted finishes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
