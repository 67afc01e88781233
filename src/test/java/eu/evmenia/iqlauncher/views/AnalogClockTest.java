/*
 * Builds the home screen under a chosen theme and seconds setting, then has the analog clock draw
 * onto a recording canvas. The test checks the colour of each circle and line and the dial labels.
 * It then advances the main looper by one second to confirm that the clock schedules its own
 * redraw. A second activity with the Black theme and seconds on must draw one more line, the last
 * one in that theme's text colour.
 */
package eu.evmenia.iqlauncher.views;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.evmenia.iqlauncher.MainActivity;
import eu.evmenia.iqlauncher.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's analog clock (central_element_analog_clock). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AnalogClockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Records the colours of what the clock draws. */
	private static final class Recorder extends Canvas {
		/**
		 * Colours in draw order. The assertions rely on that order, not only on the counts.
		 */
		final List<Integer> circles = new ArrayList<>();
		final List<Integer> lines = new ArrayList<>();
		final List<String> texts = new ArrayList<>();

		Recorder() {
			// The bitmap only gives the canvas a size. The three overrides skip super, so circles,
			// lines and text never reach it.
			super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			circles.add(paint.getColor());
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			lines.add(paint.getColor());
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}
	}

	private AnalogClock homeClock(String theme, boolean seconds) {
		// Written with a synchronous commit before the activity is built, so setup already sees
		// the theme and the seconds flag.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("deviceSupported", true)
				.putString("themeListPreference", theme).putBoolean("centralElementShowClockSecondsCheckBoxPreference", seconds).commit();
		// Each call builds a new MainActivity, so earlier clocks play no part in later checks.
		return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.analogClock);
	}

	@Test
	public void drawsDialAndHandsInThemeColoursAndRedrawsEverySecond() {
		AnalogClock clock = homeClock("White", false);
		Recorder canvas = new Recorder();
		clock.draw(canvas);
		// Three circles in this order: the overlay colour, the circle colour, then the text
		// colour.
		assertEquals(List.of(app.getColor(R.color.clockOverlayWhite), app.getColor(R.color.circleColorWhite), app.getColor(R.color.clockTextColorWhite)), canvas.circles);
		assertEquals(List.of("12", "3", "6", "9"), canvas.texts);
		assertEquals(14, canvas.lines.size()); // 12 ticks, hour and minute hand
		for (int color : canvas.lines) {
			assertEquals(app.getColor(R.color.clockTextColorWhite), color);
		}

		shadowOf(clock).clearWasInvalidated();
		// One second of virtual time must run whatever redraw the clock has scheduled. The flag
		// was cleared just before, so only that redraw counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(clock).wasInvalidated());

		clock = homeClock("Black", true);
		canvas = new Recorder();
		clock.draw(canvas);
		assertEquals(app.getColor(R.color.clockOverlayBlack), (int) canvas.circles.get(0));
		assertEquals(15, canvas.lines.size()); // and the second hand
		// Index 14 is the fifteenth and last line drawn. With seconds on it still uses the theme's
		// text colour.
		assertEquals(app.getColor(R.color.clockTextColorBlack), (int) canvas.lines.get(14));
	}
}
