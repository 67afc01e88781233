/*
 * Draws a round analog clock face on a canvas, with a filled disc, a ring, twelve ticks, the
 * numbers 12, 3, 6 and 9, and hour and minute hands, plus a second hand if a preference allows it.
 * Sizes come from integer resources and colors from the theme preference, both read once when the
 * view is built. Each draw reads the current time and then posts the runnable one second later.
 */
package eu.evmenia.iqlauncher.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import eu.evmenia.iqlauncher.R;

import java.util.Calendar;

public class AnalogClock extends View {

	private Context context = null; 				// Context
	private SharedPreferences sharedPreferences = null; // Preferences
	private Calendar calendar = null; 				// Calendar
	private int clockColor = 0;                     // Clock color
	private int clockOverlayColor = 0;              // Clock inner circle color
	private int clockCircleColor = 0;               // Clock circle color
	private Paint fillPaint = null; 				// Fill Paint
	private Paint strokePaint = null; 				// Stroke Paint
	private int innerMargin = 0; 					// Inner margin
	private int hourStrokeWidth = 0; 				// Stroke width
	private int hourShort = 0;                      // Length of the short hour ticks
	private int hourLong = 0;                       // Length of the long hour ticks
	private int textSize = 0;                       // Text size

	/**
	 * The handler posts the redraw runnable from onDraw, so each frame schedules the next one.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new ClockRedrawRunnable(this);

	public AnalogClock(Context context) {
		super(context);
		init(context);
	}

	public AnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AnalogClock(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Every constructor ends here, so the paints, sizes and colors are ready before the first
	 * onDraw.
	 */
	private void init(Context context) {
		this.context = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		// These integers are used as raw canvas pixels, so they are not scaled by screen density.
		innerMargin = this.context.getResources().getInteger(R.integer.analogClockInnerMarginInt);
		hourStrokeWidth = this.context.getResources().getInteger(R.integer.analogClockHourStrokeWidthInt);
		hourShort = this.context.getResources().getInteger(R.integer.analogClockHourShortInt);
		hourLong = this.context.getResources().getInteger(R.integer.analogClockHourLongInt);
		textSize = this.context.getResources().getInteger(R.integer.analogClockTextSizeInt);
		updateClockColors();
	}

