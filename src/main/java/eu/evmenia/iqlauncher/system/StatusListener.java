package eu.evmenia.iqlauncher.system;

public interface StatusListener
{
	/**
	 * VpnStatusCallback passes the VPN message and its level.
	 */
	void onStatusUpdate(String message, String level);
}
