/*
 * Reads license text from a fixed path and answers whether a parsed license map enables wireless.
 * readLicenseFile returns null when the file is absent or empty. On a read error it prints the
 * error and returns whatever it had kept up to that point.
 */
package eu.evmenia.iqlauncher.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;

public final class LicenseConfig
{
	public static String readLicenseFile()
	{
		String result = null;
		File licFile = new File("/drd-conf/licenses.json");
		if (!licFile.exists())
			return null;
			
		BufferedReader buffReader = null;
		try
		{
			buffReader = new BufferedReader(new FileReader(licFile));
			String line = null;
			// only the last line read is kept
			while ((line = buffReader.readLine()) != null)
				result = line + "\n";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if (buffReader != null) buffReader.close(); } catch (Exception ex) {}
		}
		
		return result;
	}
	
	public static boolean isWirelessEnabled(Map<String, Object> licMap)
	{
		boolean result = false;
		if (licMap != null && licMap.size() != 0)
		{
			try
			{
				// A missing key makes get return null, so toString throws and the catch leaves
				// false. Any value other than a case-insensitive "true" also yields false.
				result = Boolean.parseBoolean(licMap.get("wireless").toString());
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		return result;
	}
}
