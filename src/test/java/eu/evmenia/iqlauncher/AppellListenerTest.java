/*
 * Robolectric tests for the AppellListener service. The first test starts it on a multicast group
 * taken from preferences, joins that group from the test and checks two exchanges: Appell is
 * answered with the panel's address, and Reconnect with that address is answered and turns ADB on.
 * The second test checks that changing the ADB setting sets the service's stopit flag to match and
 * starts the service again.
 */
package eu.evmenia.iqlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppellListenerTest {
	/** Interface-local group: nothing sent to it leaves this machine. */
	private static final String GROUP = "ff01::1999";
	/**
	 * Written into the service's MyIP field; both answers must carry it.
	 */
	private static final String OWN_ADDRESS = "10.0.0.7";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	@Test
	public void answersAppellAndReconnectOnTheGroupOfTheSetting() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("appellMulticastGroup", GROUP).commit();
		// ADB starts off, so the final assertion can only pass if Reconnect turned it on.
		Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
		ServiceController<AppellListener> controller = Robolectric.buildService(AppellListener.class).create();
		// The panel's own address is eth0's, which this machine may lack.
		ReflectionHelpers.setField(controller.get(), "MyIP", OWN_ADDRESS);
		controller.startCommand(0, 1);
		InetAddress group = InetAddress.getByName(GROUP);
		try (MulticastSocket socket = new MulticastSocket(1999)) {
			socket.joinGroup(group);
			// A short timeout lets answered() resend until the service thread has joined the
			// group.
			socket.setSoTimeout(300);
			assertTrue(answered(socket, group, "Appell", OWN_ADDRESS));
			assertTrue(answered(socket, group, "Reconnect " + OWN_ADDRESS, "Reconnected " + OWN_ADDRESS));
			assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED));
		} finally {
			// Destroyed in finally so the listener does not outlive a failed assertion.
			controller.destroy();
		}
	}

	@Test
	public void adbSettingChangeRestartsTheListener() {
		AppellListener listener = Robolectric.buildService(AppellListener.class).create().get();
		Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
		// Idling the main looper delivers the settings change notification to the service.
		ShadowLooper.idleMainLooper();
		assertFalse(listener.stopit);
		assertEquals(AppellListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(listener.stopit);
		assertEquals(AppellListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Sends msg to the group until the expected answer comes (the listener joins in its own thread). */
	private static boolean answered(MulticastSocket socket, InetAddress group, String msg, String expected) throws Exception {
		// Retries for up to ten seconds; with multicast loopback the socket also receives its own
		// message, which the equals check skips.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			// msg.length() counts chars, which equals the byte count only for single-byte text
			// such as these ASCII messages.
			socket.send(new DatagramPacket(msg.getBytes(), msg.length(), group, 1999));
			try {
				while (true) {
					// Answers longer than 50 bytes are cut off and would not match.
					DatagramPacket answer = new DatagramPacket(new byte[50], 50);
					socket.receive(answer);
					if (expected.equals(new String(answer.getData(), 0, answer.getLength())))
						return true;
				}
			} catch (SocketTimeoutException e) {
				// not joined yet: send again
			}
		}
		return false;
	}
}
