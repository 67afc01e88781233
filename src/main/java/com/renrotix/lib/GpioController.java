/*
 * Reads and sets GPIO pin direction and level. Each call goes to the system "gpio" service when
 * the constructor finds it, otherwise to native functions in the "gpio" library, which is loaded
 * with the class in either case. Direction uses GPIO_OUTPUT 0 and GPIO_INPUT 1.
 */
package com.renrotix.lib;

import android.content.Context;
import android.os.GpioManager;
import android.util.Log;

public class GpioController {
	private static final String TAG = "GpioController";
	private GpioManager mGpioManager;
	private static final String GPIO_SERVICE = "gpio";
	public static final int LOLLIPOP_SDK_VERSION = 21;
	static {
		System.loadLibrary("gpio");
	}

	private static native final boolean Gpio_Set_Mode(int offset, int dir);
	private static native final boolean Gpio_Set_Value(int offset, int value);
	private static native final int Gpio_Get_Mode(int offset);
	private static native final int Gpio_Get_Value(int offset);


	public GpioController(Context context)
	{
		try
		{
			Log.d(TAG,"Find GpioService");
			// A NoClassDefFoundError where GpioManager is absent, or a null service, leaves
			// mGpioManager null, and every later call then takes the native path.
			mGpioManager = (GpioManager)context.getSystemService(GPIO_SERVICE);
		}
		catch(NoClassDefFoundError e)
		{
			Log.e(TAG,"NoClassDefFoundError : " + e.toString());
			mGpioManager = null;
		}

		if(mGpioManager == null)
		{
			Log.d(TAG,"GPIO Service not found.");
			Log.d(TAG,"Load Gpio jni");
		}
	}

	//Direction of GPIO
	public static final int GPIO_OUTPUT = 0;
	public static final int GPIO_INPUT  = 1;

	public boolean setGpioMode(int gpio, int dir)
	{
		if(mGpioManager != null)
		{
			return mGpioManager.setGpioMode(gpio,dir);
		}else{
			return Gpio_Set_Mode(gpio,dir);
		}
	}

	public boolean setGpioValue(int gpio, int value)
	{
		if(mGpioManager != null)
		{
			return mGpioManager.setGpioValue(gpio,value);
		}else{
			return Gpio_Set_Value(gpio,value);
		}
	}

	public int getGpioMode(int gpio)
	{
		if(mGpioManager != null)
		{
			return mGpioManager.getGpioMode(gpio);
		}else{
			return Gpio_Get_Mode(gpio);
		}
	}

	public int getGpioValue(int gpio)
	{
		if(mGpioManager != null)
		{
			return mGpioManager.getGpioValue(gpio);
		}else{
			return Gpio_Get_Value(gpio);
		}
	}
}
