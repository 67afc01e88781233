/*
 * Reads the licence file at LICENSES_PATH, parses it as a JSON object and answers whether the
 * wireless licence is set. readLicensesAsJSON turns the text into a map or null, and
 * isWirelessEnabled takes that map. Its null check therefore covers a missing, empty or unreadable
 * file.
 */
package eu.evmenia.iqlauncher.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;

import net.minidev.json.JSONValue;

public class JSONReader {
    public static final String LICENSES_PATH = "/drd-conf/licenses.json";

    public static final String LICENSE_WIRELESS = "wireless";

    private static String readLicensesAsPlain() {
        File licenses = new File(LICENSES_PATH);
        String result = null;
        if (licenses.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(licenses));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Each line gets "\n" appended; result stays null until a first line is read,
                    // so an empty file gives null.
                    result = (result == null ? "" : result) + line + "\n";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    br.close();
                } catch (Exception ex){
                }
            }
        }

        return result;
    }

    public static Map<String, Object> readLicensesAsJSON(){
        String licenses = readLicensesAsPlain();

        return (licenses == null || licenses.length() == 0) ? null : (Map<String, Object>) JSONValue.parse(licenses);
    }

    public static boolean isWirelessEnabled(Map<String, Object> licences){
        boolean result = false;
        if (licences != null && licences.size() != 0) {
            try {
                // The value is turned into a string and parsed, so JSON true or "TRUE" gives true
                // and "yes" gives false. A missing key throws on toString, which the catch turns
                // into false.
                result = Boolean.parseBoolean(licences.get(LICENSE_WIRELESS).toString());
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return result;
    }
}
