/*
 * Stateless static helpers shared across the launcher. Several of them read fixed device files or
 * system state, such as the kernel version line, a VPN profile, the serial file or the eth0
 * interface. These catch failures and return null or a fallback string instead of throwing, so
 * callers must handle null. The command runners start a process with Runtime.exec and block until
 * it exits, which stalls whichever thread calls them. The remaining helpers check that an intent
 * resolves, map a content URI to a file path, build a color filter and decode an image scaled to
 * the screen.
 */
package eu.evmenia.iqlauncher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import eu.evmenia.iqlauncher.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils
{
	public final static String VISION_OPERATING_MODE_PROPERTY = "persist.sys.vision_mode";
	/**
	 * Arrays.asList returns a fixed-size list, so set works but add and remove throw.
	 */
	public final static List<Integer> LIGHT_SENSOR_VALUES = Arrays.asList(10, 160, 225, 320, 640, 1280, 2600, 10240);
	
	/**
	 * The settings listeners call this before startActivity, which throws
	 * ActivityNotFoundException when nothing resolves.
	 */
	public static boolean isCallable(Context ctx, Intent intent)
	{
		// True when at least one activity accepting the default category handles the intent.
		return ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
	
	/**
	 * Any failure, such as a null cursor or an empty result, is caught and yields null.
	 */
	public static String getAbsolutePathOfImageURI(ContentResolver contentResolver, Uri uri)
	{
		String path = null;
		Cursor cursor = null;
		try
		{
			// Only the DATA column is requested; for media rows it holds the file path.
			String[] projection = { MediaStore.Images.Media.DATA };
			cursor = contentResolver.query(uri, projection, null, null, null);
			cursor.moveToFirst();

			path = cursor.getString(cursor.getColumnIndex(projection[0]));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return path;
	}
	
	public static ColorFilter generateColorFilter(int color)
	{
		// Every pixel's RGB becomes constants taken from color while its alpha is kept; integer
		// division applies, e.g. 0x808080 gives offsets 128, 128, 128.
		float colorTransMatrix[] = {0, 0, 0, 0, 	((color & 0xFF0000) / 0xFFFF),
													0, 0, 0, 0, 	((color & 0xFF00) / 0xFF),
													0, 0, 0, 0, 	(color & 0xFF),
													0, 0, 0, 1, 	0};
		
		// ColorMatrixColorFilter takes 20 values as four rows of five (R, G, B and A multipliers,
		// then an offset), so the first three rows here ignore the input pixel entirely.
		return new ColorMatrixColorFilter(colorTransMatrix);
	}
	
	public static boolean isKIQ()
	{
		// Both the display build id and the kernel build host must match; an unparsable version
		// line gives "Unavailable" and so false.
		return Build.DISPLAY.startsWith("K0-R4") && getKernelBuildHost().contains("EVMENIA");
	}
	
	private static String getKernelBuildHost()
	{
		// Kept when the file cannot be read or the line does not match the pattern.
		String host = "Unavailable";
		try
		{
			// Only the first line is read, and the reader is closed in the inner finally before
			// parsing starts.
			BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
			String rawBuildInformation;
			try
			{
				rawBuildInformation = br.readLine();
			}
			finally
			{
				br.close();
			}
			String PROC_VERSION_REGEX = 
					"\\w+\\s+" + /* ignore: Linux */
							"\\w+\\s+" + /* ignore: version */
							"([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
							"\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
							"\\(.*?(?:\\(.*?\\)).*?\\)\\s+" + /* ignore: (gcc ..) */
							"([^\\s]+)\\s+" + /* group 3: #26 */
							"(?:PREEMPT\\s+)?(.+)"; /* group 4: date */
			Pattern p = Pattern.compile(PROC_VERSION_REGEX);
			Matcher m = p.matcher(rawBuildInformation);
			if(!m.matches()){
				host = "Unavailable";
			}else if(m.groupCount()<4){
				host = "Unavailable";
			}else{
				host = m.group(2);
			}

		}
		catch (IOException e)
		{}
		return host;

	}
	
	/**
	 * Exact content match against string resources; unknown values return null, and a null
	 * applicationValue throws.
	 */
	public static String appValueToPackageName(Context ctx, String applicationValue)
	{
		// The first matching resource wins, and the resource strings are read on every call, so
		// the comparison uses the current configuration's values.
		if (applicationValue.contentEquals(ctx.getString(R.string.evmeniaAppValueVision)))
			return "eu.evmenia.vision";
		else if (applicationValue.contentEquals(ctx.getString(R.string.evmeniaAppValueVideophone)))
			return "eu.evmenia.videophoneV4";
		else if (applicationValue.contentEquals(ctx.getString(R.string.evmeniaAppValueIPCamViewer)))
			return "eu.evmenia.ipcamviewer";
		else if (applicationValue.contentEquals(ctx.getString(R.string.evmeniaAppValueKibro)))
			return "eu.evmenia.kioskbrowser";
		else if (applicationValue.contentEquals(ctx.getString(R.string.evmeniaAppValueScreencleaner)))
			return "eu.evmenia.screencleaner";
		
		return null;
	}
	
	/**
	 * Every line gets a trailing newline. Any failure returns null rather than a partial config.
	 */
	public static String getOpenVpnConfig()
	{
		String buff = null;
		FileInputStream fIn = null;
		BufferedReader reader = null;
		try
		{
			File ovpnConfigFile = new File("/drd-conf/vpn/support.ovpn");
			fIn = new FileInputStream(ovpnConfigFile);
			reader = new BufferedReader(new InputStreamReader(fIn));
			String readPart;
			StringBuilder sb = new StringBuilder();
			while ((readPart = reader.readLine()) != null)
				sb.append(readPart).append("\n");
			buff = sb.toString();
		}
		catch (Exception ex)
		{
			buff = null;
			ex.printStackTrace();
		}
		finally
		{
			// Each close is guarded on its own, so a stream left null by a failed open does not
			// skip the other close.
			try { reader.close(); } catch(Exception ex) {}
			try { fIn.close(); } catch(Exception ex) {}
		}
		
		return buff;
	}
	
	/**
	 * Takes the last address in the order eth0 reports them. Null when eth0 is missing or has no
	 * addresses.
	 */
	public static String getEthAddress()
	{
		String ethAddr = null;
		try
		{
			// getByName returns null when eth0 is missing, which makes the next call throw into
			// the catch; Collections.list copies the address enumeration so the last element can
			// be indexed.
			List<InetAddress> addrs = Collections.list(NetworkInterface.getByName("eth0").getInetAddresses());
			// Whether that last address is IPv4 or IPv6 depends on the order the system reports.
			ethAddr = addrs.get(addrs.size() - 1).getHostAddress();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return ethAddr;
	}
	
	/**
	 * Null if the file is missing or empty; otherwise the last line, always ending in a newline.
	 */
	public static String readSerialNumber()
	{
		String serialNumber = null;
		BufferedReader buffReader = null;
		try
		{
			File serial = new File("/drd-conf/serial");
			buffReader = new BufferedReader(new FileReader(serial));
			String line = null;
			// only the last line read is kept
			while ((line = buffReader.readLine()) != null)
				serialNumber = line + "\n";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if (buffReader != null) buffReader.close(); } catch (Exception ex) {}
		}
		
		return serialNumber;
	}
	
	/**
	 * Blocks until the process exits. exec(String) splits the command on whitespace with no shell,
	 * so quotes, pipes and redirects are not interpreted.
	 */
	public static void executeShellCommand(String command)
	{
		Process p = null;
		try
		{
			p = Runtime.getRuntime().exec(command);
			// Returns only after the process ends, so calling this on the main thread freezes the
			// UI for that long.
			p.waitFor();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// p stays null if exec throws; each guarded call then swallows the resulting
			// exception.
			try { p.getErrorStream().close(); } catch(Exception ex) {}
			try { p.getInputStream().close(); } catch(Exception ex) {}
			try { p.getOutputStream().close(); } catch(Exception ex) {}
			try { p.destroy(); } catch(Exception ex) {}
		}
	}
	
	/**
	 * Runs the command like executeShellCommand and returns what it printed, trimmed. Null when
	 * the command cannot be run.
	 */
	public static String executeShellCommandStringResult(String command)
	{
		String result = null;
		try
		{
			Process p = Runtime.getRuntime().exec(command);
			// Only standard output is captured; anything the command writes to standard error is
			// not part of the result.
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append("\n");
			reader.close();
			// Output is read to its end before waitFor, so the result holds everything the command
			// printed.
			p.waitFor();
			p.destroy();
			// Trimming removes the newline added after the last line, so output abc plus a newline
			// gives abc.
			result = sb.toString().trim();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The vision operating mode that drd-set-vision-mode stores as a system property; null or
	 * empty where the property is unset.
	 */
	public static String getVisionOperatingMode()
	{
		// exec splits this into the getprop command and the property name as its argument.
		return executeShellCommandStringResult("getprop " + VISION_OPERATING_MODE_PROPERTY);
	}
	
	/**
	 * Decodes the image file sampled down by a power of two until it is no larger than the
	 * screen. Null when the file does not decode.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, Context ctx)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and decodes no pixels; a file that is not an image
		// leaves the sizes at or below zero.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		int inSampleSize = 1;
		// Doubles the sample size only while the image at twice that sampling would still cover
		// the screen in both width and height. For a 3200x1920 image on an 800x480 screen, 2
		// passes (1600x960), 4 passes (800x480) and 8 fails (400 is below 800), so it decodes at 4
		// to 800x480.
		while (options.outWidth / (inSampleSize * 2) >= metrics.widthPixels && options.outHeight / (inSampleSize * 2) >= metrics.heightPixels)
			inSampleSize *= 2;
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// The second pass decodes the pixels at the chosen sampling and returns null if the
		// decoder fails.
		return BitmapFactory.decodeFile(path, options);
	}
}
