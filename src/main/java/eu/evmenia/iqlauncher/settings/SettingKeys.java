/*
 * Collects the string keys that the settings code shares, so the code that writes a setting and
 * the code that reads it spell the key the same way. For example, LockscreenUtils reads the
 * lockscreen type from the default SharedPreferences under LOCKSCREEN_TYPE_LIST_PREFERENCE. Each
 * string is the camelCase form of its constant's name, with the few exceptions noted below.
 * Changing a string does not move any data: a value already saved under the old text stays there
 * and is no longer found.
 */
package eu.evmenia.iqlauncher.settings;

/**
 * the keys of the individual settings
 */
public class SettingKeys {

    /* preference screens */
    public static final String DESIGN_PREFERENCE_SCREEN = "designPreferenceScreen";
    /**
     * The string keeps the suffix that names the kind of entry; for example,
     * SECRET_PREFERENCE_SCREEN holds "secretPreferenceScreen".
     */
    public static final String SECRET_PREFERENCE_SCREEN = "secretPreferenceScreen";
    public static final String ADVANCED_PREFERENCE_SCREEN = "advancedPreferenceScreen";
    public static final String INFORMATION_PREFERENCE_SCREEN = "informationPreferenceScreen";
    public static final String TEST_PREFERENCE_SCREEN = "testPreferenceScreen";
    public static final String LOCKSCREEN_DESIGN_PREFERENCE_SCREEN = "lockscreenDesignPreferenceScreen";
    public static final String DISPLAY_LOCKSCREEN_PREFERENCE_SCREEN = "displayLockscreenPreferenceScreen";
    public static final String GENERAL_PREFERENCE_SCREEN = "generalPreferenceScreen";
    public static final String CENTRAL_ELEMENT_PREFERENCE_SCREEN = "centralElementPreferenceScreen";
    public static final String APP_AREA_PREFERENCE_SCREEN = "appAreaPreferenceScreen";
    public static final String AUTOMATIC_REBOOT_PREFERENCE_SCREEN = "automaticRebootPreferenceScreen";
    public static final String ADAPTIVE_BRIGHTNESS_PREFERENCE_SCREEN = "adaptiveBrightnessPreferenceScreen";
    public static final String DISPLAY_POWER_SENSOR_PREFERENCE_SCREEN = "displayPowerSensorPreferenceScreen";
    public static final String AUTOSTART_PREFERENCE_SCREEN = "autostartPreferenceScreen";
    public static final String NETWORK_CONNECTIVITY_PREFERENCE_SCREEN = "networkConnectivityPreferenceScreen";

    /* preference categories */
    public static final String DEVICE_SUPPORTED = "deviceSupported";
    /**
     * The split into screens, categories and settings exists only in comments, and all strings
     * share one space, so no two constants may hold the same text or they would address the same
     * entry.
     */
    public static final String LOCKSCREEN_PREFERENCE_CATEGORY = "lockscreenPreferenceCategory";
    public static final String DISPLAY_PREFERENCE_CATEGORY = "displayPreferenceCategory";
    public static final String WIRELESS_PREFERENCE_CATEGORY = "wirelessPreferenceCategory";
    public static final String ANDROID_SYSTEM_PREFERENCE_CATEGORY = "androidSystemPreferenceCategory";
    public static final String NTP_PREFERENCE_CATEGORY = "ntpPreferenceCategory";
    public static final String APP_INFO_PREFERENCE_CATEGORY = "appInfoPreferenceCategory";
    public static final String DEVICE_INFO_PREFERENCE_CATEGORY = "deviceInfoPreferenceCategory";
    public static final String CONTACT_SUPPORT_PREFERENCE_CATEGORY = "contactSupportPreferenceCategory";
    public static final String ADVANCED_PREFERENCE_CATEGORY = "advancedPreferenceCategory";
    public static final String DISPLAY_POWER_SENSOR_WAKEUP_PREFERENCE_CATEGORY = "displayPowerSensorWakeupPreferenceCategory";

    /* preference settings */
    public static final String EULA_ACCEPTED = "eulaAccepted";

    /**
     * Read as a String by LockscreenUtils.setupLockscreen, with a string resource as the default;
     * any stored value other than the disabled resource value turns the lockscreen on.
     */
    public static final String LOCKSCREEN_TYPE_LIST_PREFERENCE = "lockscreenTypeListPreference";
    /**
     * For IMAGELIST keys like this one, if the key is bound to an ImageListPreference, a missing
     * stored value is treated as "1" when the dialog works out the current index.
     */
    public static final String LOCKSCREEN_DESIGN_SWITCH_IMAGELIST_PREFERENCE = "lockscreenDesignSwitchImageListPreference";

