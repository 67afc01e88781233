/*
 * Stores and reads per-interface MAC addresses as Android system properties and checks writes in
 * the background. An index (LAN 1, LAN 2, Wi-Fi, Bluetooth) picks the property through
 * getPropName. writeMac formats six bytes as colon-separated lower-case hex, sets the property and
 * the force-update flag, and, if no check is running, starts a TimerThread. That thread waits two
 * seconds, reads the value back through readMac and reports 1 for a match or 0 otherwise to the
 * listener; cancel interrupts and joins it.
 */
package com.cyvator.MAC;

import android.os.SystemProperties;
import android.util.Log;

public class MacLib {
	private static final String TAG = "MacLib";

	public static final int LAN_1_INDEX = 1;
	public static final int LAN_2_INDEX = 2;
	public static final int WIFI_INDEX = 3;
	public static final int BT_INDEX = 4;

	/**
	 * Called on the checking thread, not the thread that called writeMac.
	 */
	public interface OnMACWriteCompletion {
		public void onMACWrittenCompletion(int val);
	}

	private final String PROP_LAN1MACADDR = "devinfo.lan1macaddr";
	private final String PROP_LAN2MACADDR = "devinfo.lan2macaddr";
	private final String PROP_WIFIMACADDR = "devinfo.wlanmacaddr";
	private final String PROP_BTMACADDR = "devinfo.btmacaddr";
	private final String PROP_FORCE_UPDATE = "devinfo.force.update";
	private String PROP_DEV_NAME = "devinfo.name";

	private OnMACWriteCompletion mListener;
	private final StringBuilder mStrMac = new StringBuilder();

	public void setListener(OnMACWriteCompletion listener) {
		mListener = listener;
	}

	public void setDevName(String name) {
		SystemProperties.set(PROP_DEV_NAME, name);
	}

	/**
	 * An ID outside the four indexes writes nothing and returns false.
	 */
	private boolean saveMacAddr(int ID, String macString) {
		boolean rtn = false;
		Log.d(TAG, "Writting " + ID + " MAC Addr: " + macString);
		String propName = getPropName(ID);
		if (propName != null) {
			SystemProperties.set(propName, macString);
			this.forceUpdate();
			rtn = true;
		}

		return rtn;
	}

	/**
	 * Returns null both for an unknown ID and for an unset property, because an empty value is
	 * turned into null.
	 */
	private String loadMacAddr(int ID) {
		String macString = null;
		String propName = getPropName(ID);
		if (propName != null) {
			macString = SystemProperties.get(propName);

			if (macString != null && !macString.isEmpty()) {
				Log.d(TAG, "Reading " + ID + " MAC Addr: " + macString);
			} else {
				macString = null;
			}

		}

		return macString;
	}

	public byte[] readMac(int ID) {
		byte[] mac = null;
		String MAC = loadMacAddr(ID);

		// Only a 17-character value other than "unknown" is parsed; anything else yields null.
		if (MAC != null && MAC.length() > 0 && !MAC.equals("unknown")
				&& MAC.length() == "00:00:00:00:00:00".length()) {

			Log.d(TAG, "Read MAC: " + MAC);
			StringBuilder strBuf = new StringBuilder(MAC.length());
			strBuf.append(MAC);
			// Each deletion shifts later characters left, so stepping by 2 lands on the next
			// colon: "0a:1b:2c:3d:4e:5f" becomes "0a1b2c3d4e5f", twelve digits for six bytes.
			for (int i = 2; i < 12; i += 2){
				strBuf.deleteCharAt(i);
			}
			Log.d(TAG, "*** MAC:" + strBuf.toString());

			mac = stringToHex(strBuf.toString());
		}

		return mac;
	}

	public String getMacAddress(byte[] mac) {
		if (mac == null)
			return null;

		mStrMac.setLength(0);
		for (int i = 0; i < mac.length; i++) {
			byte b = mac[i];

			if (i != 0) {
				mStrMac.append(':');
			}

			// Check if we need to add a leading "0".
			int value = (b & 0xFF);
			if (value < 0x10 && value >= 0x0) {
				mStrMac.append("0");
			}

			mStrMac.append(Integer.toString(value, 16).toLowerCase());
		}

		return mStrMac.toString().toLowerCase();
	}

