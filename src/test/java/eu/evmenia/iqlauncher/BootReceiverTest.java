/*
 * Sends BOOT_COMPLETED and checks what boot does with the preferences. The autostart app or URL
 * opens only after a delay on the main looper. The automatic reboot alarm is armed at once, and
 * the virtual power button broadcast goes out. boot() runs the receivers, and a later 5 s idle
 * releases the delayed start.
 */
package eu.evmenia.iqlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowApplication shadowApp = shadowOf(app);

	@Test
	public void bootStartsTheAutostartAppLaterArmsTheRebootAndShowsThePowerButton() {
		ComponentName vision = new ComponentName("eu.evmenia.vision", "eu.evmenia.vision.MainActivity");
		// The autostart app is registered with a MAIN/LAUNCHER filter, because boot must start it
		// through an intent carrying that category.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(vision);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(vision, launcher);
		prefs.edit().putString("autostartListPreference", "App").putString("appAutostartListPreference", "vision")
				.putString("automaticRebootListPreference", "Daily").putBoolean("showVirtualPowerButtonCheckBoxPreference", true).commit();

		boot();
		// Nothing starts during the immediate idle; the start is posted with a delay that the 5 s
		// idle covers.
		assertNull(shadowApp.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent started = shadowApp.getNextStartedActivity();
		assertEquals(vision, started.getComponent());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The next scheduled alarm's PendingIntent is unwrapped to its saved intent, whose
		// component must be the AutomaticRebootAlarm class.
		assertEquals(AutomaticRebootAlarm.class.getName(), shadowOf(shadowOf(
				(AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		Intent power = null;
		// If several SHOW broadcasts were sent, the last one is checked.
		for (Intent broadcast : shadowApp.getBroadcastIntents())
			if ("rk.android.poweronoff.SHOW".equals(broadcast.getAction()))
				power = broadcast;
		assertTrue(power.getBooleanExtra("show", false));
	}

	@Test
	public void bootOpensTheAutostartUrlWithHttpWhenItHasNoScheme() {
		prefs.edit().putString("autostartListPreference", "URL").putString("urlAutostartEditTextPreference", "example.org/panel").commit();
		boot();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent started = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://example.org/panel", started.getDataString());
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The idle lets the broadcast reach its receivers and runs their non-delayed posted work.
		ShadowLooper.idleMainLooper();
	}
}
