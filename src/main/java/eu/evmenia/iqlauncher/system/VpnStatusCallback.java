/*
 * Receives OpenVPN status reports over the binder and passes only the message and level to the
 * owning connection's listener, dropping the uuid and state.
 */
package eu.evmenia.iqlauncher.system;

import de.blinkt.openvpn.api.IOpenVPNStatusCallback;

final class VpnStatusCallback extends IOpenVPNStatusCallback.Stub
{
	final VpnServiceConnection connection;
	
	VpnStatusCallback(VpnServiceConnection connection)
	{
		this.connection = connection;
	}

	@Override
	public final void newStatus(String uuid, String state, String message, String level)
	{
		// The listener is read on each call, and a report that arrives while it is null is
		// ignored.
		if (connection.listener != null)
			connection.listener.onStatusUpdate(message, level);
	}

}
