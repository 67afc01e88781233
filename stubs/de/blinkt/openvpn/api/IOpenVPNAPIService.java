/*
 * Stand-in for the binder API of the separate OpenVPN app that support access drives,
 * written from the launcher's callers. Stub.asInterface hands back the local object (no
 * parcelling). See README, "stubs/".
 */
package de.blinkt.openvpn.api;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNAPIService extends IInterface {
	Intent prepare(String packageName) throws RemoteException;

	void startVPN(String inlineConfig) throws RemoteException;

	void disconnect() throws RemoteException;

	void registerStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

	void unregisterStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IOpenVPNAPIService {
		private static final String DESCRIPTOR = "de.blinkt.openvpn.api.IOpenVPNAPIService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOpenVPNAPIService asInterface(IBinder binder) {
			// A binder with no local interface gives null here, while AIDL's generated asInterface
			// wraps it in a proxy.
			return binder == null ? null : (IOpenVPNAPIService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
