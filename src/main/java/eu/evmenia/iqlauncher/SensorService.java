/*
 * Runs as a service that watches the ambient temperature, proximity and light sensors and acts on
 * their readings. Temperature readings are written as system properties. Proximity readings are
 * smoothed into a median that holds or releases a screen-on wake lock, and that can open the
 * launcher, the lockscreen or an app when the screen is off. Light readings feed a median that a
 * one-second Handler loop turns into the system screen brightness. A receiver registered in code
 * tracks screen on and off in isScreenOn, which the proximity path reads, and moves the service
 * into or out of the foreground.
 */
package eu.evmenia.iqlauncher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import eu.evmenia.iqlauncher.lockscreen.LockscreenUtils;
import eu.evmenia.iqlauncher.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;

public class SensorService extends Service implements SensorEventListener {
    /**
     * Serves as both the foreground notification id and the request code of its content
     * PendingIntent.
     */
    private static final int NOTIFICATION_CODE = 1;

    /**
     * A proximity reading equal to this value resets proximitySensorCounter; any other reading
     * increments it.
     */
    private static final int PROXIMITY_VALUE_MAX = 819;
    private static final int PROXIMITY_VALUES_COUNT = 11;
    /**
     * A median is only taken after at least this many consecutive readings other than
     * PROXIMITY_VALUE_MAX.
     */
    private static final int PROXIMITY_VALUES_THRESHOLD = 8;

    /**
     * The light list is trimmed once it reaches this size, so a median is taken over at most 11
     * values.
     */
    private static final int LIGHT_VALUES_COUNT = 11;

    private SharedPreferences sharedPreferences = null;

    /**
     * Assumed on at creation; only screenBroadcastReceiver updates it.
     */
    private boolean isScreenOn = true;

    private SensorManager sensorManager = null;
    private Sensor temperatureSensor = null;
    private Sensor proximitySensor = null;
    private Sensor lightSensor = null;

    /**
     * Created in onCreate. Acquiring it turns the screen on (ACQUIRE_CAUSES_WAKEUP) and keeps it
     * on, and ON_AFTER_RELEASE keeps the screen lit a little longer after release.
     */
    private PowerManager.WakeLock keepScreenOnWakeLock = null;

    private ArrayList<Float> proximitySensorValues = new ArrayList<>();
    private int proximitySensorCounter = 0;

    private ArrayList<Integer> lightSensorValues = new ArrayList<>();
    /**
     * -1 means no light reading has arrived yet; the runnable repeats nothing until the first
     * event sets it.
     */
    private int lastLightSensorValue = -1;
    private long lastLightSensorValueTimestamp = 0;

