/*
 * Appends text to a file in a "Log" folder under the external storage root or a given root, either
 * right away or through an in-memory queue. The write and writeLine methods only add strings to
 * mStringArray under mLock. flushLogMsg, run every 300 ms by AsyncLogThread and once more by
 * close, drains that queue oldest first into the file through the private write, then closes the
 * writer. The sync methods wait until the queue is empty and then write straight to the file,
 * opening and closing it each time. If the folder could not be made, mDiscReady is false and every
 * write method returns false.
 */
package com.cyvator.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class FileLog implements Closeable {
	private static final String TAG = "LogFile";
	private final String mFileName;
	private final String mDiskPath;
	private final static String TARGET_FOLDER = "Log";
	private final boolean mDiscReady;
	/**
	 * Guards mStringArray only; the writer fields are guarded by this object's own monitor
	 * instead.
	 */
	private final Object mLock = new Object();
	/**
	 * FIFO of pending strings; it is created only when the folder is ready and stays null
	 * otherwise.
	 */
	private ArrayList<String> mStringArray;
	private final static int DEFAULT_QUEUE_SIZE = 50;
	private AsyncLogThread mWriteThread;
	private boolean mRunFlag;

	public FileLog(String fileName) {

		mFileName = fileName;
		mDiskPath = Environment.getExternalStorageDirectory().getPath();
		// Both fields are already set when this check runs, but a null or empty name still throws
		// before any folder is made.
		if (mFileName == null || mFileName.isEmpty()) {
			throw new IllegalArgumentException("Invalid file name");
		}
		mDiscReady = createLogFolder();
		if (mDiscReady) {
			// create an empty string array list with an initial capacity
			mStringArray = new ArrayList<String>(DEFAULT_QUEUE_SIZE);
		}
	}

	public FileLog(String filename, String diskpath) {

		mFileName = filename;
		// A null or empty root falls back to the external storage root, as in the one-argument
		// constructor.
		if (diskpath == null || diskpath.isEmpty()) {
			mDiskPath = Environment.getExternalStorageDirectory().getPath();
		} else {
			mDiskPath = diskpath;
		}
		if (mFileName == null || mFileName.isEmpty()) {
			throw new IllegalArgumentException("Invalid file name");
		}
		mDiscReady = createLogFolder();
		if (mDiscReady) {
			// create an empty string array list with an initial capacity
			mStringArray = new ArrayList<String>(DEFAULT_QUEUE_SIZE);
		}

	}

	public static String getTimeStamp() {
		// The pattern gives four-digit year, month, day, a dash, then 24-hour hours, minutes and
		// seconds, so stamps sort as text; a new formatter is made on each call, so no instance is
		// shared between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return dateFormat.format(new Date());
	}

	public static String getDefaultDateFormat() {
		DateFormat df = DateFormat.getDateTimeInstance();
		return df.format(new Date());
	}

	public String getLogFilePath() {
		String path = null;
		// For example, root "/sdcard" and name "app.txt" give "/sdcard/Log/app.txt"; null is
		// returned instead when the folder was not ready at construction.
		path = mDiskPath + "/" + TARGET_FOLDER + "/" + mFileName;
		if (!mDiscReady) {
			Log.d(TAG, "Failed to create " + path);
			path = null;
		}
		return path;
	}

	public boolean createLogFolder() {
		boolean result = false;
		try {
			File diskRoot = new File(mDiskPath);
			File myDir = new File(diskRoot, TARGET_FOLDER);

			// The result is true when the folder already exists or mkdirs creates it; any
			// exception, such as a SecurityException, also yields false.
			if ((!myDir.exists()) && (!myDir.mkdirs())) {
				Log.e(TAG, "cannot create a folder: " + myDir.getPath());
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private void clearLogQueue() {
		synchronized (mLock) {
			mStringArray.clear();
		}
	}

	private String getLogMsg() {
		String msg = null;
		synchronized (mLock) {

			if (!mStringArray.isEmpty()) {
				// Taking index 0 keeps the order in which write queued the strings.
				msg = mStringArray.remove(0);
			}
		}
		return msg;
	}

	public boolean clearLogFile() {
		if (!mDiscReady) {
			return false;
		}
		clearLogQueue();
		// Null data with replace set opens the file in non-append mode, which truncates it to
		// empty, and closeWhenDone then closes it.
		return write(null, false, true, true);
	}

	public boolean syncWriteFirstLine(String logData) {
		if (!mDiscReady) {
			return false;
		}
		return write(logData, true, true, true);
	}

	public boolean syncWrite(String logData) {
		if (!mDiscReady) {
			return false;
		}

		// wait for the queue to drain without holding the lock while sleeping
		while (true) {
			synchronized (mLock) {
				if (mStringArray.isEmpty()) {
					break;
				}
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		}
		// This appends with no newline and closes the file afterwards; syncWriteLine below differs
		// only in adding "\n".
		return write(logData, false, false, true);
	}

	public boolean syncWriteLine(String logData) {
		if (!mDiscReady) {
			return false;
		}
		// wait for the queue to drain without holding the lock while sleeping
		while (true) {
			synchronized (mLock) {
				if (mStringArray.isEmpty()) {
					break;
				}
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		}
		return write(logData, true, false, true);
	}

	public boolean writeFirstLine(String logData) {
		if (!mDiscReady) {
			return false;
		}
		// clearLogFile has already emptied the queue and the file, so the line is written first by
		// the next flushLogMsg.
		if (!clearLogFile()) {
			return false;
		}
		return writeLine(logData);
	}

	// synchronized as flushLogMsg is, so a sync write and the async thread never share the writer
	private synchronized boolean write(String data, boolean addLineSeparator,
			boolean replace, boolean closeWhenDone) {
		boolean result = false;
		try {

			// replace is honoured only when a new FileWriter is opened; if a drain left the writer
			// open, the data is appended.
			if (null == mfstream) {
				mfstream = new FileWriter(getLogFilePath(), !replace);
			}
			if (null == mOut) {
				mOut = new BufferedWriter(mfstream);
			}

			if (data != null) {
				mOut.write(data);
			}

			if (addLineSeparator) {
				mOut.write("\n");
			}

			// Flushing on every call puts data in the file even when flushLogMsg keeps the writer
			// open between messages.
			mOut.flush();

			result = true;

		} catch (Exception e) {
			Log.v("LogFile", e.getMessage());
		}

		// flushLogMsg passes false so one writer serves the whole drain; the sync methods pass
		// true and release the file at once.
		if (closeWhenDone) {
			try {
				if (null != mOut) {
					mOut.close();
					mOut = null;
				}
				if (null != mfstream) {
					mfstream.close();
					mfstream = null;
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	public boolean write(String data) {
		boolean success = false;
		// Nothing touches the file here; true only means the string was queued for the next
		// flushLogMsg.
		if (!mDiscReady || data == null) {
			return false;
		}
		synchronized (mLock) {
			mStringArray.add(data);
			success = true;
		}
		return success;
	}

	public boolean writeLine(String data) {
		// A null argument becomes the text "null\n" through string concatenation, so it is queued
		// rather than rejected.
		return write(data + "\n");
	}

	public String readFirstLine() {
		String logString = null;
		FileReader inputFileStream = null;
		BufferedReader mainInputStream = null;

		try {
			inputFileStream = new FileReader(getLogFilePath());
			mainInputStream = new BufferedReader(inputFileStream);

			// The result stays null when the file is missing, cannot be read or is empty.
			logString = mainInputStream.readLine();
		} catch (Exception e) {
		}

		try {
			if (mainInputStream != null) {
				mainInputStream.close();
			}
			if (inputFileStream != null) {
				inputFileStream.close();
			}
		} catch (IOException e) {
		}
		return logString;
	}

	public void startAsyncLogThread() {

		// A new thread starts only when there is none or the last one has ended; the flag is set
		// before start so run enters its loop.
		if (mWriteThread == null || mWriteThread.isAlive() == false) {
			mRunFlag = true;
			mWriteThread = new AsyncLogThread();
			mWriteThread.start();
		}
	}

	public void stopAsyncLogThread() {
		mRunFlag = false;
		if (mWriteThread != null) {
			// The interrupt wakes the thread from its sleep, and clearLogQueue then discards any
			// strings not yet written.
			mWriteThread.interrupt();
			mWriteThread = null;
		}
		clearLogQueue();
	}

	public boolean flushLogMsg() {

		String msg;

		try {
			// This is the same monitor as the private write, held for the whole drain, so a sync
			// write waits until the drain ends. For example, with "a" and "b" queued, "a" then "b"
			// are appended, the next getLogMsg returns null, the writer is closed and true is
			// returned.
			synchronized (this) {
				while (true) {
					msg = getLogMsg();
					if (null == msg) {
						try {
							if (null != mOut) {
								mOut.close();
								mOut = null;
							}
							if (null != mfstream) {
								mfstream.close();
								mfstream = null;
							}
						} catch (IOException e) {
						}
						return true;
					} else {
						if (msg != null) {
							write(msg, false, false, false);
						}
					}
				}

			}
		} catch (Exception e) {
			return false;
		}
	}

	private class AsyncLogThread extends Thread {
		private static final String TAG = "AsyncLogThread";

		public void run() {

			Log.d(TAG, "Entering LogThread (" + getId() + ")");

			super.run();
			// The loop also ends on an interrupt or on any exception, since both clear mRunFlag.
			while (mRunFlag == true) {

				try {
					flushLogMsg();
					Thread.sleep(300);

				} catch (InterruptedException e) {
					android.util.Log.d(TAG, "InterruptedException");
					mRunFlag = false;
				} catch (Exception e) {
					android.util.Log.d(TAG, "Got exception");
					mRunFlag = false;
				}
			}
			Log.d(TAG, "Leaving LogThread (" + getId() + ")");
		}
	}

	private FileWriter mfstream = null;
	/*
	 * stream to write logs out
	 */
	private BufferedWriter mOut = null;

	/*
	 * Public Methods
	 */
	@Override
	public void close() throws IOException {
		Log.d(TAG, "close log");
		// Flushing before stopping puts queued strings in the file before stopAsyncLogThread
		// clears the queue.
		flushLogMsg();
		stopAsyncLogThread();
	}

}
