package eu.evmenia.iqlauncher.system;

public interface StatusListener
{
	/**
	 * VpnStatusCallback passes the VPN message as status and its level as status2.
	 */
	void onStatusUpdate(String status, String status2);
}
