/*
 * Checks automatic reboot scheduling against Robolectric's shadow AlarmManager. Each case writes
 * the reboot preferences, calls AutomaticRebootAlarm.setup and reads back the single RTC_WAKEUP
 * alarm it leaves. The first case also fires that alarm and calls the receiver directly. It
 * expects the reboot activity to start and the wake lock to be released, even when the start
 * throws.
 */
package eu.evmenia.iqlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AutomaticRebootAlarmTest {
	/**
	 * One day in milliseconds, the upper bound on how far ahead a daily alarm may lie.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Test
	public void dailyIsTheNextTimeOfDayAndFiringStartsTheRebootAppUnderAWakeLock() {
		// Both ends of the day are tried; each setup replaces the previous alarm, since rebootAt
		// finds exactly one scheduled.
		for (String time : new String[] { "0:0", "23:59" }) {
			long trigger = rebootAt("Daily", time);
			long now = System.currentTimeMillis();
			assertTrue(time, trigger > now && trigger <= now + DAY);
			assertTime(time, trigger);
		}
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(new ComponentName("eu.evmenia.reboot", "eu.evmenia.reboot.EvmeniaRebootActivity"),
				shadowOf(app).getNextStartedActivity().getComponent());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// After firing, the fired alarm is gone and nothing new has been scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// without the reboot app the start fails, and the wake lock is released all the same
		shadowOf(app).checkActivities(true);
		assertThrows(ActivityNotFoundException.class, () -> new AutomaticRebootAlarm().onReceive(app, new Intent()));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void dayIntervalIsNDaysFromTodayAndDisabledCancels() {
		prefs.edit().putInt("automaticRebootDayIntervalNumberPickerPreference", 3).commit();
		long trigger = rebootAt("DayInterval", "3:30");
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, 3);
		expected.set(Calendar.MINUTE, 30);
		expected.set(Calendar.SECOND, 0);
		expected.add(Calendar.DAY_OF_MONTH, 3);
		// The expected time keeps the current milliseconds, hence the one-second tolerance. With
		// interval 3 at 3:30 the alarm is today's date plus three days at 3:30:00, whatever the
		// time of day is now.
		assertEquals(expected.getTimeInMillis(), trigger, 1000);

		prefs.edit().putString("automaticRebootListPreference", "Disabled").commit();
		AutomaticRebootAlarm.setup(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * Stores the reboot type and the "H:M" time, runs setup and returns the trigger time of the
	 * one wake-up alarm it must leave.
	 */
	private long rebootAt(String type, String time) {
		prefs.edit().putString("automaticRebootListPreference", type).putString("automaticRebootTimeTimePickerPreference", time).commit();
		AutomaticRebootAlarm.setup(app);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		return alarms.peekNextScheduledAlarm().triggerAtTime;
	}

	private static void assertTime(String time, long millis) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(millis);
		// Hours and minutes are joined without zero padding, matching the "0:0" form of the stored
		// preference.
		assertEquals(time, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
	}
}
