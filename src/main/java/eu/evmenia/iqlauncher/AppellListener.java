/*
 * Runs as an IntentService that joins a multicast group and answers requests on its worker thread
 * until stopped. The group address comes from the "appellMulticastGroup" preference, falling back
 * to MULTICAST_IP, on MULTICAST_PORT. An "Appell" datagram gets this device's address sent back to
 * the group. "Reconnect" followed by that same address switches the global ADB_ENABLED setting off
 * and on, then replies "Reconnected" plus the address. onDestroy sets stopit and closes the
 * socket, which ends the loop. onCreate also registers an observer on the ADB_ENABLED setting.
 */
package eu.evmenia.iqlauncher;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import eu.evmenia.iqlauncher.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class AppellListener extends IntentService {

    private static final String TAG = "DVSAppell";
    private static final String MULTICAST_IP = "224.22.4.224";
    private static final int MULTICAST_PORT = 1999;

    /**
     * A constructor is required, and must call the super IntentService(String) constructor with a name for the worker thread.
     */
    public AppellListener() {
        super("AppellListener");
        // With redelivery on, an intent whose handling was cut short by the process dying is
        // delivered again, so the loop restarts.
        setIntentRedelivery(true);
        this.Joined = false;
        stopit = false;
        // The address is read once, at construction, and used for every reply and for matching
        // "Reconnect" requests.
        MyIP = Utils.getEthAddress();
    }

    // Technical stuff
    private MulticastSocket socket;
    private InetAddress mcgroup;
    /**
     * Datagrams longer than this buffer are cut to its 50 bytes when received.
     */
    protected byte[] buf = new byte[50];
    private boolean Joined;
    /**
     * volatile because onDestroy sets it on another thread while EternalLoop reads it on the
     * worker thread.
     */
    volatile boolean stopit;

    //Logic stuff

    private String MyIP;
    int adbEnabled = 0;

    Uri setting =   Settings.Global.getUriFor(Settings.Global.ADB_ENABLED);

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service. When this method returns, IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        //Entering the loop
        if (this.JoinEvmenia()) {
            try {
                // This call blocks for as long as the loop runs, so further intents wait in the
                // IntentService queue until it returns.
                EternalLoop();
            } catch (Exception e) {
                Log.e(TAG, "Error while looping...\n" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            stopit = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // permitAll lifts StrictMode penalties, such as for network or disk use, on the thread
        // that runs onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        contentResolver = getContentResolver();
        Log.i(TAG, "Service starting...");
        // false for notifyForDescendants, so only changes to this exact setting URI reach the
        // observer.
        contentResolver.registerContentObserver(
                setting, false, observer);
        Log.i(TAG, "Observer watching...");
    }

    // The actual loop - answers multicast requests until it is stopped

    private void EternalLoop() {
        while (!stopit) {
            // Each pass waits 498 ms before blocking in receive.
            sleep(498);
            // A fresh buffer each pass means no bytes of an earlier packet remain in the decoded
            // text.
            buf = new byte[50];
            DatagramPacket dgram = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(dgram);

                // Only getLength bytes are decoded, with the platform's default charset, so
                // trailing buffer bytes never reach the comparison.
                String msg = new String(dgram.getData(), 0, dgram.getLength());
                Log.w(TAG, "Received mc: " + msg);

                if (msg.equals("Appell")) {
                    respond2MC(this.MyIP);
                } else if (msg.equals("Reconnect " + MyIP)) {
                    Log.w(TAG, "Trying to reconnect...");
                    // Because of &&, the pause and the switch back on run only if switching off
                    // succeeded; sleep always returns true, so it only delays the chain by 500 ms.
                    if (Settings.Global.putInt(contentResolver, Settings.Global.ADB_ENABLED, 0)
                            && AppellListener.sleep(500)
                            && Settings.Global.putInt(contentResolver, Settings.Global.ADB_ENABLED, 1)) {
                        Log.w(TAG, "adbd reloaded...");
                        respond2MC("Reconnected " + this.MyIP);
                    } else {
                        Log.e(TAG, "Failed to restart adbd!");
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to receive a message.\n" + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Something went wrong.\n" + e.getMessage());
            }
        }
        Log.w(TAG, "Loop was stopped.");
    }

    public static boolean sleep(long milliseconds) {
        // SystemClock.sleep does not throw InterruptedException; the true result lets the call sit
        // inside a boolean condition.
        SystemClock.sleep(milliseconds);
        return true;
    }

    private boolean JoinEvmenia() {
        try {
            mcgroup = InetAddress.getByName(PreferenceManager.getDefaultSharedPreferences(this).getString("appellMulticastGroup", MULTICAST_IP));
            // The socket of an earlier intent is done with: its loop has ended
            if (socket != null) {
                socket.close();
            }
            socket = new MulticastSocket(MULTICAST_PORT);
            socket.joinGroup(mcgroup);
            Joined = true;
            Log.i(TAG, "Joined EVMENIA multicast group successfully.");
            return true;
        } catch (UnknownHostException e) {
            Log.e(TAG, "Could not join EVMENIA multicast group. Host unknown. \n" + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e(TAG, "Could not join EVMENIA multicast group. I/O error. \n" + e.getMessage());
            return false;
        }
    }

    void isADBSet() {
        try {
            // getInt throws SettingNotFoundException when the setting has no value; the result is
            // only stored in adbEnabled and logged.
            adbEnabled = Settings.Global.getInt(this.getContentResolver(), Settings.Global.ADB_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Can't run here, failed to read the adb setting.\n" + e.getMessage());
            return;
        }
        if (adbEnabled != 1) {
            Log.e(TAG, "Can't run here, adb is disabled!");
        }
    }

    private void respond2MC(String myip) {
        // An empty address or one starting with "0." is taken as no network, so nothing is sent.
        if (myip.startsWith("0.") || myip.isEmpty()) {
            Log.e(TAG, "Failed to respond. Network seems down to me. IP: " + myip);
            return;
        }
        buf = new byte[50];
        buf = myip.getBytes();
        // The reply goes to the same group and port the socket listens on.
        DatagramPacket snd = new DatagramPacket(buf, buf.length, mcgroup, MULTICAST_PORT);
        try {
            socket.send(snd);
            Log.i(TAG, "Responded successfully!");
        } catch (IOException e) {
            Log.e(TAG, "Failed to respond to the mc!\n" + e.getMessage());
        }
    }

    public static String getIPAddress(boolean useIPv4) {
        try {
            String interfaceName = "eth0";
            // Only the last address listed for eth0 is examined, so the empty string is returned
            // when its family does not match useIPv4.
            List addresses = Collections.list(NetworkInterface.getByName(interfaceName).getInetAddresses());
            InetAddress wanted = (InetAddress) addresses.get(addresses.size() - 1);
            String addr = wanted.getHostAddress();
            // A colon marks IPv6, as dotted IPv4 text never contains one.
            boolean isIPv4 = addr.indexOf(':') < 0;

            if (useIPv4) {
                if (isIPv4) {
                    Log.i(TAG, "IP v4: my address is " + addr);
                    return addr;
                }
            } else {
                if (!isIPv4) {
                    Log.i(TAG, "Using IPv6 here!! Wonder if this works...");
                    // For example, "fe80::1%eth0" becomes "FE80::1".
                    int delim = addr.indexOf('%'); // drop ip6 zone suffix
                    return delim < 0 ? addr.toUpperCase() : addr.substring(0, delim).toUpperCase();
                }
            }
        } catch (SocketException e) {
            Log.i(TAG, "Having an issue with this socket. Could not get my IP address.\n" + e.getMessage());
        }
        return "";
    }


    ContentResolver contentResolver;
    ContentObserver observer = new AdbSettingObserver(this, new Handler());

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matching is by fully qualified class name across the services the ActivityManager
            // reports.
            if (AppellListener.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Closing...goodbye");
        stopit = true;
        try {
            if (socket != null) {
                // Closing the socket makes a blocked receive throw; that is caught in the loop,
                // which then sees stopit and ends.
                socket.close();
            }
        } catch (Exception e) {
            Log.i(TAG, "Error while closing: " + e.getMessage());
        }
        super.onDestroy();
    }

}
