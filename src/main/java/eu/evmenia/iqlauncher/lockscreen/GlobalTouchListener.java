/*
 * Records when the user last touched the screen in a shared timestamp that other lockscreen code
 * reads. When started, the service attaches a zero-sized overlay window that watches touches
 * outside itself. Each reported touch updates the static lastTouchTime, and onDestroy removes the
 * window again. Other classes also set the timestamp directly through updateLastInteraction, so
 * the value holds whichever came last: a touch or an explicit interaction.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class GlobalTouchListener extends Service implements View.OnTouchListener {	
	private WindowManager windowManager = null;
	private LinearLayout touchView = null;
	/**
	 * Static, so it is shared across service instances and can be read without a reference. It
	 * starts at class-load time, so before any touch it reads as the moment the class was first
	 * used.
	 */
	private static long lastTouchTime = System.currentTimeMillis();
	
	/**
	 * The service is only started, never bound, so returning null refuses binding.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate(){
	    super.onCreate();
	    touchView = new LinearLayout(this);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        touchView.setLayoutParams(params);
	    touchView.setOnTouchListener(this);
	    windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    
        // With zero width and height the window covers nothing, and FLAG_WATCH_OUTSIDE_TOUCH makes
        // touches elsewhere arrive as outside events. FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE
        // let those touches still reach whatever is underneath.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                0,
                0,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
	    
        mParams.gravity = Gravity.START | Gravity.BOTTOM;
        windowManager.addView(touchView, mParams); 
	}
	
	@Override
	public void onDestroy() {
		// Skips removal if onCreate never got as far as creating the view and the window manager.
		if (windowManager != null && touchView != null) {
	        windowManager.removeView(touchView);
		}
		
		super.onDestroy();
	}

	
	public boolean onTouch(View v, MotionEvent event){
        Log.d(GlobalTouchListener.class.getName(), "onTouch");
		lastTouchTime = System.currentTimeMillis();
	    // Returning false leaves the event unconsumed, since only the timestamp matters here.
	    return false;
	}
	
	public static long getLastTouchTime() {
		return lastTouchTime;
	}
	
	public static void updateLastInteraction() {
		lastTouchTime = System.currentTimeMillis();
	}
}
