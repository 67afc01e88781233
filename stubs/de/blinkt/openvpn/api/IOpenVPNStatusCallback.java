/*
 * Stand-in for the status-callback binder interface of the separate OpenVPN app, written from
 * the launcher's callers. Stub.asInterface hands back the local object (no parcelling). See
 * README, "stubs/".
 */
package de.blinkt.openvpn.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNStatusCallback extends IInterface {
	void newStatus(String uuid, String state, String message, String level) throws RemoteException;

	abstract class Stub extends Binder implements IOpenVPNStatusCallback {
		private static final String DESCRIPTOR = "de.blinkt.openvpn.api.IOpenVPNStatusCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOpenVPNStatusCallback asInterface(IBinder binder) {
			// A binder without a local interface gives null, where AIDL's generated asInterface
			// returns a proxy.
			return binder == null ? null : (IOpenVPNStatusCallback) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
