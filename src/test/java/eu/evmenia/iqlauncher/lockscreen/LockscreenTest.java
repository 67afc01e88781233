/*
 * Tests the lockscreen flow end to end. MainActivity starts the GlobalTouchListener service and
 * the LockscreenCountdown thread, and the countdown launches Lockscreen after the idle timeout.
 * Each lockscreen type shows its content, and leaving returns to the remembered app, either
 * directly or through LockscreenPassword. Settings go into the default shared preferences through
 * prefs, and image files are real PNGs in a per-test temporary folder. The static
 * LockscreenCountdown.previousAppPackage and previousAppActivity fields are shared state: setUp
 * presets them, the countdown may overwrite them, and leaving reads them. started() drains the
 * application's queue of started activities, so each check sees only what was started since the
 * previous call.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.evmenia.iqlauncher.MainActivity;
import eu.evmenia.iqlauncher.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The lockscreen: idle timeout, the lockscreen types, leaving (with and without password). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LockscreenTest {
	/**
	 * The app taken to be in front before the lockscreen. By default, leaving the lockscreen goes
	 * back to its .Main activity.
	 */
	private static final String APP = "com.example.vision";
	private static final String LOCKSCREEN = Lockscreen.class.getName();
	private final Application app = RuntimeEnvironment.getApplication();
	private File dir;

	@Before
	public void setUp() throws Exception {
		// createTempFile reserves a unique name. Deleting the file and recreating the path as a
		// directory gives a fresh folder under that name.
		dir = File.createTempFile("lockscreen", "");
		dir.delete();
		dir.mkdirs();
		// Preset in every test so that leaving always has an app to return to, even when no
		// countdown has run.
		LockscreenCountdown.previousAppPackage = APP;
		LockscreenCountdown.previousAppActivity = APP + ".Main";
	}

	@After
	public void tearDown() {
		// Stops the countdown thread so that it cannot start a lockscreen during a later test.
		LockscreenUtils.stopLockscreenCountdown();
		// Deletes only one level. The sub folder from the slideshow test is empty, so delete
		// removes it too.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	private void prefs(Object... keyValues) {
		// deviceSupported is always set to true first. The arguments are key/value pairs: Boolean
		// values are stored as booleans, and every other value is cast to String.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("deviceSupported", true);
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] instanceof Boolean) {
				e.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
			} else {
				e.putString((String) keyValues[i], (String) keyValues[i + 1]);
			}
		}
		// commit writes synchronously, so the values are in place before the next activity reads
		// them.
		e.commit();
	}

	/** The classes of the activities started since the last call. */
	private List<String> started() {
		// Each call to getNextStartedActivity removes the intent it returns, and the loop ends at
		// null. An intent without a component is recorded by its action.
		List<String> names = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
		}
		return names;
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touch(View view, int action, float x) {
		// Down time and event time are the same instant. y is fixed at 10 and meta state is 0.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
	}

	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_UP, 10);
		// Half a second of looper time lets delayed click handling run.
		idle(500);
	}

	/** The file a shown bitmap was decoded from. */
	private static String file(Drawable d) {
		// Only works for a BitmapDrawable; any other drawable throws ClassCastException.
		return shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath();
	}

	private static boolean shows(Drawable d, int resId) {
		// True when the shadow records the drawable as loaded from that resource id.
		return shadowOf(d).getCreatedFromResId() == resId;
	}

	private String png(String name) throws Exception {
		File file = new File(dir, name);
		// A 4×4 RGB image, written as PNG so that it can be decoded and its path recorded.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	private static boolean countdownAlive() {
		// Scans every live JVM thread for a running LockscreenCountdown instance.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof LockscreenCountdown && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private boolean touchListenerStarted() {
		// True once a started service intent names GlobalTouchListener.
		for (Intent s : shadowOf(app).getAllStartedServices()) {
			if (s.getComponent().getClassName().equals(GlobalTouchListener.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void idleTimeoutStartsLockscreenUnlessTouched() throws Exception {
		// The overlay permission is granted, which the touch listener and countdown need in order
		// to start.
		ShadowSettings.setCanDrawOverlays(true);
		// Timeout value 2: touches lasting 2.5 s must not lock the panel, but the lockscreen must
		// follow within 4 s after they stop.
		prefs("lockscreenTypeListPreference", "Image", "lockscreenTimeoutEditTextPreference", "2");
		// A running task and a foreground process place APP's Settings activity in front, for the
		// countdown to record as the app to return to.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(APP, APP + ".Settings");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(APP, 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(process));

		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(touchListenerStarted());
		// A separately created service instance. The shadow of its window manager lists the added
		// views, and the last one is taken as the touch overlay.
		GlobalTouchListener listener = Robolectric.buildService(GlobalTouchListener.class).create().get();
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(listener.getSystemService(Context.WINDOW_SERVICE))).getViews();
		View overlay = views.get(views.size() - 1);
		// touches keep the panel awake past the timeout
		for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(250)) {
			// Sent every 250 ms of real time, since the countdown thread measures idleness by the
			// wall clock.
			touch(overlay, MotionEvent.ACTION_OUTSIDE, 0);
		}
		assertFalse(started().contains(LOCKSCREEN));
		boolean locked = false;
		// Waits up to 40 × 100 ms = 4 s for the countdown to start the lockscreen.
		for (int i = 0; i < 40 && !locked; i++) {
			Thread.sleep(100);
			locked = started().contains(LOCKSCREEN);
		}
		assertTrue(locked);
		// The countdown replaced the preset activity with the top activity of the running task.
		assertEquals(APP, LockscreenCountdown.previousAppPackage);
		assertEquals(APP + ".Settings", LockscreenCountdown.previousAppActivity);
	}

	@Test
	public void nothingStartsWhenDisabledOrWithoutOverlayPermission() {
		ShadowSettings.setCanDrawOverlays(true);
		// The Disabled type with permission, and then the Image type without permission: neither
		// start the listener nor the countdown.
		prefs("lockscreenTypeListPreference", "Disabled");
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowSettings.setCanDrawOverlays(false);
		prefs("lockscreenTypeListPreference", "Image");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(touchListenerStarted());
		assertFalse(countdownAlive());
	}

	@Test
	public void imageTypeShowsChosenFileDefaultOrAnonymizeImage() throws Exception {
		String image = png("image.png");
		// Mixes Boolean and String values, which go through prefs' type check.
		prefs("lockscreenTypeListPreference", "Image", "lockscreenClockCheckBoxPreference", true, "lockscreenImageEditTextPreference", image);
		Lockscreen lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
		assertEquals(image, file(((ImageView) lockscreen.findViewById(R.id.lockscreenImageImageView)).getDrawable()));
		assertEquals(View.VISIBLE, lockscreen.findViewById(R.id.lockscreenClockTextClock).getVisibility());

		// An empty image path falls back to the black default image. With the clock turned off,
		// the TextClock is GONE rather than only invisible.
		prefs("lockscreenClockCheckBoxPreference", false, "lockscreenImageEditTextPreference", "");
		lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
		assertTrue(shows(((ImageView) lockscreen.findViewById(R.id.lockscreenImageImageView)).getDrawable(), R.drawable.lockscreen_image_black));
		assertEquals(View.GONE, lockscreen.findViewById(R.id.lockscreenClockTextClock).getVisibility());

		// Turning anonymize on switches to the anonymize variant of the black default.
		prefs("anonymizeCheckBoxPreference", true);
		lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
		assertTrue(shows(((ImageView) lockscreen.findViewById(R.id.lockscreenImageImageView)).getDrawable(), R.drawable.lockscreen_image_black_anonymize));
	}

	@Test
	public void slideshowShowsFolderImagesByNameElseDefaults() throws Exception {
		// b is created before a, so the expected order a then b comes from sorting by name, not by
		// creation time.
		String b = png("b.png");
		String a = png("a.png");
		// A subfolder does not become a page; only the two files do.
		new File(dir, "sub").mkdir();
		prefs("lockscreenTypeListPreference", "Slideshow", "lockscreenSlideshowFolderEditTextPreference", dir.getPath(),
				"lockscreenSlideshowIntervalEditTextPreference", "3");
		ViewFlipper flipper = Robolectric.buildActivity(Lockscreen.class).setup().get().findViewById(R.id.lockscreenSlideshowViewFlipper);
		assertEquals(2, flipper.getChildCount());
		assertEquals(a, file(((ImageView) flipper.getChildAt(0)).getDrawable()));
		assertEquals(b, file(((ImageView) flipper.getChildAt(1)).getDrawable()));
		assertTrue(flipper.isFlipping());
		assertEquals(3000, (int) ReflectionHelpers.getField(flipper, "mFlipInterval"));

		// Once the folder has no images left, the two defaults, black then white, fill the
		// flipper.
		new File(dir, "a.png").delete();
		new File(dir, "b.png").delete();
		flipper = Robolectric.buildActivity(Lockscreen.class).setup().get().findViewById(R.id.lockscreenSlideshowViewFlipper);
		assertEquals(2, flipper.getChildCount());
		assertTrue(shows(((ImageView) flipper.getChildAt(0)).getDrawable(), R.drawable.lockscreen_image_black));
		assertTrue(shows(((ImageView) flipper.getChildAt(1)).getDrawable(), R.drawable.lockscreen_image_white));
	}

	@Test
	public void virtualWallSwitchShowsDesignAndSwitchesOnTap() {
		// The GPIO type shows a wall and a switch plate chosen by resource name, along with the
		// switch's name text and the brightness effect.
		prefs("lockscreenTypeListPreference", "GPIO", "lockscreenDesignWallImageListPreference", "lockscreen_background_wood",
				"lockscreenDesignSwitchImageListPreference", "lockscreen_switch_dark_thin",
				"lockscreenDesignSwitchIconImageListPreference", "lockscreen_switch_icon_alarm",
				"lockscreenDesignSwitchNameEditTextPreference", "Garden", "lockscreenDesignBrightnessEffectCheckBoxPreference", true);
		Lockscreen lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
		View wall = lockscreen.findViewById(R.id.lockscreenWallImageView);
		ImageView plate = lockscreen.findViewById(R.id.lockscreenSwitchImageView);
		assertTrue(shows(wall.getBackground(), R.drawable.lockscreen_background_wood));
		// The plate background is the chosen switch name with _off appended while off, and with
		// _on appended after a tap.
		assertTrue(shows(plate.getBackground(), R.drawable.lockscreen_switch_dark_thin_off));
		assertTrue(shows(plate.getDrawable(), R.drawable.lockscreen_switch_icon_alarm));
		assertEquals("Garden", ((TextView) lockscreen.findViewById(R.id.lockscreenSwitchNameTextView)).getText().toString());
		// With the brightness effect on, the window is dimmed to 0.45 while the switch is off and
		// raised to 1.0 while it is on.
		assertEquals(0.45f, lockscreen.getWindow().getAttributes().screenBrightness, 0.001);

		// A tap does not close this type. After 1 s of looper time the switch returns to off and
		// switchBusy clears.
		tap(wall);
		assertTrue(shows(plate.getBackground(), R.drawable.lockscreen_switch_dark_thin_on));
		assertEquals(1.0f, lockscreen.getWindow().getAttributes().screenBrightness, 0.001);
		assertFalse(lockscreen.isFinishing());
		idle(1000);
		assertTrue(shows(plate.getBackground(), R.drawable.lockscreen_switch_dark_thin_off));
		assertEquals(0.45f, lockscreen.getWindow().getAttributes().screenBrightness, 0.001);
		assertFalse(lockscreen.switchBusy);
	}

	@Test
	public void visionTypesCloseOnTerminateWithoutPassword() {
		// Both vision types close on the TERMINATE broadcast without asking, even though a
		// password is set.
		for (String type : new String[] {"VisionApp", "VisionNative"}) {
			prefs("lockscreenTypeListPreference", type, "lockscreenPasswordEditTextPreference", "4711");
			ActivityController<Lockscreen> controller = Robolectric.buildActivity(Lockscreen.class).setup();
			app.sendBroadcast(new Intent("eu.evmenia.launcher.lockscreen.TERMINATE"));
			// An idle of zero length still delivers the pending broadcast.
			idle(0);
			assertTrue(controller.get().isFinishing());
			// The return to the previous app is triggered on pause. 200 ms of looper time lets the
			// delayed start run.
			controller.pause();
			idle(200);
			assertEquals(List.of(APP + ".Main"), started());
			controller.stop().destroy();
		}
		// Neither case sent a password broadcast.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			assertNotEquals("LOCKSCREEN_PASSWORD_BROADCAST", i.getAction());
		}
	}

	@Test
	public void tapOrSwipeClosesAndPreviousAppReturns() {
		prefs("lockscreenTypeListPreference", "Image");
		// the previous app comes back through its launch intent when no activity was remembered
		LockscreenCountdown.previousAppActivity = null;
		ComponentName main = new ComponentName(APP, APP + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		ActivityController<Lockscreen> controller = Robolectric.buildActivity(Lockscreen.class).setup();
		tap(controller.get().findViewById(R.id.lockscreenImageImageView));
		assertTrue(controller.get().isFinishing());
		controller.pause();
		idle(200);
		assertEquals(List.of(APP + ".Main"), started());
		// The countdown thread is running again after the lockscreen is left.
		assertTrue(countdownAlive());

		controller = Robolectric.buildActivity(Lockscreen.class).setup();
		View image = controller.get().findViewById(R.id.lockscreenImageImageView);
		touch(image, MotionEvent.ACTION_DOWN, 10);
		// Moving 290 px from the down point counts as a swipe, and the lockscreen finishes without
		// an up event.
		touch(image, MotionEvent.ACTION_MOVE, 300);
		assertTrue(controller.get().isFinishing());

		// screen off: back to the launcher instead
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// With the screen not interactive, pausing starts MainActivity instead of the previous
		// app.
		controller.pause();
		idle(200);
		assertEquals(List.of(MainActivity.class.getName()), started());
	}

	@Test
	public void passwordAsksBeforePreviousAppReturns() {
		ShadowSettings.setCanDrawOverlays(true);
		prefs("lockscreenTypeListPreference", "Image", "lockscreenPasswordEditTextPreference", "4711");
		// MainActivity is set up first, and the following started() call discards whatever it
		// launched.
		Robolectric.buildActivity(MainActivity.class).setup();
		started();
		ActivityController<Lockscreen> lockscreen = Robolectric.buildActivity(Lockscreen.class).setup();
		tap(lockscreen.get().findViewById(R.id.lockscreenImageImageView));
		// With a password set, pausing starts LockscreenPassword instead of the app.
		lockscreen.pause();
		idle(0);
		assertEquals(List.of(LockscreenPassword.class.getName()), started());

		// right password, wrong password, cancel; then leaving the dialog otherwise asks again
		String[][] cases = {{"4711", APP + ".Main"}, {"1234", LOCKSCREEN}, {null, LOCKSCREEN}, {"", LockscreenPassword.class.getName()}};
		for (String[] c : cases) {
			String password = c[0];
			ActivityController<LockscreenPassword> controller = Robolectric.buildActivity(LockscreenPassword.class).setup();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			if (password == null) {
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (!password.isEmpty()) {
				((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			idle(0);
			// The follow-up start is triggered only when the password activity is paused.
			controller.pause();
			idle(200);
			assertTrue(controller.get().isFinishing());
			assertEquals(List.of(c[1]), started());
		}
		// The wrong-password case left this toast behind.
		assertEquals(app.getString(R.string.wrongPassword), ShadowToast.getTextOfLatestToast());

		// a password removed meanwhile reads as empty: OK unlocks
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("lockscreenPasswordEditTextPreference").commit();
		// The removed key compares equal to the field left empty, so OK unlocks and APP's main
		// activity returns.
		ActivityController<LockscreenPassword> controller = Robolectric.buildActivity(LockscreenPassword.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		controller.pause();
		idle(200);
		assertEquals(List.of(APP + ".Main"), started());
	}
}
