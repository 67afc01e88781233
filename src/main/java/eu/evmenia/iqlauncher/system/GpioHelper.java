/*
 * Wraps the platform GPIO service and a GPIO controller behind static calls that do nothing, or
 * return false, unless init has set them up on a device for which Utils.isKIQ is true. init must
 * run before the other methods, and calling it again rebuilds both handles.
 */
package eu.evmenia.iqlauncher.system;

import android.content.Context;
import android.os.Build;
import android.os.GpioManager;

import com.renrotix.lib.GpioController;
import eu.evmenia.iqlauncher.utils.Utils;

public final class GpioHelper
{
	private static GpioManager gpioManager = null;
	private static GpioController gpioController = null;

	public static void init(Context ctx)
	{
		// Clearing both first means that when the check below fails, every other method sees null
		// and does nothing.
		gpioManager = null;
		gpioController = null;

		if (Utils.isKIQ())
		{
			gpioManager = (GpioManager) ctx.getSystemService("gpio");

			// pin 24 is driven as output, pin 119 is read as input
			gpioController = new GpioController(ctx);
			gpioController.a(24, 1);
			gpioController.a(119, 0);
		}
	}
	
	public static void disableNavbar()
	{
		if (gpioManager != null)
			gpioManager.setNavbarDisableOption(true);
	}
	
	public static void enableNavbar()
	{
		if (gpioManager != null)
			gpioManager.setNavbarDisableOption(false);
	}
	
	public static boolean isGpio119High()
	{
		// read through the controller's GPIO manager where available, else through the native call
		return gpioController != null ? ((Build.VERSION.SDK_INT >= 21 && gpioController.a != null
				? gpioController.a.getGpioValue(119)
				: GpioController.Gpio_Get_Value(119)) == 1) : false;
	}
	
	public static void setOutputHigh()
	{
		if (gpioController != null)
			gpioController.a(1);
	}
	
	public static void setOutputLow()
	{
		if (gpioController != null)
			gpioController.a(0);
	}
}