    public static final String LOCKSCREEN_DESIGN_WALL_IMAGELIST_PREFERENCE = "lockscreenDesignWallImageListPreference";
    public static final String LOCKSCREEN_DESIGN_SWITCH_ICON_IMAGELIST_PREFERENCE = "lockscreenDesignSwitchIconImageListPreference";
    public static final String LOCKSCREEN_DESIGN_BRIGHTNESS_EFFECT_CHECKBOX_PREFERENCE = "lockscreenDesignBrightnessEffectCheckBoxPreference";
    public static final String LOCKSCREEN_CLOCK_CHECKBOX_PREFERENCE = "lockscreenClockCheckBoxPreference";
    public static final String LOCKSCREEN_SLIDESHOW_FOLDER_EDITTEXT_PREFERENCE = "lockscreenSlideshowFolderEditTextPreference";
    /**
     * For EDITTEXT keys, if the key is bound to an EditTextPreference, the value is stored as a
     * String even when it holds a number such as an interval or timeout, so numeric readers must
     * parse it.
     */
    public static final String LOCKSCREEN_SLIDESHOW_INTERVAL_EDITTEXT_PREFERENCE = "lockscreenSlideshowIntervalEditTextPreference";
    public static final String LOCKSCREEN_PASSWORD_EDITTEXT_PREFERENCE = "lockscreenPasswordEditTextPreference";
    public static final String LOCKSCREEN_IMAGE_EDITTEXT_PREFERENCE = "lockscreenImageEditTextPreference";
    public static final String LOCKSCREEN_TIMEOUT_EDITTEXT_PREFERENCE = "lockscreenTimeoutEditTextPreference";

    public static final String LANGUAGE_PREFERENCE = "languagePreference";
    public static final String DATE_TIME_PREFERENCE = "dateTimePreference";

    public static final String THEME_LIST_PREFERENCE = "themeListPreference";
    public static final String BACKGROUND_EDITTEXT_PREFERENCE = "backgroundEditTextPreference";
    public static final String CENTRAL_ELEMENT_LIST_PREFERENCE = "centralElementListPreference";
    public static final String CENTRAL_ELEMENT_SHOW_CLOCK_SECONDS_CHECKBOX_PREFERENCE = "centralElementShowClockSecondsCheckBoxPreference";
    public static final String CENTRAL_ELEMENT_IMAGE_EDITTEXT_PREFERENCE = "centralElementImageEditTextPreference";
    public static final String APP_AREA_BUTTON_COUNT_LIST_PREFERENCE = "appAreaButtonCountListPreference";
    public static final String VOLUME_CONTROL_PREFERENCE = "volumeControlPreference";
    public static final String SHOW_APP_AREA_BUTTON_LABEL_CHECKBOX_PREFERENCE = "showAppAreaButtonLabelCheckBoxPreference";
    public static final String APP_AREA_BUTTONS_EDITABLE_CHECKBOX_PREFERENCE = "appAreaButtonsEditableCheckBoxPreference";
    public static final String ORIENTATION_LIST_PREFERENCE = "orientationListPreference";
    public static final String SHOW_NAVIGATION_BAR_CHECKBOX_PREFERENCE = "showNavigationBarCheckBoxPreference";
    public static final String SHOW_VIRTUAL_POWER_BUTTON_CHECKBOX_PREFERENCE = "showVirtualPowerButtonCheckBoxPreference";

    public static final String WELCOME_MESSAGE_CHECKBOX_PREFERENCE = "welcomeMessageCheckBoxPreference";
    public static final String AUTOMATIC_REBOOT_LIST_PREFERENCE = "automaticRebootListPreference";
    /**
     * If this key is bound to a NumberPickerPreference, its value is written with persistInt, so
     * it has to be read with getInt; calling getString on an int entry throws ClassCastException.
     */
    public static final String AUTOMATIC_REBOOT_DAY_INTERVAL_NUMBERPICKER_PREFERENCE = "automaticRebootDayIntervalNumberPickerPreference";
    public static final String AUTOMATIC_REBOOT_TIME_TIMEPICKER_PREFERENCE = "automaticRebootTimeTimePickerPreference";

