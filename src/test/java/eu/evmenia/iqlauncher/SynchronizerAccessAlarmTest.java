/*
 * Checks SynchronizerAccessAlarm. When ADB is enabled and synchronizerAccessTimeoutPreference
 * holds a future end time, an alarm is scheduled for exactly that time. Firing the alarm turns ADB
 * off, stores -1 and unchecks the checkbox in an open settings screen. A timeout of -1, or ADB
 * switched off, leaves nothing scheduled. The tests use Robolectric's global settings, default
 * preferences and the shadow alarm manager.
 */
package eu.evmenia.iqlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import eu.evmenia.iqlauncher.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SynchronizerAccessAlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Test
	public void timeoutEndSwitchesAdbOffAndTheSettingsScreenHears() throws Exception {
		// One hour ahead: 3,600,000 ms added to the current time.
		long end = System.currentTimeMillis() + 3600000;
		Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
		prefs.edit().putLong("synchronizerAccessTimeoutPreference", end).commit();
		// Only onCreate runs, and the alarm must already be scheduled at that point.
		Robolectric.buildActivity(MainActivity.class).create();
		assertEquals(end, alarms.peekNextScheduledAlarm().triggerAtTime);

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBoxPreference access = (CheckBoxPreference) settings.findPreference("synchronizerAccessCheckBoxPreference");
		// The box reads as checked while ADB is on and the end time is still pending.
		assertTrue(access.isChecked());
		// Fires the scheduled alarm. Idling the looper then lets the settings screen's listener
		// react to the change.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED));
		// -1 is the same value the second test uses for an unlimited timeout, and no alarm remains
		// afterwards.
		assertEquals(-1, prefs.getLong("synchronizerAccessTimeoutPreference", 0));
		assertFalse(access.isChecked());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void unlimitedOrAdbOffSetsNoAlarm() {
		Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
		prefs.edit().putLong("synchronizerAccessTimeoutPreference", -1).commit();
		// Timeout -1 with ADB on schedules nothing.
		SynchronizerAccessAlarm.setup(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
		// A future end time with ADB off also schedules nothing, so an alarm needs both
		// conditions.
		prefs.edit().putLong("synchronizerAccessTimeoutPreference", System.currentTimeMillis() + 3600000).commit();
		SynchronizerAccessAlarm.setup(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
