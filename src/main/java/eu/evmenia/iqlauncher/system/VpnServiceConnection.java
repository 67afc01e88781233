/*
 * Binds to the OpenVPN API service. onServiceConnected wraps the binder and registers a status
 * callback that forwards each status to the listener given at construction, and
 * onServiceDisconnected unregisters it and drops the handle. startVpn and prepareVpn use
 * apiService directly, so they must be called only between those two callbacks.
 */
package eu.evmenia.iqlauncher.system;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import eu.evmenia.iqlauncher.utils.Utils;

public final class VpnServiceConnection implements ServiceConnection
{
	public IOpenVPNAPIService apiService = null;
	
	/**
	 * Package-private so VpnStatusCallback can read it, and it may be null.
	 */
	StatusListener listener = null;
	
	private IOpenVPNStatusCallback statusCallback = new VpnStatusCallback(this);
	
	public VpnServiceConnection(StatusListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		try
		{
			// A failed unregister is only printed, so the handle below is still cleared.
			apiService.unregisterStatusCallback(statusCallback);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		apiService = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		apiService = IOpenVPNAPIService.Stub.asInterface(service);
		try
		{
			apiService.registerStatusCallback(statusCallback);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public final void startVpn() throws RemoteException
	{
		String vpnConfig = Utils.getOpenVpnConfig();
		// Remote failures reach the caller as RemoteException.
		apiService.startVPN(vpnConfig);
	}
	
	public final Intent prepareVpn(String packageName) throws RemoteException
	{
		return apiService.prepare(packageName);
	}
}
