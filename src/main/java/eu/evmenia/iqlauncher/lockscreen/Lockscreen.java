/*
 * Full-screen activity shown on lock that displays one of three configured designs: a still image,
 * a folder slideshow, or a virtual wall switch that drives a GPIO output. onResume rereads the
 * preferences each time, builds the chosen layout and puts a gesture detector on its main view, so
 * a tap or swipe ends the activity or toggles the switch. onPause decides what follows: a password
 * broadcast, a return to the previous app, or MainActivity when the screen is off. A broadcast
 * receiver lets other code close it without the password prompt.
 */
package eu.evmenia.iqlauncher.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import androidx.core.view.GestureDetectorCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ViewFlipper;

import eu.evmenia.iqlauncher.MainActivity;
import eu.evmenia.iqlauncher.R;
import eu.evmenia.iqlauncher.system.FontManager;
import eu.evmenia.iqlauncher.utils.GPIO;

import java.io.File;
import java.util.Arrays;

public class Lockscreen extends Activity {
	private SharedPreferences preferences = null;
	/**
	 * Package-visible because the gesture listener and the terminate receiver read or set it. It
	 * stays null for the Vision types and for unrecognised preference values.
	 */
	LockscreenType type = null;
	private boolean anonymize = false;
	private TextClock clockView = null;
	private ImageView imageView = null;
	private ViewFlipper slideshowView = null;
	private ImageView wallView = null;
	/**
	 * switchView, switchDesignPrefix, brightnessEffect and switchBusy are shared with
	 * LockscreenGestureListener and SwitchResetRunnable, and are set only in the GPIO branch.
	 */
	ImageView switchView = null;
	private TextView switchNameView = null;
	String switchDesignPrefix = null;
	boolean brightnessEffect = false;
	/**
	 * True while a switch press is being shown, so taps during the one-second reset are ignored.
	 */
	boolean switchBusy = false;

	/**
	 * Built together with the activity, registered in onCreate and unregistered in onDestroy, so
	 * those two calls must stay paired.
	 */
	private final BroadcastReceiver terminateReceiver =new LockscreenTerminateReceiver(this);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// This action closes the lockscreen without the password path, through
		// LockscreenTerminateReceiver.
		registerReceiver(terminateReceiver, new IntentFilter("eu.evmenia.launcher.lockscreen.TERMINATE"));
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
		
