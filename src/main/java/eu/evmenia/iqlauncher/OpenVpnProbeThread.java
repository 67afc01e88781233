/*
 * Background thread that connects to the OpenVPN API service, tries to prepare and start a VPN,
 * and then unbinds. It waits a fixed three seconds for the binding instead of a callback. Running
 * as a Thread keeps that wait off the UI thread when it is launched with start().
 */
package eu.evmenia.iqlauncher;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.api.IOpenVPNAPIService;
import eu.evmenia.iqlauncher.system.VpnServiceConnection;

final class OpenVpnProbeThread extends Thread {

	final MainActivity activity;
	
	OpenVpnProbeThread(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		final VpnServiceConnection conn = new VpnServiceConnection(null);
		// A connection made just above with a null argument is bound only when it has no API
		// service yet.
		if (conn.apiService == null) {
			final Intent intent = new Intent(IOpenVPNAPIService.class.getName());
			intent.setPackage("de.blinkt.openvpn");
			activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
		// Wait for the service to bind
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each step has its own try, so a failed prepare does not stop the start attempt or the
		// unbind that follows.
		try {
			conn.prepareVpn(activity.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			conn.startVpn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unbind from OpenVpn, connected or not
		try {
			// unbindService throws if the bind never happened; the exception is caught and
			// printed.
			activity.unbindService(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
