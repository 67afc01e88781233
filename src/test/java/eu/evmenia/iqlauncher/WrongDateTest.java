/*
 * Tests the dialog MainActivity raises when the device date is wrong. ClockRunner adds the
 * DeviceCalendar interceptor. Every Calendar.getInstance() in the instrumented MainActivity then
 * returns a GregorianCalendar holding ShadowSystem.currentTimeMillis(), which
 * SystemClock.setCurrentTimeMillis moves. setDateDialog sets the early clock, calls the inherited
 * start, and returns the showing, non-cancelable dialog. One test follows OK into the general
 * settings. The other moves the clock forward and expects the dialog to close by itself.
 */
package eu.evmenia.iqlauncher;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceScreen;

import eu.evmenia.iqlauncher.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device clock at 1970. MainActivity.isDateCorrect reads Calendar.getInstance(), which
 * the JVM fills from its own clock. Here MainActivity is instrumented and its Calendar.getInstance()
 * reads Robolectric's clock (as Calendar reads the device clock on Android), which the tests set
 * with SystemClock.setCurrentTimeMillis.
 */
@RunWith(WrongDateTest.ClockRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", instrumentedPackages = "eu.evmenia.iqlauncher.MainActivity")
public class WrongDateTest extends HomeScreenBase {

	/** 1970-07-01 and 2025-07-01 (UTC): the year is the same in every time zone. */
	static final long JULY_1970 = 181L * 86400000L, JULY_2025 = 1751328000000L;

	/**
	 * A test runner that keeps all of Robolectric's own interceptors and adds DeviceCalendar to
	 * them.
	 */
	public static class ClockRunner extends RobolectricTestRunner {
		public ClockRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			// Copies into a new list so the added interceptor does not touch the collection the
			// superclass returned.
			Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
			interceptors.add(new DeviceCalendar());
			return interceptors;
		}
	}

	public static class DeviceCalendar extends Interceptor {
		public DeviceCalendar() {
			// Targets Calendar.getInstance in instrumented code.
			super(new MethodRef(Calendar.class, "getInstance"));
		}

		/**
		 * Uses the JVM's default time zone and locale, with the time taken from the shadow clock
		 * rather than the host clock.
		 */
		public static Calendar now() {
			Calendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(ShadowSystem.currentTimeMillis());
			return calendar;
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			// On the reflective dispatch path, every intercepted call is answered with now(),
			// whatever its parameters.
			return (theClass, value, params) -> now();
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// On the invokedynamic path, looks up now with the call site's type. If that type does
			// not match a static now method, findStatic throws NoSuchMethodException.
			return MethodHandles.lookup().findStatic(DeviceCalendar.class, "now", type);
		}
	}

	AlertDialog setDateDialog() {
		// 181 days × 86,400,000 ms = 15,638,400,000 ms after the epoch, a time that isDateCorrect
		// treats as wrong.
		SystemClock.setCurrentTimeMillis(JULY_1970);
		start();
		AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.setDateDialogTitle), shadowOf(dialog).getTitle().toString());
		// The dialog is not cancelable, so it cannot be dismissed with back.
		assertFalse(shadowOf(dialog).isCancelable());
		return dialog;
	}

	@Test
	public void okOpensTheGeneralSettingsAlone() {
		AlertDialog dialog = setDateDialog();
		click(dialog);
		assertFalse(dialog.isShowing());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		// The settings start with the general-only flag and the password passed as an extra.
		assertTrue(settings.getBooleanExtra("SHOW_GENERAL_SETTINGS_EXTRA", false));
		assertEquals("1234", settings.getStringExtra("PASSWORD_EXTRA"));
		// Builds SettingActivity from the very intent that was sent, to check that it honours
		// these extras.
		PreferenceScreen root = Robolectric.buildActivity(SettingActivity.class, settings).setup().get().getPreferenceScreen();
		PreferenceScreen general = (PreferenceScreen) root.getPreference(0);
		assertEquals("generalPreferenceScreen", general.getKey());
		// The general screen opens as its own dialog, and the design and app-area screens are left
		// out of the root.
		assertTrue(general.getDialog().isShowing());
		assertNull(root.findPreference("designPreferenceScreen"));
		assertNull(root.findPreference("appAreaPreferenceScreen"));
	}

	@Test
	public void dialogClosesItselfOnceTheDateIsRight() {
		AlertDialog dialog = setDateDialog();
		// Twenty seconds of looper time with the wrong clock leave the dialog showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(dialog.isShowing());
		// After moving the clock, the next queued check on the looper closes the dialog.
		SystemClock.setCurrentTimeMillis(JULY_2025);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// After reload, dialog() still returns this same closed instance, so no second dialog was
		// created.
		reload();
		assertSame(dialog, dialog());
	}
}