	/**
	 * A write made while an earlier check thread is still alive starts no new check, so the
	 * listener reports only on the first write.
	 */
	public synchronized boolean writeMac(int ID, byte[] mac) {
		if (mac.length != 6) {
			return false;
		}

		if (!saveMacAddr(ID, getMacAddress(mac))) {
			return false;
		}
		
		if( mTimerThread == null || 
			mTimerThread.isAlive() ==  false )
		{
			mTimerThread = new TimerThread(ID, mac);
			mTimerThread.start();
		}

		return true;
	}

	public void cancel() {
		if( mTimerThread != null && 
			mTimerThread.isAlive() )
		{
			// The interrupt ends the sleep in run with an InterruptedException that run catches,
			// so the listener is not called; join waits for the thread to finish.
			mTimerThread.interrupt();
			try {
				mTimerThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void forceUpdate() {
		SystemProperties.set(PROP_FORCE_UPDATE, "allow");
	}

	private String getPropName(int ID) {
		String propName = null;

		switch (ID) {
		case LAN_1_INDEX:
			propName = PROP_LAN1MACADDR;
			break;

		case LAN_2_INDEX:
			propName = PROP_LAN2MACADDR;
			break;

		case WIFI_INDEX:
			propName = PROP_WIFIMACADDR;
			break;

		case BT_INDEX:
			propName = PROP_BTMACADDR;
			break;
		}

		return propName;
	}

	private class TimerThread extends Thread {
		private byte[] mExpectedMac = new byte[6];
		private int mMACType;

		public TimerThread(int MACType, byte[] mac) {
			mMACType = MACType;
			System.arraycopy(mac, 0, mExpectedMac, 0, mExpectedMac.length);
		}

		@Override
		public void run() {
			Log.d(TAG, "Entering checking MAC thread. " + this.getId());
			super.run();
			try {
				Thread.sleep(2000);
				byte[] mac = readMac(mMACType);
				boolean match = compare(mExpectedMac, mac);
				if (mListener != null) {
					Log.d(TAG, "Calling listener");
					mListener
							.onMACWrittenCompletion((match == true) ? 1 : 0);
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
			Log.d(TAG, "Leaving checking MAC thread. " + this.getId());
		}
	}

	public boolean compare(byte[] a, byte[] b) {
		if (a == null || b == null || a.length != b.length) {
			return false;
		}

		for (int i = 0; i < b.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}

	private TimerThread mTimerThread;

	/**
	 * Parses pairs of characters as hex bytes: "0aff" gives {0x0A, (byte) 0xFF}. An odd length
	 * throws ArrayIndexOutOfBoundsException and a non-hex character throws NumberFormatException.
	 */
	public static byte[] stringToHex(String str) {
		byte[] hexOut;
		byte[] bstr = str.getBytes();
		byte[] btns = new byte[2];
		int i = 0, j = 0;
		hexOut = new byte[str.length() / 2];

		for (i = 0; i < str.length(); i += 2) {
			btns[0] = bstr[i];
			btns[1] = bstr[i + 1];
			hexOut[j++] = (byte) Integer.parseInt(new String(btns), 16);
		}
		return hexOut;
	}

	/**
	 * Writes size bytes from offset as upper-case hex with no separators, two digits each: {0x0A,
	 * 0xFF} gives "0AFF".
	 */
	public static String hexToString(byte[] bin, int size, int offset) {
		StringBuffer buf = new StringBuffer(size * 2);
		int i;

		for (i = offset; i < offset + size; i++) {
			if (((int) bin[i] & 0xff) < 0x10)
				buf.append("0");

			buf.append(Integer.toString((int) bin[i] & 0xff, 16).toUpperCase());
		}
		return buf.toString();
	}
}