    public static final String ADAPTIVE_BRIGHTNESS_RANGE_PREFERENCE = "adaptiveBrightnessRangePreference";
    public static final String ADAPTIVE_BRIGHTNESS_CHECKBOX_PREFERENCE = "adaptiveBrightnessCheckBoxPreference";
    /**
     * These two end without the PREFERENCE suffix, and their strings are distinct from
     * ADAPTIVE_BRIGHTNESS_RANGE_PREFERENCE's.
     */
    public static final String ADAPTIVE_BRIGHTNESS_RANGE_MIN = "adaptiveBrightnessRangeMin";
    public static final String ADAPTIVE_BRIGHTNESS_RANGE_MAX = "adaptiveBrightnessRangeMax";

    public static final String DISPLAY_POWER_LIST_PREFERENCE = "displayPowerListPreference";
    public static final String DISPLAY_POWER_SENSOR_APP_LIST_PREFERENCE = "displayPowerSensorAppListPreference";
    public static final String DISPLAY_POWER_SENSOR_RANGE_LIST_PREFERENCE = "displayPowerSensorRangeListPreference";
    public static final String DISPLAY_POWER_SENSOR_WAKEUP_LIST_PREFERENCE = "displayPowerSensorWakeupListPreference";

    /**
     * The per-button keys below are built from these two parts, so changing either one renames all
     * six keys at once; code that builds a key from an index must combine them the same way.
     */
    public static final String APP_AREA_BUTTON_PREFIX_KEY = "appAreaButton";
    public static final String APP_AREA_BUTTON_SUFFIX_KEY = "Key";
    /**
     * Indexes are zero-based while the number in the key is one-based: index k gives prefix + (k +
     * 1) + suffix.
     */
    public static final int APP_AREA_BUTTON_1_INDEX = 0;
    /**
     * The parentheses make the addition happen first: 0 + 1 gives "appAreaButton1Key", whereas
     * plain string concatenation would give "appAreaButton01Key".
     */
    public static final String APP_AREA_BUTTON_1_KEY = APP_AREA_BUTTON_PREFIX_KEY + (APP_AREA_BUTTON_1_INDEX + 1) + APP_AREA_BUTTON_SUFFIX_KEY;
    public static final int APP_AREA_BUTTON_2_INDEX = 1;
    public static final String APP_AREA_BUTTON_2_KEY = APP_AREA_BUTTON_PREFIX_KEY + (APP_AREA_BUTTON_2_INDEX + 1) + APP_AREA_BUTTON_SUFFIX_KEY;
    public static final int APP_AREA_BUTTON_3_INDEX = 2;
    public static final String APP_AREA_BUTTON_3_KEY = APP_AREA_BUTTON_PREFIX_KEY + (APP_AREA_BUTTON_3_INDEX + 1) + APP_AREA_BUTTON_SUFFIX_KEY;
    public static final int APP_AREA_BUTTON_4_INDEX = 3;
    public static final String APP_AREA_BUTTON_4_KEY = APP_AREA_BUTTON_PREFIX_KEY + (APP_AREA_BUTTON_4_INDEX + 1) + APP_AREA_BUTTON_SUFFIX_KEY;
    public static final int APP_AREA_BUTTON_5_INDEX = 4;
    public static final String APP_AREA_BUTTON_5_KEY = APP_AREA_BUTTON_PREFIX_KEY + (APP_AREA_BUTTON_5_INDEX + 1) + APP_AREA_BUTTON_SUFFIX_KEY;
    public static final int APP_AREA_BUTTON_6_INDEX = 5;
    /**
     * Index 5 gives "appAreaButton6Key"; the indexes run from 0 to 5 with no gaps.
     */
    public static final String APP_AREA_BUTTON_6_KEY = APP_AREA_BUTTON_PREFIX_KEY + (APP_AREA_BUTTON_6_INDEX + 1) + APP_AREA_BUTTON_SUFFIX_KEY;

