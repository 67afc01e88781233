/*
 * Drives MainActivity through preferences, database rows, taps, keys and broadcasts, then checks
 * the screen and side effects it produces. Each case starts from HomeScreenBase's device-check
 * setup and changes preferences or rows. It then calls start or reload, so that onResume reads the
 * changes. Assertions go through the views, Robolectric's shadows and the static
 * MainActivity.getDB().
 */
package eu.evmenia.iqlauncher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import eu.evmenia.iqlauncher.db.AppAreaAssignmentDB;
import eu.evmenia.iqlauncher.db.UrlAssignmentDB;
import eu.evmenia.iqlauncher.settings.SettingActivity;
import eu.evmenia.iqlauncher.views.AnalogClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, each case through MainActivity as a panel starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest extends HomeScreenBase {

	ImageView image(int id) {
		return activity.findViewById(id);
	}

	int color(int id) {
		return ContextCompat.getColor(app, id);
	}

	/** Blue of the colour that Utils.generateColorFilter paints with. */
	static float tint(ImageView view) {
		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
		// A ColorMatrix holds 4 rows of 5; index 14 is row 2 (blue), column 4, the constant added
		// to that channel.
		return matrix.getArray()[14];
	}

	static File png(int width, int height) throws Exception {
		// Writes an all-black RGB PNG of the given size to a temp file deleted when the JVM exits;
		// only its dimensions matter.
		File file = File.createTempFile("image", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	String visibility() {
		StringBuilder s = new StringBuilder();
		// One character per button, V for visible and - otherwise, so "-V-V--" means only buttons
		// 2 and 4 show.
		for (int n = 1; n <= 6; n++) {
			s.append(button(n).getVisibility() == View.VISIBLE ? 'V' : '-');
		}
		return s.toString();
	}

	static void ok(AlertDialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
		click(dialog);
	}

	/** The MENU key, then the item of that title. */
	void menu(String title) {
		// The MENU key must report handled; then every item whose title matches is selected, and
		// an unknown title selects nothing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
	}

	/** The force-orientation overlay's window, if added. */
	WindowManager.LayoutParams overlay() {
		// The overlay is found among the window manager's views by its TYPE_SYSTEM_ERROR window
		// type; null means none was added.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
				return (WindowManager.LayoutParams) view.getLayoutParams();
			}
		}
		return null;
	}

	@Test
	public void homeScreenFollowsItsSettings() throws Exception {
		start();
		ImageView background = image(R.id.backgroundImageView);
		ImageView logo = image(R.id.logoImageView);
		FrameLayout central = activity.findViewById(R.id.centralElementFrameLayout);
		assertEquals(R.drawable.background_default_white, shadowOf(background.getDrawable()).getCreatedFromResId());
		assertEquals(new PorterDuffColorFilter(color(R.color.arcOverlayWhite), PorterDuff.Mode.MULTIPLY), image(R.id.arcImageView).getColorFilter());
		assertEquals(color(R.color.backgroundOverlayWhite), ((ColorDrawable) activity.findViewById(R.id.backgroundOverlayView).getBackground()).getColor());
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// The default white theme gives the logo a blue of 0x21; the black theme below gives 0xFF.
		assertEquals(0x21, tint(logo), 0);
		assertTrue(central.getChildAt(0).findViewById(R.id.analogClock) instanceof AnalogClock);
		assertEquals("VVVVVV", visibility());
		assertEquals(View.VISIBLE, label(1).getVisibility());

		File custom = png(40, 30);
		// One commit switches theme, background file, central element to an image file, button
		// count to 2 and hides labels, so a single reload applies them all.
		prefs.edit().putString("themeListPreference", "Black").putString("backgroundEditTextPreference", custom.getPath())
				.putString("centralElementListPreference", "Image").putString("centralElementImageEditTextPreference", png(30, 20).getPath())
				.putString("appAreaButtonCountListPreference", "2").putBoolean("showAppAreaButtonLabelCheckBoxPreference", false).commit();
		reload();
		// The 40-pixel-wide background is loaded from the stored file rather than a theme
		// drawable.
		assertEquals(40, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
		assertEquals(new PorterDuffColorFilter(color(R.color.arcOverlayBlack), PorterDuff.Mode.MULTIPLY), image(R.id.arcImageView).getColorFilter());
		assertEquals(color(R.color.backgroundOverlayBlack), ((ColorDrawable) activity.findViewById(R.id.backgroundOverlayView).getBackground()).getColor());
		assertEquals(0xFF, tint(logo), 0);
		assertEquals(1, central.getChildCount());
		ImageView centralImage = central.getChildAt(0).findViewById(R.id.imageView);
		// The 30×20 central image comes back 20×20, cut to a square of its shorter side.
		assertEquals(20, ((BitmapDrawable) centralImage.getDrawable()).getBitmap().getWidth());
		assertEquals(20, ((BitmapDrawable) centralImage.getDrawable()).getBitmap().getHeight());
		assertEquals("-V-V--", visibility());
		// Labels hidden by the preference are GONE, not merely invisible.
		assertEquals(View.GONE, label(2).getVisibility());

		// No files: the theme's background, also round-cropped in the middle
		prefs.edit().putString("themeListPreference", "Gray").remove("backgroundEditTextPreference")
				.remove("centralElementImageEditTextPreference").putString("appAreaButtonCountListPreference", "5").commit();
		reload();
		assertEquals(R.drawable.background_default_gray, shadowOf(background.getDrawable()).getCreatedFromResId());
		centralImage = central.getChildAt(0).findViewById(R.id.imageView);
		// Without an image file the central element falls back to an image 16 pixels wide.
		assertEquals(16, ((BitmapDrawable) centralImage.getDrawable()).getBitmap().getWidth());
		assertEquals("VVVVV-", visibility());
	}

	@Test
	public void firstStartFillsTheAppAreaAndMovesOldButtonPreferences() throws Exception {
		install(COMPANY_APPS);
		// Old per-button preferences: button 4 names an app by short key, button 6 holds
		// "unassigned".
		prefs.edit().putString("appAreaButton4Key", "vision").putString("appAreaButton6Key", "unassigned").commit();
		start();
		String[] slots = new String[6];
		for (int i = 0; i < 6; i++) {
			AppAreaAssignmentDB slot = MainActivity.getDB().getAppAreaAssignmentByIndex(i);
			slots[i] = slot == null ? null : slot.getAppAssignment().getPackageName();
		}
		// Slots 1, 2, 3 and 5 get installed defaults, slot 4 takes the old preference and slot 6
		// stays empty because of "unassigned". The fourth package of COMPANY_APPS ends up in no
		// slot.
		assertEquals(Arrays.asList("eu.evmenia.vision", "eu.evmenia.videophoneV4", "eu.evmenia.ipcamviewer", "eu.evmenia.vision", "eu.evmenia.screencleaner", null), Arrays.asList(slots));
		// The migrated preferences are removed after being moved into the database.
		assertFalse(prefs.contains("appAreaButton4Key") || prefs.contains("appAreaButton6Key"));
		assertEquals("6", prefs.getString("appAreaButtonCountListPreference", null));
		assertEquals("Videophone", label(2).getText().toString());
		assertEquals("Vision", label(4).getText().toString());
		// An empty slot's label is blank.
		assertEquals("", label(6).getText().toString());
	}

	@Test
	public void buttonTapStartsTheAppOrItsAddress() throws Exception {
		install("eu.evmenia.vision");
		start();
		button(1).performClick();
		// Button 1 holds the only registered app and starts its launcher activity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("eu.evmenia.vision", "eu.evmenia.vision.Main"), started.getComponent());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

		button(2).performClick();
		// Button 2's app is not registered, so nothing starts and the not-installed toast appears.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.appNotInstalled), toast());

		// addUrlAssignment returns the new row id, which the app-area row then refers to.
		int url = (int) MainActivity.getDB().addUrlAssignment(new UrlAssignmentDB("Site", 2, null, "example.org/a"));
		// Index 2 is the third button, because database indexes count from 0 while buttons count
		// from 1.
		MainActivity.getDB().addAppAreaAssignment(new AppAreaAssignmentDB(2, -1, url, -1));
		reload();
		assertEquals("Site", label(3).getText().toString());
		assertEquals(R.drawable.icon_building_automation, shadowOf(((ImageView) button(3).findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());
		button(3).performClick();
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://example.org/a", started.getDataString());
	}

	@Test
	public void olderAssignmentScreenSavesAPreferenceThatTheNextStartMoves() throws Exception {
		AppAssignmentActivity old = Robolectric.buildActivity(AppAssignmentActivity.class,
				new Intent(app, AppAssignmentActivity.class).putExtra("button_position", 2)).setup().get();
		old.findViewById(R.id.assignButton).performClick();
		// Assigning with nothing selected only shows a toast and keeps the screen open.
		assertEquals(app.getString(R.string.errorNoSelection), toast());
		assertFalse(old.isFinishing());
		old.findViewById(R.id.appAssignmentKibroRelativeLayout).performClick();
		old.findViewById(R.id.assignButton).performClick();
		assertTrue(old.isFinishing());
		// The choice is saved as a short key under that button's preference, not in the database.
		assertEquals("kibro", prefs.getString("appAreaButton2Key", null));

		start();
		// Button number 2 from the older screen lands at database index 1, and the short key
		// becomes a full package name.
		assertEquals("eu.evmenia.kioskbrowser", MainActivity.getDB().getAppAreaAssignmentByIndex(1).getAppAssignment().getPackageName());
		assertFalse(prefs.contains("appAreaButton2Key"));
	}

	@Test
	public void passwordDialogOpensSettingsAtThatLevel() {
		start();
		image(R.id.logoImageView).performClick();
		// Tapping the logo opens the password dialog. An accepted code starts SettingActivity and
		// passes the code on as PASSWORD_EXTRA.
		ok(dialog(), "1234");
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("1234", settings.getStringExtra("PASSWORD_EXTRA"));

		// The options menu's Settings item opens the same dialog, and another accepted code is
		// passed on the same way.
		menu("Settings");
		ok(dialog(), "0000");
		assertEquals("0000", shadowOf(activity).getNextStartedActivity().getStringExtra("PASSWORD_EXTRA"));

		menu("Settings");
		ok(dialog(), "1235");
		// A code that is not accepted starts nothing and shows the wrong-password toast.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.wrongPassword), toast());
	}

	@Test
	public void informationDialogShowsVersionAndText() {
		start();
		menu("Information");
		// The message is the version line, a newline and the information text.
		assertEquals("Version 1.0 Revision 1\n" + app.getString(R.string.informationDialogMessage), shadowOf(dialog()).getMessage().toString());
		click(dialog());
		assertFalse(dialog().isShowing());

		prefs.edit().putBoolean("anonymizeCheckBoxPreference", true).commit();
		menu("Information");
		// With anonymizing on, only the version line remains.
		assertEquals("Version 1.0 Revision 1", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void welcomeDialogUntilDontShowAgain() {
		prefs.edit().putBoolean("welcomeMessageCheckBoxPreference", true).commit();
		start();
		AlertDialog welcome = dialog();
		assertEquals(app.getString(R.string.welcomeDialogTitle), shadowOf(welcome).getTitle().toString());
		reload();
		// While the welcome dialog shows, onResume does not open another.
		assertSame("no second dialog while one shows", welcome, dialog());
		((CheckBox) welcome.findViewById(R.id.dontShowAgainCheckBox)).setChecked(true);
		click(welcome);
		assertFalse(welcome.isShowing());
		assertFalse(prefs.getBoolean("welcomeMessageCheckBoxPreference", true));
		reload();
		// After don't-show-again the preference is false, and a reload creates no new dialog, so
		// the latest is still the dismissed one.
		assertSame(welcome, dialog());
	}

	@Test
	public void deviceNotSupportedStaysBlankAndAWrongCodeCloses() {
		// Without the device-supported flag no home layout is inflated, only the
		// device-not-supported dialog.
		prefs.edit().remove("deviceSupported").commit();
		start();
		assertNull(activity.findViewById(R.id.logoImageView));
		AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.deviceNotSupportedDialogTitle), shadowOf(dialog).getTitle().toString());
		// The dialog cannot be cancelled, so only its button leaves it.
		assertFalse(shadowOf(dialog).isCancelable());
		((EditText) dialog.findViewById(R.id.deviceNotSupportedPasswordEditText)).setText("0000");
		click(dialog);
		// Here "0000" is refused: the activity finishes, nothing starts and the flag stays unset.
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(prefs.contains("deviceSupported"));
	}

	@Test
	public void displayPowerOrientationOverlayAndPowerButtonFollowSettings() {
		prefs.edit().putString("displayPowerListPreference", "Dim").putString("orientationListPreference", "Vertical")
				.putBoolean("forceOrientationCheckBoxPreference", true).putBoolean("showVirtualPowerButtonCheckBoxPreference", true).commit();
		start();
		PowerManager.WakeLock dim = ShadowPowerManager.getLatestWakeLock();
		assertTrue(dim.isHeld());
		// The flags are read by reflection from the mFlags field, because WakeLock does not expose
		// them.
		assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int) ReflectionHelpers.getField(dim, "mFlags"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Forcing orientation adds an overlay window that carries the same portrait orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, overlay().screenOrientation);
		prefs.edit().putString("orientationListPreference", activity.getString(R.string.orientationPreferenceValueSensor)).commit();
		reload();
		// The sensor value switches the overlay to unspecified on the next resume.
		assertEquals("back to sensor", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, overlay().screenOrientation);
		// The first broadcast sent is the virtual power button's SHOW with show=true.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("rk.android.poweronoff.SHOW", broadcast.getAction());
		assertTrue(broadcast.getBooleanExtra("show", false));

		prefs.edit().putString("displayPowerListPreference", "OffSensor").remove("orientationListPreference")
				.putBoolean("forceOrientationCheckBoxPreference", false).remove("showVirtualPowerButtonCheckBoxPreference").commit();
		// Broadcasts are cleared so that index 0 is the one this resume sends.
		shadowOf(app).clearBroadcastIntents();
		reload();
		// OffSensor releases the dim lock and takes a partial wake lock instead.
		assertFalse(dim.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertNull(overlay());
		assertFalse(shadowOf(app).getBroadcastIntents().get(0).getBooleanExtra("show", true));
	}

	@Test
	public void startsServicesAndRestartsTheAppellListenerWhenTheNetworkConnects() {
		start();
		// SensorService starts before AppellListener.
		assertEquals(SensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(AppellListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		ShadowLooper.idleMainLooper();
		// A connectivity change stops AppellListener and starts it again.
		assertEquals(AppellListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(AppellListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		ShadowLooper.idleMainLooper();
		// With no active network the same broadcast starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