	/**
	 * Updates the clock colors based on the applied theme
	 */
	private void updateClockColors() {
		// Start from the default colors and override all three only when the theme matches white,
		// gray or black, so any other stored value keeps the defaults. This runs only from init,
		// so the colors stay fixed for the life of this view.
		int clockColor = ContextCompat.getColor(context, R.color.clockTextColorDefault);
		int clockOverlayColor = ContextCompat.getColor(context, R.color.clockOverlayDefault);
		int clockCircleColor = ContextCompat.getColor(context, R.color.circleColorDefault);
		String theme = sharedPreferences.getString("themeListPreference", context.getString(R.string.themePreferenceValueDefault));
		if (theme.contentEquals(context.getString(R.string.themePreferenceValueWhite))) {
			clockColor = ContextCompat.getColor(context, R.color.clockTextColorWhite);
			clockOverlayColor = ContextCompat.getColor(context, R.color.clockOverlayWhite);
			clockCircleColor = ContextCompat.getColor(context, R.color.circleColorWhite);
		} else if (theme.contentEquals(context.getString(R.string.themePreferenceValueGray))) {
			clockColor = ContextCompat.getColor(context, R.color.clockTextColorGray);
			clockOverlayColor = ContextCompat.getColor(context, R.color.clockOverlayGray);
			clockCircleColor = ContextCompat.getColor(context, R.color.circleColorGray);
		} else if (theme.contentEquals(context.getString(R.string.themePreferenceValueBlack))) {
			clockColor = ContextCompat.getColor(context, R.color.clockTextColorBlack);
			clockOverlayColor = ContextCompat.getColor(context, R.color.clockOverlayBlack);
			clockCircleColor = ContextCompat.getColor(context, R.color.circleColorBlack);
		}
		this.clockColor = clockColor;
		this.clockOverlayColor = clockOverlayColor;
		this.clockCircleColor = clockCircleColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A fresh Calendar is read on each draw, so all hands come from one snapshot of the time.
		calendar = Calendar.getInstance();

		// Draw circle
		int canvasWidth  = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		int x            = canvasWidth /2;
		int y            = canvasHeight/2;
		// ms is half the smaller side. For example, a 300 by 200 view gives a centre of (150, 100)
		// and ms of 100.
		int ms           = Math.min(canvasWidth, canvasHeight) / 2;
		fillPaint.setColor(clockOverlayColor);
		// The fill and the ring share the radius ms minus the stroke width, which keeps the
		// centred stroke inside the view.
		canvas.drawCircle(x, y, ms-hourStrokeWidth, fillPaint);
		strokePaint.setColor(clockCircleColor);
		strokePaint.setStrokeWidth(hourStrokeWidth);
		canvas.drawCircle(x, y, ms-hourStrokeWidth, strokePaint);

		// Draw the markings (ticks)
		strokePaint.setColor(clockColor);
		strokePaint.setStrokeWidth(hourStrokeWidth);
		for (int hour=0; hour<12; hour++) {
			// Angles are measured clockwise from the positive x axis, because screen y grows
			// downward, so -90 is twelve o'clock. Hours 0, 3, 6 and 9 give -90, 0, 90 and 180;
			// these are exact multiples of 90 and get long ticks.
			int tickDegree = hour*30 - 90;
			int tickSize   = hourShort;
			if (tickDegree % 90 == 0) {
				tickSize = hourLong;
			}
			// Each tick runs along its radius, from innerMargin plus tickSize inside the edge out
			// to innerMargin inside the edge.
			int tickStartX = (int) ( x + (ms-innerMargin-tickSize) * Math.cos( Math.toRadians(tickDegree) ) );
			int tickStartY = (int) ( y + (ms-innerMargin-tickSize) * Math.sin( Math.toRadians(tickDegree) ) );
			int tickEndX   = (int) ( x + (ms-innerMargin) * Math.cos( Math.toRadians(tickDegree) ) );
			int tickEndY   = (int) ( y + (ms-innerMargin) * Math.sin( Math.toRadians(tickDegree) ) );
			canvas.drawLine(tickStartX, tickStartY, tickEndX, tickEndY, strokePaint);
		}

		// draw indicators
		fillPaint.setColor(clockColor);
		fillPaint.setTextSize(textSize);
		// The drawText y value is the text baseline. The offsets nudge each number toward its
		// tick, and adding textSize/3 lowers the baseline of "3" and "9" to roughly centre them
		// vertically.
		canvas.drawText("12", x-(int)(textSize/1.7), y-ms   +(int)(innerMargin*2.5+hourLong), fillPaint);
		canvas.drawText("3", x+ms-(int)(innerMargin *2.2+hourLong), y+textSize/3, fillPaint);
		canvas.drawText("6", x-(int)(textSize/3.3), y+ms-(int)(innerMargin *1.5+hourLong), fillPaint);
		canvas.drawText("9", x-ms   +(int)(innerMargin *1.5+hourLong), y+textSize/3, fillPaint);

		// draw hands
		fillPaint.setColor(clockColor);
		// A small hub dot is drawn at the centre where the hands meet.
		canvas.drawCircle(x, y, innerMargin / 3, fillPaint);

		strokePaint.setColor(clockColor);
		strokePaint.setStrokeWidth(hourStrokeWidth*2);
		// HOUR_OF_DAY runs from 0 to 23, and 30 degrees per hour is enough because angles past 360
		// wrap. For example, 15:30 gives 15.5 times 30 minus 90, which is 375, the same direction
		// as 15 degrees, between the 3 and the 4.
		int hourDegree = (int) ( -90 + (calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE)/60.0))*360/12);
		// Starting at the angle plus 180 gives the hand a short tail of length hourShort behind
		// the centre.
		int hourStartX = (int) ( x + hourShort * Math.cos( Math.toRadians(hourDegree+180) ) );
		int hourStartY = (int) ( y + hourShort * Math.sin( Math.toRadians(hourDegree+180) ) );
		int hourEndX = (int) ( x + (ms-innerMargin*3-hourLong) * Math.cos( Math.toRadians(hourDegree) ) );
		int hourEndY = (int) ( y + (ms-innerMargin*3-hourLong) * Math.sin( Math.toRadians(hourDegree) ) );
		canvas.drawLine(hourStartX, hourStartY, hourEndX, hourEndY, strokePaint);

		strokePaint.setColor(clockColor);
		strokePaint.setStrokeWidth((int) (hourStrokeWidth*1.5));
		// The minute angle uses integer steps of 6 degrees. For example, minute 15 gives 90 minus
		// 90, which is 0, pointing at the 3.
		int minuteDegree = -90 + calendar.get(Calendar.MINUTE)*360/60;
		int minuteStartX = (int) ( x + hourShort * Math.cos( Math.toRadians(minuteDegree+180) ) );
		int minuteStartY = (int) ( y + hourShort * Math.sin( Math.toRadians(minuteDegree+180) ) );
		int minuteEndX = (int) ( x + (ms-innerMargin*1.5-hourLong) * Math.cos( Math.toRadians(minuteDegree) ) );
		int minuteEndY = (int) ( y + (ms-innerMargin*1.5-hourLong) * Math.sin( Math.toRadians(minuteDegree) ) );
		canvas.drawLine(minuteStartX, minuteStartY, minuteEndX, minuteEndY, strokePaint);

        // The second hand is drawn only when the preference is true. It starts at the centre with
        // no tail and reaches almost as far out as the ticks.
        if (sharedPreferences.getBoolean("centralElementShowClockSecondsCheckBoxPreference", getResources().getBoolean(R.bool.centralElementShowClockSecondsPreferenceValueDefault))) {
			strokePaint.setColor(clockColor);
			strokePaint.setStrokeWidth(hourStrokeWidth);
		    int secondDegree = -90 + calendar.get(Calendar.SECOND) * 360 / 60;
		    int secondEndX = (int) (x + (ms - innerMargin - hourLong) * Math.cos(Math.toRadians(secondDegree)));
		    int secondEndY = (int) (y + (ms - innerMargin - hourLong) * Math.sin(Math.toRadians(secondDegree)));
            canvas.drawLine(x, y, secondEndX, secondEndY, strokePaint);
		}
		// Posting is repeated at the end of every draw, one second after it.
		handler.postDelayed(runnable, 1000);
	}
}
