/*
 * Tests the vision operating-mode list preference. It reads and writes
 * Utils.VISION_OPERATING_MODE_PROPERTY through the setprop and getprop commands. setMode sets the
 * property before the settings screen is built, and clearMode empties it after every test. The
 * switching test picks Client from the list dialog and waits for the property to change. It then
 * checks that the summary is rebuilt on resume. With the property empty, the preference is not in
 * the screen at all.
 */
package eu.evmenia.iqlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.ListPreference;

import eu.evmenia.iqlauncher.settings.SettingActivity;
import eu.evmenia.iqlauncher.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The vision property lives with the panel's setprop/getprop (stand-ins: stubs/bin). */
@RunWith(RobolectricTestRunner.class)
public class VisionOperatingModeTest {
	private static final String KEY = "visionOperatingModeListPreference";

	@After
	public void clearMode() throws Exception {
		// Restoring the empty value keeps the hidden-setting test independent of test order.
		setMode("");
	}

	@Test
	public void switchingRunsSetVisionModeAndTheModeReadBackShows() throws Exception {
		setMode("server");
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity activity = controller.get();
		ListPreference mode = (ListPreference) activity.findPreference(KEY);
		// The summary shows the stored lowercase value with a capital first letter.
		assertEquals("Current mode: Server", mode.getSummary());

		mode.performClick(activity.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		// Selects the entry through the index of its value, as a tap in the list dialog would.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, mode.findIndexOfValue("Client"), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.visionOperatingModeMessage), ShadowToast.getTextOfLatestToast());
		// The mode is written by an external command, so the loop polls for up to 10 s in 50 ms
		// steps.
		for (long end = System.currentTimeMillis() + 10000; !"client".equals(Utils.getVisionOperatingMode()) && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertEquals("client", Utils.getVisionOperatingMode());

		// Blanking the summary shows that onResume reads the property again instead of keeping the
		// old text.
		mode.setSummary("");
		controller.pause().resume();
		assertEquals("Current mode: Client", mode.getSummary());
	}

	@Test
	public void withoutAModeTheSettingIsHidden() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertNull(activity.findPreference(KEY));
	}

	private static void setMode(String mode) throws Exception {
		// waitFor blocks until setprop exits, so the property is in place before the activity
		// reads it.
		new ProcessBuilder("setprop", Utils.VISION_OPERATING_MODE_PROPERTY, mode).start().waitFor();
	}
}
