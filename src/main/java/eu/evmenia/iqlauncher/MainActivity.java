/*
 * Serves as the launcher's home screen. onCreate runs once: it creates the shared database
 * handler, registers the broadcast receivers and seeds or migrates the app-area assignments. After
 * that, every onResume rebuilds the screen from shared preferences: orientation, background, theme
 * colours, the central clock or round-cropped image, and up to six app-area buttons that launch
 * stored apps or URLs. Settings open only through a password dialog, reached from the menu or the
 * logo. A device that is not marked supported gets an empty screen and a dialog that cannot be
 * cancelled. State shared between calls includes the static DatabaseHandler, the held wake lock,
 * the force-orientation overlay and the set-date dialog with its polling handler. Static bridge
 * methods let the separate listener and receiver classes reach private members.
 */
package eu.evmenia.iqlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.blinkt.openvpn.api.IOpenVPNAPIService;

import eu.evmenia.iqlauncher.db.AppAreaAssignmentDB;
import eu.evmenia.iqlauncher.db.AppAssignmentDB;
import eu.evmenia.iqlauncher.db.DatabaseHandler;
import eu.evmenia.iqlauncher.db.UrlAssignmentDB;
import eu.evmenia.iqlauncher.lockscreen.GlobalTouchListener;
import eu.evmenia.iqlauncher.lockscreen.LockscreenUtils;
import eu.evmenia.iqlauncher.settings.SettingActivity;
import eu.evmenia.iqlauncher.utils.GPIO;
import eu.evmenia.iqlauncher.utils.OpenVpnServiceConnection;
import eu.evmenia.iqlauncher.utils.TypefaceProvider;
import eu.evmenia.iqlauncher.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Item ids for the options menu that onPrepareOptionsMenu builds, matched again in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_INFORMATION = Menu.FIRST + 1;
	/**
	 * Ids that createDialog switches on; they only need to be distinct from one another.
	 */
	private static final int DIALOG_PASSWORD_SETTINGS = 1;
	private static final int DIALOG_WELCOME = 2;
	private static final int DIALOG_DEVICE_NOT_SUPPORTED = 3;
	private static final int DIALOG_INFORMATION = 4;
	private static final int DIALOG_SET_DATE = 5;
	/**
	 * Delay between clock checks while the set-date dialog is open: 20000 ms, so the date is
	 * checked every 20 seconds.
	 */
	private static final int SET_DATE_TIMEOUT_MS = 20000;
	/**
	 * Assigned in onCreate before staticInit runs, and read by nearly every method below, so none
	 * of them may run before onCreate.
	 */
	SharedPreferences sharedPreferences = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Stops a second welcome dialog from being built while one is open. It is set when
	 * DIALOG_WELCOME is created and cleared through onDialogDismissed when that dialog is
	 * dismissed.
	 */
	private boolean isShowingWelcomeMessage = false;
	/**
	 * The wake lock currently held. handleDisplayPowerManagement replaces it on every resume and
	 * onDestroy releases it.
	 */
	private WakeLock wakeLock = null;
	/**
	 * Registered in configureLockscreenPasswordReceiver and unregistered in onDestroy. These two
	 * calls must stay paired, because unregistering a receiver that was never registered throws.
	 */
	private BroadcastReceiver lockscreenPasswordBroadcastReceiver = null;
	// UI elements
	private ImageView backgroundImageView = null;
	/**
	 * Full-screen colour layer whose background colour is set per theme in loadTheme.
	 */
	private View backgroundOverlayView = null;
	/**
	 * Tinted in loadTheme with MULTIPLY, so the drawable's own shading is kept and only coloured.
	 */
	private ImageView arcImageView = null;
	/**
	 * Shows the logo and also opens settings: configureSettingsAccess attaches its click listener.
	 */
	private ImageView logoImageView = null;
	/**
	 * Emptied and refilled by loadCentralElement on every resume, so it never holds more than one
	 * child.
	 */
	private FrameLayout centralElementFrameLayout = null;
	/**
	 * Six button containers mapped to database positions 0 to 5. Each holds the circleImageView,
	 * iconImageView and labelTextView children that loadAppArea looks up.
	 */
	private RelativeLayout appAreaButton1RelativeLayout = null;
	private RelativeLayout appAreaButton2RelativeLayout = null;
	private RelativeLayout appAreaButton3RelativeLayout = null;
	private RelativeLayout appAreaButton4RelativeLayout = null;
	private RelativeLayout appAreaButton5RelativeLayout = null;
	private RelativeLayout appAreaButton6RelativeLayout = null;
	// Force orientation
	private View forceOrientationView = null;
	/**
	 * Layout for a zero-size overlay window that carries the requested screen orientation. It is
	 * added through the WindowManager only when forceOrientationCheckBoxPreference is on.
	 */
	private WindowManager.LayoutParams forceOrientationLayoutParams = null;
	// Set date dialog
	private Dialog setDateDialog = null;
	/**
	 * Created while the activity is constructed on the main thread, so the callbacks it posts run
	 * on that thread, where dismissing a dialog is allowed.
	 */
	private Handler setDateHandler = new Handler();
	/**
	 * A Thread subclass that is never started here. It is only posted to setDateHandler as a
	 * Runnable, so run executes on the main thread.
	 */
	private Thread setDateThread = new Thread() {
		@Override
		public void run() {			
			// Once the year is no longer 1970 the dialog is dismissed and polling stops. Otherwise
			// the check reposts itself, so it repeats every 20 s until the clock is set or
			// stopDateCheck clears the handler.
			if (isDateCorrect()) {
				if (setDateDialog != null) {
					if (setDateDialog.isShowing()) {
						setDateDialog.dismiss();
					}
				}
			} else {
				setDateHandler.postDelayed(setDateThread, SET_DATE_TIMEOUT_MS);
			}
		}
	};

	/**
	 * Static so that other classes reach it through getDB without holding this activity. It is
	 * replaced on every onCreate and by initDB.
	 */
	private static DatabaseHandler databaseHandler;
	/**
	 * Connectivity receiver built with a reference to this activity. It is registered in
	 * staticInit and unregistered in onDestroy.
	 */
	private BroadcastReceiver networkChangeBroadcastReceiver = new MainActivityReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits every operation on the main thread, including the disk and network work that the
		// database calls and later steps perform there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Must come before staticInit, because configureDefaultAppArea and
		// migrateAppAreaAssignmentToDB write through getDB.
		databaseHandler = new DatabaseHandler(this);

		SynchronizerAccessAlarm.setup(this);

		GPIO.init(this);
		// The layout must be set before the findViewById calls below, or each of them returns
		// null.
		setContentView(R.layout.main);
		// Obtain required objects
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Obtain required UI elements
		backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);
		backgroundOverlayView = findViewById(R.id.backgroundOverlayView);
		arcImageView = (ImageView) findViewById(R.id.arcImageView);
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		centralElementFrameLayout = (FrameLayout) findViewById(R.id.centralElementFrameLayout);
		appAreaButton1RelativeLayout = (RelativeLayout) findViewById(R.id.appAreaButton1RelativeLayout);
		appAreaButton2RelativeLayout = (RelativeLayout) findViewById(R.id.appAreaButton2RelativeLayout);
		appAreaButton3RelativeLayout = (RelativeLayout) findViewById(R.id.appAreaButton3RelativeLayout);
		appAreaButton4RelativeLayout = (RelativeLayout) findViewById(R.id.appAreaButton4RelativeLayout);
		appAreaButton5RelativeLayout = (RelativeLayout) findViewById(R.id.appAreaButton5RelativeLayout);
		appAreaButton6RelativeLayout = (RelativeLayout) findViewById(R.id.appAreaButton6RelativeLayout);
		// Start IQLauncher sensor service
		startService(new Intent(this, SensorService.class));
		// Initialize activity
		staticInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Check support
		if (Utils.isKIQ() || sharedPreferences.getBoolean("deviceSupported", getResources().getBoolean(R.bool.deviceSupportedDefaultValue))) {
			dynamicInit();
		} else {
			setContentView(new View(this));
			createAndShowDialog(DIALOG_DEVICE_NOT_SUPPORTED);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Remove force orientation overlay
		removeForceOrientationOverlay();
		// Release wakelock
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		// Unregister receiver
		unregisterReceiver(lockscreenPasswordBroadcastReceiver);
		unregisterReceiver(networkChangeBroadcastReceiver);
		// Stop sensor service
		stopService(new Intent(this, SensorService.class));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every preparation; clearing it first keeps items from being added
		// twice.
		menu.clear();
		menu.add(Menu.NONE, MENU_SETTINGS, 1, getString(R.string.menuSettings));
		menu.add(Menu.NONE, MENU_INFORMATION, 2, getString(R.string.menuInformation));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both items only open dialogs. Settings are never opened directly, only after the
		// password dialog.
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			createAndShowDialog(DIALOG_PASSWORD_SETTINGS);
			break;
		case MENU_INFORMATION:
			createAndShowDialog(DIALOG_INFORMATION);
			break;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key routes through the overridden openOptionsMenu below, and returning
		// true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void openOptionsMenu() {
		Configuration configuration = getResources().getConfiguration();

		// Masks out the size bits. On an XLARGE screen the size is reported as LARGE while the
		// base call opens the menu, then the original value is restored. The assignment also
		// clears the non-size bits of screenLayout for that moment.
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = configuration.screenLayout;
			configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			configuration.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	/**
	 * Static bridges like this one let helper classes that hold a MainActivity reference call its
	 * private members.
	 */
	static void showPasswordDialog(MainActivity activity) {
		activity.createAndShowDialog(DIALOG_PASSWORD_SETTINGS);
	}

	/**
	 * Reached from the password listener once a password is accepted; the entered password travels
	 * on to openSettings.
	 */
	static void unlockSettings(MainActivity activity, String password) {
		activity.openSettings(password);
	}

	/**
	 * Called by MainActivityDismissListener. It clears the guard so a later showWelcomeMessage can
	 * build the dialog again.
	 */
	static void onDialogDismissed(MainActivity activity) {
		activity.isShowingWelcomeMessage = false;
	}

	/**
	 * A null token removes every pending callback and message on the handler, which ends the
	 * set-date polling chain.
	 */
	static void stopDateCheck(MainActivity activity) {
		activity.setDateHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Lets code outside this class trigger the connectivity check and the AppellListener restart.
	 */
	static void refreshState(MainActivity activity) {
		activity.checkNetworkStatus();
	}

	/**
	 * Returns null if neither onCreate nor initDB has run in this process.
	 */
	public static DatabaseHandler getDB() {
		return databaseHandler;
	}

	/**
	 * Lets code that has no instance of this activity create the shared handler. Any existing
	 * handler is replaced.
	 */
	public static void initDB(Context context) {
		databaseHandler = new DatabaseHandler(context);
	}

	/**
	 * createDialog returns null when its guard suppresses a dialog (welcome or set-date already
	 * showing) or when the id is unknown, so nothing is shown then.
	 */
	private void createAndShowDialog(int dialogId) {
		Dialog dialog = createDialog(dialogId);

		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Builds a new dialog on every call. Only the set-date dialog is remembered, in setDateDialog.
	 */
	private Dialog createDialog(int dialogId) {
		Dialog result = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Anonymize mode swaps the welcome texts and drops the extra information text.
		boolean isAnonymize = sharedPreferences.getBoolean("anonymizeCheckBoxPreference", getResources().getBoolean(R.bool.anonymizePreferenceValueDefault));

		switch (dialogId) {
		case DIALOG_PASSWORD_SETTINGS:
			// Both passwords are read when the dialog is built and handed to
			// PasswordDialogListener. A preference change only affects dialogs built after it.
			final String systemPassword = sharedPreferences.getString("systemPasswordPreference", getString(R.string.systemPasswordPreferenceValueDefault));
			final String userPassword = sharedPreferences.getString("userPasswordPreference", getString(R.string.userPasswordPreferenceValueDefault));
			View view = inflater.inflate(R.layout.password_dialog, null);
			final EditText passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
			// Create dialog
			builder.setTitle(R.string.password);
			builder.setView(view);
			builder.setNeutralButton(android.R.string.cancel, new CancelDialogListener(this));
			builder.setPositiveButton(android.R.string.ok, new PasswordDialogListener(this, passwordEditText, systemPassword, userPassword));
			result = builder.create();
			break;
		case DIALOG_WELCOME:
			// While a welcome dialog is showing, result stays null and nothing new appears.
			if (!isShowingWelcomeMessage) {
				// Create dialog
				if (isAnonymize) {
					builder.setTitle(R.string.welcomeDialogTitle_anonymize);
					builder.setMessage(R.string.welcomeDialogText_anonymize);
				} else {
					builder.setTitle(R.string.welcomeDialogTitle);
					builder.setMessage(R.string.welcomeDialogText);
				}

				// Inflates welcome_dialog into the dialog, so the checkbox is found on the dialog
				// itself when OK is clicked.
				builder.setView(R.layout.welcome_dialog);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CheckBox dontShowAgainCheckBox = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.dontShowAgainCheckBox);

						// A ticked box sets welcomeMessageCheckBoxPreference to false, which
						// showWelcomeMessage reads on later resumes.
						if (dontShowAgainCheckBox.isChecked()) {
							SharedPreferences.Editor editor = sharedPreferences.edit();

							editor.putBoolean("welcomeMessageCheckBoxPreference", false);
							editor.commit();
						}

						dialog.dismiss();
					}
				});
				result = builder.create();
				// The dismiss listener resets isShowingWelcomeMessage on every dismissal,
				// including the one made by the OK button.
				result.setOnDismissListener(new MainActivityDismissListener(this));
				// Set only when a dialog was actually built, so the flag always matches an open
				// dialog.
				isShowingWelcomeMessage = true;
			}
			break;
		case DIALOG_DEVICE_NOT_SUPPORTED:
			// Inflate dialog
			View deviceNotSupportedView = inflater.inflate(R.layout.device_not_supported_dialog, null);
			final EditText deviceNotSupportedPasswordEditText = (EditText) deviceNotSupportedView.findViewById(R.id.deviceNotSupportedPasswordEditText);
			// Create dialog
			builder.setView(deviceNotSupportedView);
			builder.setTitle(R.string.deviceNotSupportedDialogTitle);
			// DeviceSupportConfirmListener receives the password field and reads what was typed
			// when OK is pressed.
			builder.setPositiveButton(android.R.string.ok, new DeviceSupportConfirmListener(this, deviceNotSupportedPasswordEditText));
			result = builder.create();
			// Neither touching outside nor pressing back closes this dialog, so OK is the only way
			// out.
			result.setCanceledOnTouchOutside(false);
			result.setCancelable(false);
			break;
		case DIALOG_INFORMATION:
			String message = "";

			// Builds a message from the version name and version code of this package. If the
			// lookup fails the message stays empty and only the optional text below is added.
			try {
				message = getString(R.string.informationDialogMessageVersion) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " "
						+ getString(R.string.informationDialogMessageRevision) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (Exception e) {

			}

			// The extra information line is appended only when anonymize mode is off.
			if (!isAnonymize) {
				// Append information text
				message = message + "\n" + getString(R.string.informationDialogMessage);
			}

			builder.setMessage(message);
			// Create dialog
			builder.setTitle(R.string.informationDialogTitle);
			builder.setPositiveButton(android.R.string.ok, new OkDialogListener(this));
			result = builder.create();
			break;
		case DIALOG_SET_DATE:
			// Allows one set-date dialog at a time. A new one is built only after the previous
			// dialog has gone.
			if (setDateDialog == null || !setDateDialog.isShowing()) {
				// Create dialog
				builder.setTitle(R.string.setDateDialogTitle);
				builder.setMessage(R.string.setDateDialogText);
				builder.setPositiveButton(android.R.string.ok, new OpenSettingsDialogListener(this));
				// Not cancelable, so the user must press OK, which hands over to
				// OpenSettingsDialogListener.
				builder.setCancelable(false);
				result = builder.create();
				setDateDialog = result;
				// Schedules the first clock check 20 s after the dialog is built. setDateThread
				// keeps reposting until the year is correct.
				setDateHandler.postDelayed(setDateThread, SET_DATE_TIMEOUT_MS);
			}
			break;
		}

		return result;
	}

	private void staticInit() {
		// Marks the current time as the last interaction for the lockscreen logic before anything
		// else is set up.
		GlobalTouchListener.updateLastInteraction();
		configureEvmeniaSupportAccess();
		configureSettingsAccess();
		// Seeding runs before migration, so on a first run the defaults are written first and any
		// old per-button preferences then overwrite or delete positions.
		configureDefaultAppArea();
		migrateAppAreaAssignmentToDB();
		configureLockscreenPasswordReceiver();
		prepareForceOrientation();
		updateVisionOperatingModeSetting();
		// Registered once per creation and unregistered in onDestroy.
		registerReceiver(networkChangeBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	private void dynamicInit() {
		GlobalTouchListener.updateLastInteraction();
		// Order matters below. setOrientation must run before loadForceOrientation, which copies
		// the requested orientation into the overlay. The layout is then filled before the welcome
		// dialog appears on top.
		showSetDateMessage();
		requestPermissions();
		setVirtualPowerButtonVisibility();
		setOrientation();
		loadForceOrientation();
		loadBackground();
		loadTheme();
		loadCentralElement();
		loadAppArea();
		showWelcomeMessage();
		// The wake lock is re-chosen on each resume, so a changed displayPowerListPreference
		// applies immediately.
		handleDisplayPowerManagement();
		configureNavigationBar();
		startSynchronizerAppellListener();
		LockscreenUtils.setupLockscreen(this);
	}

	/**
	 * When support access is enabled, a VPN connection is started on a background thread at every
	 * creation of the activity.
	 */
	private void configureEvmeniaSupportAccess() {
		boolean isEvmeniaSupportAccessEnabled = sharedPreferences.getBoolean("evmeniaSupportAccessCheckBoxPreference",
				getResources().getBoolean(R.bool.evmeniaSupportAccessPreferenceValueDefault));

		if (isEvmeniaSupportAccessEnabled) {
			configureOpenVPNConnection(true);
		}
	}

	/**
	 * Tapping the logo goes to MainActivityButtonListener.
	 */
	private void configureSettingsAccess() {
		logoImageView.setOnClickListener(new MainActivityButtonListener(this));
	}

	/**
	 * First-run seeding. It runs only while appAreaButtonCountListPreference is absent, and writes
	 * that key at the end, so the default rows are inserted only once. Five app rows and six area
	 * rows for positions 0 to 5 are created.
	 */
	private void configureDefaultAppArea() {
		if (!sharedPreferences.contains("appAreaButtonCountListPreference")) {
			AppAssignmentDB app1 = new AppAssignmentDB(getString(R.string.evmeniaAppVision), Integer.valueOf(getString(R.string.appIconVisionID)), "eu.evmenia.vision");
			AppAssignmentDB app2 = new AppAssignmentDB(getString(R.string.evmeniaAppVideophone), Integer.valueOf(getString(R.string.appIconVideophoneID)), "eu.evmenia.videophoneV4");
			AppAssignmentDB app3 = new AppAssignmentDB(getString(R.string.evmeniaAppIPCamViewer), Integer.valueOf(getString(R.string.appIconIpCamViewerID)), "eu.evmenia.ipcamviewer");
			AppAssignmentDB app4 = new AppAssignmentDB(getString(R.string.evmeniaAppKibro), Integer.valueOf(getString(R.string.appIconKibroID)), "eu.evmenia.kioskbrowser");
			AppAssignmentDB app5 = new AppAssignmentDB(getString(R.string.evmeniaAppScreencleaner), Integer.valueOf(getString(R.string.appIconScreencleanerID)), "eu.evmenia.screencleaner");

			// addAppAssignment returns a long row id, narrowed to int for the area rows.
			int app1id = (int) getDB().addAppAssignment(app1);
			int app2id = (int) getDB().addAppAssignment(app2);
			int app3id = (int) getDB().addAppAssignment(app3);
			int app4id = (int) getDB().addAppAssignment(app4);
			int app5id = (int) getDB().addAppAssignment(app5);
			int app6id = (int) getDB().addAppAssignment(app5);

			AppAreaAssignmentDB appButton1 = new AppAreaAssignmentDB(0, app1id, DatabaseHandler.VALUE_NO_KEY, DatabaseHandler.VALUE_NO_KEY);
			AppAreaAssignmentDB appButton2 = new AppAreaAssignmentDB(1, app2id, DatabaseHandler.VALUE_NO_KEY, DatabaseHandler.VALUE_NO_KEY);
			AppAreaAssignmentDB appButton3 = new AppAreaAssignmentDB(2, app3id, DatabaseHandler.VALUE_NO_KEY, DatabaseHandler.VALUE_NO_KEY);
			AppAreaAssignmentDB appButton4 = new AppAreaAssignmentDB(3, app4id, DatabaseHandler.VALUE_NO_KEY, DatabaseHandler.VALUE_NO_KEY);
			AppAreaAssignmentDB appButton5 = new AppAreaAssignmentDB(4, app5id, DatabaseHandler.VALUE_NO_KEY, DatabaseHandler.VALUE_NO_KEY);
			AppAreaAssignmentDB appButton6 = new AppAreaAssignmentDB(5, app6id, DatabaseHandler.VALUE_NO_KEY, DatabaseHandler.VALUE_NO_KEY);

			getDB().addAppAreaAssignment(appButton1);
			getDB().addAppAreaAssignment(appButton2);
			getDB().addAppAreaAssignment(appButton3);
			getDB().addAppAreaAssignment(appButton4);
			getDB().addAppAreaAssignment(appButton5);
			getDB().addAppAreaAssignment(appButton6);

			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Storing the default button count marks seeding as done for every later start.
			editor.putString("appAreaButtonCountListPreference", getString(R.string.appAreaButtonCountPreferenceValueDefault));
			editor.commit();
		}
	}

	/**
	 * Moves old per-button preferences appAreaButton1Key to appAreaButton6Key into database rows
	 * for positions 0 to 5, then deletes the keys. After that, every value reads as null and the
	 * loop only removes keys that are already gone.
	 */
	private void migrateAppAreaAssignmentToDB() {
		HashMap<String, String> appAreaButtonValues = new HashMap<String, String>();
		HashMap<String, Integer> appAreaButtonKeys = new HashMap<String, Integer>();

		appAreaButtonValues.put("appAreaButton1Key", sharedPreferences.getString("appAreaButton1Key", null));
		appAreaButtonKeys.put("appAreaButton1Key", 0);
		appAreaButtonValues.put("appAreaButton2Key", sharedPreferences.getString("appAreaButton2Key", null));
		appAreaButtonKeys.put("appAreaButton2Key", 1);
		appAreaButtonValues.put("appAreaButton3Key", sharedPreferences.getString("appAreaButton3Key", null));
		appAreaButtonKeys.put("appAreaButton3Key", 2);
		appAreaButtonValues.put("appAreaButton4Key", sharedPreferences.getString("appAreaButton4Key", null));
		appAreaButtonKeys.put("appAreaButton4Key", 3);
		appAreaButtonValues.put("appAreaButton5Key", sharedPreferences.getString("appAreaButton5Key", null));
		appAreaButtonKeys.put("appAreaButton5Key", 4);
		appAreaButtonValues.put("appAreaButton6Key", sharedPreferences.getString("appAreaButton6Key", null));
		appAreaButtonKeys.put("appAreaButton6Key", 5);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		// HashMap order is unspecified, but each key is handled on its own, so the order does not
		// change the result.
		for (String key : appAreaButtonValues.keySet()) {
			String appAreaButtonValue = appAreaButtonValues.get(key);
			String name = null;
			String packageName = null;
			int iconID = DatabaseHandler.VALUE_NO_ICON_ID;

			// A recognised value fills in name, icon id and package. Any other value leaves
			// packageName null.
			if (appAreaButtonValue != null && appAreaButtonValue.length() != 0 && appAreaButtonValue != getString(R.string.appAreaAssignmentValueUnassigned)) {
				if (appAreaButtonValue.contentEquals(getString(R.string.appAreaAssignmentValueVision))) {
					name = getString(R.string.evmeniaAppVision);
					iconID = Integer.valueOf(getString(R.string.appIconVisionID));
					packageName = "eu.evmenia.vision";
				} else if (appAreaButtonValue.contentEquals(getString(R.string.appAreaAssignmentValueVideophone))) {
					name = getString(R.string.evmeniaAppVideophone);
					iconID = Integer.valueOf(getString(R.string.appIconVideophoneID));
					packageName = "eu.evmenia.videophoneV4";
				} else if (appAreaButtonValue.contentEquals(getString(R.string.appAreaAssignmentValueKibro))) {
					name = getString(R.string.evmeniaAppKibro);
					iconID = Integer.valueOf(getString(R.string.appIconKibroID));
					packageName = "eu.evmenia.kioskbrowser";
				} else if (appAreaButtonValue.contentEquals(getString(R.string.appAreaAssignmentValueIPCamViewer))) {
					name = getString(R.string.evmeniaAppIPCamViewer);
					iconID = Integer.valueOf(getString(R.string.appIconIpCamViewerID));
					packageName = "eu.evmenia.ipcamviewer";
				} else if (appAreaButtonValue.contentEquals(getString(R.string.appAreaAssignmentValueScreencleaner))) {
					name = getString(R.string.evmeniaAppScreencleaner);
					iconID = Integer.valueOf(getString(R.string.appIconScreencleanerID));
					packageName = "eu.evmenia.screencleaner";
				}
			}

			// Position comes from the parallel map. For example, appAreaButton3Key maps to
			// position 2.
			int position = appAreaButtonKeys.get(key);

			// Three outcomes. Absent or empty values change nothing. A recognised app adds an app
			// row and an area row at that position. Any other non-empty value deletes the area row
			// at that position.
			if (appAreaButtonValue == null || appAreaButtonValue.length() == 0) {
				// Nothing stored for this button
			} else if (packageName != null) {
				// Create App assignment object from parameters
				AppAssignmentDB app = new AppAssignmentDB(name, iconID, packageName);
				// Add app to database and return ID
				int appID = (int) getDB().addAppAssignment(app);
				// Create App Area assignment object
				// Add app area assignment to database
				AppAreaAssignmentDB appAreaAssignment = new AppAreaAssignmentDB(position, appID, DatabaseHandler.VALUE_NO_KEY, DatabaseHandler.VALUE_NO_KEY);
				getDB().addAppAreaAssignment(appAreaAssignment);
			} else {
				getDB().deleteAppAreaAssignmentByIndex(position);
			}

			// The key is removed in every branch, so no button is migrated twice.
			editor.remove(key);
		}

		// One commit for all six removals.
		editor.commit();
	}

	private void configureLockscreenPasswordReceiver() {
		// Receives the custom LOCKSCREEN_PASSWORD_BROADCAST action; LockscreenReceiver keeps this
		// activity to call back into it.
		lockscreenPasswordBroadcastReceiver = new LockscreenReceiver(this);

		IntentFilter intentFilter = new IntentFilter("LOCKSCREEN_PASSWORD_BROADCAST");

		registerReceiver(lockscreenPasswordBroadcastReceiver, intentFilter);
	}

	/**
	 * Built once. Later calls keep the same view object, which removeForceOrientationOverlay needs
	 * in order to remove what loadForceOrientation added.
	 */
	private void prepareForceOrientation() {
		if (forceOrientationView == null && forceOrientationLayoutParams == null) {
			forceOrientationView = new View(this);
			forceOrientationLayoutParams = new LayoutParams();
			// LayoutParams: Type
			forceOrientationLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			// LayoutParams: Width/Height
			forceOrientationLayoutParams.width = 0;
			forceOrientationLayoutParams.height = 0;
			// LayoutParams: Flags
			forceOrientationLayoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
			forceOrientationLayoutParams.flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
			// Clears the screen-on flags so the overlay has no effect on display power; the wake
			// lock handles that.
			forceOrientationLayoutParams.flags &= ~LayoutParams.FLAG_TURN_SCREEN_ON;
			forceOrientationLayoutParams.flags &= ~LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
	}

	/**
	 * Copies the operating mode reported by Utils.getVisionOperatingMode into
	 * visionOperatingModeListPreference. A null or empty value counts as server. An unknown value
	 * leaves the preference as it was, but the commit still runs.
	 */
	private void updateVisionOperatingModeSetting() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String visionOperatingMode = Utils.getVisionOperatingMode();

		if (visionOperatingMode == null || visionOperatingMode.length() == 0) {
			editor.putString("visionOperatingModeListPreference", getString(R.string.visionOperatingModePreferenceValueServer));
		} else if (visionOperatingMode.contentEquals(getString(R.string.visionOperatingModePropertyValueServer))) {
			editor.putString("visionOperatingModeListPreference", getString(R.string.visionOperatingModePreferenceValueServer));
		} else if (visionOperatingMode.contentEquals(getString(R.string.visionOperatingModePropertyValueClient))) {
			editor.putString("visionOperatingModeListPreference", getString(R.string.visionOperatingModePreferenceValueClient));
		}

		editor.commit();
	}

	private void openSettings(String password) {
		// The password is passed as PASSWORD_EXTRA, so SettingActivity receives what the user
		// typed.
		Intent intent = new Intent(MainActivity.this, SettingActivity.class);

		intent.putExtra("PASSWORD_EXTRA", password);
		startActivity(intent);
	}

	private void showSetDateMessage() {
		// A clock still showing 1970 opens the blocking set-date dialog on each resume;
		// createDialog prevents duplicates.
		if (!isDateCorrect()) {
			createAndShowDialog(DIALOG_SET_DATE);
		}
	}

	/**
	 * Only storage permissions not yet granted are requested, all in one request with request code
	 * 1. Nothing is asked when both are already granted.
	 */
	private void requestPermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (permissionsNeeded.size() != 0) {
			String[] permissions = new String[permissionsNeeded.size()];
			permissionsNeeded.toArray(permissions);
			ActivityCompat.requestPermissions(this, permissions, 1);
		}
	}

	/**
	 * Broadcasts the rk.android.poweronoff.SHOW action with a boolean show extra on every resume,
	 * for whatever receiver on the device handles it.
	 */
	private void setVirtualPowerButtonVisibility() {
		boolean showVirtualPowerButton = sharedPreferences.getBoolean("showVirtualPowerButtonCheckBoxPreference",
				getResources().getBoolean(R.bool.showVirtualPowerButtonPreferenceValueDefault));
		Intent intent = new Intent();

		intent.setAction("rk.android.poweronoff.SHOW");
		intent.putExtra("show", showVirtualPowerButton);
		sendBroadcast(intent);
	}

	/**
	 * Maps the preference to a requested orientation. An unrecognised value leaves the current
	 * request unchanged.
	 */
	private void setOrientation() {
		String orientation = sharedPreferences.getString("orientationListPreference", getString(R.string.orientationPreferenceValueDefault));

		if (orientation.contentEquals(getString(R.string.orientationPreferenceValueSensor))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation.contentEquals(getString(R.string.orientationPreferenceValueVertical))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.contentEquals(getString(R.string.orientationPreferenceValueHorizontal))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation.contentEquals(getString(R.string.orientationPreferenceValueReverseVertical))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (orientation.contentEquals(getString(R.string.orientationPreferenceValueReverseHorizontal))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	private void loadForceOrientation() {
		// The overlay is removed first, because adding a view that is already attached throws. A
		// second resume would otherwise fail here.
		removeForceOrientationOverlay();

		// Copies the orientation set just before by setOrientation, so the overlay asks for the
		// same orientation as the activity.
		forceOrientationLayoutParams.screenOrientation = getRequestedOrientation();

		boolean forceOrientation = sharedPreferences.getBoolean("forceOrientationCheckBoxPreference",
				getResources().getBoolean(R.bool.forceOrientationPreferenceValueDefault));

		if (forceOrientation) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(forceOrientationView, forceOrientationLayoutParams);
		}
	}

	private void removeForceOrientationOverlay() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		try {
			// removeView throws when the view is not attached, for example when forcing was off;
			// that case is ignored.
			windowManager.removeView(forceOrientationView);
		} catch (Exception e) {

		}
	}

	/**
	 * Uses the image file at backgroundEditTextPreference when it decodes to a bitmap. A missing
	 * path, a decode failure or a null result falls back to the theme's default drawable. An
	 * unknown theme leaves the previous image in place.
	 */
	private void loadBackground() {
		boolean hasCustomBackground = false;
		String customBackgroundPath = sharedPreferences.getString("backgroundEditTextPreference", null);
		Bitmap bitmap = null;

		if (customBackgroundPath != null && customBackgroundPath.length() != 0) {
			try {
				bitmap = Utils.decodeSampledBitmapFromFile(customBackgroundPath, this);

				if (bitmap != null) {
					hasCustomBackground = true;
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}

		if (hasCustomBackground) {
			backgroundImageView.setImageBitmap(bitmap);
		} else {
			String theme = sharedPreferences.getString("themeListPreference", getString(R.string.themePreferenceValueDefault));

			if (theme.contentEquals(getString(R.string.themePreferenceValueWhite))) {
				backgroundImageView.setImageResource(R.drawable.background_default_white);
			} else if (theme.contentEquals(getString(R.string.themePreferenceValueGray))) {
				backgroundImageView.setImageResource(R.drawable.background_default_gray);
			} else if (theme.contentEquals(getString(R.string.themePreferenceValueBlack))) {
				backgroundImageView.setImageResource(R.drawable.background_default_black);
			}
		}
	}

	private void loadTheme() {
		// All three colours come from the theme helpers below; each falls back to its default
		// colour when the theme is unknown.
		int arcOverlay = getArcOverlayForTheme();
		int backgroundOverlay = getBackgroundOverlayForTheme();
		int textColor = getTextColorForTheme();
		boolean isAnonymize = sharedPreferences.getBoolean("anonymizeCheckBoxPreference", getResources().getBoolean(R.bool.anonymizePreferenceValueDefault));

		// MULTIPLY keeps the arc drawable's shading and tints it with the theme's arc colour.
		arcImageView.setColorFilter(arcOverlay, PorterDuff.Mode.MULTIPLY);
		backgroundOverlayView.setBackgroundColor(backgroundOverlay);

		if (isAnonymize) {
			logoImageView.setImageResource(R.drawable.logo_anonymize);
		} else {
			logoImageView.setImageResource(R.drawable.logo);
		}

		// The logo is tinted with the theme's text colour through Utils.generateColorFilter.
		logoImageView.setColorFilter(Utils.generateColorFilter(textColor));
	}

	private void loadCentralElement() {
		centralElementFrameLayout.removeAllViews();
		String centralElement = sharedPreferences.getString("centralElementListPreference", getString(R.string.centralElementPreferenceValueDefault));
		// The clock is inflated first as a default, so an unrecognised preference value still
		// shows the analog clock.
		View centralElementView = layoutInflater.inflate(R.layout.central_element_analog_clock, null);

		if (centralElement.contentEquals(getString(R.string.centralElementPreferenceValueAnalogClock))) {
			centralElementView = layoutInflater.inflate(R.layout.central_element_analog_clock, null);
		} else if (centralElement.contentEquals(getString(R.string.centralElementPreferenceValueImage))) {
			centralElementView = layoutInflater.inflate(R.layout.central_element_image, null);
			ImageView centralElementImageView = (ImageView) centralElementView.findViewById(R.id.imageView);

			// Load custom central element image
			boolean hasCustomCentralElementImage = false;
			// A custom image path is tried first. If it is missing or fails to decode, the theme's
			// default background drawable is used as the source instead.
			String customCentralElementImagePath = sharedPreferences.getString("centralElementImageEditTextPreference", null);
			Bitmap bitmap = null;

			if (customCentralElementImagePath != null && customCentralElementImagePath.length() != 0) {
				try {
					bitmap = Utils.decodeSampledBitmapFromFile(customCentralElementImagePath, this);
					if (bitmap != null) {
						hasCustomCentralElementImage = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (!hasCustomCentralElementImage) {
				// Load standard central element image depending on currently set theme
				String theme = sharedPreferences.getString("themeListPreference", getString(R.string.themePreferenceValueDefault));

				if (theme.contentEquals(getString(R.string.themePreferenceValueWhite))) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_default_white);
				} else if (theme.contentEquals(getString(R.string.themePreferenceValueGray))) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_default_gray);
				} else if (theme.contentEquals(getString(R.string.themePreferenceValueBlack))) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_default_black);
				}
			}

			// Crops the largest centred square and masks it to a circle. For a 1920×1080 source,
			// dimension is 1080, fromX = (1920−1080)/2 = 420 and fromY = 0, so the source rect
			// spans x 420 to 1500.
			int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap image = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);

			// The canvas starts fully transparent, so everything outside the circle stays
			// transparent.
			canvas.drawARGB(0, 0, 0, 0);

			Paint paint = new Paint();

			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);

			// dimension / 2 is integer division before the float conversion; for dimension 1081
			// the radius is 540.
			float radius = dimension / 2;

			canvas.drawCircle(radius, radius, radius, paint);

			// SRC_IN draws the bitmap only where the white circle already has alpha, which
			// produces the round crop.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			int fromX = (bitmap.getWidth() - dimension) / 2;
			int fromY = (bitmap.getHeight() - dimension) / 2;

			canvas.drawBitmap(bitmap, new Rect(fromX, fromY, fromX + dimension, fromY + dimension), new Rect(0, 0, dimension, dimension), paint);
			centralElementImageView.setImageBitmap(image);
		}

		centralElementFrameLayout.addView(centralElementView);
	}

	private void loadAppArea() {
		// Overlay and text colours start at their defaults and are replaced for the three named
		// themes.
		String theme = sharedPreferences.getString("themeListPreference", getString(R.string.themePreferenceValueDefault));
		int appAreaOverlay = ContextCompat.getColor(this, R.color.appAreaOverlayDefault);
		int appAreaTextColor = ContextCompat.getColor(this, R.color.appAreaTextColorDefault);

		if (theme.contentEquals(getString(R.string.themePreferenceValueWhite))) {
			appAreaOverlay = ContextCompat.getColor(this, R.color.appAreaOverlayWhite);
			appAreaTextColor = ContextCompat.getColor(this, R.color.appAreaTextColorWhite);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueGray))) {
			appAreaOverlay = ContextCompat.getColor(this, R.color.appAreaOverlayGray);
			appAreaTextColor = ContextCompat.getColor(this, R.color.appAreaTextColorGray);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueBlack))) {
			appAreaOverlay = ContextCompat.getColor(this, R.color.appAreaOverlayBlack);
			appAreaTextColor = ContextCompat.getColor(this, R.color.appAreaTextColorBlack);
		}

		// One 250×250 circle bitmap is shared by all six buttons. It is filled with the overlay
		// colour, then given a 4 px ring in the text colour at radius 123 (125−2), so the stroke,
		// centred on its path, ends at the bitmap edge.
		Bitmap circleBitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleBitmap);
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(appAreaOverlay);
		
		// 250 / 2 is integer division, giving 125.0.
		float appTileRadius = 250 / 2;
		
		canvas.drawCircle(appTileRadius, appTileRadius, appTileRadius, paint);
		paint.setStyle(Paint.Style.STROKE);		
		paint.setColor(appAreaTextColor);
		paint.setStrokeWidth(4);
		canvas.drawCircle(appTileRadius, appTileRadius, appTileRadius - 2, paint);
		
		ImageView appButton1Image = (ImageView) appAreaButton1RelativeLayout.findViewById(R.id.circleImageView);
		ImageView appButton2Image = (ImageView) appAreaButton2RelativeLayout.findViewById(R.id.circleImageView);
		ImageView appButton3Image = (ImageView) appAreaButton3RelativeLayout.findViewById(R.id.circleImageView);
		ImageView appButton4Image = (ImageView) appAreaButton4RelativeLayout.findViewById(R.id.circleImageView);
		ImageView appButton5Image = (ImageView) appAreaButton5RelativeLayout.findViewById(R.id.circleImageView);
		ImageView appButton6Image = (ImageView) appAreaButton6RelativeLayout.findViewById(R.id.circleImageView);

		appButton1Image.setImageBitmap(circleBitmap);
		appButton2Image.setImageBitmap(circleBitmap);
		appButton3Image.setImageBitmap(circleBitmap);
		appButton4Image.setImageBitmap(circleBitmap);
		appButton5Image.setImageBitmap(circleBitmap);
		appButton6Image.setImageBitmap(circleBitmap);

		TextView appButton1TextView = (TextView) appAreaButton1RelativeLayout.findViewById(R.id.labelTextView);
		TextView appButton2TextView = (TextView) appAreaButton2RelativeLayout.findViewById(R.id.labelTextView);
		TextView appButton3TextView = (TextView) appAreaButton3RelativeLayout.findViewById(R.id.labelTextView);
		TextView appButton4TextView = (TextView) appAreaButton4RelativeLayout.findViewById(R.id.labelTextView);
		TextView appButton5TextView = (TextView) appAreaButton5RelativeLayout.findViewById(R.id.labelTextView);
		TextView appButton6TextView = (TextView) appAreaButton6RelativeLayout.findViewById(R.id.labelTextView);

		appButton1TextView.setTextColor(appAreaTextColor);
		appButton2TextView.setTextColor(appAreaTextColor);
		appButton3TextView.setTextColor(appAreaTextColor);
		appButton4TextView.setTextColor(appAreaTextColor);
		appButton5TextView.setTextColor(appAreaTextColor);
		appButton6TextView.setTextColor(appAreaTextColor);

		appButton1TextView.setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
		appButton2TextView.setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
		appButton3TextView.setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
		appButton4TextView.setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
		appButton5TextView.setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
		appButton6TextView.setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());

		ImageView appButton1ImageView = (ImageView) appAreaButton1RelativeLayout.findViewById(R.id.iconImageView);
		ImageView appButton2ImageView = (ImageView) appAreaButton2RelativeLayout.findViewById(R.id.iconImageView);
		ImageView appButton3ImageView = (ImageView) appAreaButton3RelativeLayout.findViewById(R.id.iconImageView);
		ImageView appButton4ImageView = (ImageView) appAreaButton4RelativeLayout.findViewById(R.id.iconImageView);
		ImageView appButton5ImageView = (ImageView) appAreaButton5RelativeLayout.findViewById(R.id.iconImageView);
		ImageView appButton6ImageView = (ImageView) appAreaButton6RelativeLayout.findViewById(R.id.iconImageView);

		// Icons are tinted with the same text colour as the labels, so stored icons follow the
		// theme.
		appButton1ImageView.setColorFilter(Utils.generateColorFilter(appAreaTextColor));
		appButton2ImageView.setColorFilter(Utils.generateColorFilter(appAreaTextColor));
		appButton3ImageView.setColorFilter(Utils.generateColorFilter(appAreaTextColor));
		appButton4ImageView.setColorFilter(Utils.generateColorFilter(appAreaTextColor));
		appButton5ImageView.setColorFilter(Utils.generateColorFilter(appAreaTextColor));
		appButton6ImageView.setColorFilter(Utils.generateColorFilter(appAreaTextColor));

		// Enable/disable app area buttons depending on settings
		String appAreaButtonCount = sharedPreferences.getString("appAreaButtonCountListPreference", getString(R.string.appAreaButtonCountPreferenceValueDefault));

		// The button-count preference picks the visible positions. Value 2 shows only buttons 2
		// and 4; 3 to 6 show the first N. INVISIBLE keeps each hidden button's space in the
		// layout. An unknown value leaves the previous visibility.
		if (appAreaButtonCount.contentEquals(getString(R.string.appAreaButtonCountPreferenceValue2))) {
			appAreaButton1RelativeLayout.setVisibility(View.INVISIBLE);
			appAreaButton2RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton3RelativeLayout.setVisibility(View.INVISIBLE);
			appAreaButton4RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton5RelativeLayout.setVisibility(View.INVISIBLE);
			appAreaButton6RelativeLayout.setVisibility(View.INVISIBLE);
		} else if (appAreaButtonCount.contentEquals(getString(R.string.appAreaButtonCountPreferenceValue3))) {
			appAreaButton1RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton2RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton3RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton4RelativeLayout.setVisibility(View.INVISIBLE);
			appAreaButton5RelativeLayout.setVisibility(View.INVISIBLE);
			appAreaButton6RelativeLayout.setVisibility(View.INVISIBLE);
		} else if (appAreaButtonCount.contentEquals(getString(R.string.appAreaButtonCountPreferenceValue4))) {
			appAreaButton1RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton2RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton3RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton4RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton5RelativeLayout.setVisibility(View.INVISIBLE);
			appAreaButton6RelativeLayout.setVisibility(View.INVISIBLE);
		} else if (appAreaButtonCount.contentEquals(getString(R.string.appAreaButtonCountPreferenceValue5))) {
			appAreaButton1RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton2RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton3RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton4RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton5RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton6RelativeLayout.setVisibility(View.INVISIBLE);
		} else if (appAreaButtonCount.contentEquals(getString(R.string.appAreaButtonCountPreferenceValue6))) {
			appAreaButton1RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton2RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton3RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton4RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton5RelativeLayout.setVisibility(View.VISIBLE);
			appAreaButton6RelativeLayout.setVisibility(View.VISIBLE);
		}

		// Each of the six buttons is filled from the database by index, whether or not it is
		// visible.
		for (int buttonIndex = 0; buttonIndex < 6; buttonIndex++) {
			RelativeLayout appAreaButtonRelativeLayout = null;
			ImageView appAreaButtonIconImageView = null;
			TextView appAreaButtonLabelTextView = null;
			AppAreaAssignmentDB appAreaAssignment = null;
			Drawable drawable = null;
			String name = "";
			Intent intent = null;
			AppInfo appInfo = null;

			if (buttonIndex == 0) {
				appAreaButtonRelativeLayout = appAreaButton1RelativeLayout;
			} else if (buttonIndex == 1) {
				appAreaButtonRelativeLayout = appAreaButton2RelativeLayout;
			} else if (buttonIndex == 2) {
				appAreaButtonRelativeLayout = appAreaButton3RelativeLayout;
			} else if (buttonIndex == 3) {
				appAreaButtonRelativeLayout = appAreaButton4RelativeLayout;
			} else if (buttonIndex == 4) {
				appAreaButtonRelativeLayout = appAreaButton5RelativeLayout;
			} else if (buttonIndex == 5) {
				appAreaButtonRelativeLayout = appAreaButton6RelativeLayout;
			}

			appAreaButtonIconImageView = (ImageView) appAreaButtonRelativeLayout.findViewById(R.id.iconImageView);
			appAreaButtonLabelTextView = (TextView) appAreaButtonRelativeLayout.findViewById(R.id.labelTextView);

			// Null when no area row exists for this index. The icon is then cleared, the label
			// left empty and no click listener attached.
			appAreaAssignment = getDB().getAppAreaAssignmentByIndex(buttonIndex);

			if (appAreaAssignment != null) {
				AppAssignmentDB appAssignment = appAreaAssignment.getAppAssignment();
				UrlAssignmentDB urlAssignment = appAreaAssignment.getUrlAssignment();
				appAreaAssignment.getSensorAssignment();
				// An app assignment takes precedence; the URL assignment is used only when the row
				// has no app.
				if (appAssignment != null) {

					// Null when the package has no resolvable launcher activity. In that case
					// drawable stays null and name stays empty.
					intent = generateIntentForAppAssignment(appAssignment);
					if (intent != null) {
						// Load icon
						appInfo = new AppInfo(this, appAssignment.getPackageName());

						// VALUE_NO_ICON_ID means the package's own icon is used. Any other id
						// indexes a string array of drawable names resolved by name, and an id of
						// 0 from getIdentifier means not found, which falls back to icon_default.
						if (appAssignment.getIconID() == DatabaseHandler.VALUE_NO_ICON_ID) {
							// Generate icon
							drawable = appInfo.getIcon();
						} else {
							Resources resources = getResources();
							String iconName = resources.getStringArray(R.array.appAssignmentIconNameEntryValues)[appAssignment.getIconID()];
							int resourceID = getResources().getIdentifier(iconName, "drawable", getPackageName());

							if (resourceID == 0) {
								resourceID = R.drawable.icon_default;
							}

							drawable = ContextCompat.getDrawable(this, resourceID);
						}
						// Load name
						if (appAssignment.getName() == null || appAssignment.getName().length() == 0) {
							// Load name from package manager
							name = appInfo.getName();
						} else {
							// Load name from database
							name = appAssignment.getName();
						}
					}
				} else if (urlAssignment != null) {
					intent = generateIntentForUrlAssignment(urlAssignment);
					name = urlAssignment.getName();

					// URL icons follow the same pattern. Without an icon id, stored bytes are
					// decoded into a bitmap, and missing bytes give the default website icon. With
					// an id, the name comes from a separate URL icon array.
					if (urlAssignment.getIconID() == DatabaseHandler.VALUE_NO_ICON_ID) {
						if (urlAssignment.getIcon() == null || urlAssignment.getIcon().length == 0) {
							drawable = ContextCompat.getDrawable(this, R.drawable.icon_default_website);
						} else {
							Bitmap iconBitmap = BitmapFactory.decodeByteArray(urlAssignment.getIcon(), 0, urlAssignment.getIcon().length);
							drawable = new BitmapDrawable(getResources(), iconBitmap);
						}
					} else {
						// Load icon from resources
						Resources resources = getResources();
						String iconName = resources.getStringArray(R.array.appAreaAssignmentIconNameEntryValues)[urlAssignment.getIconID()];
						int resourceID = getResources().getIdentifier(iconName, "drawable", getPackageName());

						if (resourceID == 0) {
							resourceID = R.drawable.icon_default;
						}

						drawable = ContextCompat.getDrawable(this, resourceID);
					}
				}
			}

			appAreaButtonIconImageView.setImageDrawable(drawable);

			// Read once per button inside the loop; the same value applies to all six.
			Boolean showAppAreaButtonLabel = sharedPreferences.getBoolean("showAppAreaButtonLabelCheckBoxPreference",
					getResources().getBoolean(R.bool.showAppAreaButtonLabelPreferenceValueDefault));

			// Show label
			if (showAppAreaButtonLabel) {
				appAreaButtonLabelTextView.setText(name);
				appAreaButtonLabelTextView.setSelected(true);
				appAreaButtonLabelTextView.setVisibility(View.VISIBLE);
				// With the label showing, the icon gets bottom padding and is pinned to the
				// parent's top, leaving room for the text.
				appAreaButtonIconImageView.setPadding(0, 0, 0, getResources().getInteger(R.integer.appAssignmentPaddingIconPx));

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appAreaButtonIconImageView.getLayoutParams();

				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				appAreaButtonIconImageView.setLayoutParams(params);
			} else {
				// Hide label
				appAreaButtonLabelTextView.setText("");
				appAreaButtonLabelTextView.setVisibility(View.GONE);
				appAreaButtonIconImageView.setPadding(0, 0, 0, 0);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appAreaButtonIconImageView.getLayoutParams();

				// Removing the top rule and padding returns the icon to its layout position when
				// the label is hidden.
				params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
				appAreaButtonIconImageView.setLayoutParams(params);
			}

			// Cleared first so a listener from an earlier resume does not survive when the row has
			// since been removed.
			appAreaButtonRelativeLayout.setOnClickListener(null);

			// LaunchAppListener is used when the app resolved (appInfo set) or when no intent was
			// built, in which case appInfo is null. The other branch covers URL rows, whose intent
			// exists while appInfo stays null.
			if (appAreaAssignment != null && (intent == null || appInfo != null)) {
				appAreaButtonRelativeLayout.setOnClickListener(new LaunchAppListener(this, appInfo));
			} else if (appAreaAssignment != null) {
				final Intent appAreaIntentForListener = intent;

				appAreaButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (appAreaIntentForListener != null) {
							startActivity(appAreaIntentForListener);
						} else {
							Toast.makeText(MainActivity.this, R.string.appNotInstalled, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			// When editing is enabled, a long press hands this button's index to
			// AssignmentLongClickListener; otherwise any earlier long-press listener is removed.
			boolean appAreaButtonsEditable = sharedPreferences.getBoolean("appAreaButtonsEditableCheckBoxPreference",
					getResources().getBoolean(R.bool.appAreaButtonsEditablePreferenceValueDefault));

			if (appAreaButtonsEditable) {
				appAreaButtonRelativeLayout.setOnLongClickListener(new AssignmentLongClickListener(this, buttonIndex));
			} else {
				appAreaButtonRelativeLayout.setOnLongClickListener(null);
			}
		}
	}

	/**
	 * Once a network is active and connected, AppellListener is restarted: stopped, paused for
	 * 1000 ms, then started again. A thrown exception is printed, which can leave the service
	 * stopped.
	 */
	private void checkNetworkStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			Log.w("DVSAppell", "network connected, restarting AppellListener");

			try {
				Intent appellListener = new Intent(MainActivity.this, AppellListener.class);

				stopService(appellListener);
				AppellListener.sleep(1000);
				startService(appellListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the welcome dialog on each resume until the user ticks the box; createDialog's guard
	 * prevents a second copy.
	 */
	private void showWelcomeMessage() {
		boolean welcomeMessage = sharedPreferences.getBoolean("welcomeMessageCheckBoxPreference",
				getResources().getBoolean(R.bool.welcomeMessagePreferenceValueDefault));

		if (welcomeMessage) {
			createAndShowDialog(DIALOG_WELCOME);
		}
	}

	/**
	 * Picks the lock level from the preference. On keeps the screen bright, Dim keeps it dimmed,
	 * and both Off values keep only the CPU running. The lock has no timeout and is held until the
	 * next resume replaces it or onDestroy releases it.
	 */
	private void handleDisplayPowerManagement() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		String displayPower = sharedPreferences.getString("displayPowerListPreference", getString(R.string.displayPowerPreferenceValueDefault));
		WakeLock result = null;

		if (displayPower.contentEquals(getString(R.string.displayPowerPreferenceValueOn))) {
			result = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getPackageName());
		} else if (displayPower.contentEquals(getString(R.string.displayPowerPreferenceValueDim))) {
			result = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getPackageName());
		} else if (displayPower.contentEquals(getString(R.string.displayPowerPreferenceValueOff))) {
			result = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
		} else if (displayPower.contentEquals(getString(R.string.displayPowerPreferenceValueOffSensor))) {
			result = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
		}

		// The new lock is acquired before the old one is released, so no moment passes without a
		// lock.
		result.acquire();

		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		wakeLock = result;
	}

	private void configureNavigationBar() {
		boolean showNavigationBar = sharedPreferences.getBoolean("showNavigationBarCheckBoxPreference",
				getResources().getBoolean(R.bool.showNavigationBarPreferenceValueDefault));

		// The preference decides through GPIO whether the system navigation bar is shown or
		// hidden.
		if (showNavigationBar) {
			GPIO.showNavigationBar();
		} else {
			GPIO.hideNavigationBar();
		}
	}

	private void startSynchronizerAppellListener() {
		// Starts the listener only if it is not already running, so repeated resumes do not
		// restart it; checkNetworkStatus handles restarts.
		if (!AppellListener.isServiceRunning(this)) {
			startService(new Intent(this, AppellListener.class));
		}
	}

	/**
	 * Each of the three theme helpers starts from its default colour and replaces it only for the
	 * white, gray or black theme.
	 */
	private int getArcOverlayForTheme() {
		int result = ContextCompat.getColor(this, R.color.arcOverlayDefault);
		String theme = sharedPreferences.getString("themeListPreference", getString(R.string.themePreferenceValueDefault));

		if (theme.contentEquals(getString(R.string.themePreferenceValueWhite))) {
			result = ContextCompat.getColor(this, R.color.arcOverlayWhite);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueGray))) {
			result = ContextCompat.getColor(this, R.color.arcOverlayGray);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueBlack))) {
			result = ContextCompat.getColor(this, R.color.arcOverlayBlack);
		}

		return result;
	}

	private int getBackgroundOverlayForTheme() {
		int result = ContextCompat.getColor(this, R.color.backgroundOverlayDefault);
		String theme = sharedPreferences.getString("themeListPreference", getString(R.string.themePreferenceValueDefault));

		if (theme.contentEquals(getString(R.string.themePreferenceValueWhite))) {
			result = ContextCompat.getColor(this, R.color.backgroundOverlayWhite);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueGray))) {
			result = ContextCompat.getColor(this, R.color.backgroundOverlayGray);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueBlack))) {
			result = ContextCompat.getColor(this, R.color.backgroundOverlayBlack);
		}

		return result;
	}

	private int getTextColorForTheme() {
		int result = ContextCompat.getColor(this, R.color.textColorDefault);
		String theme = sharedPreferences.getString("themeListPreference", getString(R.string.themePreferenceValueDefault));

		if (theme.contentEquals(getString(R.string.themePreferenceValueWhite))) {
			result = ContextCompat.getColor(this, R.color.textColorWhite);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueGray))) {
			result = ContextCompat.getColor(this, R.color.textColorGray);
		} else if (theme.contentEquals(getString(R.string.themePreferenceValueBlack))) {
			result = ContextCompat.getColor(this, R.color.textColorBlack);
		}

		return result;
	}

	private Intent generateIntentForAppAssignment(AppAssignmentDB app) {
		Intent result = null;
		// AppInfo resolves the package's launcher activity. Without a ResolveInfo the method
		// returns null, which makes the button show no icon or label.
		AppInfo appInfo = new AppInfo(this, app.getPackageName());

		if (appInfo.getResolveInfo() != null) {
			// Generate intent
			ComponentName componentName = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());

			result = new Intent(Intent.ACTION_MAIN);
			result.addCategory(Intent.CATEGORY_LAUNCHER);
			result.setComponent(componentName);
			// Set flags
			result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		return result;
	}

	private Intent generateIntentForUrlAssignment(UrlAssignmentDB app) {
		Uri uri = Uri.parse(app.getUrl());

		// A stored URL without a scheme is parsed again with R.string.httpPrefix placed in front,
		// so a bare host still yields an ACTION_VIEW intent with a scheme.
		if (uri.getScheme() == null) {
			// Add missing scheme
			uri = Uri.parse(getString(R.string.httpPrefix) + app.getUrl());
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		return intent;
	}

	/**
	 * The year comes from the default-timezone Calendar. Any year other than 1970 counts as
	 * correct, so a clock still at the start of Unix time fails this check.
	 */
	private boolean isDateCorrect() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		boolean result = year != 1970;

		return result;
	}

	private void configureOpenVPNConnection(final boolean connect) {
		// Runs off the main thread because it sleeps for 3 s while the bind completes.
		new Thread() {
			@Override
			public void run() {
				OpenVpnServiceConnection openVpnServiceConnection = new OpenVpnServiceConnection(null);

				// Bind OpenVPN service
				if (openVpnServiceConnection.getOpenVpnService() == null) {
					Intent intent = new Intent(IOpenVPNAPIService.class.getName());

					intent.setPackage("de.blinkt.openvpn");
					bindService(intent, openVpnServiceConnection, Context.BIND_AUTO_CREATE);
				}

				// Wait for service to be bound
				try {
					// A fixed 3000 ms wait, instead of waiting for the bind callback, gives the
					// binding time to complete.
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Prepare VPN connection
				try {
					openVpnServiceConnection.prepare(getPackageName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (connect) {
						// The flag chooses between starting the VPN and disconnecting it; this
						// file only ever passes true.
						openVpnServiceConnection.startVPN();
					} else {
						openVpnServiceConnection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Unbind whether or not the service connected in time
				try {
					unbindService(openVpnServiceConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
