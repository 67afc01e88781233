/*
 * Connects to the OpenVPN remote API service and forwards its status updates to a listener. When
 * the binding comes up, onServiceConnected wraps the binder and registers openVpnStatusCallback,
 * which relays each status to the listener given to the constructor. onServiceDisconnected
 * unregisters it and drops the service. startVPN, disconnect and prepare call the service
 * directly, so outside those two callbacks they throw a NullPointerException to the caller.
 */
package eu.evmenia.iqlauncher.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;

public class OpenVpnServiceConnection implements ServiceConnection {

    public static final String LEVEL_CONNECTED = "LEVEL_CONNECTED";

    private IOpenVPNAPIService openVpnService = null;

    public interface OpenVpnStatusChangeListener {
        void onOpenVpnStatusChanged(String status, String level, String intent, String message);
    }

    private OpenVpnStatusChangeListener openVpnStatusChangeListener = null;

    private IOpenVPNStatusCallback openVpnStatusCallback = new IOpenVPNStatusCallback.Stub() {
        @Override
        public void newStatus(String status, String level, String intent, String message) throws RemoteException {
            // Runs on a binder thread, not the UI thread, so the listener must hand any UI work
            // over itself.
            if (openVpnStatusChangeListener != null) {
                openVpnStatusChangeListener.onOpenVpnStatusChanged(status, level, intent, message);
            }
        }
    };

    public OpenVpnServiceConnection(OpenVpnStatusChangeListener openVpnStatusChangeListener) {
        super();
        this.openVpnStatusChangeListener = openVpnStatusChangeListener;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        openVpnService = IOpenVPNAPIService.Stub.asInterface(service);

        try {
            openVpnService.registerStatusCallback(openVpnStatusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        try {
            // Failures here, such as the remote process being gone, are printed and ignored, so
            // the service reference is still cleared.
            openVpnService.unregisterStatusCallback(openVpnStatusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        openVpnService = null;
    }

    public IOpenVPNAPIService getOpenVpnService() {
        return openVpnService;
    }

    public void startVPN() throws Exception {
        // The profile text comes from Utils.getOpenVpnConfig and is passed to the service as is.
        String config = Utils.getOpenVpnConfig();

        openVpnService.startVPN(config);
    }

    public void disconnect() throws Exception {
        openVpnService.disconnect();
    }

    public Intent prepare(String packageName) throws Exception {
        return openVpnService.prepare(packageName);
    }
}