	protected void onResume() {
		super.onResume();
		
		// Read settings
		anonymize = preferences.getBoolean("anonymizeCheckBoxPreference", getResources().getBoolean(R.bool.anonymizePreferenceValueDefault));
		// Showing the lockscreen counts as an interaction, so lastTouchTime moves to now.
		GlobalTouchListener.updateLastInteraction();
		
		// Matched with contentEquals against resource strings. A value that matches no branch
		// leaves the content view unset and type unchanged.
		String lockscreenType = preferences.getString("lockscreenTypeListPreference", getString(R.string.lockscreenTypePreferenceValueDefault));
		
		if (lockscreenType.contentEquals(getString(R.string.lockscreenTypePreferenceValueImage))) {
			// Lockscreen image
			type = LockscreenType.IMAGE;
			setContentView(R.layout.lockscreen_image);
			imageView = (ImageView)findViewById(R.id.lockscreenImageImageView);
			
			// The anonymized image is replaced below if a custom image file is configured.
			if (anonymize) {
				imageView.setImageResource(R.drawable.lockscreen_image_black_anonymize);
			}
			
			String filename = preferences.getString("lockscreenImageEditTextPreference", null);
			
			if (filename != null && filename.length() != 0) {
				// decodeFile returns null for a missing or unreadable file, and
				// setImageBitmap(null) then clears the view, including any anonymized image set
				// above.
				imageView.setImageBitmap(BitmapFactory.decodeFile(filename));
			}
			
			// Lockscreen clock (enable if configured)
			setupClock();

			setupTouchListener();
			
			GPIO.hideNavigationBar();
		} else if (lockscreenType.contentEquals(getString(R.string.lockscreenTypePreferenceValueSlideshow))) {
			// Lockscreen slideshow
			type = LockscreenType.SLIDESHOW;
			setContentView(R.layout.lockscreen_slideshow);
			slideshowView = (ViewFlipper)findViewById(R.id.lockscreenSlideshowViewFlipper);
			
			String foldername = preferences.getString("lockscreenSlideshowFolderEditTextPreference", null);
			
			if (foldername != null && foldername.length() != 0) {
				File folder = new File(foldername);
				// listFiles returns null when the path is not a readable directory. It is called
				// three times here, and each call lists the folder anew.
				if (folder.exists() && folder.listFiles() != null && folder.listFiles().length != 0) {
					File[] files = folder.listFiles();
					// File ordering compares path names, so slides appear in the alphabetical
					// order of their file names.
					Arrays.sort(files); // sort file by alphabet.
					
					for (File file : files) {
						// Subdirectories, and files that fail to decode, are skipped without
						// notice.
						if (file.isFile()) {
							String path = file.getAbsolutePath();
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							if (bitmap != null) {
								ImageView slideshowImageView = new ImageView(this);
								slideshowImageView.setImageBitmap(bitmap);
								slideshowImageView.setScaleType(ScaleType.CENTER_CROP);
								slideshowView.addView(slideshowImageView);
							}
						}
					}
				}
			}
			// With no usable images, two built-in frames, black then white, are added so the
			// flipper still has something to alternate.
			if (slideshowView.getChildCount() == 0) {
				// Add black and white image
				ImageView slideshowImageView = new ImageView(this);
				if (anonymize) {
					slideshowImageView.setImageResource(R.drawable.lockscreen_image_black_anonymize);
				} else {
					slideshowImageView.setImageResource(R.drawable.lockscreen_image_black);
				}
				slideshowImageView.setScaleType(ScaleType.CENTER_CROP);
				slideshowView.addView(slideshowImageView);
				
				slideshowImageView = new ImageView(this);
				if (anonymize) {
					slideshowImageView.setImageResource(R.drawable.lockscreen_image_white_anonymize);
				} else {
					slideshowImageView.setImageResource(R.drawable.lockscreen_image_white);
				}
				slideshowImageView.setScaleType(ScaleType.CENTER_CROP);
				slideshowView.addView(slideshowImageView);
			}

			slideshowView.setInAnimation(this, R.anim.lockscreen_slideshow_animation_in);
			slideshowView.setOutAnimation(this, R.anim.lockscreen_slideshow_animation_out);
			
			String intervalString = preferences.getString("lockscreenSlideshowIntervalEditTextPreference", getString(R.string.lockscreenSlideshowIntervalPreferenceValueDefault));
			
			// The interval preference is in seconds: for example, "5" gives 5000 ms. An empty
			// value or "0" falls back to 1000 ms, and a non-numeric value makes Integer.valueOf
			// throw.
			int millis = 0;		
			if (intervalString != null && intervalString.length() != 0) {
				millis = Integer.valueOf(intervalString) * 1000;
			}
			
			if (millis == 0) {
				millis = 1000;
			}
			
			slideshowView.setFlipInterval(millis);
			slideshowView.startFlipping();
			setupClock();
			
			setupTouchListener();
			
			GPIO.hideNavigationBar();
		} else if (lockscreenType.contentEquals(getString(R.string.lockscreenTypePreferenceValueGPIO))) {		
			// GPIO Lockscreen
			type = LockscreenType.GPIO;
			setContentView(R.layout.lockscreen_virtual_wall_switch);
			
			wallView = (ImageView)findViewById(R.id.lockscreenWallImageView);
			// clockView is set here and again in setupClock, which looks up the same id.
			clockView = (TextClock)findViewById(R.id.lockscreenClockTextClock);
			switchView = (ImageView)findViewById(R.id.lockscreenSwitchImageView);
			switchNameView = (TextView)findViewById(R.id.lockscreenSwitchNameTextView);
			
			// The design preferences hold drawable resource names. getIdentifier maps a name to
			// its id and returns 0 when no drawable has that name.
			String wallDesign = preferences.getString("lockscreenDesignWallImageListPreference", getString(R.string.lockscreenDesignWallPreferenceValueDefault));
			int wallResourceId = this.getResources().getIdentifier(wallDesign, "drawable", this.getPackageName());
			wallView.setBackgroundResource(wallResourceId);
			
			switchDesignPrefix = preferences.getString("lockscreenDesignSwitchImageListPreference", getString(R.string.lockscreenDesignSwitchPreferenceValueDefault));
			// The switch image name is the prefix plus an off or on suffix, and the gesture
			// listener and SwitchResetRunnable build the variants the same way.
			String switchDesign = switchDesignPrefix + getString(R.string.lockscreenDesignSwitchSuffixOff);
			int switchResourceId = this.getResources().getIdentifier(switchDesign, "drawable", this.getPackageName());
			switchView.setBackgroundResource(switchResourceId);	
			
			String switchIcon = preferences.getString("lockscreenDesignSwitchIconImageListPreference", getString(R.string.lockscreenDesignSwitchIconPreferenceValueDefault));
			int iconResourceId = this.getResources().getIdentifier(switchIcon, "drawable", this.getPackageName());
			switchView.setImageResource(iconResourceId);
			
			String switchName = preferences.getString("lockscreenDesignSwitchNameEditTextPreference", null);
			// A null name leaves the label empty.
			switchNameView.setText(switchName);	
			
			brightnessEffect = preferences.getBoolean("lockscreenDesignBrightnessEffectCheckBoxPreference", getResources().getBoolean(R.bool.lockscreenDesignBrightnessEffectPreferenceValueDefault));
			if (brightnessEffect) {
				// 0.45 is the resting brightness. A tap moves it to 0.1 or 1.0, and
				// SwitchResetRunnable brings it back to 0.45.
				setBrightness(0.45F);
			}
			
			setupClock();
			
			setupTouchListener();

			GPIO.hideNavigationBar();
		} else if (lockscreenType.contentEquals(getString(R.string.lockscreenTypePreferenceValueVisionApp))) {
			// Vision Lockscreen App: nothing to set up here
		} else if (lockscreenType.contentEquals(getString(R.string.lockscreenTypePreferenceValueVisionNative))) {
			// Vision Lockscreen Native: nothing to set up here
		}
	}
	