    public static final String WIFI_PREFERENCE = "wifiPreference";
    public static final String BLUETOOTH_PREFERENCE = "bluetoothPreference";
    public static final String DISPLAY_SETTINGS_PREFERENCE = "displaySettingsPreference";
    public static final String STORAGE_PREFERENCE = "storagePreference";
    public static final String USER_PASSWORD_PREFERENCE = "userPasswordPreference";
    public static final String ANONYMIZE_CHECKBOX_PREFERENCE = "anonymizeCheckBoxPreference";
    public static final String EXPORT_LOGS_PREFERENCE = "exportLogsPreference";
    public static final String NTP_CHECKBOX_PREFERENCE = "ntpCheckBoxPreference";
    public static final String NTP_SERVER_EDITTEXT_PREFERENCE = "ntpServerEditTextPreference";
    public static final String TETHERING_HOTSPOT_PREFERENCE = "tetheringHotspotPreference";
    public static final String ETHERNET_PREFERENCE = "ethernetPreference";
    public static final String AUTOSTART_LIST_PREFERENCE = "autostartListPreference";
    public static final String APP_AUTOSTART_LIST_PREFERENCE = "appAutostartListPreference";
    public static final String URL_AUTOSTART_EDITTEXT_PREFERENCE = "urlAutostartEditTextPreference";
    public static final String TEAMVIEWER_PREFERENCE = "teamviewerPreference";
    public static final String APPLICATION_MANAGEMENT_PREFERENCE = "applicationManagementPreference";

    public static final String FORCE_ORIENTATION_CHECKBOX_PREFERENCE = "forceOrientationCheckBoxPreference";
    public static final String ANDROID_SETTINGS_PREFERENCE = "androidSettingsPreference";
    public static final String SYSTEM_UPDATE_PREFERENCE = "systemUpdatePreference";
    public static final String VISION_OPERATING_MODE_LIST_PREFERENCE = "visionOperatingModeListPreference";
    /**
     * The constant is named APP_VERION but its string is "appVersionPreference"; only the string
     * matters at lookup, so search for both spellings when tracing where it is used.
     */
    public static final String APP_VERION_PREFERENCE = "appVersionPreference";
    public static final String IMAGE_VERSION_PREFERENCE = "imageVersionPreference";
    public static final String BUILD_NUMBER_PREFERENCE = "buildNumberPreference";
    public static final String ANDROID_VERSION_PREFERENCE = "androidVersionPreference";

    public static final String EMAIL_SUPPORT_PREFERENCE = "emailSupportPreference";
    /**
     * The string "telephoneSupportVersionPreference" contains Version, which the constant name
     * lacks; lookups must use the string as it stands.
     */
    public static final String TELEPHONE_SUPPORT_PREFERENCE = "telephoneSupportVersionPreference";
    /**
     * The name here is HOMPAGE, while the string is "homepageSupportVersionPreference", so neither
     * the spelling nor the word Version matches the constant name.
     */
    public static final String HOMPAGE_SUPPORT_PREFERENCE = "homepageSupportVersionPreference";
    public static final String UPDATE_TOOL_PREFERENCE = "updateToolPreference";
    public static final String UNLOCK_LOCKSCREEN_PREFERENCE = "unlockLockscreenPreference";
    public static final String SYNCHRONIZER_ACCESS_CHECKBOX_PREFERENCE = "synchronizerAccessCheckBoxPreference";
    public static final String SYNCHRONIZER_ACCESS_TIMEOUT_PREFERENCE = "synchronizerAccessTimeoutPreference";
    public static final String EVMENIA_SUPPORT_ACCESS_CHECKBOX_PREFERENCE = "evmeniaSupportAccessCheckBoxPreference";
    /**
     * If this key is bound to a LongClickablePreference, its row reacts to the listeners set
     * through setCustomClickListener and setCustomLongClickListener, not to any stored value.
     */
    public static final String TEMPERATURE_CALIBRATION_LONGCLICKABLE_PREFERENCE = "temperatureCalibrationLongClickablePreference";
    public static final String LAUNCH_KNX_TEST_PROGRAM_PREFERENCE = "launchKnxTestProgramPreference";
    public static final String LAUNCH_TEST_PROGRAM_PREFERENCE = "launchTestProgramPreference";

    public static final String COPYRIGHT_PREFERENCE = "copyrightPreference";
    public static final String PRIVACY_POLICY_PREFERENCE = "privacyPolicyPreference";
    public static final String BACK_PREFERENCE = "backPreference";
    public static final String HOSTNAME_EDITTEXT_PREFERENCE = "hostnameEditTextPreference";

    public static final String SERIAL_NUMBER_PREFERENCE = "serialNumberPreference";
    public static final String SYSTEM_PASSWORD_PREFERENCE = "systemPasswordPreference";

    /**
     * Sits apart from the other lockscreen design keys; its position has no effect, since this
     * constant depends on no other.
     */
    public static final String LOCKSCREEN_DESIGN_SWITCH_NAME_EDITTEXT_PREFERENCE = "lockscreenDesignSwitchNameEditTextPreference";
}
