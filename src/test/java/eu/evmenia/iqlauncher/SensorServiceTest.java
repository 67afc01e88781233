/*
 * Exercises SensorService with three shadow sensors. It is started from the intent MainActivity
 * asks for, then fed light, proximity and temperature events through SensorManager's listeners.
 * The cases check the brightness written to system settings, the proximity wake lock and the
 * activity it opens, and the temperature property files. They also check foreground mode and power
 * button broadcasts on screen off and on. The static lockscreen countdown is stopped after every
 * case so it cannot reach the next.
 */
package eu.evmenia.iqlauncher;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import eu.evmenia.iqlauncher.lockscreen.Lockscreen;
import eu.evmenia.iqlauncher.lockscreen.LockscreenUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SensorService, as MainActivity starts it, with the sensors of Robolectric's SensorManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SensorServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Shadow sensors of the three types fed below; setUp registers them with the SensorManager the
	 * service uses.
	 */
	private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
	private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	private final Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
	private SensorManager sensorManager;

	@Before
	public void setUp() {
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(light);
		shadowOf(sensorManager).addSensor(proximity);
		shadowOf(sensorManager).addSensor(temperature);
		// The flag lets MainActivity pass its device check, which it must do before it starts the
		// service.
		prefs.edit().putBoolean("deviceSupported", true).commit();
	}

	@After
	public void tearDown() {
		LockscreenUtils.stopLockscreenCountdown();
	}

	/** Starts MainActivity and creates the SensorService it asked for. */
	private ServiceController<SensorService> startService() {
		// Starting MainActivity only records a SensorService intent; the service object is built
		// from that intent below.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent sensorService = null;
		for (Intent s : shadowOf(app).getAllStartedServices()) {
			// If several SensorService intents were recorded, the last one is used.
			if (s.getComponent().getClassName().equals(SensorService.class.getName())) {
				sensorService = s;
			}
		}
		assertNotNull(sensorService);
		// Activities and broadcasts from the activity's own start are cleared, so later checks see
		// only what the service does.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearBroadcastIntents();
		// Only onCreate runs, not onStartCommand, and events sent afterwards already reach the
		// service.
		return Robolectric.buildService(SensorService.class, sensorService).create();
	}

	private void send(Sensor sensor, float... values) {
		for (float value : values) {
			// Each value becomes a separate one-value event, so send(light, 10, 10240, 640)
			// delivers three readings.
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build());
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static float[] repeat(float value, int count) {
		float[] values = new float[count];
		java.util.Arrays.fill(values, value);
		return values;
	}

	private int brightness() {
		// Returns -1 when no brightness is stored.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	@Test
	public void adaptiveBrightnessFollowsMedianWithinRangeOnlyWhenOn() {
		prefs.edit().putBoolean("adaptiveBrightnessCheckBoxPreference", true).putString("adaptiveBrightnessRangeMin", "10").putString("adaptiveBrightnessRangeMax", "80").commit();
		// A distinct starting value, so finding 3 later means the service did not write.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 3);
		ServiceController<SensorService> service = startService();
		send(light, 10, 10240, 640);
		idle(1000);
		// median 640 is step 4 of 7: 10 + 4 * 70 / 7 = 50 % of 255
		assertEquals(127, brightness());
		send(light, repeat(10240, 10));
		idle(2000);
		assertEquals(127, brightness()); // at most every 10 s
		service.destroy();

		prefs.edit().putBoolean("adaptiveBrightnessCheckBoxPreference", false).commit();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 3);
		startService();
		send(light, 10240);
		idle(2000);
		// With adaptive brightness off, a bright reading leaves the setting at 3.
		assertEquals(3, brightness());
	}

	@Test
	public void proximityNearTakesWakeLockAndOpensWakeupTargetFarReleases() {
		ShadowSettings.setCanDrawOverlays(true);
		prefs.edit().putString("lockscreenTypeListPreference", "Image").putString("displayPowerListPreference", "OffSensor")
				.putString("displayPowerSensorRangeListPreference", "100").putString("displayPowerSensorWakeupListPreference", "Launcher").commit();
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("eu.evmenia.vision", "eu.evmenia.vision.Main"));
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("eu.evmenia.vision", "eu.evmenia.vision.Main"), launcher);
		startService();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

		// Eleven readings of 40, inside the range of 100, take the wake lock; with the screen on
		// nothing is started.
		send(proximity, repeat(40, 11)); // screen on: no wakeup target
		assertTrue(wakeLock.isHeld());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Readings of 150 lie beyond the range of 100 and release the lock.
		send(proximity, repeat(150, 11)); // beyond the range
		assertFalse(wakeLock.isHeld());

		// After SCREEN_OFF, a near reading also starts the configured wakeup target.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		// Each wakeup value paired with the activity class it must start: the launcher, the
		// lockscreen or the registered app's launcher activity.
		String[][] targets = {{"Launcher", MainActivity.class.getName()}, {"Lockscreen", Lockscreen.class.getName()}, {"App", "eu.evmenia.vision.Main"}};
		for (String[] target : targets) {
			prefs.edit().putString("displayPowerSensorWakeupListPreference", target[0]).commit();
			send(proximity, repeat(40, 11));
			assertTrue(wakeLock.isHeld());
			assertEquals(target[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// A single far reading of 819 is enough to release the lock.
			send(proximity, 819);
			assertFalse(wakeLock.isHeld());
		}

		// With the range raised to 300, readings of 150 count as near.
		prefs.edit().putString("displayPowerSensorRangeListPreference", "300").commit();
		send(proximity, repeat(150, 11));
		assertTrue(wakeLock.isHeld());
		prefs.edit().putString("displayPowerListPreference", "On").commit();
		send(proximity, 819);
		assertTrue(wakeLock.isHeld()); // other display power modes leave the lock alone
	}

	@Test
	public void temperatureWritesOriginalAndCalibratedProperties() throws Exception {
		File properties = new File(System.getenv("PROPERTY_DIR"));
		properties.mkdirs();
		Files.write(new File(properties, "persist.sys.tc_gradient").toPath(), "1.1\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(properties, "persist.sys.tc_offset").toPath(), "1.5\n".getBytes(StandardCharsets.UTF_8));
		startService();
		send(temperature, 25.0f);
		// original = (calibrated - offset) / gradient
		assertEquals("21.36", read(properties, "persist.sys.tc_original"));
		assertEquals("25.0", read(properties, "persist.sys.tc_calibrated"));

		new File(properties, "persist.sys.tc_gradient").delete();
		new File(properties, "persist.sys.tc_offset").delete();
		send(temperature, 22.5f);
		// With both calibration files deleted, the original equals the reading, 22.50, as for
		// gradient 1 and offset 0.
		assertEquals("22.50", read(properties, "persist.sys.tc_original"));
		assertEquals("22.5", read(properties, "persist.sys.tc_calibrated"));
	}

	private static String read(File dir, String property) throws Exception {
		// Trimming drops a trailing newline the file may end with.
		return new String(Files.readAllBytes(new File(dir, property).toPath()), StandardCharsets.UTF_8).trim();
	}

	@Test
	public void screenOffGoesForegroundScreenOnLeavesAndShowsPowerButton() {
		prefs.edit().putBoolean("showVirtualPowerButtonCheckBoxPreference", true).commit();
		SensorService service = startService().get();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		// Screen off puts the service in the foreground with notification id 1, on a channel named
		// after the service's canonical class name, with a tap intent set.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(SensorService.class.getCanonicalName(), notification.getChannelId());
		assertNotNull(notification.contentIntent);
		assertFalse(shadowOf(service).isForegroundStopped());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(500);
		// Screen on leaves foreground within the 500 ms idle.
		assertTrue(shadowOf(service).isForegroundStopped());
		int shown = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("rk.android.poweronoff.SHOW".equals(i.getAction())) {
				// Every SHOW broadcast must ask for the button to be shown.
				assertTrue(i.getBooleanExtra("show", false));
				shown++;
			}
		}
		assertEquals(2, shown); // after screen off and after screen on
	}
}
