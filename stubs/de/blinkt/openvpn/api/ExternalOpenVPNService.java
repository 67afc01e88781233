/*
 * Stand-in for the separate OpenVPN app's API service (package de.blinkt.openvpn) that support
 * access binds to. prepare answers null (no permission needed); startVPN keeps the config and
 * reports LEVEL_CONNECTED with the tunnel address of its "ifconfig" line (message
 * "SUCCESS,<address>,"); disconnect reports LEVEL_NOTCONNECTED; a callback hears the latest
 * status when it registers. Like the app's one-way binder calls, the reports arrive later,
 * through the main looper. "calls" and "config" tell what the service was asked. A run or
 * test registers onBind's binder for the bind (Robolectric's
 * ShadowApplication.setComponentNameAndServiceForBindService). See README, "stubs/".
 */
package de.blinkt.openvpn.api;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalOpenVPNService extends Service {
	public final List<String> calls = new ArrayList<String>();
	public String config = null;
	private final List<IOpenVPNStatusCallback> callbacks = new ArrayList<IOpenVPNStatusCallback>();
	private String[] status = { "NOPROCESS", "", "LEVEL_NOTCONNECTED" };

	private final IOpenVPNAPIService.Stub binder = new IOpenVPNAPIService.Stub() {
		public Intent prepare(String packageName) {
			calls.add("prepare " + packageName);
			return null;
		}

		public void startVPN(String inlineConfig) throws RemoteException {
			calls.add("startVPN");
			if (inlineConfig == null)
				throw new RemoteException("no config");
			config = inlineConfig;
			Matcher m = Pattern.compile("(?m)^ifconfig\\s+(\\S+)").matcher(inlineConfig);
			report("CONNECTED", "SUCCESS," + (m.find() ? m.group(1) : "") + ",", "LEVEL_CONNECTED");
		}

		public void disconnect() {
			calls.add("disconnect");
			report("NOPROCESS", "", "LEVEL_NOTCONNECTED");
		}

		public void registerStatusCallback(IOpenVPNStatusCallback callback) {
			callbacks.add(callback);
			post(callback);
		}

		public void unregisterStatusCallback(IOpenVPNStatusCallback callback) {
			callbacks.remove(callback);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void report(String... newStatus) {
		status = newStatus;
		for (IOpenVPNStatusCallback callback : new ArrayList<IOpenVPNStatusCallback>(callbacks))
			post(callback);
	}

	private void post(final IOpenVPNStatusCallback callback) {
		final String[] s = status;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					callback.newStatus("support", s[0], s[1], s[2]);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
