/*
 * Stand-in for the panel vendor's GPIO system service (service name "gpio"), which only the
 * vendor's firmware has. It keeps pin modes and values in memory so that GpioController and GPIO
 * can run; no hardware is touched. See README, "stubs/".
 */
package android.os;

import java.util.HashMap;
import java.util.Map;

public class GpioManager {
	private final Map<Integer, Integer> modes = new HashMap<>();
	private final Map<Integer, Integer> values = new HashMap<>();
	private boolean navbarDisabled;

	public boolean setGpioMode(int gpio, int mode) {
		modes.put(gpio, mode);
		return true;
	}

	public boolean setGpioValue(int gpio, int value) {
		values.put(gpio, value);
		return true;
	}

	public int getGpioMode(int gpio) {
		Integer mode = modes.get(gpio);
		return mode == null ? -1 : mode;
	}

	public int getGpioValue(int gpio) {
		Integer value = values.get(gpio);
		return value == null ? 0 : value;
	}

	public void setNavbarDisableOption(boolean disable) {
		navbarDisabled = disable;
	}
}