	protected void onPause() {
		super.onPause();
		GlobalTouchListener.updateLastInteraction();
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn;
		// PowerManager.isScreenOn is superseded by isInteractive from Lollipop on, so the check
		// picks by API level.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			isScreenOn = pm.isScreenOn();
		} else {
			isScreenOn = pm.isInteractive();
		}
		
		// Screen still on means the activity was left by a tap, a swipe or the terminate
		// broadcast, not by the device going to sleep.
		if (isScreenOn) {
			// Lock screen on exit if password protection is enabled
			String password = preferences.getString("lockscreenPasswordEditTextPreference", null);
			// CLOSE_NO_PASSWORD, set by LockscreenTerminateReceiver, skips the prompt even when a
			// password is stored.
			if (password != null && password.length() != 0 && this.type != LockscreenType.CLOSE_NO_PASSWORD) {
				// On this path the countdown restart and the return to the previous app wait until
				// PasswordConfirmListener accepts the password.
				sendBroadcast(new Intent("LOCKSCREEN_PASSWORD_BROADCAST"));
			} else {
				LockscreenUtils.startLockscreenCountdown(this);
				LockscreenUtils.delayedStartPreviousApp(this);
			}
		} else {
			// Screen is off: restart the idle timer and return to the main activity.
			LockscreenUtils.startLockscreenCountdown(this);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		
		// Removing the children drops the image views and their bitmaps from the layout. onResume
		// calls setContentView again, so the views are rebuilt when the activity returns.
		RelativeLayout lockscreenLayout = (RelativeLayout) findViewById(R.id.lockscreenView);
		if(lockscreenLayout != null) {
			lockscreenLayout.removeAllViews();
		}
		
		// Re-Enable the navigbar if it should be shown.
		Resources resources = getResources();
		// The navigation bar, hidden in each visual branch of onResume, comes back only when the
		// preference asks for it.
		if (preferences.getBoolean("showNavigationBarCheckBoxPreference", resources.getBoolean(R.bool.showNavigationBarPreferenceValueDefault))) {
			GPIO.showNavigationBar();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(terminateReceiver);
	}
	
	/**
	 * Every layout used must contain lockscreenClockTextClock, or findViewById returns null and
	 * setTypeface throws. Visibility is only ever turned on, so when the preference is off the
	 * layout's own default decides.
	 */
	private void setupClock() {	
		clockView = (TextClock)findViewById(R.id.lockscreenClockTextClock);
		clockView.setTypeface(FontManager.getInstance(this).getPoiretTypeface());
		if (preferences.getBoolean("lockscreenClockCheckBoxPreference", getResources().getBoolean(R.bool.lockscreenClockPreferenceValueDefault))) {
			clockView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called only from the IMAGE, SLIDESHOW and GPIO branches; for any other type view would stay
	 * null. Each onResume installs a fresh detector and listener, replacing the previous ones.
	 */
	private void setupTouchListener() {		
		View view = null;
		
		if (this.type == LockscreenType.IMAGE) {
			view = imageView;
		} else if (this.type == LockscreenType.SLIDESHOW) {
			view = slideshowView;
		} else if (this.type == LockscreenType.GPIO) {
			view = wallView;
		}
		
		final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new LockscreenGestureListener(this, this.type));
		view.setOnTouchListener(new LockscreenTouchListener(this, gestureDetector));	
    }
	
	/**
	 * screenBrightness takes values from 0 to 1 and applies only to this window, overriding the
	 * system brightness while it is in front.
	 */
	final void setBrightness(float brightness) {
	    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	    layoutParams.screenBrightness = brightness;
	    getWindow().setAttributes(layoutParams);
	}	
}
