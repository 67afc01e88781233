/*
 * Runs the launcher's settings screen as a PreferenceActivity: it inflates one preference XML,
 * keeps every node in fields through loadElements, and on each resume rewires click listeners,
 * shows or hides nodes based on stored values, system settings and properties, and trims the tree
 * for the password in the launching intent. Value changes come back through
 * onSharedPreferenceChanged, which writes them to system settings, root shell commands, broadcasts
 * and alarms, and re-runs the matching visibility method. Picker results arrive in
 * onActivityResult by request code, and custom dialogs are built by ID in createDialog. An OpenVPN
 * binding made in onResume and dropped in onPause keeps the support-access summary current.
 */
package eu.evmenia.iqlauncher.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvator.MAC.MacLib;

import de.blinkt.openvpn.api.IOpenVPNAPIService;

import eu.evmenia.iqlauncher.AsyncVisionOperatingMode;
import eu.evmenia.iqlauncher.AutomaticRebootAlarm;
import eu.evmenia.iqlauncher.R;
import eu.evmenia.iqlauncher.SynchronizerAccessAlarm;
import eu.evmenia.iqlauncher.lockscreen.LockscreenUtils;
import eu.evmenia.iqlauncher.utils.AsyncExportLogs;
import eu.evmenia.iqlauncher.utils.GPIO;
import eu.evmenia.iqlauncher.utils.JSONReader;
import eu.evmenia.iqlauncher.utils.OpenVpnServiceConnection;
import eu.evmenia.iqlauncher.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the preference change listener, the OpenVPN status callback and the
 * ambient-temperature sensor listener at the same time. All three routes update the same cached
 * preference fields and dialog views.
 */
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OpenVpnServiceConnection.OpenVpnStatusChangeListener, SensorEventListener {
    /**
     * Action and extra of the broadcast sent when the virtual power button checkbox changes; the
     * extra carries the new checked state as a boolean.
     */
    public static final String SHOW_VIRTUAL_POWER_BUTTON_ACTION = "rk.android.poweronoff.SHOW";
    public static final String SHOW_VIRTUAL_POWER_BUTTON_EXTRA = "show";
    /**
     * The launching intent's password extra chooses which parts of the tree are removed or
     * disabled in onResume through setSettingsVisibilityForPassword.
     */
    public static final String PASSWORD_EXTRA = "PASSWORD_EXTRA";
    /**
     * When this boolean extra is true, onResume strips the tree to the general screen, minus a few
     * entries, and opens the first remaining root entry.
     */
    public static final String SHOW_GENERAL_SETTINGS_BECAUSE_WRONG_DATE_EXTRA = "SHOW_GENERAL_SETTINGS_EXTRA";

    /**
     * Written as the device name through MacLib when the hostname is cleared and the set-hostname
     * binary is absent; also shown when reading net.hostname throws.
     */
    private static final String UNKNOWN_HOSTNAME = "unknown";
    /**
     * Checked before the stored system and user passwords, so a match here wins even if a stored
     * password holds the same text; the master branch removes nothing itself.
     */
    private static final String MASTER_PASSWORD = "MASTER_PASSWORD_PLACEHOLDER";
    /**
     * With a password extra present, secretPreferenceScreen survives only when the password equals
     * this value; a match that reaches the user branch also applies the user restrictions.
     */
    private static final String SECRET_PASSWORD = "SECRET_PASSWORD_PLACEHOLDER";

    /**
     * Fixed activity components that the package's launch listeners start; UPDATE_TOOL_COMPONENT
     * is also used here to decide whether the update-tool entry stays visible.
     */
    public static final ComponentName ETHERNET_COMPONENT_1 = new ComponentName("com.android.settings", "com.android.settings.EthernetSettings");
    public static final ComponentName ETHERNET_COMPONENT_2 = new ComponentName("com.android.settings", "com.android.settings.ethernet.EthernetConfig");
    public static final ComponentName TETHERING_HOTSPOT_COMPONENT = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
    public static final ComponentName MANAGE_APPLICATIONS_COMPONENT = new ComponentName("com.android.settings", "com.android.settings.applications.ManageApplications");
    public static final ComponentName TEAMVIEWER_COMPONENT = new ComponentName("com.teamviewer.quicksupport.market", "com.teamviewer.quicksupport.ui.QSActivity");
    public static final ComponentName SYSTEM_UPDATE_COMPONENT = new ComponentName("com.tool.systemupdate", "com.tool.systemupdate.SystemUpdateActivity");
    public static final ComponentName UPDATE_TOOL_COMPONENT = new ComponentName("eu.evmenia.updatetool", "eu.evmenia.updatetool.MainActivity");
    public static final ComponentName TEST_PROGRAM_COMPONENT = new ComponentName("com.evmenia.tp08a53", "com.evmenia.tp08a53.TestMainActivity");
    public static final ComponentName KNX_TEST_PROGRAM_COMPONENT = new ComponentName("eu.evmenia.kdrive_usb_comm", "org.qtproject.qt5.android.bindings.QtActivity");

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to choose which
     * preference receives the picked path or which follow-up runs.
     */
    static final int SELECT_BACKGROUND = 1;
    static final int SELECT_CENTRAL_ELEMENT_IMAGE = 2;
    static final int UNLOCK_LOCKSCREEN = 3;
    static final int SELECT_LOCKSCREEN_IMAGE = 4;
    static final int SELECT_LOCKSCREEN_SLIDESHOW_FOLDER = 5;
    /**
     * Result of the OpenVPN permission request; onActivityResult rebinds the service whatever the
     * result code.
     */
    static final int OPENVPN_PERMISSION_REQUEST = 6;
    /**
     * Used only by the export-logs preference in this class, which starts a document-tree picker;
     * an OK result hands the chosen tree URI to AsyncExportLogs.
     */
    private static final int SELECT_EXPORT_LOGS_FOLDER = 7;

    /**
     * IDs understood by createDialog; any other value makes createDialog return null, and
     * createAndShowDialog then shows nothing.
     */
    public static final int DIALOG_SYSTEM_PASSWORD = 1;
    public static final int DIALOG_USER_PASSWORD = 2;
    public static final int DIALOG_ANDROID_SETTINGS = 3;
    public static final int DIALOG_ADAPTIVE_BRIGHTNESS_RANGE = 4;
    public static final int DIALOG_SYNCHRONIZER_ACCESS_TIMEOUT = 5;
    public static final int DIALOG_TEMPERATURE_CALIBRATION_RESTRICTED = 6;
    public static final int DIALOG_TEMPERATURE_CALIBRATION_FULL = 7;
    public static final int DIALOG_FORCE_ORIENTATION = 8;
    public static final int DIALOG_EULA = 9;

    /**
     * Registered in onResume for the "SynchronizerAccessAlarmSettingsBroadcast" action and
     * unregistered in onPause, so it only receives broadcasts while the screen is in the
     * foreground.
     */
    private BroadcastReceiver synchronizerAccessAlarmBroadcastReceiver = new SettingsChangeReceiver(this);
    /**
     * Default shared preferences, assigned in onCreate before any other method reads stored values
     * through this field.
     */
    SharedPreferences sharedPreferences = null;
    /**
     * Read again on every resume from the anonymize checkbox's stored value; when true,
     * anonymizeSettings retitles the screen and removes the vendor and contact entries.
     */
    private boolean anonymize = false;
    private SensorManager sensorManager = null;
    private Sensor temperatureSensor = null;
    /**
     * Null until a temperature calibration dialog is first built, and replaced with the new
     * dialog's view each time one is built; onSensorChanged writes to whichever view is current.
     */
    private TextView temperatureCalibrationCalibratedTemperatureTextView = null;
    /**
     * Latest ambient reading, kept so a newly opened calibration dialog starts with a value
     * instead of waiting for the next sensor event.
     */
    private float lastTemperatureSensorValue = 0.0f;
    /**
     * Replaced with a fresh instance by unregisterOpenVpn, so the null-service check in
     * registerOpenVpn binds again on the next resume.
     */
    OpenVpnServiceConnection openVpnServiceConnection = new OpenVpnServiceConnection(this);

    /**
     * Cached tree nodes filled by loadElements. Removing a node from its parent keeps it in these
     * fields, so the visibility methods can add it back later.
     */
    private PreferenceScreen generalPreferenceScreen = null;
    private PreferenceScreen networkConnectivityPreferenceScreen = null;
    private PreferenceScreen designPreferenceScreen = null;
    private PreferenceScreen centralElementPreferenceScreen = null;
    private PreferenceScreen displayLockscreenPreferenceScreen = null;
    private PreferenceScreen displayPowerSensorPreferenceScreen = null;
    private PreferenceScreen adaptiveBrightnessPreferenceScreen = null;
    private PreferenceScreen lockscreenDesignPreferenceScreen = null;
    private PreferenceScreen appAreaPreferenceScreen = null;
    private PreferenceScreen advancedPreferenceScreen = null;
    private PreferenceScreen autostartPreferenceScreen = null;
    private PreferenceScreen automaticRebootPreferenceScreen = null;
    private PreferenceScreen informationPreferenceScreen = null;
    private PreferenceScreen testPreferenceScreen = null;
    private PreferenceScreen secretPreferenceScreen = null;
    private PreferenceCategory wirelessPreferenceCategory = null;
    private PreferenceCategory ntpPreferenceCategory = null;
    private PreferenceCategory displayPreferenceCategory = null;
    private PreferenceCategory displayPowerSensorWakeupPreferenceCategory = null;
    private PreferenceCategory lockscreenPreferenceCategory = null;
    private PreferenceCategory advancedPreferenceCategory = null;
    private PreferenceCategory androidSystemPreferenceCategory = null;
    private PreferenceCategory appInfoPreferenceCategory = null;
    private PreferenceCategory deviceInfoPreferenceCategory = null;
    private PreferenceCategory contactSupportPreferenceCategory = null;
    private Preference languagePreference = null;
    private Preference dateTimePreference = null;
    private Preference ethernetPreference = null;
    private Preference wifiPreference = null;
    private Preference bluetoothPreference = null;
    private Preference tetheringHotspotPreference = null;
    private Preference displaySettingsPreference = null;
    private Preference adaptiveBrightnessRangePreference = null;
    private Preference unlockLockscreenPreference = null;
    private Preference systemPasswordPreference = null;
    private Preference userPasswordPreference = null;
    private Preference exportLogsPreference = null;
    private Preference applicationManagementPreference = null;
    private Preference volumeControlPreference = null;
    private Preference storagePreference = null;
    private Preference teamviewerPreference = null;
    private Preference systemUpdatePreference = null;
    private Preference updateToolPreference = null;
    private Preference androidSettingsPreference = null;
    private Preference appVersionPreference = null;
    private Preference copyrightPreference = null;
    private Preference privacyPolicyPreference = null;
    private Preference androidVersionPreference = null;
    private Preference buildNumberPreference = null;
    private Preference imageVersionPreference = null;
    private Preference serialNumberPreference = null;
    private Preference homepageSupportPreference = null;
    private Preference emailSupportPreference = null;
    private Preference telephoneSupportPreference = null;
    private Preference launchTestProgramPreference = null;
    private Preference launchKnxTestProgramPreference = null;
    private Preference backPreference = null;
    private ListPreference orientationListPreference = null;
    private ListPreference themeListPreference = null;
    private ListPreference centralElementListPreference = null;
    private ListPreference displayPowerListPreference = null;
    private ListPreference displayPowerSensorRangeListPreference = null;
    private ListPreference displayPowerSensorWakeupListPreference = null;
    private ListPreference displayPowerSensorAppListPreference = null;
    private ListPreference lockscreenTypeListPreference = null;
    private ListPreference appAreaButtonCountListPreference = null;
    private ListPreference autostartListPreference = null;
    private ListPreference appAutostartListPreference = null;
    private ListPreference automaticRebootListPreference = null;
    private ListPreference visionOperatingModeListPreference = null;
    private CheckBoxPreference showNavigationBarCheckBoxPreference = null;
    private CheckBoxPreference showVirtualPowerButtonCheckBoxPreference = null;
    private CheckBoxPreference ntpCheckBoxPreference = null;
    private CheckBoxPreference centralElementShowClockSecondsCheckBoxPreference = null;
    private CheckBoxPreference forceOrientationCheckBoxPreference = null;
    private CheckBoxPreference adaptiveBrightnessCheckBoxPreference = null;
    private CheckBoxPreference lockscreenDesignBrightnessEffectCheckBoxPreference = null;
    private CheckBoxPreference lockscreenClockCheckBoxPreference = null;
    private CheckBoxPreference appAreaButtonsEditableCheckBoxPreference = null;
    private CheckBoxPreference showAppAreaButtonLabelCheckBoxPreference = null;
    private CheckBoxPreference welcomeMessageCheckBoxPreference = null;
    CheckBoxPreference evmeniaSupportAccessCheckBoxPreference = null;
    private CheckBoxPreference synchronizerAccessCheckBoxPreference = null;
    private CheckBoxPreference anonymizeCheckBoxPreference = null;
    private EditTextPreference hostnameEditTextPreference = null;
    private EditTextPreference ntpServerEditTextPreference = null;
    private EditTextPreference backgroundEditTextPreference = null;
    private EditTextPreference centralElementImageEditTextPreference = null;
    private EditTextPreference lockscreenTimeoutEditTextPreference = null;
    private EditTextPreference lockscreenPasswordEditTextPreference = null;
    private EditTextPreference lockscreenImageEditTextPreference = null;
    private EditTextPreference lockscreenSlideshowFolderEditTextPreference = null;
    private EditTextPreference lockscreenSlideshowIntervalEditTextPreference = null;
    private EditTextPreference lockscreenDesignSwitchNameEditTextPreference = null;
    private EditTextPreference urlAutostartEditTextPreference = null;
    /**
     * Custom preference types from this package; the casts in loadElements need the XML to declare
     * these exact classes under the matching keys.
     */
    private ImageListPreference lockscreenDesignWallImageListPreference = null;
    private ImageListPreference lockscreenDesignSwitchImageListPreference = null;
    private ImageListPreference lockscreenDesignSwitchIconImageListPreference = null;
    private NumberPickerPreference automaticRebootDayIntervalNumberPickerPreference = null;
    private TimePickerPreference automaticRebootTimeTimePickerPreference = null;
    /**
     * Offers separate short-click and long-click handlers;
     * configureTemperatureCalibrationPreference maps them to the restricted and full calibration
     * dialogs.
     */
    private LongClickablePreference temperatureCalibrationLongClickablePreference = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs to be set before loadElements and the configure methods, which read stored values
        // through this field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        addPreferencesFromResource(R.xml.preferences);
        // Must follow addPreferencesFromResource, because findPreference only finds nodes once the
        // XML has been inflated.
        loadElements();

        // getDefaultSensor returns null on devices without an ambient temperature sensor; the
        // listener registration below is then attempted with that null sensor.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        // Registered once for the activity's whole life and removed in onDestroy, unlike the
        // OpenVPN binding, which follows resume and pause.
        registerTemperatureListener();
        setSettingsForDevice();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the change listener is registered on the next line, so loading the system
        // hostname into the preference does not trigger the hostname-write branch of
        // onSharedPreferenceChanged.
        configureHostnamePreference();
        // From here on, stored-value changes made by the configure methods below, such as the NTP
        // checkbox or server text taking the system value, are also delivered to
        // onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Matched by unregisterReceiver in onPause; registering twice without that pairing would
        // throw on the later unregister.
        registerReceiver(this.synchronizerAccessAlarmBroadcastReceiver, new IntentFilter("SynchronizerAccessAlarmSettingsBroadcast"));

        configureLanguagePreference();
        configureDateTimePreference();
        configureEthernetPreference();
        configureWirelessPreferencesVisibility();
        configureWifiPreference();
        configureBluetoothPreference();
        configureTetheringHotspotPreference();
        // Syncs the NTP checkbox to the system AUTO_TIME value; a difference from the stored value
        // leads to a change event that writes the same value back and, when on, sends the
        // time-sync broadcast.
        configureNtpPreferenceVisibility();
        configureNtpServerPreference();
        configureBackgroundPreference();
        configureCentralElementPreferencesVisibility();
        configureCentralElementImagePreference();
        configureDisplaySettingsPreference();
        configureDisplayPowerSensorPreferenceScreenVisibility();
        // Needs to run before the app-visibility method below, because it may reset the wakeup
        // value, and that reset decides whether the app picker is enabled.
        configureDisplayPowerSensorWakeupPreference();
        configureDisplayPowerSensorAppPreferenceVisibility();
        configureForceOrientationPreference();
        // Called after the click listener is attached; it only changes enabled and checked state,
        // and unchecking for sensor orientation skips the warning dialog.
        configureForceOrientationPreferenceVisbility();
        configureAdaptiveBrightnessRangePreference();
        configureUnlockLockscreenPreference();
        // Rebuilds the lockscreen category for the stored lockscreen type;
        // checkLockscreenAvailability below can still hide the whole category when overlay
        // permission is missing.
        configureLockscreenPreferencesVisibility();
        configureLockscreenImagePreference();
        configureLockscreenSlideshowFolderPreference();
        configureSystemPasswordPreference();
        configureUserPasswordPreference();
        configureAutostartPreferencesVisibility();
        configureAutomaticRebootPreference();
        configureVisionOperatingModePrefereneStatus();
        configureVisionOperatingModeVisibility();
        configureExportLogsPreference();
        configureEvmeniaRemoteAccessPreference();
        configureSynchronizerAccessPreference();
        configureSynchronizerAccessPreferenceStatus();
        configureApplicationManagementPreference();
        configureVolumeControlPreference();
        configureStoragePreference();
        configureTemperatureCalibrationPreference();
        configureTeamviewerPreference();
        configureSystemUpdatePreference();
        configureUpdateToolPreference();
        // Removes the update-tool entry from the Android system category when no activity resolves
        // for UPDATE_TOOL_COMPONENT; the click listener set just before then stays unused.
        configureUpdateToolVisibility();
        configureAndroidSettingsPreference();
        configureAppVersionPreference();
        configurePrivacyPolicyPreference();
        configureAndroidVersionPreference();
        configureBuildNumberPreference();
        configureImageVersionPreference();
        configureSerialNumberPreference();
        configureHomepageSupportPreference();
        configureLaunchTestProgramPreference();
        configureLaunchKnxTextProgramPreference();
        configureBackPreference();
        // Appends recommended image sizes to the image-related summaries from the real screen
        // size; it has to follow any summary set elsewhere, because it replaces those summaries.
        addResolutionHintToSettings();

        // Runs after the lockscreen visibility setup so the overlay-permission check has the last
        // word on whether the lockscreen category is shown.
        checkLockscreenAvailability();

        // Without this extra no password trimming takes place, so every screen, the secret and
        // test screens included, stays in the tree.
        if (this.getIntent() != null && this.getIntent().hasExtra(SettingActivity.PASSWORD_EXTRA)) {
            this.setSettingsVisibilityForPassword(this.getIntent().getStringExtra(SettingActivity.PASSWORD_EXTRA));
        }
        // Falls back to a resource boolean when the key was never stored, so the default can
        // differ between builds without code changes.
        this.anonymize = this.sharedPreferences.getBoolean("anonymizeCheckBoxPreference", this.getResources().getBoolean(R.bool.anonymizePreferenceValueDefault));
        if (this.anonymize) {
            this.anonymizeSettings();
        }

        // Binds to the OpenVPN API service only if no service is held yet; connection events later
        // reach onOpenVpnStatusChanged through the connection object.
        this.registerOpenVpn();

        // Wrong-date mode: removes the other root screens and the language, navigation-bar and
        // power-button entries, leaving date and time reachable. Removing nodes that are already
        // gone on a later resume does nothing.
        if (this.getIntent() != null && this.getIntent().hasExtra(SHOW_GENERAL_SETTINGS_BECAUSE_WRONG_DATE_EXTRA) && this.getIntent().getBooleanExtra(SHOW_GENERAL_SETTINGS_BECAUSE_WRONG_DATE_EXTRA, false)) {
            this.getPreferenceScreen().removePreference(this.designPreferenceScreen);
            this.getPreferenceScreen().removePreference(this.displayLockscreenPreferenceScreen);
            this.getPreferenceScreen().removePreference(this.appAreaPreferenceScreen);
            this.getPreferenceScreen().removePreference(this.advancedPreferenceScreen);
            this.getPreferenceScreen().removePreference(this.informationPreferenceScreen);
            this.generalPreferenceScreen.removePreference(this.languagePreference);
            this.generalPreferenceScreen.removePreference(this.showNavigationBarCheckBoxPreference);
            this.generalPreferenceScreen.removePreference(this.showVirtualPowerButtonCheckBoxPreference);
            // Simulates a tap on list position 0 of the trimmed root screen, so that entry opens
            // directly; the null view and zero id are enough for PreferenceScreen to find the item
            // by position.
            this.getPreferenceScreen().onItemClick(null, null, 0, 0);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume so that no preference changes are handled while
        // the activity is in the background.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(this.synchronizerAccessAlarmBroadcastReceiver);

        // Unbinds the service and replaces the connection object, so the next onResume binds again
        // from scratch.
        this.unregisterOpenVpn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the sensor registration in onCreate, which is why it lives in onDestroy and
        // not in onPause.
        this.sensorManager.unregisterListener(this, this.temperatureSensor);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The super call opens the nested screen's dialog before initializeActionBar looks that
        // dialog up.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // Nested PreferenceScreens open as separate dialogs, and each one needs its own
        // up-navigation wiring.
        if (preference instanceof PreferenceScreen) {
            this.initializeActionBar((PreferenceScreen) preference);
        }

        // Returns false whether or not the click opened a nested screen.
        return false;
    }

    /** @noinspection ConstantConditions*/
    private void initializeActionBar(PreferenceScreen preferenceScreen) {
        // getDialog is null for a screen that has not been shown as a dialog, and then nothing is
        // wired.
        final Dialog dialog = preferenceScreen.getDialog();

        if (dialog != null) {
            // Shows the up arrow in the dialog's action bar; without a click handler on the home
            // view it would do nothing, so the steps below attach one that dismisses the dialog.
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            };

            // Looks for the platform home view. Depending on the layout, the handler goes on its
            // grandparent LinearLayout, its FrameLayout parent, or the view itself, so the whole
            // up area responds to taps.
            View backView = dialog.findViewById(android.R.id.home);
            if (backView != null) {
                ViewParent viewParent = backView.getParent();

                // If the parent is a FrameLayout and the grandparent is a LinearLayout, the
                // listener goes on the grandparent; otherwise it goes on the FrameLayout.
                if (viewParent instanceof FrameLayout) {
                    ViewGroup parentView = (ViewGroup) viewParent.getParent();

                    if (parentView instanceof LinearLayout) {
                        ((LinearLayout) parentView).setOnClickListener(onClickListener);
                    } else {
                        ((FrameLayout) viewParent).setOnClickListener(onClickListener);
                    }
                } else {
                    backView.setOnClickListener(onClickListener);
                }
            } else {
                // Fallback when android.R.id.home is missing from the dialog: the home button is
                // taken from the action bar's children.
                View homeButtonView = this.getHomeButton(dialog);

                if (homeButtonView != null) {
                    homeButtonView.setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * Resolves the platform "action_bar" view by resource name and returns its second child, index
     * 1. A missing id, a view that is not a ViewGroup, or any other exception is printed and gives
     * null.
     */
    private View getHomeButton(Dialog dialog) {
        View view = null;

        try {
            int id = this.getResources().getIdentifier("action_bar", "id", "android");
            ViewGroup viewGroup = (ViewGroup) dialog.getWindow().getDecorView().findViewById(id);
            view = viewGroup.getChildAt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each picker result fills the EditTextPreference that started it and closes its edit
        // dialog. The text becomes the stored value, which also reaches onSharedPreferenceChanged.
        if (requestCode == SELECT_BACKGROUND) {
            if (resultCode == RESULT_OK) {
                // Turns the returned content URI into a file path through Utils before storing it,
                // so the preference keeps a path rather than the URI.
                String picturePath = Utils.getAbsolutePathOfImageURI(this.getContentResolver(), data.getData());
                this.backgroundEditTextPreference.setText(picturePath);
                this.backgroundEditTextPreference.getDialog().dismiss();
            }
        } else if (requestCode == SELECT_CENTRAL_ELEMENT_IMAGE) {
            if (resultCode == RESULT_OK) {
                String picturePath = Utils.getAbsolutePathOfImageURI(this.getContentResolver(), data.getData());
                this.centralElementImageEditTextPreference.setText(picturePath);
                this.centralElementImageEditTextPreference.getDialog().dismiss();
            }
        } else if (requestCode == UNLOCK_LOCKSCREEN) {
            // Re-checks overlay permission whatever the result code, because the user can grant or
            // deny it in system settings without returning RESULT_OK.
            this.checkLockscreenAvailability();
        } else if (requestCode == SELECT_LOCKSCREEN_IMAGE) {
            if (resultCode == RESULT_OK) {
                String picturePath = Utils.getAbsolutePathOfImageURI(this.getContentResolver(), data.getData());
                this.lockscreenImageEditTextPreference.setText(picturePath);
                this.lockscreenImageEditTextPreference.getDialog().dismiss();
            }
        } else if (requestCode == SELECT_LOCKSCREEN_SLIDESHOW_FOLDER) {
            if (resultCode == RESULT_OK) {
                // The folder picker returns its choice in the "chosen_path" extra, not in the
                // intent data like the image pickers.
                String folderPath = (String) data.getExtras().get("chosen_path");
                this.lockscreenSlideshowFolderEditTextPreference.setText(folderPath);
                this.lockscreenSlideshowFolderEditTextPreference.getDialog().dismiss();
            }
        } else if (requestCode == OPENVPN_PERMISSION_REQUEST) {
            // Drops any existing binding and binds again so the service connection is rebuilt
            // after the permission screen.
            this.unregisterOpenVpn();
            this.registerOpenVpn();
        } else if (requestCode == SELECT_EXPORT_LOGS_FOLDER) {
            if (resultCode == RESULT_OK) {
                // Starts the export in the background with the chosen document-tree URI; a
                // cancelled picker exports nothing.
                new AsyncExportLogs(this, data.getData()).execute();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared one by one, and only the first matching branch runs; keys with no
        // branch are stored without side effects.
        if (key.contentEquals("hostnameEditTextPreference")) {
            MacLib MacManager = new MacLib();
            String hostname = this.hostnameEditTextPreference.getText();

            // Accepts null, empty, or up to 16 characters that are ASCII letters, digits or
            // hyphens. For example, "panel-01" is accepted; "my_panel" (underscore) and any
            // 17-character name show the invalid toast and change nothing in the system.
            if (hostname == null || hostname.length() == 0 || (hostname.length() <= 16 && hostname.matches("^[a-zA-Z0-9-]*$"))) {
                // The presence of this binary decides the route: with it, a root shell command
                // sets or resets the hostname; without it, MacLib sets the device name and
                // forceUpdate applies it.
                File file = new File("/system/bin/drd-set-hostname");
                if (hostname == null || hostname.length() == 0) {
                    if (file.exists()) {
                        Utils.executeShellCommand("su root drd-set-hostname --reset");
                    } else {
                        MacManager.setDevName(UNKNOWN_HOSTNAME);
                        MacManager.forceUpdate();
                    }
                } else if (hostname.length() <= 16 && hostname.matches("^[a-zA-Z0-9-]*$")) {
                    if (file.exists()) {
                        Utils.executeShellCommand("su root drd-set-hostname " + hostname);
                    } else {
                        MacManager.setDevName(hostname);
                        MacManager.forceUpdate();
                    }
                }

                // Shown for both accepted cases, reset and set, since the toast text is the same
                // for both.
                Toast.makeText(this, this.getResources().getString(R.string.hostnameReboot), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.hostnameInvalid), Toast.LENGTH_LONG).show();
            }
        } else if (key.contentEquals("showNavigationBarCheckBoxPreference")) {
            // Applies the checkbox state at once through GPIO helpers.
            if (this.showNavigationBarCheckBoxPreference.isChecked()) {
                GPIO.showNavigationBar();
            } else {
                GPIO.hideNavigationBar();
            }
        } else if (key.contentEquals("showVirtualPowerButtonCheckBoxPreference")) {
            // Sent with the action and extra defined at the top of the class, carrying the
            // checkbox's new state.
            Intent intent = new Intent();
            intent.setAction(SHOW_VIRTUAL_POWER_BUTTON_ACTION);
            intent.putExtra(SHOW_VIRTUAL_POWER_BUTTON_EXTRA, this.showVirtualPowerButtonCheckBoxPreference.isChecked());
            this.sendBroadcast(intent);
        } else if (key.contentEquals("ntpCheckBoxPreference")) {
            boolean usingNtpNetworkTime = this.ntpCheckBoxPreference.isChecked();

            // Writing Settings.Global needs a system-level permission; if the write throws, the
            // checkbox keeps its new value while the system setting is left unchanged.
            try {
                if (usingNtpNetworkTime) {
                    Settings.Global.putInt(this.getContentResolver(), Settings.Global.AUTO_TIME, 1);
                } else {
                    Settings.Global.putInt(this.getContentResolver(), Settings.Global.AUTO_TIME, 0);
                }
            } catch (Exception e) {
                // Ignored
            }

            if (usingNtpNetworkTime) {
                // Sent only when automatic time was turned on, so a new sync starts without
                // waiting for the normal interval.
                this.sendBroadcast(new Intent("com.android.server.NetworkTimeUpdateService.action.FORCE"));
            }
        } else if (key.contentEquals("ntpServerEditTextPreference")) {
            String value = this.ntpServerEditTextPreference.getText();

            // An empty or null server deletes the global ntp_server key through a root shell, so
            // the system falls back to its built-in server; any other text is written directly.
            if (value == null || value.length() == 0) {
                Utils.executeShellCommand("su root settings delete global ntp_server");
            } else {
                try {
                    Settings.Global.putString(this.getContentResolver(), "ntp_server", value);
                } catch (Exception e) {
                    // Ignored
                }
            }

            // Reads AUTO_TIME back from the system and not from the checkbox; a sync is forced
            // only if automatic time is really on.
            boolean usingNtpNetworkTime = false;
            try {
                usingNtpNetworkTime = (Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME) == 1);
            } catch (Exception e) {
                // Do nothing, value is false, nothing will happen
            }

            if (usingNtpNetworkTime) {
                this.sendBroadcast(new Intent("com.android.server.NetworkTimeUpdateService.action.FORCE"));
            }
        } else if (key.contentEquals("centralElementListPreference")) {
            this.configureCentralElementPreferencesVisibility();
        } else if (key.contentEquals("displayPowerListPreference")) {
            this.configureDisplayPowerSensorPreferenceScreenVisibility();
        } else if (key.contentEquals("orientationListPreference")) {
            this.configureForceOrientationPreferenceVisbility();
        } else if (key.contentEquals("displayPowerSensorWakeupListPreference")) {
            this.configureDisplayPowerSensorAppPreferenceVisibility();
        } else if (key.contentEquals("lockscreenTypeListPreference")) {
            // Order matters: visibility first, then the lockscreen is restarted with the new type,
            // then the wakeup choices are narrowed or widened, because the lockscreen wakeup
            // option depends on the type.
            this.configureLockscreenPreferencesVisibility();
            this.setupLockscreen();
            // This may reset the wakeup value, which raises another change event for
            // displayPowerSensorWakeupListPreference handled by the branch above.
            this.configureDisplayPowerSensorWakeupPreference();
        } else if (key.contentEquals("lockscreenTimeoutEditTextPreference")) {
            this.setupLockscreen();
        } else if (key.contentEquals("autostartListPreference")) {
            this.configureAutostartPreferencesVisibility();
        } else if (key.contentEquals("automaticRebootListPreference")) {
            // Updates which reboot sub-settings are editable before rescheduling, so the UI and
            // the alarm follow the same mode.
            this.configureAutomaticRebootPreference();
            AutomaticRebootAlarm.setup(this);
        } else if (key.contentEquals("automaticRebootDayIntervalNumberPickerPreference") || key.contentEquals("automaticRebootTimeTimePickerPreference")) {
            AutomaticRebootAlarm.setup(this);
        } else if (key.contentEquals("visionOperatingModeListPreference")) {
            // Maps the list value to a property value; a list value matching neither server nor
            // client leaves this null, and then nothing is applied.
            String operatingModeProperty = null;

            if (this.visionOperatingModeListPreference.getValue().contentEquals(this.getString(R.string.visionOperatingModePreferenceValueServer))) {
                operatingModeProperty = this.getString(R.string.visionOperatingModePropertyValueServer);
            } else if (this.visionOperatingModeListPreference.getValue().contentEquals(this.getString(R.string.visionOperatingModePreferenceValueClient))) {
                operatingModeProperty = this.getString(R.string.visionOperatingModePropertyValueClient);
            }

            if (operatingModeProperty != null) {
                new AsyncVisionOperatingMode(operatingModeProperty).execute();
                // Sets the summary from the chosen property value rather than reading the property
                // back, since the background task that applies it may not have finished.
                this.setVisionOperatingModePrefereneStatus(operatingModeProperty);
                Toast.makeText(this, R.string.visionOperatingModeMessage, Toast.LENGTH_LONG).show();
            }
        } else if (key.contentEquals("synchronizerAccessCheckBoxPreference")) {
            // Only reschedules the alarm; the checkbox's own change listener, AdbEnableListener,
            // handles enabling access.
            SynchronizerAccessAlarm.setup(this);
        }
    }

    @Override
    public void onOpenVpnStatusChanged(final String state, final String cmd, final String output, final String level) {
        // Three possible summaries: off when unchecked; on plus the second comma-separated field
        // of output when level is "LEVEL_CONNECTED"; on plus the not-connected suffix otherwise.
        String summary = this.getString(R.string.evmeniaSupportAccessPreferenceSummaryOff);

        if (this.evmeniaSupportAccessCheckBoxPreference.isChecked()) {
            summary = this.getString(R.string.evmeniaSupportAccessPreferenceSummaryOn);

            if (level.contentEquals("LEVEL_CONNECTED")) {
                String[] outputParts = output.split(",");
                summary += " (" + outputParts[1] + ")";
            } else {
                summary += " " + this.getString(R.string.evmeniaSupportAccessPreferenceSummaryNotConnectedSuffix);
            }
        }

        // Posts the update to the UI thread, so the summary is set on the UI thread whichever
        // thread delivered the callback.
        this.runOnUiThread(new SetSummaryRunnable(this, summary));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float temperature = event.values[0];

        if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            // Stored for every ambient reading, so the next calibration dialog can start from it.
            this.lastTemperatureSensorValue = temperature;

            try {
                // This will only work if the Dialog is open, therefore fail will be safe
                this.temperatureCalibrationCalibratedTemperatureTextView.setText(String.valueOf(temperature));
            } catch (Exception e) {
                // Safe to ignore
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @SuppressWarnings("deprecation")
    private void loadElements() {
        // Keys must match the XML; a missing key gives null, and the configure methods called in
        // onResume would then fail on that field.
        this.generalPreferenceScreen = (PreferenceScreen) this.findPreference("generalPreferenceScreen");
        this.networkConnectivityPreferenceScreen = (PreferenceScreen) this.findPreference("networkConnectivityPreferenceScreen");
        this.designPreferenceScreen = (PreferenceScreen) this.findPreference("designPreferenceScreen");
        this.centralElementPreferenceScreen = (PreferenceScreen) this.findPreference("centralElementPreferenceScreen");
        this.displayLockscreenPreferenceScreen = (PreferenceScreen) this.findPreference("displayLockscreenPreferenceScreen");
        this.displayPowerSensorPreferenceScreen = (PreferenceScreen) this.findPreference("displayPowerSensorPreferenceScreen");
        this.adaptiveBrightnessPreferenceScreen = (PreferenceScreen) this.findPreference("adaptiveBrightnessPreferenceScreen");
        this.lockscreenDesignPreferenceScreen = (PreferenceScreen) this.findPreference("lockscreenDesignPreferenceScreen");
        this.appAreaPreferenceScreen = (PreferenceScreen) this.findPreference("appAreaPreferenceScreen");
        this.advancedPreferenceScreen = (PreferenceScreen) this.findPreference("advancedPreferenceScreen");
        this.autostartPreferenceScreen = (PreferenceScreen) this.findPreference("autostartPreferenceScreen");
        this.automaticRebootPreferenceScreen = (PreferenceScreen) this.findPreference("automaticRebootPreferenceScreen");
        this.informationPreferenceScreen = (PreferenceScreen) this.findPreference("informationPreferenceScreen");
        this.testPreferenceScreen = (PreferenceScreen) this.findPreference("testPreferenceScreen");
        this.secretPreferenceScreen = (PreferenceScreen) this.findPreference("secretPreferenceScreen");
        this.wirelessPreferenceCategory = (PreferenceCategory) this.findPreference("wirelessPreferenceCategory");
        this.ntpPreferenceCategory = (PreferenceCategory) this.findPreference("ntpPreferenceCategory");
        this.displayPreferenceCategory = (PreferenceCategory) this.findPreference("displayPreferenceCategory");
        this.displayPowerSensorWakeupPreferenceCategory = (PreferenceCategory) this.findPreference("displayPowerSensorWakeupPreferenceCategory");
        this.lockscreenPreferenceCategory = (PreferenceCategory) this.findPreference("lockscreenPreferenceCategory");
        this.advancedPreferenceCategory = (PreferenceCategory) this.findPreference("advancedPreferenceCategory");
        this.androidSystemPreferenceCategory = (PreferenceCategory) this.findPreference("androidSystemPreferenceCategory");
        this.appInfoPreferenceCategory = (PreferenceCategory) this.findPreference("appInfoPreferenceCategory");
        this.deviceInfoPreferenceCategory = (PreferenceCategory) this.findPreference("deviceInfoPreferenceCategory");
        this.contactSupportPreferenceCategory = (PreferenceCategory) this.findPreference("contactSupportPreferenceCategory");
        this.languagePreference = this.findPreference("languagePreference");
        this.dateTimePreference = this.findPreference("dateTimePreference");
        this.ethernetPreference = this.findPreference("ethernetPreference");
        this.wifiPreference = this.findPreference("wifiPreference");
        this.bluetoothPreference = this.findPreference("bluetoothPreference");
        this.tetheringHotspotPreference = this.findPreference("tetheringHotspotPreference");
        this.displaySettingsPreference = this.findPreference("displaySettingsPreference");
        this.adaptiveBrightnessRangePreference = this.findPreference("adaptiveBrightnessRangePreference");
        this.unlockLockscreenPreference = this.findPreference("unlockLockscreenPreference");
        this.systemPasswordPreference = this.findPreference("systemPasswordPreference");
        this.userPasswordPreference = this.findPreference("userPasswordPreference");
        this.exportLogsPreference = this.findPreference("exportLogsPreference");
        this.applicationManagementPreference = this.findPreference("applicationManagementPreference");
        this.volumeControlPreference = this.findPreference("volumeControlPreference");
        this.storagePreference = this.findPreference("storagePreference");
        this.teamviewerPreference = this.findPreference("teamviewerPreference");
        this.systemUpdatePreference = this.findPreference("systemUpdatePreference");
        this.updateToolPreference = this.findPreference("updateToolPreference");
        this.androidSettingsPreference = this.findPreference("androidSettingsPreference");
        this.appVersionPreference = this.findPreference("appVersionPreference");
        this.copyrightPreference = this.findPreference("copyrightPreference");
        this.privacyPolicyPreference = this.findPreference("privacyPolicyPreference");
        this.androidVersionPreference = this.findPreference("androidVersionPreference");
        this.buildNumberPreference = this.findPreference("buildNumberPreference");
        this.imageVersionPreference = this.findPreference("imageVersionPreference");
        this.serialNumberPreference = this.findPreference("serialNumberPreference");
        // The support entries are looked up under keys ending in "VersionPreference", unlike their
        // field names.
        this.homepageSupportPreference = this.findPreference("homepageSupportVersionPreference");
        this.emailSupportPreference = this.findPreference("emailSupportPreference");
        this.telephoneSupportPreference = this.findPreference("telephoneSupportVersionPreference");
        this.launchTestProgramPreference = this.findPreference("launchTestProgramPreference");
        this.launchKnxTestProgramPreference = this.findPreference("launchKnxTestProgramPreference");
        this.backPreference = this.findPreference("backPreference");
        this.orientationListPreference = (ListPreference) this.findPreference("orientationListPreference");
        this.themeListPreference = (ListPreference) this.findPreference("themeListPreference");
        this.centralElementListPreference = (ListPreference) this.findPreference("centralElementListPreference");
        this.displayPowerListPreference = (ListPreference) this.findPreference("displayPowerListPreference");
        this.displayPowerSensorRangeListPreference = (ListPreference) this.findPreference("displayPowerSensorRangeListPreference");
        this.displayPowerSensorWakeupListPreference = (ListPreference) this.findPreference("displayPowerSensorWakeupListPreference");
        this.displayPowerSensorAppListPreference = (ListPreference) this.findPreference("displayPowerSensorAppListPreference");
        this.lockscreenTypeListPreference = (ListPreference) this.findPreference("lockscreenTypeListPreference");
        this.appAreaButtonCountListPreference = (ListPreference) this.findPreference("appAreaButtonCountListPreference");
        this.autostartListPreference = (ListPreference) this.findPreference("autostartListPreference");
        this.appAutostartListPreference = (ListPreference) this.findPreference("appAutostartListPreference");
        this.automaticRebootListPreference = (ListPreference) this.findPreference("automaticRebootListPreference");
        this.visionOperatingModeListPreference = (ListPreference) this.findPreference("visionOperatingModeListPreference");
        this.showNavigationBarCheckBoxPreference = (CheckBoxPreference) this.findPreference("showNavigationBarCheckBoxPreference");
        this.showVirtualPowerButtonCheckBoxPreference = (CheckBoxPreference) this.findPreference("showVirtualPowerButtonCheckBoxPreference");
        this.ntpCheckBoxPreference = (CheckBoxPreference) this.findPreference("ntpCheckBoxPreference");
        this.centralElementShowClockSecondsCheckBoxPreference = (CheckBoxPreference) this.findPreference("centralElementShowClockSecondsCheckBoxPreference");
        this.forceOrientationCheckBoxPreference = (CheckBoxPreference) this.findPreference("forceOrientationCheckBoxPreference");
        this.adaptiveBrightnessCheckBoxPreference = (CheckBoxPreference) this.findPreference("adaptiveBrightnessCheckBoxPreference");
        this.lockscreenDesignBrightnessEffectCheckBoxPreference = (CheckBoxPreference) this.findPreference("lockscreenDesignBrightnessEffectCheckBoxPreference");
        this.lockscreenClockCheckBoxPreference = (CheckBoxPreference) this.findPreference("lockscreenClockCheckBoxPreference");
        this.appAreaButtonsEditableCheckBoxPreference = (CheckBoxPreference) this.findPreference("appAreaButtonsEditableCheckBoxPreference");
        this.showAppAreaButtonLabelCheckBoxPreference = (CheckBoxPreference) this.findPreference("showAppAreaButtonLabelCheckBoxPreference");
        this.welcomeMessageCheckBoxPreference = (CheckBoxPreference) this.findPreference("welcomeMessageCheckBoxPreference");
        this.evmeniaSupportAccessCheckBoxPreference = (CheckBoxPreference) this.findPreference("evmeniaSupportAccessCheckBoxPreference");
        this.synchronizerAccessCheckBoxPreference = (CheckBoxPreference) this.findPreference("synchronizerAccessCheckBoxPreference");
        this.anonymizeCheckBoxPreference = (CheckBoxPreference) this.findPreference("anonymizeCheckBoxPreference");
        this.hostnameEditTextPreference = (EditTextPreference) this.findPreference("hostnameEditTextPreference");
        this.ntpServerEditTextPreference = (EditTextPreference) this.findPreference("ntpServerEditTextPreference");
        this.backgroundEditTextPreference = (EditTextPreference) this.findPreference("backgroundEditTextPreference");
        this.centralElementImageEditTextPreference = (EditTextPreference) this.findPreference("centralElementImageEditTextPreference");
        this.lockscreenTimeoutEditTextPreference = (EditTextPreference) this.findPreference("lockscreenTimeoutEditTextPreference");
        this.lockscreenPasswordEditTextPreference = (EditTextPreference) this.findPreference("lockscreenPasswordEditTextPreference");
        this.lockscreenImageEditTextPreference = (EditTextPreference) this.findPreference("lockscreenImageEditTextPreference");
        this.lockscreenSlideshowFolderEditTextPreference = (EditTextPreference) this.findPreference("lockscreenSlideshowFolderEditTextPreference");
        this.lockscreenSlideshowIntervalEditTextPreference = (EditTextPreference) this.findPreference("lockscreenSlideshowIntervalEditTextPreference");
        this.lockscreenDesignSwitchNameEditTextPreference = (EditTextPreference) this.findPreference("lockscreenDesignSwitchNameEditTextPreference");
        this.urlAutostartEditTextPreference = (EditTextPreference) this.findPreference("urlAutostartEditTextPreference");
        // These casts fail at load time if the XML declares a different preference class under one
        // of these keys.
        this.lockscreenDesignWallImageListPreference = (ImageListPreference) this.findPreference("lockscreenDesignWallImageListPreference");
        this.lockscreenDesignSwitchImageListPreference = (ImageListPreference) this.findPreference("lockscreenDesignSwitchImageListPreference");
        this.lockscreenDesignSwitchIconImageListPreference = (ImageListPreference) this.findPreference("lockscreenDesignSwitchIconImageListPreference");
        this.automaticRebootDayIntervalNumberPickerPreference = (NumberPickerPreference) this.findPreference("automaticRebootDayIntervalNumberPickerPreference");
        this.automaticRebootTimeTimePickerPreference = (TimePickerPreference) this.findPreference("automaticRebootTimeTimePickerPreference");
        this.temperatureCalibrationLongClickablePreference = (LongClickablePreference) this.findPreference("temperatureCalibrationLongClickablePreference");
    }

    /**
     * Static entry point so the package's listener classes, which hold the activity, can reach the
     * private dialog builder.
     */
    static void createAndShowDialog(SettingActivity activity, int dialogID) {
        activity.createAndShowDialog(dialogID);
    }

    /**
     * Re-reads ADB_ENABLED from the system and updates the synchronizer checkbox to match.
     */
    void updateAdbAccess() {
        this.configureSynchronizerAccessPreferenceStatus();
    }

    /**
     * Starts the gallery picker; the caller's request code decides, in onActivityResult, which
     * preference receives the path.
     */
    void handleImageOption(int requestCode) {
        this.startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /*
     * Create dialog to bundle Dialog-Setup and Show in one call.
     */
    private void createAndShowDialog(int dialogID) {
        // createDialog returns null for unknown IDs, and then nothing is shown.
        Dialog dialogToShow = this.createDialog(dialogID);

        if (dialogToShow != null)
            dialogToShow.show();
    }

    /**
     * Create dialog and returns it before it is shown.
     * param dialogID The dialog ID to show.
     * return The dialog that was build from the ID.
     *
     * @noinspection deprecation
     * */
    private Dialog createDialog(final int dialogID) {
        // A new builder and inflater are used each time, so every call builds a new dialog with
        // new views rather than reusing an earlier one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = null;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both password dialogs share one layout; PasswordChangeListener tells them apart by the
        // dialog ID it receives.
        if (dialogID == DIALOG_SYSTEM_PASSWORD || dialogID == DIALOG_USER_PASSWORD) {
            View changePasswordView = inflater.inflate(R.layout.change_password_dialog, null);
            final EditText changePasswordCurrentEditText = (EditText) changePasswordView.findViewById(R.id.changePasswordCurrentEditText);
            final EditText changePasswordNewEditText = (EditText) changePasswordView.findViewById(R.id.changePasswordNewEditText);
            final EditText changePasswordRepeatEditText = (EditText) changePasswordView.findViewById(R.id.changePasswordRepeatEditText);
            builder.setView(changePasswordView);
            builder.setNeutralButton(android.R.string.cancel, new DismissDialogListener(this));
            // The three EditTexts are handed to the listener, which reads them when OK is pressed.
            builder.setPositiveButton(android.R.string.ok, new PasswordChangeListener(this, changePasswordCurrentEditText, changePasswordNewEditText, changePasswordRepeatEditText, dialogID));

            dialog = builder.create();
        } else if (dialogID == DIALOG_ANDROID_SETTINGS) {
            // Asks for a password before the Android settings are opened; PasswordCheckListener
            // reads the entered text on OK.
            View passwordView = inflater.inflate(R.layout.password_dialog, null);
            final EditText passwordEditText = (EditText) passwordView.findViewById(R.id.passwordEditText);
            builder.setTitle(R.string.password);
            builder.setView(passwordView);
            // Cancel uses a system-dialog dismiss listener, unlike the other dialogs' plain
            // DismissDialogListener.
            builder.setNeutralButton(android.R.string.cancel, new DismissSystemDialogListener(this));
            builder.setPositiveButton(android.R.string.ok, new PasswordCheckListener(this, passwordEditText));

            dialog = builder.create();
        } else if (dialogID == DIALOG_ADAPTIVE_BRIGHTNESS_RANGE) {
            // Device limits and stored range are percentages kept as strings; Integer.valueOf
            // throws if any of them is not a whole number.
            final int deviceBrightnessMin = Integer.valueOf(this.getString(R.string.adaptiveBrightnessDeviceBrightnessPreferenceValueMin));
            final int deviceBrightnessMax = Integer.valueOf(this.getString(R.string.adaptiveBrightnessDeviceBrightnessPreferenceValueMax));
            int brightnessMin = Integer.valueOf(this.sharedPreferences.getString("adaptiveBrightnessRangeMin", this.getString(R.string.adaptiveBrightnessRangeMinPreferenceValueDefault)));
            int brightnessMax = Integer.valueOf(this.sharedPreferences.getString("adaptiveBrightnessRangeMax", this.getString(R.string.adaptiveBrightnessRangeMaxPreferenceValueDefault)));

            View adaptiveBrightnessRangeView = inflater.inflate(R.layout.adaptive_brightness_range_dialog, null);
            final SeekBar brightnessRangeMinSeekBar = (SeekBar) adaptiveBrightnessRangeView.findViewById(R.id.brightnessRangeMinSeekBar);
            final TextView brightnessRangeMinValueTextView = (TextView) adaptiveBrightnessRangeView.findViewById(R.id.brightnessRangeMinValueTextView);
            final SeekBar brightnessRangeMaxSeekBar = (SeekBar) adaptiveBrightnessRangeView.findViewById(R.id.brightnessRangeMaxSeekBar);
            final TextView brightnessRangeMaxValueTextView = (TextView) adaptiveBrightnessRangeView.findViewById(R.id.brightnessRangeMaxValueTextView);

            // Seek bars run from 0 to (device max - device min). For example, with limits 10 and
            // 100 the bars span 0..90, and a stored minimum of 20 sets progress 10.
            brightnessRangeMinSeekBar.setMax(deviceBrightnessMax - deviceBrightnessMin);
            brightnessRangeMinSeekBar.setProgress(brightnessMin - deviceBrightnessMin);
            brightnessRangeMinValueTextView.setText(this.getString(R.string.adaptiveBrightnessRangeMinPrefix) + " " + brightnessMin + "%");

            brightnessRangeMaxSeekBar.setMax(deviceBrightnessMax - deviceBrightnessMin);
            brightnessRangeMaxSeekBar.setProgress(brightnessMax - deviceBrightnessMin);
            brightnessRangeMaxValueTextView.setText(this.getString(R.string.adaptiveBrightnessRangeMaxPrefix) + " " + brightnessMax + "%");

            builder.setView(adaptiveBrightnessRangeView);
            builder.setTitle(R.string.adaptiveBrightnessRangePreferenceSummary);

            builder.setNeutralButton(android.R.string.cancel, new DismissDialogListener(this));
            // The save listener gets the device minimum so it can add it back to each bar's
            // progress before storing the range.
            builder.setPositiveButton(android.R.string.ok, new AdaptiveBrightnessSaveListener(this, deviceBrightnessMin, brightnessRangeMinSeekBar, brightnessRangeMaxSeekBar));

            // The window is needed by the seek-bar listeners, so they are attached only after the
            // dialog has been created.
            dialog = builder.create();
            final Window window = dialog.getWindow();

            // Each bar's listener receives both bars and the device minimum, so it can relate the
            // two values and show the offset-corrected percentage.
            brightnessRangeMinSeekBar.setOnSeekBarChangeListener(new BrightnessMinSeekBarListener(this, window, brightnessRangeMinSeekBar, brightnessRangeMaxSeekBar, brightnessRangeMinValueTextView, deviceBrightnessMin));

            brightnessRangeMaxSeekBar.setOnSeekBarChangeListener(new BrightnessMaxSeekBarListener(this, window, brightnessRangeMinSeekBar, brightnessRangeMaxSeekBar, brightnessRangeMaxValueTextView, deviceBrightnessMin));
        } else if (dialogID == DIALOG_SYNCHRONIZER_ACCESS_TIMEOUT) {
            builder.setTitle(R.string.synchronizerAccessTimeoutPreferenceDialogTitle);
            // The items come from a string array; SynchronizerTimeoutListener gets the tapped
            // index.
            builder.setItems(this.getResources().getStringArray(R.array.synchronizerAccessTimeoutPreferenceEntries), new SynchronizerTimeoutListener(this));
            builder.setNeutralButton(android.R.string.cancel, new DismissDialogListener(this));

            dialog = builder.create();
        } else if (dialogID == DIALOG_TEMPERATURE_CALIBRATION_RESTRICTED || dialogID == DIALOG_TEMPERATURE_CALIBRATION_FULL) {
            View temperatureCalibrationView = inflater.inflate(R.layout.temperature_calibration_dialog, null);
            final TextView temperatureCalibrationDescriptionTextView = (TextView) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationDescriptionTextView);
            final NumberPicker temperatureCalibrationGradientNumberPicker = (NumberPicker) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationGradientNumberPicker);
            final TextView temperatureCalibrationMultiplicationSymbolTextView = (TextView) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationMultiplicationSymbolTextView);
            final TextView temperatureCalibrationSensorTemperatureTextView = (TextView) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationSensorTemperatureTextView);
            final NumberPicker temperatureCalibrationOffsetNumberPicker = (NumberPicker) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationOffsetNumberPicker);
            final Button temperatureCalibrationResetButton = (Button) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationResetButton);
            final Button temperatureCalibrationOkButton = (Button) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationOkButton);
            // Kept in a field so onSensorChanged can write live readings into this dialog's view.
            this.temperatureCalibrationCalibratedTemperatureTextView = (TextView) temperatureCalibrationView.findViewById(R.id.temperatureCalibrationCalibratedTemperatureTextView);

            // Current calibration is read from system properties through a shell; Double.valueOf
            // throws if a property is empty or not numeric.
            final double currentGradient = Double.valueOf(Utils.executeShellCommandStringResult("getprop persist.sys.tc_gradient")); // read from properties
            final double currentOffset = Double.valueOf(Utils.executeShellCommandStringResult("getprop persist.sys.tc_offset")); // read from properties

            if (dialogID == DIALOG_TEMPERATURE_CALIBRATION_RESTRICTED) {
                temperatureCalibrationDescriptionTextView.setText(this.getText(R.string.temperatureCalibrationDescriptionRestricted));
                temperatureCalibrationGradientNumberPicker.setVisibility(View.GONE);
                temperatureCalibrationMultiplicationSymbolTextView.setVisibility(View.GONE);
            } else {
                temperatureCalibrationDescriptionTextView.setText(this.getText(R.string.temperatureCalibrationDescriptionFull));
            }

            // Gradient:
            // min: 0.1 (2 - 0.1 * 19)
            // max: 2.0 (2 - 0.1 * 0)
            List<String> values = new ArrayList<String>();
            // BigDecimal steps avoid float drift, giving exactly 20 entries from 2.0 down to 0.1,
            // so picker index i shows 2.0 - 0.1 * i.
            for (BigDecimal i = BigDecimal.valueOf(2.0); i.compareTo(BigDecimal.valueOf(0.1)) >= 0; i = i.subtract(BigDecimal.valueOf(0.1))) {
                values.add(String.valueOf(i));
            }

            temperatureCalibrationGradientNumberPicker.setMinValue(0);
            temperatureCalibrationGradientNumberPicker.setMaxValue((values.size() - 1));
            temperatureCalibrationGradientNumberPicker.setWrapSelectorWheel(false);
            temperatureCalibrationGradientNumberPicker.setDisplayedValues(values.toArray(new String[0]));
            // Converts a gradient to its index as -(gradient - 2.0) / 0.1. For example, 1.5 gives
            // -(-0.5 / 0.1) = 5, and index 5 shows "1.5".
            temperatureCalibrationGradientNumberPicker.setValue(Integer.valueOf(BigDecimal.valueOf(currentGradient).subtract(BigDecimal.valueOf(2.0)).divide(BigDecimal.valueOf(0.1)).negate().toString()));

            // Offset:
            // min: -10 (10 - 0.1 * 200)
            // max: 10 (10 - 0.1 * 0)
            List<String> offsetValues = new ArrayList<String>();
            // Gives 201 entries from 10.0 down to -10.0 in steps of 0.1, so index i shows 10.0 -
            // 0.1 * i.
            for (BigDecimal i = BigDecimal.valueOf(10.0); i.compareTo(BigDecimal.valueOf(-10.0)) >= 0; i = i.subtract(BigDecimal.valueOf(0.1))) {
                offsetValues.add(String.valueOf(i));
            }

            temperatureCalibrationOffsetNumberPicker.setMinValue(0);
            temperatureCalibrationOffsetNumberPicker.setMaxValue((offsetValues.size() - 1)); //  Size is 201
            temperatureCalibrationOffsetNumberPicker.setWrapSelectorWheel(false);
            temperatureCalibrationOffsetNumberPicker.setDisplayedValues(offsetValues.toArray(new String[0]));
            // Same inversion for the offset: 0.0 gives -(-10.0 / 0.1) = 100, index 100, which
            // shows "0.0".
            temperatureCalibrationOffsetNumberPicker.setValue(Integer.valueOf(BigDecimal.valueOf(currentOffset).subtract(BigDecimal.valueOf(10.0)).divide(BigDecimal.valueOf(0.1)).negate().toString()));

            temperatureCalibrationGradientNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Turns the index back into a value: index 5 gives 2.0 - 0.5 = 1.5, which is
                    // written to persist.sys.tc_gradient at once, without waiting for OK.
                    BigDecimal newGradient = BigDecimal.valueOf(2.0).subtract(BigDecimal.valueOf((float) temperatureCalibrationGradientNumberPicker.getValue()).multiply(BigDecimal.valueOf(0.1))); // invert and multiply

                    Utils.executeShellCommand("setprop persist.sys.tc_gradient " + newGradient.toString());
                    // Re-registers the sensor listener after each property write, so readings keep
                    // arriving at the dialog while calibration changes.
                    SettingActivity.this.registerTemperatureListener();
                }
            });

            temperatureCalibrationOffsetNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Index 120 gives 10.0 - 12.0 = -2.0, written to persist.sys.tc_offset.
                    BigDecimal newOffset = BigDecimal.valueOf(10.0).subtract(BigDecimal.valueOf((float) temperatureCalibrationOffsetNumberPicker.getValue()).multiply(BigDecimal.valueOf(0.1))); // invert and multiply

                    Utils.executeShellCommand("setprop persist.sys.tc_offset " + newOffset.toString());
                    SettingActivity.this.registerTemperatureListener();
                }
            });

            // Each time the calibrated value is shown, the raw sensor value is worked out again
            // from the current picker positions and shown next to it.
            this.temperatureCalibrationCalibratedTemperatureTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Uncalibrated temperature = (calibrated temperature - offset) / gradient
                    BigDecimal uncalibratedTemperature = BigDecimal.valueOf(Float.valueOf(s.toString())).subtract(BigDecimal.valueOf(10.0).subtract(BigDecimal.valueOf((float) temperatureCalibrationOffsetNumberPicker.getValue()).multiply(BigDecimal.valueOf(0.1)))).setScale(2, RoundingMode.HALF_EVEN);
                    // Uses the gradient picker's position even in restricted mode, but only
                    // divides by it when that picker is visible.
                    BigDecimal currentGradient = BigDecimal.valueOf(2.0).subtract(BigDecimal.valueOf((float) temperatureCalibrationGradientNumberPicker.getValue()).multiply(BigDecimal.valueOf(0.1)));

                    // Example, full mode: calibrated 24.5, offset index 100 (0.0), gradient index
                    // 5 (1.5) gives 24.50 / 1.5 = 16.33. Restricted mode with offset -2.0 gives
                    // only 24.5 - (-2.0) = 26.50.
                    if (temperatureCalibrationGradientNumberPicker.getVisibility() != View.GONE) {
                        uncalibratedTemperature = uncalibratedTemperature.divide(currentGradient, 2, RoundingMode.HALF_EVEN);
                    }

                    temperatureCalibrationSensorTemperatureTextView.setText(String.valueOf(uncalibratedTemperature));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Seeds the text before the first sensor event; this fires the watcher above and fills
            // the raw value at once.
            this.temperatureCalibrationCalibratedTemperatureTextView.setText(String.valueOf(this.lastTemperatureSensorValue));

            builder.setView(temperatureCalibrationView);
            builder.setTitle(R.string.temperatureCalibrationPreferenceTitle);
            // Not cancelable, so the dialog closes only through the OK button's
            // TemperatureCalibrationOkListener.
            builder.setCancelable(false);

            dialog = builder.create();

            // Reset reads the default calibration from properties, moves both pickers there, and
            // writes the values as the current calibration.
            temperatureCalibrationResetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double defaultGradient = Double.valueOf(Utils.executeShellCommandStringResult("getprop persist.sys.tc_default_gradient"));
                    double defaultOffset = Double.valueOf(Utils.executeShellCommandStringResult("getprop persist.sys.tc_default_offset"));

                    // setValue from code does not call the pickers' change listeners, so the
                    // properties are written directly below.
                    temperatureCalibrationGradientNumberPicker.setValue(Integer.valueOf(BigDecimal.valueOf(defaultGradient).subtract(BigDecimal.valueOf(2.0)).divide(BigDecimal.valueOf(0.1)).negate().toString()));
                    temperatureCalibrationOffsetNumberPicker.setValue(Integer.valueOf(BigDecimal.valueOf(defaultOffset).subtract(BigDecimal.valueOf(10.0)).divide(BigDecimal.valueOf(0.1)).negate().toString()));

                    Utils.executeShellCommand("setprop persist.sys.tc_gradient " + defaultGradient);
                    Utils.executeShellCommand("setprop persist.sys.tc_offset " + defaultOffset);

                    SettingActivity.this.registerTemperatureListener();
                }
            });

            // A custom button rather than a builder button; its listener gets the dialog so it can
            // close it.
            temperatureCalibrationOkButton.setOnClickListener(new TemperatureCalibrationOkListener(this, dialog));
        } else if (dialogID == DIALOG_FORCE_ORIENTATION) {
            // Not cancelable: only OK, which checks the box, or Cancel can close the warning.
            builder.setCancelable(false);
            builder.setTitle(R.string.forceOrientationWarningDialogTitle);
            builder.setMessage(R.string.forceOrientationWarningDialogMessage);
            builder.setNeutralButton(android.R.string.cancel, new DismissConfirmDialogListener(this));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checking from code does not call the click listener again, so the warning is
                    // not shown a second time.
                    SettingActivity.this.forceOrientationCheckBoxPreference.setChecked(true);

                    dialog.dismiss();
                }
            });

            dialog = builder.create();
        } else if (dialogID == DIALOG_EULA) {
            builder.setCancelable(false);
            builder.setTitle(R.string.eulaDialogTitle);
            builder.setMessage(R.string.eulaDialogMessage);
            builder.setNeutralButton(android.R.string.cancel, new DismissInfoDialogListener(this));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After acceptance the EULA is not asked again. The checkbox that asked for it
                    // stays unchecked, because its change was rejected, and must be tapped once
                    // more.
                    SharedPreferences.Editor editor = SettingActivity.this.sharedPreferences.edit();
                    editor.putBoolean("eulaAccepted", true);
                    editor.commit();

                    dialog.dismiss();
                }
            });

            dialog = builder.create();
        }

        // Null when dialogID matches none of the known constants.
        return dialog;
    }

    /**
     * Unregisters first so repeated calls never leave a duplicate registration; any exception from
     * the unregister is ignored.
     */
    private void registerTemperatureListener() {
        try {
            this.sensorManager.unregisterListener(this, this.temperatureSensor);
        } catch (Exception e) {
            // Do nothing
        }

        // SENSOR_DELAY_UI gives a rate fit for on-screen updates in the calibration dialog.
        this.sensorManager.registerListener(this, this.temperatureSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /*
     * Opens the system's language selection settings in Android.
     */
    @SuppressWarnings("deprecation")
    private void configureLanguagePreference() {
        this.languagePreference.setOnPreferenceClickListener(new LocaleSettingsListener(this));
    }

    /*
     * Opens the system's date and time settings in Android.
     */
    @SuppressWarnings("deprecation")
    private void configureDateTimePreference() {
        this.dateTimePreference.setOnPreferenceClickListener(new DateSettingsListener(this));
    }

    /*
     * Opens the Android system's Ethernet settings, trying the two known settings activities.
     */
    private void configureEthernetPreference() {
        this.ethernetPreference.setOnPreferenceClickListener(new LaunchEthernetSettingsListener(this));
    }

    /**
     * Reads the live net.hostname property through a child process so the field shows the system's
     * hostname, not a stored one.
     */
    private void configureHostnamePreference() {
        String hostname = null;
        Process process = null;
        BufferedReader reader = null;

        try {
            // waitFor blocks the UI thread until getprop exits; the output is read afterwards.
            process = Runtime.getRuntime().exec("getprop net.hostname");
            process.waitFor();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // readLine returns null when getprop prints nothing, so the preference text can be set
            // to null.
            hostname = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
            // Used only when starting or reading the process throws; an empty output is not
            // replaced by this value.
            hostname = UNKNOWN_HOSTNAME;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                // Do nothing
            }
            // Closes all three streams and destroys the process so no file descriptors or child
            // process remain, even after a failure.
            if (process != null) {
                try { process.getErrorStream().close(); } catch (Exception e) { /* do nothing */ }
                try { process.getInputStream().close(); } catch (Exception e) { /* do nothing */ }
                try { process.getOutputStream().close(); } catch (Exception e) { /* do nothing */ }
                process.destroy();
            }
        }

        // Runs before the change listener is registered in onResume, so this does not apply the
        // hostname again.
        this.hostnameEditTextPreference.setText(hostname);
    }

    /*
     * Hides the wireless preferences (Wifi, Bluetooth) dynamically from
     * the settings menu if they are not enabled.
     * Called from onResume()
     */
    private void configureWirelessPreferencesVisibility() {
        // Adding or removing the whole wireless category follows the license JSON; JSONReader
        // reads it again on every resume.
        if (JSONReader.isWirelessEnabled(JSONReader.readLicensesAsJSON()))
            this.networkConnectivityPreferenceScreen.addPreference(this.wirelessPreferenceCategory);
        else
            this.networkConnectivityPreferenceScreen.removePreference(this.wirelessPreferenceCategory);
    }

    /*
     * Calls the Wifi Settings of Android, to configure its Wifi Connectivity.*/
    private void configureWifiPreference() {
        this.wifiPreference.setOnPreferenceClickListener(new OpenWifiSettingsListener(this));
    }

    /*
     * Calls the Bluetooth Settings of Android, to configure its Bluetooth Connectivity.*/
    private void configureBluetoothPreference() {
        this.bluetoothPreference.setOnPreferenceClickListener(new OpenBluetoothSettingsListener(this));
    }

    private void configureTetheringHotspotPreference() {
        // A generic component launcher; which component it starts is decided inside
        // LaunchSettingsComponentListener.
        this.tetheringHotspotPreference.setOnPreferenceClickListener(new LaunchSettingsComponentListener(this));
    }

    /*
     * Resolves the current NTP "Use network-provided time"-Setting in Android*/
    @SuppressWarnings("deprecation")
    private void configureNtpPreferenceVisibility() {
        // Stays false if the setting is missing or reading it throws, so the checkbox then shows
        // off.
        boolean usingNtpNetworkTime = false;

        try {
            usingNtpNetworkTime = (Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME) == 1);
        } catch (Exception e) {
            // Do nothing here, value is false, nothing will happen
        }

        // setChecked only stores and notifies when the state differs from the stored value.
        this.ntpCheckBoxPreference.setChecked(usingNtpNetworkTime);
    }

    @SuppressWarnings("deprecation")
    private void configureNtpServerPreference() {
        // Default value is null
        String value = null;

        try {
            value = Settings.Global.getString(this.getContentResolver(), "ntp_server");
        } catch (Exception e) {
            // Do nothing here, null will be handled below
        }

        // A missing or empty system value is shown as an empty field, which
        // onSharedPreferenceChanged treats as "delete ntp_server".
        if (value == null || value.length() == 0) {
            this.ntpServerEditTextPreference.setText("");
        } else {
            this.ntpServerEditTextPreference.setText(value);
        }
    }

    private void configureLaunchTestProgramPreference() {
        // Despite the preference's name, the listener used is LaunchAppWithToastListener.
        this.launchTestProgramPreference.setOnPreferenceClickListener(new LaunchAppWithToastListener(this));
    }

    private void configureLaunchKnxTextProgramPreference() {
        // The KNX entry is wired to StopVisionServiceListener.
        this.launchKnxTestProgramPreference.setOnPreferenceClickListener(new StopVisionServiceListener(this));
    }

    /*
     * Setup listener for selecting an background image. */
    private void configureBackgroundPreference() {
        this.backgroundEditTextPreference.setOnPreferenceClickListener(new PickBackgroundImageListener(this));
    }

    /*
     * Configure central element preferences visibility for the chosen item.*/
    private void configureCentralElementPreferencesVisibility() {
        // Remove all elements and add chosen setting elements later
        this.centralElementPreferenceScreen.removePreference(this.centralElementShowClockSecondsCheckBoxPreference);
        this.centralElementPreferenceScreen.removePreference(this.centralElementImageEditTextPreference);

        // Only the analog clock shows the seconds checkbox and only the image mode shows the image
        // picker; any other value leaves both removed.
        if (this.centralElementListPreference.getValue().contentEquals(this.getString(R.string.centralElementPreferenceValueAnalogClock))) {
            this.centralElementPreferenceScreen.addPreference(this.centralElementShowClockSecondsCheckBoxPreference);
        } else if (this.centralElementListPreference.getValue().contentEquals(this.getString(R.string.centralElementPreferenceValueImage))) {
            this.centralElementPreferenceScreen.addPreference(this.centralElementImageEditTextPreference);
        }
    }

    /*
     * Configure Preference for selecting the image for the central element*/
    private void configureCentralElementImagePreference() {
        this.centralElementImageEditTextPreference.setOnPreferenceClickListener(new PickCentralElementImageListener(this));
    }

    /*
     * Opens the system's display settings in Android.
     */
    @SuppressWarnings("deprecation")
    private void configureDisplaySettingsPreference() {
        this.displaySettingsPreference.setOnPreferenceClickListener(new OpenDisplaySettingsListener(this));
    }

    /*
     * "Activate" or deactivate all Display Power Sensor Preferences*/
    private void configureDisplayPowerSensorPreferenceScreenVisibility() {
        // The sensor sub-screen stays in the tree but is enabled only for the "off by sensor"
        // power mode.
        if (this.displayPowerListPreference.getValue().contentEquals(this.getString(R.string.displayPowerPreferenceValueOffSensor))) {
            this.displayPowerSensorPreferenceScreen.setEnabled(true);
        } else {
            this.displayPowerSensorPreferenceScreen.setEnabled(false);
        }
    }

    /**
     * When the lockscreen is disabled, the lockscreen wakeup option is removed from the choices.
     */
    private void configureDisplayPowerSensorWakeupPreference() {
        if (this.lockscreenTypeListPreference.getValue().contentEquals(this.getString(R.string.lockscreenTypePreferenceValueDisabled))) {
            if (this.displayPowerSensorWakeupListPreference.getValue().contentEquals(this.getString(R.string.displayPowerSensorWakeupPreferenceValueLockscreen))) {
                // The value is reset before the entry arrays are swapped, so the stored value is
                // always one of the restricted entry values.
                this.displayPowerSensorWakeupListPreference.setValue(this.getString(R.string.displayPowerSensorWakeupPreferenceValueDefault));
            }

            // Restricted arrays leave out the lockscreen option; the full arrays below bring it
            // back when any lockscreen type is active.
            this.displayPowerSensorWakeupListPreference.setEntries(R.array.displayPowerSensorWakeupPreferenceEntriesRestricted);
            this.displayPowerSensorWakeupListPreference.setEntryValues(R.array.displayPowerSensorWakeupPreferenceEntryValuesRestricted);
        } else {
            this.displayPowerSensorWakeupListPreference.setEntries(R.array.displayPowerSensorWakeupPreferenceEntries);
            this.displayPowerSensorWakeupListPreference.setEntryValues(R.array.displayPowerSensorWakeupPreferenceEntryValues);
        }
    }

    /*
     * Enable the display power sensor app preference only if wakeup by app is chosen */
    private void configureDisplayPowerSensorAppPreferenceVisibility() {
        // The app picker stays in the tree but is enabled only for the "wake up by app" choice.
        if (this.displayPowerSensorWakeupListPreference.getValue().contentEquals(this.getString(R.string.displayPowerSensorWakeupPreferenceValueApp))) {
            this.displayPowerSensorAppListPreference.setEnabled(true);
        } else {
            this.displayPowerSensorAppListPreference.setEnabled(false);
        }
    }

    private void configureForceOrientationPreference() {
        // The click listener runs after the checkbox has already toggled, so isChecked being true
        // means the user just ticked it.
        this.forceOrientationCheckBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Intercept checking the checkbox and show warning screen only if not set yet
                if (SettingActivity.this.forceOrientationCheckBoxPreference.isChecked()) {
                    // Unchecks right away, so the setting only takes effect after the warning's OK
                    // checks it again.
                    SettingActivity.this.forceOrientationCheckBoxPreference.setChecked(false);
                    SettingActivity.this.createAndShowDialog(DIALOG_FORCE_ORIENTATION);
                }

                // Returns true in both cases, whether or not the warning was shown.
                return true;
            }
        });
    }

    /*
     * Set "force orientation" preference selectable or not.
     * Also called from onSharedPreferenceChanged()
     */
    private void configureForceOrientationPreferenceVisbility() {
        // Sensor-driven orientation makes forcing meaningless, so the box is both cleared and
        // locked; other orientations only re-enable it.
        if (this.orientationListPreference.getValue().contentEquals(this.getString(R.string.orientationPreferenceValueSensor))) {
            this.forceOrientationCheckBoxPreference.setChecked(false);
            this.forceOrientationCheckBoxPreference.setEnabled(false);
        } else {
            this.forceOrientationCheckBoxPreference.setEnabled(true);
        }
    }

    private void configureAdaptiveBrightnessRangePreference() {
        this.adaptiveBrightnessRangePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the seek-bar dialog; saving is done by AdaptiveBrightnessSaveListener, not
                // by a stored preference value.
                SettingActivity.this.createAndShowDialog(SettingActivity.DIALOG_ADAPTIVE_BRIGHTNESS_RANGE);
                return true;
            }
        });
    }
    /*
     * Opens settings screen in Android settings to allow drawing over other apps
     * which Android calls "Display over other apps"
     */
    @SuppressWarnings("deprecation")
    private void configureUnlockLockscreenPreference() {

        this.unlockLockscreenPreference.setOnPreferenceClickListener(new OverlayPermissionListener(this));
    }

    /**
     * Visibility is rebuilt from scratch each time, since addPreference with nodes already present
     * from an earlier type would otherwise pile up.
     */
    private void configureLockscreenPreferencesVisibility() {
        // Remove all options in advance because they may have been added when changing type of lockscreen
        this.lockscreenPreferenceCategory.removePreference(this.lockscreenTimeoutEditTextPreference);
        this.lockscreenPreferenceCategory.removePreference(this.lockscreenPasswordEditTextPreference);
        this.lockscreenPreferenceCategory.removePreference(this.lockscreenImageEditTextPreference);
        this.lockscreenPreferenceCategory.removePreference(this.lockscreenSlideshowFolderEditTextPreference);
        this.lockscreenPreferenceCategory.removePreference(this.lockscreenSlideshowIntervalEditTextPreference);
        this.lockscreenPreferenceCategory.removePreference(this.lockscreenDesignPreferenceScreen);
        this.lockscreenPreferenceCategory.removePreference(this.lockscreenClockCheckBoxPreference);

        // Every active type gets the timeout field; the image, slideshow and GPIO types also get
        // the password and clock plus their own fields, and the two vision types get nothing more.
        if (!this.lockscreenTypeListPreference.getValue().contentEquals(this.getString(R.string.lockscreenTypePreferenceValueDisabled))) {
            this.lockscreenPreferenceCategory.addPreference(this.lockscreenTimeoutEditTextPreference);

            if (this.lockscreenTypeListPreference.getValue().contentEquals(this.getString(R.string.lockscreenTypePreferenceValueImage))) {
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenPasswordEditTextPreference);
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenImageEditTextPreference);
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenClockCheckBoxPreference);
            } else if (this.lockscreenTypeListPreference.getValue().contentEquals(this.getString(R.string.lockscreenTypePreferenceValueSlideshow))) {
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenPasswordEditTextPreference);
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenSlideshowFolderEditTextPreference);
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenSlideshowIntervalEditTextPreference);
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenClockCheckBoxPreference);
            } else if (this.lockscreenTypeListPreference.getValue().contentEquals(this.getString(R.string.lockscreenTypePreferenceValueGPIO))) {
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenPasswordEditTextPreference);
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenDesignPreferenceScreen);
                this.lockscreenPreferenceCategory.addPreference(this.lockscreenClockCheckBoxPreference);
            } else if (this.lockscreenTypeListPreference.getValue().contentEquals(this.getString(R.string.lockscreenTypePreferenceValueVisionApp))) {
                // Do nothing here, just needed for information purpose
            } else if (this.lockscreenTypeListPreference.getValue().contentEquals(this.getString(R.string.lockscreenTypePreferenceValueVisionNative))) {
                // Do nothing here, just needed for information purpose
            }
        }
    }

    private void configureLockscreenImagePreference() {
        this.lockscreenImageEditTextPreference.setOnPreferenceClickListener(new PickLockscreenImageListener(this));
    }

    private void configureLockscreenSlideshowFolderPreference() {
        this.lockscreenSlideshowFolderEditTextPreference.setOnPreferenceClickListener(new DirectoryPickerListener(this));
    }

    private void configureSystemPasswordPreference() {
        this.systemPasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingActivity.this.createAndShowDialog(DIALOG_SYSTEM_PASSWORD);
                return true;
            }
        });
    }

    private void configureUserPasswordPreference() {
        this.userPasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingActivity.this.createAndShowDialog(DIALOG_USER_PASSWORD);
                return true;
            }
        });
    }

    private void configureAutostartPreferencesVisibility() {
        // Values other than the three known ones leave both dependent fields in whatever enabled
        // state they had.
        String value = this.autostartListPreference.getValue();

        if (value.contentEquals(this.getString(R.string.autostartPreferenceValueDisabled))) {
            this.appAutostartListPreference.setEnabled(false);
            this.urlAutostartEditTextPreference.setEnabled(false);
        } else if (value.contentEquals(this.getString(R.string.autostartPreferenceValueApp))) {
            this.appAutostartListPreference.setEnabled(true);
            this.urlAutostartEditTextPreference.setEnabled(false);
        } else if (value.contentEquals(this.getString(R.string.autostartPreferenceValueURL))) {
            this.appAutostartListPreference.setEnabled(false);
            this.urlAutostartEditTextPreference.setEnabled(true);
        }
    }

    /**
     * Disabled locks both pickers, daily needs only the time, and the day-interval mode needs both
     * the interval and the time.
     */
    private void configureAutomaticRebootPreference() {
        String value = this.automaticRebootListPreference.getValue();

        if (value.contentEquals(this.getString(R.string.automaticRebootPreferenceValueDisabled))) {
            this.automaticRebootDayIntervalNumberPickerPreference.setEnabled(false);
            this.automaticRebootTimeTimePickerPreference.setEnabled(false);
        } else if (value.contentEquals(this.getString(R.string.automaticRebootPreferenceValueDaily))) {
            this.automaticRebootDayIntervalNumberPickerPreference.setEnabled(false);
            this.automaticRebootTimeTimePickerPreference.setEnabled(true);
        } else if (value.contentEquals(this.getString(R.string.automaticRebootPreferenceValueDayInterval))) {
            this.automaticRebootDayIntervalNumberPickerPreference.setEnabled(true);
            this.automaticRebootTimeTimePickerPreference.setEnabled(true);
        }
    }

    /**
     * Clears the summary first, so an empty, unknown or missing property leaves no old text
     * behind.
     */
    private void configureVisionOperatingModePrefereneStatus() {
        this.visionOperatingModeListPreference.setSummary("");
        String operatingModeStatus = Utils.getVisionOperatingMode();

        if (operatingModeStatus != null && operatingModeStatus.length() != 0) {
            if (operatingModeStatus.contentEquals(this.getString(R.string.visionOperatingModePropertyValueServer))) {
                this.visionOperatingModeListPreference.setSummary(this.getString(R.string.visionOperatingModePreferenceSummaryPrefix) + " " + this.getString(R.string.visionOperatingModePreferenceSummaryServer));
            } else if (operatingModeStatus.contentEquals(this.getString(R.string.visionOperatingModePropertyValueClient))) {
                this.visionOperatingModeListPreference.setSummary(this.getString(R.string.visionOperatingModePreferenceSummaryPrefix) + " " + this.getString(R.string.visionOperatingModePreferenceSummaryClient));
            }
        }
    }

    /**
     * Same mapping as the status method above, but from a value passed in rather than the live
     * property.
     */
    private void setVisionOperatingModePrefereneStatus(String operatingMode) {
        this.visionOperatingModeListPreference.setSummary("");

        if (operatingMode != null) {
            if (operatingMode.contentEquals(this.getString(R.string.visionOperatingModePropertyValueServer))) {
                this.visionOperatingModeListPreference.setSummary(this.getString(R.string.visionOperatingModePreferenceSummaryPrefix) + " " + this.getString(R.string.visionOperatingModePreferenceSummaryServer));
            } else if (operatingMode.contentEquals(this.getString(R.string.visionOperatingModePropertyValueClient))) {
                this.visionOperatingModeListPreference.setSummary(this.getString(R.string.visionOperatingModePreferenceSummaryPrefix) + " " + this.getString(R.string.visionOperatingModePreferenceSummaryClient));
            }
        }
    }

    /**
     * Removes the whole list when the property is empty; because removal is permanent for the
     * activity, a later non-empty value only brings it back on a new activity.
     */
    private void configureVisionOperatingModeVisibility() {
        String operatingModeStatus = Utils.getVisionOperatingMode();

        if (operatingModeStatus == null || operatingModeStatus.length() == 0) {
            this.advancedPreferenceCategory.removePreference(this.visionOperatingModeListPreference);
        }
    }

    /*
     * Opens folder picker to export the debug logs manually. */
    @SuppressWarnings("deprecation")
    private void configureExportLogsPreference() {
        this.exportLogsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the storage access framework tree picker; the chosen tree URI comes back
                // under SELECT_EXPORT_LOGS_FOLDER.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                // Show advanced storage locations in the picker
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

                SettingActivity.this.startActivityForResult(intent, SELECT_EXPORT_LOGS_FOLDER);
                return true;
            }
        });
    }

    /*
     * Preference listener to start or stop the support remote access through OpenVPN. */
    private void configureEvmeniaRemoteAccessPreference() {
        // A change listener, not a click listener, so returning false can reject the checkbox
        // change before it is stored.
        this.evmeniaSupportAccessCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The stored acceptance flag falls back to a resource default when the EULA has
                // never been answered.
                boolean eulaAccepted = SettingActivity.this.sharedPreferences.getBoolean("eulaAccepted", SettingActivity.this.getResources().getBoolean(R.bool.eulaAcceptedDefaultValue));

                // Only turning access on needs the EULA; turning it off is always passed on.
                if (!eulaAccepted && (boolean) newValue) {
                    SettingActivity.this.createAndShowDialog(DIALOG_EULA);

                    // Rejecting the change keeps the checkbox unchecked; the EULA dialog only
                    // stores acceptance and does not check it.
                    return false;
                }

                // A new toggle listener is created for each change and its result is returned, so
                // it decides whether the new value is stored.
                return new SupportAccessToggleListener(SettingActivity.this).onPreferenceChange(preference, newValue);
            }
        });
    }

    private void configureSynchronizerAccessPreference() {
        this.synchronizerAccessCheckBoxPreference.setOnPreferenceChangeListener(new AdbEnableListener(this));
    }

    @SuppressWarnings("deprecation")
    private void configureSynchronizerAccessPreferenceStatus() {
        try {
            // Mirrors ADB_ENABLED into the checkbox; a value of 1 means checked, and any other
            // value unchecked.
            if (Settings.Global.getInt(this.getContentResolver(), Settings.Global.ADB_ENABLED) == 1) {
                this.synchronizerAccessCheckBoxPreference.setChecked(true);
            } else {
                this.synchronizerAccessCheckBoxPreference.setChecked(false);
            }
        } catch (Exception e) {
            // If the setting cannot be read, the checkbox keeps its previous state.
            e.printStackTrace();
        }
    }

    private void configureApplicationManagementPreference() {
        this.applicationManagementPreference.setOnPreferenceClickListener(new LaunchApplicationManagementListener(this));
    }

    /*
     * If a user clicks on the preference "Volume and Sound Settings" in the Settings menu it will open
     * the volume control. */
    @SuppressWarnings("deprecation")
    private void configureVolumeControlPreference() {
        this.volumeControlPreference.setOnPreferenceClickListener(new SoundSettingsListener(this));
    }

    /*
     * Opens the system's internal storage settings in Android.
     */
    @SuppressWarnings("deprecation")
    private void configureStoragePreference() {
        this.storagePreference.setOnPreferenceClickListener(new StorageSettingsListener(this));
    }

    private void configureTemperatureCalibrationPreference() {
        // A short tap opens the restricted dialog, which edits only the offset.
        this.temperatureCalibrationLongClickablePreference.setCustomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.createAndShowDialog(SettingActivity.DIALOG_TEMPERATURE_CALIBRATION_RESTRICTED);
            }
        });

        // A long press opens the full dialog with the gradient picker too; returning true consumes
        // the event so no short-click follows.
        this.temperatureCalibrationLongClickablePreference.setCustomLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SettingActivity.this.createAndShowDialog(SettingActivity.DIALOG_TEMPERATURE_CALIBRATION_FULL);
                return true;
            }
        });
    }

    private void configureTeamviewerPreference() {
        this.teamviewerPreference.setOnPreferenceClickListener(new LaunchTeamviewerListener(this));
    }

    private void configureSystemUpdatePreference() {
        this.systemUpdatePreference.setOnPreferenceClickListener(new LaunchSystemUpdateListener(this));
    }

    private void configureUpdateToolPreference() {
        this.updateToolPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Resolved again on every click, so a tool removed after the screen opened is
                // simply not launched.
                Intent activity = new Intent(Intent.ACTION_MAIN);
                activity.setComponent(SettingActivity.UPDATE_TOOL_COMPONENT);
                if (Utils.isCallable(SettingActivity.this, activity)) {
                    SettingActivity.this.startActivity(activity);
                }
                return true;
            }
        });
    }

    private void configureUpdateToolVisibility() {
        Intent updateToolIntent = new Intent(Intent.ACTION_MAIN);
        updateToolIntent.setComponent(SettingActivity.UPDATE_TOOL_COMPONENT);

        if (!Utils.isCallable(this, updateToolIntent)) {
            this.androidSystemPreferenceCategory.removePreference(this.updateToolPreference);
        }
    }

    /*
     * Launch dialog to ask for a password before opening the Android system settings*/
    private void configureAndroidSettingsPreference() {
        this.androidSettingsPreference.setOnPreferenceClickListener(new PasswordPromptListener(this));
    }

    private void configureAppVersionPreference() {
        // -1 and null mark "not read"; the summary is only set when both values were read.
        String versionName = null;
        int versionCode = -1;

        try {
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, version name "2.3" and code 45 give the summary "2.3 - 45".
        if (versionName != null && versionCode != -1) {
            this.appVersionPreference.setSummary(versionName + " - " + versionCode);
        }
    }

    private void configurePrivacyPolicyPreference() {
        this.privacyPolicyPreference.setOnPreferenceClickListener(new PrivacyPolicyListener(this));
    }

    /*
     * Builds the Android version summary, looking up the name of the current API level
     * in Build.VERSION_CODES by using the reflective API. */
    private void configureAndroidVersionPreference() {
        // The API level is matched against Build.VERSION_CODES to find a release name.
        int currentApiVersion = Build.VERSION.SDK_INT;

        String nameOfCurrentAndroidVersion = null;

        // Read out all fields of Build.VERSION_CODES and check which field contains this
        // current API level.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        // The last matching field wins, so with several names for one level the result depends on
        // the order returned by getFields.
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // Pass new instance to the method getInt as object-target to
                // simply read the number target from the field.
                fieldValue = field.getInt(new Object());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fields that fail to read keep -1 and never match a real API level.
            if (fieldValue == currentApiVersion) {
                nameOfCurrentAndroidVersion = fieldName;
            }
        }

        // For API level 30 with release "11" this gives "R 11 - SDK:30"; with no matching field
        // the name part is left out.
        String androidSummary = ((nameOfCurrentAndroidVersion != null) ? nameOfCurrentAndroidVersion + " " : "") + Build.VERSION.RELEASE + " - SDK:" + currentApiVersion;
        this.androidVersionPreference.setSummary(androidSummary);
    }

    private void configureBuildNumberPreference() {
        // Build.DISPLAY as reported by the system image.
        this.buildNumberPreference.setSummary(Build.DISPLAY);
    }

    private void configureImageVersionPreference() {
        try {
            // Shows the second hyphen-separated part; for example, "abc-1.2-x" shows "1.2".
            // Without a hyphen the index throws, and the summary is left unchanged.
            this.imageVersionPreference.setSummary(Build.DISPLAY.split("-")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configureSerialNumberPreference() {
        // The serial number comes from Utils and is set on every resume.
        this.serialNumberPreference.setSummary(Utils.readSerialNumber());
    }

    private void configureHomepageSupportPreference() {
        this.homepageSupportPreference.setOnPreferenceClickListener(new HomepageSupportListener(this));
    }

    private void configureBackPreference() {
        this.backPreference.setOnPreferenceClickListener(new FinishActivityListener(this));
    }

    @SuppressWarnings("deprecation")
    private void addResolutionHintToSettings() {
        // The real metrics include areas covered by system bars; on levels above R the resource
        // display metrics are used instead.
        DisplayMetrics metrics = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            metrics = this.getResources().getDisplayMetrics();
        }

        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        String fullScreenResolutionSummary = this.getString(R.string.recommendedResolutionSummary, displayWidth, displayHeight);
        // The central element hint always uses a fixed 600 by 600 size, while the background and
        // lockscreen images use the screen size.
        String lockscreenAndCentralElementResolutionSummary = this.getString(R.string.recommendedResolutionSummary, 600, 600);

        this.backgroundEditTextPreference.setSummary(this.getString(R.string.backgroundPreferenceSummary) + "\n" + fullScreenResolutionSummary);
        this.lockscreenImageEditTextPreference.setSummary(this.getString(R.string.lockscreenImagePreferenceSummary) + "\n" + fullScreenResolutionSummary);
        this.lockscreenSlideshowFolderEditTextPreference.setSummary(this.getString(R.string.lockscreenSlideshowFolderPreferenceSummary) + "\n" + fullScreenResolutionSummary);
        this.centralElementImageEditTextPreference.setSummary(this.getString(R.string.centralElementImagePreferenceSummary) + "\n" + lockscreenAndCentralElementResolutionSummary);
    }

    /*
     * Method to read if overlay permission to draw on top of settings screen is granted and set UI*/
    private void checkLockscreenAvailability() {
        // Without overlay permission the lockscreen cannot be shown, so the permission entry
        // appears and the lockscreen category is hidden.
        if (!Settings.canDrawOverlays(this)) {
            this.displayPreferenceCategory.addPreference(this.unlockLockscreenPreference);

            // Remove lockscreen preferences because the lockscreen will not be active
            this.displayLockscreenPreferenceScreen.removePreference(this.lockscreenPreferenceCategory);
        } else {
            this.displayPreferenceCategory.removePreference(this.unlockLockscreenPreference);
            this.displayLockscreenPreferenceScreen.addPreference(this.lockscreenPreferenceCategory);
        }
    }

    /*
     * This method sets up the lockscreen with the user's selections */
    private void setupLockscreen() {
        // Remove current lockscreen as settings may have been changed
        LockscreenUtils.stopGlobalTouchListener(this);
        // The touch listener and countdown from the old settings are stopped before the lockscreen
        // is set up again with the new ones.
        LockscreenUtils.stopLockscreenCountdown();
        LockscreenUtils.setupLockscreen(this);
    }

    /**
     * Stored passwords fall back to resource defaults when none have been saved.
     */
    private void setSettingsVisibilityForPassword(String password) {
        String userPassword = this.sharedPreferences.getString("userPasswordPreference", this.getString(R.string.userPasswordPreferenceValueDefault));
        String systemPassword = this.sharedPreferences.getString("systemPasswordPreference", this.getString(R.string.systemPasswordPreferenceValueDefault));

        // Order of checks: master, then system, then user or the secret value. If the system and
        // user passwords are equal, the system branch wins.
        if (password.contentEquals(MASTER_PASSWORD)) {
            this.setSettingsVisibilityForMaster();
        } else if (password.contentEquals(systemPassword)) {
            this.setSettingsVisibilityForSystem();
        } else if (password.contentEquals(userPassword) || password.contentEquals(SECRET_PASSWORD)) {
            this.setSettingsVisibilityForUser();
        }

        // Any password other than SECRET_PASSWORD, including an unmatched one, removes the secret
        // screen; an unmatched password removes nothing else.
        if (!password.contentEquals(SECRET_PASSWORD)) {
            this.getPreferenceScreen().removePreference(this.secretPreferenceScreen);
        }
    }

    /**
     * The master level keeps the whole tree, apart from the secret screen, which the caller
     * removes.
     */
    private void setSettingsVisibilityForMaster() {
        // Nothing to be done here
    }

    /**
     * The system level loses temperature calibration, the Android settings entry and the test
     * screen, and can edit everything else.
     */
    private void setSettingsVisibilityForSystem() {
        this.androidSystemPreferenceCategory.removePreference(this.temperatureCalibrationLongClickablePreference);
        this.androidSystemPreferenceCategory.removePreference(this.androidSettingsPreference);
        this.getPreferenceScreen().removePreference(this.testPreferenceScreen);
    }

    /**
     * The user level mostly disables entries rather than removing them, so they stay visible but
     * greyed out; the entries below are removed the same way as for the system level.
     */
    private void setSettingsVisibilityForUser() {
        this.generalPreferenceScreen.setEnabled(false);
        this.orientationListPreference.setEnabled(false);
        this.displayLockscreenPreferenceScreen.setEnabled(false);
        this.appAreaPreferenceScreen.setEnabled(false);
        this.systemPasswordPreference.setEnabled(false);
        this.userPasswordPreference.setEnabled(false);
        this.welcomeMessageCheckBoxPreference.setEnabled(false);
        this.autostartPreferenceScreen.setEnabled(false);
        this.automaticRebootPreferenceScreen.setEnabled(false);
        this.visionOperatingModeListPreference.setEnabled(false);
        this.exportLogsPreference.setEnabled(false);
        this.synchronizerAccessCheckBoxPreference.setEnabled(false);
        this.androidSystemPreferenceCategory.setEnabled(false);
        // Removed even though the category is already disabled, so these entries do not appear at
        // all.
        this.androidSystemPreferenceCategory.removePreference(this.temperatureCalibrationLongClickablePreference);
        this.androidSystemPreferenceCategory.removePreference(this.androidSettingsPreference);
        this.getPreferenceScreen().removePreference(this.testPreferenceScreen);
    }

    /**
     * Changes only titles and removes information entries; stored settings are not affected.
     */
    private void anonymizeSettings() {
        this.setTitle(R.string.app_settings_anonymize);

        this.appInfoPreferenceCategory.removePreference(this.copyrightPreference);
        this.appInfoPreferenceCategory.removePreference(this.privacyPolicyPreference);
        this.deviceInfoPreferenceCategory.removePreference(this.imageVersionPreference);
        this.serialNumberPreference.setTitle(R.string.serialNumberPreferenceTitle_anonymize);
        this.informationPreferenceScreen.removePreference(this.contactSupportPreferenceCategory);
    }

    private void registerOpenVpn() {
        try {
            // The null check prevents a second bind while a connected service is still held.
            if (this.openVpnServiceConnection.getOpenVpnService() == null) {
                Intent intent = new Intent(IOpenVPNAPIService.class.getName());
                intent.setPackage("de.blinkt.openvpn");
                // The intent names the API interface and is limited to the OpenVPN package, as
                // bindService needs an explicit target; BIND_AUTO_CREATE starts the service if
                // needed.
                this.bindService(intent, this.openVpnServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterOpenVpn() {
        // Unbind whether or not the service has connected yet
        try {
            // unbindService throws if this connection was never bound; the exception is printed
            // and the method carries on.
            this.unbindService(this.openVpnServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh connection object holds no service, so the next registerOpenVpn call binds
        // again.
        this.openVpnServiceConnection = new OpenVpnServiceConnection(this);
    }

    /**
     * Called from onCreate after the sensor is registered; it changes nothing.
     */
    private void setSettingsForDevice() {
        // Nothing to be done here
    }
}