    /**
     * Time of the last brightness write; it limits writes to one every 10 s.
     */
    private long lastAdaptiveBrightnessTimestamp = 0;
    private Handler adaptiveBrightnessHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        keepScreenOnWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getPackageName() + ":keepScreenOn");

        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF are only delivered to receivers registered in
        // code, so the registration belongs here and is undone in onDestroy.
        registerReceiver(screenBroadcastReceiver, screenIntentFilter);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Get temperature sensor.
        temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        // Get proximity sensor.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Get light sensor.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Each sensor is optional; an absent one stays null and is never registered or
        // unregistered.
        if (temperatureSensor != null)
            sensorManager.registerListener(this, temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);

        if (proximitySensor != null)
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        if (lightSensor != null)
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);

        adaptiveBrightnessHandler = new Handler();
        // Starts the brightness loop; the runnable reposts itself every second while
        // adaptiveBrightnessHandler is non-null.
        adaptiveBrightnessHandler.postDelayed(adaptiveBrightnessRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Released only when held, because releasing an unheld wake lock throws.
        if (keepScreenOnWakeLock != null && keepScreenOnWakeLock.isHeld())
            keepScreenOnWakeLock.release();

        unregisterReceiver(screenBroadcastReceiver);

        if (temperatureSensor != null)
            sensorManager.unregisterListener(this, temperatureSensor);

        if (proximitySensor != null)
            sensorManager.unregisterListener(this, proximitySensor);

        if (lightSensor != null)
            sensorManager.unregisterListener(this, lightSensor);

        if (adaptiveBrightnessHandler != null) {
            adaptiveBrightnessHandler.removeCallbacks(adaptiveBrightnessRunnable);
            // Nulling the handler after removing callbacks stops a run already in progress from
            // posting itself again.
            adaptiveBrightnessHandler = null;
        }
    }

    private BroadcastReceiver screenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off shows a foreground notification and screen on drops the foreground state,
            // so the service is in the foreground only while the screen is off.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                isScreenOn = true;
                removeNotification();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOn = false;
                showNotification();
            }
            /*
                We have to wait a little bit after ACTION_SCREEN_(ON/OFF) to hide/show the virtual power button.
             */
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-sends the saved preference value unchanged, which restores the button's
                    // state after each screen change.
                    Intent intentPowerButton = new Intent();
                    intentPowerButton.setAction("rk.android.poweronoff.SHOW");
                    intentPowerButton.putExtra("show", sharedPreferences.getBoolean("showVirtualPowerButtonCheckBoxPreference", getResources().getBoolean(R.bool.showVirtualPowerButtonPreferenceValueDefault)));
                    sendBroadcast(intentPowerButton);
                }
            }, 500);
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each of these sensors reports its reading in values[0]; the sensor type decides how that
        // reading is used.
        float value = event.values[0];

        switch (event.sensor.getType()) {
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                // If parsing throws, any value already parsed is kept and the rest stay at
                // gradient 1 and offset 0; the exception is ignored.
                double gradient = 1;
                double offset = 0;
                try {
                    gradient = Double.parseDouble(Utils.executeShellCommandStringResult("getprop persist.sys.tc_gradient"));
                    offset = Double.parseDouble(Utils.executeShellCommandStringResult("getprop persist.sys.tc_offset"));
                } catch (Exception ex) {
                }
                // Reverses the calibration: original = (value − offset) / gradient, with half-even
                // rounding to two decimals at both steps. For example, value 25.5 with offset 1.5
                // and gradient 1.2 gives 24.00 / 1.2 = 20.00. The sensor value itself is stored as
                // tc_calibrated.
                Utils.executeShellCommand("setprop persist.sys.tc_original " + BigDecimal.valueOf(value).subtract(BigDecimal.valueOf(offset)).setScale(2, RoundingMode.HALF_EVEN).divide(BigDecimal.valueOf(gradient), 2, RoundingMode.HALF_EVEN).toString());
                Utils.executeShellCommand("setprop persist.sys.tc_calibrated " + value);
                break;
            case Sensor.TYPE_PROXIMITY:
                // Readings of zero or below are left out of the window but still count toward
                // proximitySensorCounter.
                if (value > 0)
                    proximitySensorValues.add(value);

                if (value == PROXIMITY_VALUE_MAX)
                    proximitySensorCounter = 0;
                else
                    proximitySensorCounter++;

                // -1 means no median; it fails the median > 0 test below, so it counts as out of
                // range.
                float median = -1;
                // The oldest entry is removed as soon as the window reaches 11, so the list holds
                // 10 between events. A median is therefore only taken on an event that added a
                // positive reading, and it is element 5 of the 11 sorted values.
                if (proximitySensorCounter >= PROXIMITY_VALUES_THRESHOLD && proximitySensorValues.size() == PROXIMITY_VALUES_COUNT) {
                    ArrayList<Float> values = new ArrayList<>(proximitySensorValues);
                    Collections.sort(values);
                    median = values.get(PROXIMITY_VALUES_COUNT / 2);
                }

                if (proximitySensorValues.size() == PROXIMITY_VALUES_COUNT)
                    proximitySensorValues.remove(0);

                String sensorPreference = sharedPreferences.getString("displayPowerSensorRangeListPreference", getString(R.string.displayPowerSensorRangePreferenceValueDefault));
                // The range preference picks a ceiling of 50, 100 or 300; with the 100 setting, a
                // median of 80 is in range and 150 is not. A setting that matches none of the
                // three is never in range.
                boolean isInRangeSensorPreference = median > 0 && ((sensorPreference.contentEquals(getString(R.string.displayPowerSensorRangePreferenceValue1)) && median <= 50) || (sensorPreference.contentEquals(getString(R.string.displayPowerSensorRangePreferenceValue2)) && median <= 100) || (sensorPreference.contentEquals(getString(R.string.displayPowerSensorRangePreferenceValue3)) && median <= 300));

                String preference = sharedPreferences.getString("displayPowerListPreference", getString(R.string.displayPowerPreferenceValueDefault));
                // Acts only when the display power preference is the sensor mode; in any other
                // mode this path neither acquires nor releases the wake lock.
                if (isInRangeSensorPreference && preference.contentEquals(getString(R.string.displayPowerPreferenceValueOffSensor))) {
                    // Turn the screen on.
                    if (!keepScreenOnWakeLock.isHeld())
                        keepScreenOnWakeLock.acquire();

                    // The wake-up actions run only if the screen was off; when it is already on,
                    // holding the lock is enough.
                    if (!isScreenOn) {
                        String wakeupPreference = sharedPreferences.getString("displayPowerSensorWakeupListPreference", getString(R.string.displayPowerSensorWakeupPreferenceValueDefault));
                        if (wakeupPreference.contentEquals(getString(R.string.displayPowerSensorWakeupPreferenceValueLauncher))) {
                            Intent mainActivityIntent = new Intent(this, MainActivity.class);
                            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainActivityIntent);
                        } else if (wakeupPreference.contentEquals(getString(R.string.displayPowerSensorWakeupPreferenceValueLockscreen))) {
                            LockscreenUtils.startLockscreenNow();
                        } else if (wakeupPreference.contentEquals(getString(R.string.displayPowerSensorWakeupPreferenceValueApp))) {
                            String packageName = Utils.appValueToPackageName(this, sharedPreferences.getString("displayPowerSensorAppListPreference", getString(R.string.displayPowerSensorAppPreferenceValueDefault)));
                            AppInfo infoPackage = new AppInfo(this, packageName);
                            // Launches only when a non-empty package resolved to an activity;
                            // launch failures are printed and ignored.
                            if (packageName != null && packageName.length() != 0 && infoPackage.getResolveInfo() != null) {
                                try {
                                    ComponentName componentName = new ComponentName(infoPackage.getPackageName(), infoPackage.getActivityName());
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setComponent(componentName);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (!isInRangeSensorPreference && preference.contentEquals(getString(R.string.displayPowerPreferenceValueOffSensor))) {
                    // Allow the screen to turn off.
                    if (keepScreenOnWakeLock.isHeld())
                        keepScreenOnWakeLock.release();
                }
                break;
            case Sensor.TYPE_LIGHT:
                // Lux is truncated to an int; the list is trimmed as soon as it reaches 11, so it
                // holds 10 readings between events.
                lightSensorValues.add((int) value);
                lastLightSensorValue = (int) value;
                lastLightSensorValueTimestamp = System.currentTimeMillis();
                if (lightSensorValues.size() == LIGHT_VALUES_COUNT)
                    lightSensorValues.remove(0);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private Runnable adaptiveBrightnessRunnable = new Runnable() {
        @Override
        public void run() {
            // Save last light sensor value if more than one second has passed since last light sensor.
            if (lastLightSensorValue != -1 && System.currentTimeMillis() - lastLightSensorValueTimestamp >= 1000)
                lightSensorValues.add(lastLightSensorValue);

            int median = -1;
            if (lightSensorValues.size() != 0) {
                ArrayList<Integer> values = new ArrayList<>(lightSensorValues);
                Collections.sort(values);
                // The median is element size/2 of the sorted copy, which for an even size is the
                // upper middle; with 10 values it is index 5.
                median = values.get(lightSensorValues.size() / 2);
            }

            if (lightSensorValues.size() >= LIGHT_VALUES_COUNT)
                lightSensorValues.remove(0);

                // Brightness is rewritten at most every 10 s and only while the adaptive
                // brightness preference is on; the timestamp changes only when a write happens.
                if (median != -1) {
                    // We have at least one value.
                    if (System.currentTimeMillis() - lastAdaptiveBrightnessTimestamp >= 10000) {
                        if (sharedPreferences.getBoolean("adaptiveBrightnessCheckBoxPreference", getResources().getBoolean(R.bool.adaptiveBrightnessPreferenceValueDefault))) {
                            lastAdaptiveBrightnessTimestamp = System.currentTimeMillis();

                            int min = Integer.parseInt(sharedPreferences.getString("adaptiveBrightnessRangeMin", getString(R.string.adaptiveBrightnessRangeMinPreferenceValueDefault)));
                            int max = Integer.parseInt(sharedPreferences.getString("adaptiveBrightnessRangeMax", getString(R.string.adaptiveBrightnessRangeMaxPreferenceValueDefault)));
                            // Maps the median's position in Utils.LIGHT_SENSOR_VALUES linearly
                            // onto min..max percent, then maps that percent onto 0–255, with
                            // integer division at each step. For example, min 20, max 100 and a
                            // list of 5 entries with the median at index 2 give 20 + 2 × 80 / 4 =
                            // 60 percent, and 60 × 255 / 100 = 153.
                            int range = max - min;

                            // Calculate brightness level.
                            int percentage = min + (Utils.LIGHT_SENSOR_VALUES.indexOf(median) * range / (Utils.LIGHT_SENSOR_VALUES.size() - 1));
                            int brightness = percentage * 255 / 100;

                            // The result goes straight into the system SCREEN_BRIGHTNESS setting,
                            // whose scale is 0 to 255.
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                        }
                    }
            }

            // Reposting only while the handler is non-null is what lets onDestroy end the loop.
            if (adaptiveBrightnessHandler != null)
                adaptiveBrightnessHandler.postDelayed(this, 1000);
        }
    };

    private void removeNotification() {
        // Passing true also removes the notification that showNotification posted.
        stopForeground(true);
    }

    private void showNotification() {
        Intent onClickIntent = new Intent(this, SensorService.class);
        // Tapping the notification sends a start request to this same service, using request code
        // NOTIFICATION_CODE and flags 0.
        PendingIntent onClickPendingIntent = PendingIntent.getService(this, NOTIFICATION_CODE, onClickIntent, 0);

        String channelId = "";
        // On Android O and later a notification needs a channel; creating a channel with an
        // existing id does not duplicate it, so running this on every screen-off is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            channelId = SensorService.class.getCanonicalName();
            CharSequence name = SensorService.class.getCanonicalName();

            // Create channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.setShowBadge(false);
            // The channel is silent, with sound and vibration both off.
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(getBaseContext());
            try {
                notificationBuilder.setChannelId(channelId);
            } catch (Error | Exception e) {
                // Do nothing.
                e.printStackTrace();
            }

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());
            // Ongoing keeps the notification from being swiped away while the service is in the
            // foreground.
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentIntent(onClickPendingIntent);

            notification = notificationBuilder.build();
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext());

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentIntent(onClickPendingIntent);

            notification = notificationBuilder.build();
        }

        // Puts the service in the foreground with this notification; removeNotification reverses
        // this when the screen comes on.
        startForeground(NOTIFICATION_CODE, notification);
    }
}
