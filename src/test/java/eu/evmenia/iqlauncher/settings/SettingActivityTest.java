/*
 * Robolectric tests that open SettingActivity with a password extra, as the home activity does,
 * and drive its preferences through clicks, list values and dialog buttons. They check which
 * preferences appear, the intents, broadcasts, services and alarms that follow, and the global
 * settings, system properties, property files and toasts that change. Every helper reads the field
 * a, so open must run before any of them, and a second open replaces it. Most helpers idle the
 * main looper after acting, so that posted work runs before the assertions. Property files live
 * under the directory named by the PROPERTY_DIR environment variable.
 */
package eu.evmenia.iqlauncher.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import eu.evmenia.iqlauncher.AutomaticRebootAlarm;
import eu.evmenia.iqlauncher.MainActivity;
import eu.evmenia.iqlauncher.R;
import eu.evmenia.iqlauncher.SynchronizerAccessAlarm;
import eu.evmenia.iqlauncher.lockscreen.GlobalTouchListener;
import eu.evmenia.iqlauncher.lockscreen.LockscreenUtils;
import eu.evmenia.iqlauncher.utils.DirectoryPicker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Settings opened as MainActivity opens them (PASSWORD_EXTRA), driven through the preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Both values are read by reflection from the activity's own private static fields, so the
	 * tests follow whatever the activity holds without repeating the strings.
	 */
	static final String MASTER = ReflectionHelpers.getStaticField(SettingActivity.class, "MASTER_PASSWORD");
	static final String SECRET = ReflectionHelpers.getStaticField(SettingActivity.class, "SECRET_PASSWORD");
	/**
	 * These match the activity's defaults only while no password is stored, so only
	 * passwordChangeChecksCurrentAndRepeat changes them, and only after its checks.
	 */
	static final String SYSTEM = "1234", USER = "0000"; // systemPasswordPreferenceValueDefault, userPasswordPreferenceValueDefault

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The activity last built by open; p, click, shown, started and the assertions all look at
	 * this one.
	 */
	SettingActivity a;

	/**
	 * The countdown is stopped through a static call, so state it holds would otherwise reach the
	 * next test.
	 */
	@After
	public void stopLockscreenCountdown() {
		LockscreenUtils.stopLockscreenCountdown();
	}

	SettingActivity open(String password) {
		// Builds the same intent shape MainActivity sends, with only the password extra set.
		return open(new Intent(app, SettingActivity.class).putExtra(SettingActivity.PASSWORD_EXTRA, password));
	}

	SettingActivity open(Intent intent) {
		// setup drives the activity through creation and resume, so its preference screen is built
		// and its listeners are registered before the test touches it.
		return a = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	<T extends Preference> T p(String key) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException where the
		// result is assigned; an absent key gives null, which shown relies on.
		return (T) a.findPreference(key);
	}

	void click(String key) {
		// performClick with the root screen takes the same path as a tap, including the
		// preference's click listener and any dialog it opens; idling then runs what was posted.
		p(key).performClick(a.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sets the stored string of a resource value, not an entry index; no looper idle follows, so
	 * the assertions after a set only see what the change does synchronously.
	 */
	void set(String listKey, int value) {
		((ListPreference) p(listKey)).setValue(s(value));
	}

	String s(int id) {
		return app.getString(id);
	}

	Intent started() {
		// Pops one started activity per call and gives null when none is left, which the tests use
		// to prove that nothing started.
		return shadowOf(a).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		// The latest dialog of the whole application, not only of a; callers must not hold it
		// across another dialog opening.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void choose(int item) {
		// Clicks a row of the latest dialog's list, for example entry 2 of the theme list.
		shadowOf(dialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Per key: '-' absent, 'E' enabled, 'D' disabled. */
	String shown(String... keys) {
		// One character per key, in order: three keys where the first is missing, the second
		// enabled and the third disabled give "-ED".
		StringBuilder b = new StringBuilder();
		for (String key : keys) {
			Preference preference = p(key);
			b.append(preference == null ? '-' : preference.isEnabled() ? 'E' : 'D');
		}
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return (T) view;
		// The instanceof test sits in the loop condition, so a leaf view runs no iterations and
		// the cast is never reached for it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	static File property(String name) {
		// The name may contain slashes, as in settings-global/ntp_server, which makes a
		// subdirectory; with PROPERTY_DIR unset, the parent is null and the path is relative to
		// the working directory.
		return new File(System.getenv("PROPERTY_DIR"), name);
	}

	static void setProperty(String name, String value) throws Exception {
		// mkdirs makes the nested names work; Files.write replaces any earlier content, and the
		// value is stored with a trailing newline.
		property(name).getParentFile().mkdirs();
		Files.write(property(name).toPath(), (value + "\n").getBytes());
	}

	static String getProperty(String name) throws Exception {
		// trim drops the newline that setProperty adds, so a written "1.0" reads back as "1.0".
		return new String(Files.readAllBytes(property(name).toPath())).trim();
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static String target(ScheduledAlarm alarm) {
		// The receiver class of an alarm's saved intent; an intent without a component would throw
		// here.
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	// Each password level shows and disables its part of the settings.
	@Test
	public void eachPasswordLevelShowsItsSettings() {
		// The order of keys fixes the meaning of each position in the expected strings below:
		// index 5 onward are test, calibration, Android settings and the secret screen.
		String[] keys = {"generalPreferenceScreen", "appAreaPreferenceScreen", "systemPasswordPreference", "synchronizerAccessCheckBoxPreference",
				"storagePreference", "testPreferenceScreen", "temperatureCalibrationLongClickablePreference", "androidSettingsPreference", "secretPreferenceScreen"};
		open(MASTER);
		assertEquals("EEEEEEEE-", shown(keys));
		open(SYSTEM);
		// The system password shows the first five enabled and removes the rest from the screen.
		assertEquals("EEEEE----", shown(keys));
		open(USER);
		// The user password keeps the same five visible but disabled, so it can see them and
		// change nothing.
		assertEquals("DDDDD----", shown(keys));
		open(SECRET);
		// The secret password adds only the secret screen, leaving the rest as for the user
		// password.
		assertEquals("DDDDD---E", shown(keys));
		open("another");
		// An unknown password gets the same view as the master password; this test pins that
		// fallback.
		assertEquals("EEEEEEEE-", shown(keys));
	}

	@Test
	public void anonymizeRenamesAndHidesTheMakersDetails() {
		// Committed before open so the flag is stored when the activity builds its screen.
		prefs.edit().putBoolean("anonymizeCheckBoxPreference", true).commit();
		open(SECRET);
		assertEquals(s(R.string.app_settings_anonymize), a.getTitle().toString());
		// Of the five maker and version items, only the app version is left.
		assertEquals("----E", shown("copyrightPreference", "privacyPolicyPreference", "imageVersionPreference", "contactSupportPreferenceCategory", "appVersionPreference"));
		assertEquals(s(R.string.serialNumberPreferenceTitle_anonymize), p("serialNumberPreference").getTitle().toString());
	}

	@Test
	public void wrongDateOpensTheGeneralScreenAlone() {
		open(new Intent(app, SettingActivity.class).putExtra(SettingActivity.PASSWORD_EXTRA, SYSTEM)
				.putExtra(SettingActivity.SHOW_GENERAL_SETTINGS_BECAUSE_WRONG_DATE_EXTRA, true));
		// With the wrong-date extra, none of the five top-level screens is added.
		assertEquals("-----", shown("designPreferenceScreen", "displayLockscreenPreferenceScreen", "appAreaPreferenceScreen", "advancedPreferenceScreen", "informationPreferenceScreen"));
		// Inside the general screen, only the date and time and NTP preferences remain.
		assertEquals("-EE--", shown("languagePreference", "dateTimePreference", "ntpCheckBoxPreference", "showNavigationBarCheckBoxPreference", "showVirtualPowerButtonCheckBoxPreference"));
		// The general screen's dialog is already showing, so the user lands straight on the date
		// settings.
		assertTrue(((PreferenceScreen) p("generalPreferenceScreen")).getDialog().isShowing());
	}

	// The preferences that open a system screen.
	@Test
	public void systemScreensOpen() {
		open(MASTER);
		// Pairs of preference key and the settings action it must start; the key is the failure
		// message, so a broken row names itself.
		String[][] screens = {{"languagePreference", Settings.ACTION_LOCALE_SETTINGS}, {"dateTimePreference", Settings.ACTION_DATE_SETTINGS},
				{"displaySettingsPreference", Settings.ACTION_DISPLAY_SETTINGS}, {"volumeControlPreference", Settings.ACTION_SOUND_SETTINGS},
				{"storagePreference", Settings.ACTION_INTERNAL_STORAGE_SETTINGS},
				{"applicationManagementPreference", Settings.ACTION_SETTINGS}}; // its own component is absent
		for (String[] screen : screens) {
			click(screen[0]);
			assertEquals(screen[0], screen[1], started().getAction());
		}
	}

	@Test
	public void generalPreferencesAct() throws Exception {
		open(SYSTEM);
		// Turning NTP on writes AUTO_TIME as 1 and sends a force broadcast; the second click
		// writes 0.
		click("ntpCheckBoxPreference");
		assertEquals(1, Settings.Global.getInt(a.getContentResolver(), Settings.Global.AUTO_TIME));
		assertEquals("com.android.server.NetworkTimeUpdateService.action.FORCE", lastBroadcast().getAction());
		click("ntpCheckBoxPreference");
		assertEquals(0, Settings.Global.getInt(a.getContentResolver(), Settings.Global.AUTO_TIME));

		EditTextPreference server = p("ntpServerEditTextPreference");
		server.setText("ntp.example.org");
		assertEquals("ntp.example.org", Settings.Global.getString(a.getContentResolver(), "ntp_server"));
		// The file is created first so that the next assertion can see the empty text remove it.
		setProperty("settings-global/ntp_server", "ntp.example.org"); // cleared through the panel's settings command
		server.setText("");
		assertFalse(property("settings-global/ntp_server").exists());

		click("showNavigationBarCheckBoxPreference"); // GPIO: no navigation-bar pin on this machine
		// The default of true makes the assertion prove that false was written, not merely that
		// nothing was stored.
		assertFalse(prefs.getBoolean("showNavigationBarCheckBoxPreference", true));
		click("showVirtualPowerButtonCheckBoxPreference");
		Intent power = lastBroadcast();
		assertEquals(SettingActivity.SHOW_VIRTUAL_POWER_BUTTON_ACTION, power.getAction());
		assertTrue(power.getBooleanExtra(SettingActivity.SHOW_VIRTUAL_POWER_BUTTON_EXTRA, false));
	}

	Intent lastBroadcast() {
		// Throws IndexOutOfBoundsException when nothing was broadcast, so callers must expect at
		// least one.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	// Hostname through MacLib's properties (no drd-set-hostname under /system/bin here).
	@Test
	public void hostnameIsValidatedAndSet() {
		open(SYSTEM);
		EditTextPreference hostname = p("hostnameEditTextPreference");
		// A valid name sets two system properties and shows the reboot toast.
		hostname.setText("panel-7");
		assertEquals("panel-7", SystemProperties.get("devinfo.name"));
		assertEquals("allow", SystemProperties.get("devinfo.force.update"));
		assertEquals(s(R.string.hostnameReboot), ShadowToast.getTextOfLatestToast());

		// Rejected cases: 17 characters, an underscore and a space; each shows the invalid toast,
		// and the message names the input.
		for (String invalid : new String[] {"abcdefghij-123456", "panel_7", "panel 7"}) {
			hostname.setText(invalid);
			assertEquals(invalid, s(R.string.hostnameInvalid), ShadowToast.getTextOfLatestToast());
		}
		hostname.setText("abcdefghij-12345"); // 16 characters: the longest allowed
		assertEquals("abcdefghij-12345", SystemProperties.get("devinfo.name"));
		// Empty text is not rejected; it resets the name to "unknown" and again asks for a reboot.
		hostname.setText("");
		assertEquals("unknown", SystemProperties.get("devinfo.name"));
		assertEquals(s(R.string.hostnameReboot), ShadowToast.getTextOfLatestToast());
		// No licence file on this machine: the wireless category stays hidden.
		assertNull(p("wirelessPreferenceCategory"));
	}

	// The preferences that start another app's component, absent and installed.
	@Test
	public void otherAppsStartWhereInstalled() {
		open(MASTER);
		assertNull(p("updateToolPreference"));
		// Read from a private field because its category is not on the screen, so findPreference
		// cannot reach it.
		Preference tethering = ReflectionHelpers.getField(a, "tetheringHotspotPreference"); // in the hidden wireless category
		for (String key : new String[] {"ethernetPreference", "teamviewerPreference", "systemUpdatePreference"}) {
			// With no component installed, each click starts nothing and no error is raised.
			click(key);
			assertNull(key, started());
		}
		tethering.performClick(a.getPreferenceScreen());
		assertNull(started());
		// From here, starting an unresolved activity throws ActivityNotFoundException, and the
		// test expects the not-installed toast instead of a crash.
		shadowOf(app).checkActivities(true);
		click("launchTestProgramPreference");
		assertEquals(s(R.string.appNotInstalled), ShadowToast.getTextOfLatestToast());

		// Runs parallel to keys below, index for index; null at index 1 stands for the tethering
		// preference, which has to be clicked through the field.
		ComponentName[] components = {SettingActivity.ETHERNET_COMPONENT_2, SettingActivity.TETHERING_HOTSPOT_COMPONENT, SettingActivity.MANAGE_APPLICATIONS_COMPONENT,
				SettingActivity.TEAMVIEWER_COMPONENT, SettingActivity.SYSTEM_UPDATE_COMPONENT, SettingActivity.UPDATE_TOOL_COMPONENT,
				SettingActivity.TEST_PROGRAM_COMPONENT, SettingActivity.KNX_TEST_PROGRAM_COMPONENT};
		for (ComponentName component : components) install(component);
		// Reopened after installing because the update tool preference is only added when the
		// activity is built.
		open(MASTER);
		String[] keys = {"ethernetPreference", null, "applicationManagementPreference", "teamviewerPreference", "systemUpdatePreference",
				"updateToolPreference", "launchTestProgramPreference", "launchKnxTestProgramPreference"};
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null) ((Preference) ReflectionHelpers.getField(a, "tetheringHotspotPreference")).performClick(a.getPreferenceScreen());
			else click(keys[i]);
			assertEquals(keys[i], components[i], started().getComponent());
		}
		// With both ethernet components present, the click starts component 1, so it is preferred
		// over 2.
		install(SettingActivity.ETHERNET_COMPONENT_1);
		click("ethernetPreference");
		assertEquals(SettingActivity.ETHERNET_COMPONENT_1, started().getComponent());

		click("backPreference");
		// The back preference finishes the activity.
		assertTrue(a.isFinishing());
	}

	void install(ComponentName component) {
		// Registers the activity with a MAIN filter in the default category, so that intent
		// resolution in the package manager finds it.
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, main);
	}

	boolean startedService(Class<?> service) {
		// Intents without a component are skipped, so only explicit service starts are counted.
		for (Intent intent : shadowOf(app).getAllStartedServices())
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) return true;
		return false;
	}

	@Test
	public void designPreferencesPickTheirImages() {
		// The overlay permission is granted because lockscreen preferences are absent without it,
		// as overlayPermissionPreferenceShowsUntilGranted shows.
		ShadowSettings.setCanDrawOverlays(true);
		// Both lists are set to image values so that their image preferences exist when the screen
		// is built.
		prefs.edit().putString("centralElementListPreference", s(R.string.centralElementPreferenceValueImage))
				.putString("lockscreenTypeListPreference", s(R.string.lockscreenTypePreferenceValueImage)).commit();
		Robolectric.setupContentProvider(Media.class, "media");
		open(SYSTEM);

		click("themeListPreference");
		choose(2);
		// choose(2) picks the third entry, so the stored value must be the third entry value.
		assertEquals(app.getResources().getStringArray(R.array.themePreferenceEntryValues)[2], prefs.getString("themeListPreference", null));

		for (String key : new String[] {"backgroundEditTextPreference", "centralElementImageEditTextPreference", "lockscreenImageEditTextPreference"}) {
			click(key);
			IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			// The URI ends in the key, so for backgroundEditTextPreference Media answers
			// /sdcard/backgroundEditTextPreference.png, the path expected next.
			shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + key)));
			ShadowLooper.idleMainLooper();
			assertEquals("/sdcard/" + key + ".png", prefs.getString(key, null));
			// The pick replaces the text dialog: no edit dialog was ever created.
			assertNull(((EditTextPreference) p(key)).getDialog());
		}

		assertEquals("-E", shown("centralElementShowClockSecondsCheckBoxPreference", "centralElementImageEditTextPreference"));
		set("centralElementListPreference", R.string.centralElementPreferenceValueAnalogClock);
		// The analog clock swaps which item is present: seconds appear, and the image path goes.
		assertEquals("E-", shown("centralElementShowClockSecondsCheckBoxPreference", "centralElementImageEditTextPreference"));
	}

	/** The media store's answer to the image picker's content URI. */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection as its columns and adds one value per row,
			// so a projection of other than one column makes addRow throw
			// IllegalArgumentException.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"/sdcard/" + uri.getLastPathSegment() + ".png"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// Orientation, force orientation, display power.
	@Test
	public void displayPreferencesFollowEachOther() {
		open(SYSTEM);
		CheckBoxPreference force = p("forceOrientationCheckBoxPreference");
		// The click only opens a confirmation; the box stays unchecked until the positive button,
		// and neutral leaves it unchecked.
		click("forceOrientationCheckBoxPreference");
		assertFalse(force.isChecked());
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(force.isChecked());
		click("forceOrientationCheckBoxPreference");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(force.isChecked());

		set("orientationListPreference", R.string.orientationPreferenceValueSensor);
		// A sensor orientation both clears and disables the forced orientation.
		assertFalse(force.isChecked());
		assertFalse(force.isEnabled());

		assertEquals("D", shown("displayPowerSensorPreferenceScreen"));
		set("displayPowerListPreference", R.string.displayPowerPreferenceValueOffSensor);
		// The sensor screen is enabled only for the off-by-sensor power mode, and the app list
		// inside it only for app wakeup.
		assertEquals("E", shown("displayPowerSensorPreferenceScreen"));
		assertEquals("D", shown("displayPowerSensorAppListPreference"));
		set("displayPowerSensorWakeupListPreference", R.string.displayPowerSensorWakeupPreferenceValueApp);
		assertEquals("E", shown("displayPowerSensorAppListPreference"));
	}

	@Test
	public void wakeupListOffersLockscreenOnlyWhileItIsOn() {
		ShadowSettings.setCanDrawOverlays(true);
		open(SYSTEM);
		ListPreference wakeup = p("displayPowerSensorWakeupListPreference");
		String lockscreen = s(R.string.displayPowerSensorWakeupPreferenceValueLockscreen);
		// With the lockscreen disabled by default, its wakeup entry is not offered.
		assertFalse(Arrays.asList(wakeup.getEntryValues()).contains(lockscreen));
		set("lockscreenTypeListPreference", R.string.lockscreenTypePreferenceValueImage);
		assertTrue(Arrays.asList(wakeup.getEntryValues()).contains(lockscreen));
		wakeup.setValue(lockscreen);
		set("lockscreenTypeListPreference", R.string.lockscreenTypePreferenceValueDisabled);
		// Disabling the lockscreen while it is chosen resets the wakeup value to the default, so
		// no stale choice remains.
		assertEquals(s(R.string.displayPowerSensorWakeupPreferenceValueDefault), wakeup.getValue());
		assertFalse(Arrays.asList(wakeup.getEntryValues()).contains(lockscreen));
	}

	// The min bar stays below the max bar and the max above the min; OK saves both as percent.
	@Test
	public void adaptiveBrightnessRangeKeepsMinBelowMax() {
		open(SYSTEM);
		click("adaptiveBrightnessRangePreference");
		AlertDialog range = dialog();
		SeekBar min = range.findViewById(R.id.brightnessRangeMinSeekBar), max = range.findViewById(R.id.brightnessRangeMaxSeekBar);
		// The label shows progress plus one, so progress 29 reads 30%, and the window brightness
		// previews 0.30 at once.
		min.setProgress(29); // 30 %
		assertEquals(29, min.getProgress());
		assertEquals(0.30f, range.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(((TextView) range.findViewById(R.id.brightnessRangeMinValueTextView)).getText().toString().endsWith(" 30%"));
		max.setProgress(10);
		// Max is clamped to one above min: 10 becomes 29 + 1 = 30.
		assertEquals(30, max.getProgress());
		max.setProgress(79);
		min.setProgress(90);
		// Min is clamped to one below max: 90 becomes 79 - 1 = 78.
		assertEquals(78, min.getProgress());
		press(range, DialogInterface.BUTTON_POSITIVE);
		assertEquals("79", prefs.getString("adaptiveBrightnessRangeMin", null));
		// OK stores progress plus one as strings: 78 and 79 are saved as "79" and "80".
		assertEquals("80", prefs.getString("adaptiveBrightnessRangeMax", null));
	}

	@Test
	public void overlayPermissionPreferenceShowsUntilGranted() {
		open(SYSTEM);
		// Without the permission, only the unlock item is shown; it requests the overlay
		// permission for this package.
		assertEquals("E-", shown("unlockLockscreenPreference", "lockscreenTypeListPreference"));
		click("unlockLockscreenPreference");
		IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
		assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
		ShadowSettings.setCanDrawOverlays(true);
		// The result is handled with the permission now granted, which swaps the unlock item for
		// the type list.
		shadowOf(a).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);
		assertEquals("-E", shown("unlockLockscreenPreference", "lockscreenTypeListPreference"));
	}

	@Test
	public void lockscreenTypeShowsItsPreferencesAndRestartsTheLockscreen() {
		ShadowSettings.setCanDrawOverlays(true);
		open(SYSTEM);
		String[] keys = {"lockscreenTimeoutEditTextPreference", "lockscreenPasswordEditTextPreference", "lockscreenImageEditTextPreference",
				"lockscreenSlideshowFolderEditTextPreference", "lockscreenDesignPreferenceScreen", "lockscreenClockCheckBoxPreference"};
		// Keys by position: timeout, password, image, slideshow folder, design screen, clock.
		assertEquals("------", shown(keys));
		set("lockscreenTypeListPreference", R.string.lockscreenTypePreferenceValueImage);
		// Image shows timeout, password, image and clock, and starts GlobalTouchListener.
		assertEquals("EEE--E", shown(keys));
		assertTrue(startedService(GlobalTouchListener.class));
		set("lockscreenTypeListPreference", R.string.lockscreenTypePreferenceValueSlideshow);
		assertEquals("EE-E-E", shown(keys));
		set("lockscreenTypeListPreference", R.string.lockscreenTypePreferenceValueGPIO);
		// GPIO has the design screen instead of an image or folder, and the vision app keeps only
		// the timeout.
		assertEquals("EE--EE", shown(keys));
		set("lockscreenTypeListPreference", R.string.lockscreenTypePreferenceValueVisionApp);
		assertEquals("E-----", shown(keys));
		set("lockscreenTypeListPreference", R.string.lockscreenTypePreferenceValueDisabled);
		assertEquals("------", shown(keys));
		// Disabling removes every item and stops the touch listener.
		assertEquals(GlobalTouchListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void slideshowFolderComesBackFromDirectoryPicker() {
		ShadowSettings.setCanDrawOverlays(true);
		prefs.edit().putString("lockscreenTypeListPreference", "Slideshow").commit();
		open(SYSTEM);
		click("lockscreenSlideshowFolderEditTextPreference");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DirectoryPicker.class.getName(), pick.intent.getComponent().getClassName());
		// The folder comes back in the chosen_path extra and is stored as is.
		shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("chosen_path", "/sdcard/slides"));
		assertEquals("/sdcard/slides", prefs.getString("lockscreenSlideshowFolderEditTextPreference", null));
	}

	@Test
	public void lockscreenDesignListsShowTheirImages() {
		ShadowSettings.setCanDrawOverlays(true);
		// GPIO is the type that brings the design screen and its image lists.
		prefs.edit().putString("lockscreenTypeListPreference", "GPIO").commit();
		open(SYSTEM);
		for (String key : new String[] {"lockscreenDesignWallImageListPreference", "lockscreenDesignSwitchImageListPreference", "lockscreenDesignSwitchIconImageListPreference"}) {
			ImageListPreference list = p(key);
			click(key);
			AlertDialog choice = dialog();
			ListAdapter adapter = choice.getListView().getAdapter();
			// The adapter must build one row per entry; each row has an image, the entry text and
			// a check only on the stored value.
			assertEquals(key, list.getEntries().length, adapter.getCount());
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, choice.getListView());
				assertNotNull(key + i, ((ImageView) item.findViewById(R.id.imageListPreferenceImageView)).getDrawable());
				CheckedTextView text = item.findViewById(R.id.imageListPreferenceCheckedTextView);
				assertEquals(list.getEntries()[i], text.getText());
				assertEquals(i == list.findIndexOfValue(list.getValue()), text.isChecked());
			}
			choose(1);
			// Picking row 1 stores entry value 1.
			assertEquals(list.getEntryValues()[1], prefs.getString(key, null));
		}
	}

	// The home screen follows the app-area preferences.
	@Test
	public void homeScreenFollowsAppAreaPreferences() {
		// Both flags are committed before MainActivity is built so that it reads them on creation.
		prefs.edit().putBoolean("deviceSupported", true).putBoolean("welcomeMessageCheckBoxPreference", false).commit();
		open(SYSTEM);
		set("appAreaButtonCountListPreference", R.string.appAreaButtonCountPreferenceValue2);
		click("showAppAreaButtonLabelCheckBoxPreference");
		click("appAreaButtonsEditableCheckBoxPreference");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		View first = home.findViewById(R.id.appAreaButton1RelativeLayout), second = home.findViewById(R.id.appAreaButton2RelativeLayout);
		// With two buttons chosen, the test expects button 1 invisible and button 2 visible
		// without its label.
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.labelTextView).getVisibility());
		// Earlier starts are cleared so that only the long click is checked; with editing toggled
		// by the click above, it starts nothing.
		shadowOf(home).clearNextStartedActivities();
		second.performLongClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// Password change.
	@Test
	public void passwordChangeChecksCurrentAndRepeat() {
		open(MASTER);
		// Each password needs its own current password: the user password cannot change the system
		// one, nor the system password the user one.
		assertEquals(s(R.string.changePasswordCurrentFail), changePassword("systemPasswordPreference", USER, "5678", "5678"));
		assertEquals(s(R.string.changePasswordCurrentFail), changePassword("userPasswordPreference", SYSTEM, "5678", "5678"));
		assertEquals(s(R.string.changePasswordNewFail), changePassword("systemPasswordPreference", SYSTEM, "5678", "5679"));
		// A failed repeat leaves the stored value as it was, or absent, which the default covers.
		assertEquals(SYSTEM, prefs.getString("systemPasswordPreference", SYSTEM));
		assertEquals(s(R.string.changePasswordSuccess), changePassword("systemPasswordPreference", SYSTEM, "5678", "5678"));
		assertEquals("5678", prefs.getString("systemPasswordPreference", null));
		// The master password is accepted as the current password for the user password.
		assertEquals(s(R.string.changePasswordSuccess), changePassword("userPasswordPreference", MASTER, "4321", "4321"));
		assertEquals("4321", prefs.getString("userPasswordPreference", null));
		open("4321");
		// The new user password now opens the read-only view.
		assertEquals("D", shown("generalPreferenceScreen"));
	}

	/**
	 * Fills the three fields, presses OK and returns the latest toast, which is null if none was
	 * shown.
	 */
	String changePassword(String key, String current, String password, String repeat) {
		click(key);
		AlertDialog change = dialog();
		((EditText) change.findViewById(R.id.changePasswordCurrentEditText)).setText(current);
		((EditText) change.findViewById(R.id.changePasswordNewEditText)).setText(password);
		((EditText) change.findViewById(R.id.changePasswordRepeatEditText)).setText(repeat);
		press(change, DialogInterface.BUTTON_POSITIVE);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void autostartEnablesTheChosenKind() {
		open(SYSTEM);
		String[] keys = {"appAutostartListPreference", "urlAutostartEditTextPreference"};
		// Both stay disabled until an autostart kind is chosen; each kind enables only its own
		// input.
		assertEquals("DD", shown(keys));
		set("autostartListPreference", R.string.autostartPreferenceValueApp);
		assertEquals("ED", shown(keys));
		set("autostartListPreference", R.string.autostartPreferenceValueURL);
		assertEquals("DE", shown(keys));
	}

	@Test
	public void automaticRebootSchedulesTheAlarm() {
		open(SYSTEM);
		String[] keys = {"automaticRebootDayIntervalNumberPickerPreference", "automaticRebootTimeTimePickerPreference"};
		assertEquals("DD", shown(keys));
		set("automaticRebootListPreference", R.string.automaticRebootPreferenceValueDaily);
		// Daily needs only the time, so the interval stays disabled.
		assertEquals("DE", shown(keys));
		click("automaticRebootTimeTimePickerPreference");
		Dialog picker = ((DialogPreference) p(keys[1])).getDialog();
		// The picker is found by type in the dialog's view tree, since the test holds no id for
		// it.
		TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
		time.setHour(3);
		time.setMinute(30);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		// The hour is stored without zero-padding: 3:30, not 03:30.
		assertEquals("3:30", prefs.getString(keys[1], null));
		Calendar now = Calendar.getInstance();
		Calendar reboot = onlyAlarm(AutomaticRebootAlarm.class);
		// 90,000,000 ms is 25 hours, so the first alarm must fall within the next day.
		assertTrue(reboot.after(now) && reboot.getTimeInMillis() <= now.getTimeInMillis() + 90000000L); // within a day (25 h across a clock change)
		assertEquals(3, reboot.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, reboot.get(Calendar.MINUTE));

		set("automaticRebootListPreference", R.string.automaticRebootPreferenceValueDayInterval);
		assertEquals("EE", shown(keys));
		click(keys[0]);
		picker = ((DialogPreference) p(keys[0])).getDialog();
		find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(3);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		reboot = onlyAlarm(AutomaticRebootAlarm.class);
		// An interval of 3 moves the alarm to the day three days from now, still at 3 o'clock.
		now.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(now.get(Calendar.DAY_OF_YEAR), reboot.get(Calendar.DAY_OF_YEAR));
		assertEquals(3, reboot.get(Calendar.HOUR_OF_DAY));

		set("automaticRebootListPreference", R.string.automaticRebootPreferenceValueDisabled);
		assertEquals("DD", shown(keys));
		// Disabling cancels the alarm instead of leaving it scheduled.
		assertEquals(0, alarms().size());
	}

	Calendar onlyAlarm(Class<?> receiver) {
		// Exactly one alarm must exist, aimed at the given receiver; its trigger time comes back
		// as a Calendar.
		assertEquals(1, alarms().size());
		assertEquals(receiver.getName(), target(alarms().get(0)));
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(alarms().get(0).triggerAtTime);
		return time;
	}

	@Test
	public void synchronizerAccessAsksForTimeoutAndEnablesAdb() {
		open(SYSTEM);
		CheckBoxPreference access = p("synchronizerAccessCheckBoxPreference");
		// The click opens a timeout list, and the box stays unchecked until one is chosen.
		click("synchronizerAccessCheckBoxPreference");
		assertFalse(access.isChecked());
		long before = System.currentTimeMillis();
		shadowOf(dialog()).clickOnItem(0); // one hour
		assertEquals(1, Settings.Global.getInt(a.getContentResolver(), Settings.Global.ADB_ENABLED, 0));
		assertTrue(access.isChecked());
		long end = prefs.getLong("synchronizerAccessTimeoutPreference", 0);
		// Item 0 is one hour, so the stored end lies between the time before the click and the
		// time now, each plus 3,600,000 ms.
		assertTrue(end >= before + 3600000L && end <= System.currentTimeMillis() + 3600000L);
		assertEquals(end, onlyAlarm(SynchronizerAccessAlarm.class).getTimeInMillis());
		// Firing the alarm ends the access: the box is cleared and ADB is switched off.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0)); // the end comes
		ShadowLooper.idleMainLooper();
		assertFalse(access.isChecked());
		// The default of 1 makes the assertion prove that 0 was written.
		assertEquals(0, Settings.Global.getInt(a.getContentResolver(), Settings.Global.ADB_ENABLED, 1));

		click("synchronizerAccessCheckBoxPreference");
		shadowOf(dialog()).clickOnItem(3); // unlimited: no end
		assertTrue(access.isChecked());
		// Unlimited stores -1 and schedules no alarm.
		assertEquals(-1, prefs.getLong("synchronizerAccessTimeoutPreference", 0));
		assertEquals(0, alarms().size());

		// Unchecking needs no dialog and switches ADB off at once.
		click("synchronizerAccessCheckBoxPreference");
		assertFalse(access.isChecked());
		assertEquals(0, Settings.Global.getInt(a.getContentResolver(), Settings.Global.ADB_ENABLED, 1));
	}

	// Android settings only with the master password.
	@Test
	public void androidSettingsAskForTheMasterPassword() {
		open(MASTER);
		click("androidSettingsPreference");
		((EditText) dialog().findViewById(R.id.passwordEditText)).setText(SYSTEM);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(s(R.string.wrongPassword), ShadowToast.getTextOfLatestToast());
		assertNull(started());
		click("androidSettingsPreference");
		((EditText) dialog().findViewById(R.id.passwordEditText)).setText(MASTER);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_SETTINGS, started().getAction());
	}

	@Test
	public void temperatureCalibrationReadsAndWritesTheProperties() throws Exception {
		// The ambient temperature sensor is added before open so that the calibration dialog finds
		// it.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
		shadowOf(sensors).addSensor(sensor);
		setProperty("persist.sys.tc_gradient", "1.5");
		setProperty("persist.sys.tc_offset", "1.0");
		setProperty("persist.sys.tc_default_gradient", "1.0");
		setProperty("persist.sys.tc_default_offset", "0.0");
		open(MASTER);
		// The item view is built so that click and long click go through its own listeners, which
		// select the two dialog modes.
		View item = p("temperatureCalibrationLongClickablePreference").getView(null, new FrameLayout(a));

		item.performClick(); // restricted: offset only
		AlertDialog calibration = dialog();
		NumberPicker gradient = calibration.findViewById(R.id.temperatureCalibrationGradientNumberPicker);
		NumberPicker offset = calibration.findViewById(R.id.temperatureCalibrationOffsetNumberPicker);
		assertEquals(View.GONE, gradient.getVisibility());
		// The wheel starts on the offset read from its property file.
		assertEquals("1.0", offset.getDisplayedValues()[offset.getValue()]);
		sendTemperature(sensors, sensor, 23.5f);
		// One sensor event updates the shown temperature, rendered with two decimals.
		assertEquals("22.50", text(calibration, R.id.temperatureCalibrationSensorTemperatureTextView));
		// the value a turn of the wheel selects (2.5), set as the wheel sets it
		ReflectionHelpers.callInstanceMethod(offset, "setValueInternal", ClassParameter.from(int.class, 75), ClassParameter.from(boolean.class, true));
		// The property is written as the wheel turns, before OK is pressed.
		assertEquals("2.50", getProperty("persist.sys.tc_offset"));
		calibration.findViewById(R.id.temperatureCalibrationOkButton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(calibration.isShowing());

		item.performLongClick(); // full: gradient and offset
		calibration = dialog();
		gradient = calibration.findViewById(R.id.temperatureCalibrationGradientNumberPicker);
		assertEquals(View.VISIBLE, gradient.getVisibility());
		assertEquals("1.5", gradient.getDisplayedValues()[gradient.getValue()]);
		sendTemperature(sensors, sensor, 26.5f);
		assertEquals("16.00", text(calibration, R.id.temperatureCalibrationSensorTemperatureTextView));
		// Reset copies the default gradient and offset into the current properties and moves the
		// wheel back to 1.0.
		calibration.findViewById(R.id.temperatureCalibrationResetButton).performClick();
		assertEquals("1.0", getProperty("persist.sys.tc_gradient"));
		assertEquals("0.0", getProperty("persist.sys.tc_offset"));
		assertEquals("1.0", gradient.getDisplayedValues()[gradient.getValue()]);
	}

	static void sendTemperature(SensorManager sensors, Sensor sensor, float value) {
		// A one-value event with a fixed timestamp, delivered to every listener registered on the
		// sensor manager.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).setTimestamp(1).build());
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void informationShowsVersionsAndOpensLinks() {
		// The field is swapped only for the duration of open, because the summaries are read while
		// the activity is built; finally restores it even if open throws.
		String display = Build.DISPLAY;
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "P1-2.4.1");
		try {
			open(MASTER);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
		}
		assertEquals("1.0 - 1", p("appVersionPreference").getSummary());
		assertEquals("VANILLA_ICE_CREAM " + Build.VERSION.RELEASE + " - SDK:35", p("androidVersionPreference").getSummary());
		assertEquals("P1-2.4.1", p("buildNumberPreference").getSummary());
		// For the display string P1-2.4.1, the image version is expected to be 2.4.1.
		assertEquals("2.4.1", p("imageVersionPreference").getSummary());
		assertNull(p("serialNumberPreference").getSummary()); // no /drd-conf/serial on this machine
		click("privacyPolicyPreference");
		assertEquals(Uri.parse(s(R.string.privacyPolicyURL)), started().getData());
		// The support homepage opens in a VIEW intent, and the settings activity finishes with it.
		click("homepageSupportVersionPreference");
		Intent homepage = started();
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertEquals(Uri.parse(s(R.string.homepageSupportURL)), homepage.getData());
		assertTrue(a.isFinishing());
	}
}
