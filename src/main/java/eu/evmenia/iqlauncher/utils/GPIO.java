/*
 * Holds static handles to the device's GPIO services: one toggles the navigation bar, and the
 * other reads pin 24 and reads or drives pin 119. init must run first. It clears both handles and
 * recreates them only when Utils.isKIQ() is true, so on any other device every other method does
 * nothing and both reads return false. Calling init again replaces the handles.
 */
package eu.evmenia.iqlauncher.utils;

import android.content.Context;
import android.os.GpioManager;

import com.renrotix.lib.GpioController;

public class GPIO {
    private static final String GPIO_MANAGER_KIQ = "gpio";
    private static final int GPIO_INPUT = 24;
    private static final int GPIO_INPUT_CONFIG = 1;
    private static final int GPIO_OUTPUT = 119;
    private static final int GPIO_OUTPUT_CONFIG = 0;

    private static final int GPIO_VALUE_OFF = 0;
    private static final int GPIO_VALUE_ON = 1;

    private static GpioController gpioController;
    private static GpioManager navigationBarGpioManager;

    public static void init(Context context){
        navigationBarGpioManager = null;
        gpioController = null;

        if (Utils.isKIQ()) {
            navigationBarGpioManager = (GpioManager) context.getSystemService(GPIO_MANAGER_KIQ);

            gpioController = new GpioController(context);
            // Pin 24 is set to mode 1 and pin 119 to mode 0 before any read or write.
            gpioController.setGpioMode(GPIO_INPUT, GPIO_INPUT_CONFIG);
            gpioController.setGpioMode(GPIO_OUTPUT, GPIO_OUTPUT_CONFIG);
        }
    }

    public static void hideNavigationBar(){
        if (navigationBarGpioManager != null) {
            // true disables the navigation bar; showNavigationBar passes false to enable it again.
            navigationBarGpioManager.setNavbarDisableOption(true);
        }
    }

    public static void showNavigationBar(){
        if (navigationBarGpioManager != null) {
            navigationBarGpioManager.setNavbarDisableOption(false);
        }
    }

    public static boolean readGpioInput(){
        boolean result = false;
        if (gpioController != null) {
            // Only a value equal to 1 counts as on; any other value gives false.
            result = (gpioController.getGpioValue(GPIO_INPUT) == GPIO_VALUE_ON);
        }

        return result;
    }

    public static boolean readGpioOutput(){
        boolean result = false;
        if (gpioController != null) {
            result = (gpioController.getGpioValue(GPIO_OUTPUT) == GPIO_VALUE_ON);
        }

        return result;
    }

    public static void setGpioOutputOn(){
        if (gpioController != null) {
            gpioController.setGpioValue(GPIO_OUTPUT, GPIO_VALUE_ON);
        }
    }

    public static void setGpioOutputOff(){
        if (gpioController != null) {
            gpioController.setGpioValue(GPIO_OUTPUT, GPIO_VALUE_OFF);
        }
    }
}
