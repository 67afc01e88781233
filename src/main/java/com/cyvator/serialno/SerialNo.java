/*
 * Keeps a board serial number and a product serial number in two system properties and fetches a
 * serial number from a TCP server. writeSN and readSN handle both values together as
 * "board;product", or one value by index 0 (board) or 1 (product). Every write also sets the
 * force-update flag. requestSN runs getSerialNumber on a new thread, waits up to two seconds on
 * the mSerialNumber monitor and returns that same object. Its error is 0 on success, -1 when no
 * valid reply arrived, or one of the ERR codes.
 */
package com.cyvator.serialno;

import android.os.SystemProperties;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class SerialNo {

	private final String PROP_FORCE_UPDATE = "devinfo.force.update";
	private static SerialNo mInstance = null;
	public final static int PRODUCT_SN = 1;
	public final static int BOARD_SN = 0;
	public final static int NUM_OF_SN = 2;

	public final static String PROP_BOARD_SN = "devinfo.board.serial";
	public final static String PROP_PRODUCT_SN = "devinfo.product.serial";
	private static final String TAG = "SerialNoLib";

	/**
	 * Indexed by BOARD_SN and PRODUCT_SN; this order also fixes the order of the ";"-joined
	 * string.
	 */
	String[] mSN_Prop = { PROP_BOARD_SN, PROP_PRODUCT_SN };

	public static final int SERVERPORT = 7890;

	public final class ERR {
		public static final int UNKNOWN_HOST = 1;
		public static final int IO = 2;
		public static final int CREATE_SOCKET = 3;
	}

	public Socket mSocket;

	public final class SerialNumber {
		public int error;
		public String strSN;
	}

	public SerialNumber mSerialNumber = new SerialNumber();

	public StringBuilder mServer = new StringBuilder();
	public StringBuilder mstrReadBuf = new StringBuilder();

	public SerialNo() {
	}

	public static SerialNo getInstance() {
		if (mInstance == null) {
			mInstance = new SerialNo();
		}

		return mInstance;
	}

	/**
	 * Needs exactly two ";"-separated parts, written in mSN_Prop order. String.split drops
	 * trailing empty parts, so "A;" gives one part and returns false. ";B" writes an empty board
	 * serial and "B" as the product serial. Null or empty input returns false.
	 */
	public synchronized boolean writeSN(String sn) {
		boolean rtn = false;
		String[] sns;
		int index = 0;

		try {
			if (sn != null && sn.isEmpty() != true) {
				sns = sn.split(";");
				if( sns.length != NUM_OF_SN )
				{
					return false;
				}

				// -----------------------------
				// Write to devinfo.xxxx.serial
				// -----------------------------
				for (String serial : sns) {
					Log.d(TAG, "Write SN# " + index + ": " + serial);
					SystemProperties.set(mSN_Prop[index], serial);
					forceUpdate();

					index++;
					rtn = true;
				}

			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to write SN#");
			Log.v(TAG, e.getMessage());
		}

		return rtn;
	}

	private void getSerialNumber() {
		// -1 means no valid reply, including EOF or a reply without the "Code" prefix.
		mSerialNumber.error = -1;

		InetAddress serverAddr;
		try {
			serverAddr = InetAddress.getByName(mServer.toString());
			Log.d(TAG, "Connecting to " + serverAddr.toString());

			try {
				mSocket = new Socket(serverAddr, SERVERPORT);
				OutputStream out;
				InputStream in;
				DataInputStream dataInputStream;
				DataOutputStream dataOutputStream;

				try {
					out = mSocket.getOutputStream();
					in = mSocket.getInputStream();
					dataInputStream = new DataInputStream(in);
					dataOutputStream = new DataOutputStream(out);

					// The reply is read up to the second '#', and every '*' and '#' in it is
					// dropped. The reply "*#Code1234*#" leaves "Code1234", so strSN becomes
					// "1234".
					dataOutputStream.write("*#RequestCode*#".getBytes());

					byte bval;
					int SharpCnt = 0;
					StringBuilder strReceived = new StringBuilder();
					while (SharpCnt < 2) {
						// If the server closes first, readByte throws EOFException and error stays
						// at -1.
						bval = dataInputStream.readByte();
						if (bval == '#') {
							SharpCnt++;
						}

						if (bval != '*' && bval != '#')
							strReceived.append(String.valueOf((char) bval));

					}

					Log.d(TAG, strReceived.toString());
					if (strReceived.toString().startsWith("Code")) {
						mSerialNumber.strSN = strReceived.toString().substring(
								4);
						Log.d(TAG, "SN = " + mSerialNumber.strSN);
						mSerialNumber.error = 0;
					}

					dataOutputStream.close();
					dataInputStream.close();
					
					// Reached only on a completed exchange. On an exception no notify is sent,
					// so requestSN waits the full 2 s. The reply is read without holding the
					// monitor, so requestSN can still return after that wait.
					synchronized (mSerialNumber) {
						mSerialNumber.notify();
					}
				} catch (EOFException e) {
					Log.d(TAG, "EOFException");
				} catch (IOException e) {
					mSerialNumber.error = ERR.IO;
					Log.d(TAG, "IOException");
				} finally {
					// requestSN may close and null mSocket at the same time
					Socket socket = mSocket;
					if (socket != null) {
						socket.close();
						mSocket = null;
					}
				}
			} catch (IOException e) {
				mSerialNumber.error = ERR.CREATE_SOCKET;
			}
		} catch (UnknownHostException e) {
			mSerialNumber.error = ERR.UNKNOWN_HOST;
		}
	}

	Runnable requestSN_Run = new Runnable() {
		@Override
		public void run() {
			getSerialNumber();
		}
	};

	/**
	 * mSerialNumber is locked before the worker starts, so its notify cannot come before wait
	 * begins; wait releases the lock so the worker can take it. strSN is not cleared between
	 * calls, so check error before using it.
	 */
	public synchronized SerialNumber requestSN(String strServer) {
		mServer.setLength(0); // Reset
		mServer.append(strServer);
		
		synchronized(mSerialNumber)
		{
			new Thread(requestSN_Run).start();
			try {
				mSerialNumber.wait(2000);
			} catch (InterruptedException e) {
			}
		}

		Socket socket = mSocket;
		// After a timeout or failure the socket is closed, so a read still blocked in the worker
		// fails with an IOException and that thread ends.
		if (mSerialNumber.error != 0 && socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			mSocket = null;
		}

		return mSerialNumber;
	}

	/**
	 * Unset properties read as empty strings. When both are empty the buffer is just ";" (length
	 * 1) and null is returned; with only one set, e.g. "B1;", the string is still returned.
	 */
	public synchronized String readSN() {
		String rtn = null;

		try {
			mstrReadBuf.setLength(0);
			// ----------------------------------
			// Read from devinfo.xxxx.serial
			// ----------------------------------
			for (String prop : mSN_Prop) {
				if (!prop.equals(mSN_Prop[0])) {
					mstrReadBuf.append(";");
				}

				String sn = SystemProperties.get(prop);
				Log.d(TAG, "Read SN#: " + sn);
				mstrReadBuf.append(sn);
			}

			if (mstrReadBuf.length() != 1) {
				rtn = mstrReadBuf.toString();
				Log.d(TAG, "Read Serial#: " + rtn);
			}

		} catch (Exception e) {
			Log.d(TAG, "Failed to read SN#: " + e.getMessage());
		}

		return rtn;
	}

	/**
	 * Returns null for an index outside 0..1; an unset property comes back as an empty string, not
	 * null.
	 */
	public synchronized String readSN(int index) {
		String rtn = null;
		try {

			if (index >= mSN_Prop.length || index < 0)
				return null;

			mstrReadBuf.setLength(0);
			// ----------------------------------
			// Read from devinfo.xxxx.serial
			// ----------------------------------
			String sn = SystemProperties.get(mSN_Prop[index]);
			Log.d(TAG, "Read SN#: " + sn);
			mstrReadBuf.append(sn);

			rtn = mstrReadBuf.toString();
			Log.d(TAG, "Read Serial#: " + rtn);

		} catch (Exception e) {
			Log.d(TAG, "Failed to read SN#: " + e.getMessage());
		}

		return rtn;
	}

	/**
	 * Returns false for a bad index or a null or empty sn; otherwise sets that one property and
	 * the force-update flag.
	 */
	public synchronized boolean writeSN(int index, String sn) {
		boolean rtn = false;

		try {
			if (index >= mSN_Prop.length || index < 0)
				return false;

			if (sn != null && sn.isEmpty() != true) {
				// ------------------------------------
				// Write to devinfo.xxxx.serial
				// ------------------------------------
				Log.d(TAG, "Write SN# " + index + ": " + sn);
				SystemProperties.set(mSN_Prop[index], sn);
				forceUpdate();

				rtn = true;
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to write SN#");
			Log.v(TAG, e.getMessage());
		}

		return rtn;
	}

	public void forceUpdate() {
		SystemProperties.set(PROP_FORCE_UPDATE, "allow");
	}
}
