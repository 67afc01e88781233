/*
 * Checks that the support-access preference drives the VPN app's service through its bound API in
 * three situations: when MainActivity starts with the preference already set, when the box is
 * clicked in the settings screen, and when the VPN app cannot be bound. SupportConfig makes every
 * call to Utils.getOpenVpnConfig return CONFIG. Before each test, installVpnApp creates one
 * ExternalOpenVPNService and registers its binder as the answer to binding the VPN component. Each
 * test then reads the service's recorded calls list and config field. Binding and callbacks finish
 * only after the main looper is idled, so every click is followed by an idle.
 */
package eu.evmenia.iqlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.blinkt.openvpn.api.ExternalOpenVPNService;
import de.blinkt.openvpn.api.IOpenVPNAPIService;
import eu.evmenia.iqlauncher.settings.SettingActivity;
import eu.evmenia.iqlauncher.utils.Utils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Support access through the VPN app (stand-in: stubs/de/blinkt/openvpn/api/ExternalOpenVPNService). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SupportAccessTest.SupportConfig.class, instrumentedPackages = "eu.evmenia.iqlauncher.utils")
public class SupportAccessTest {
	/**
	 * The ifconfig line holds the local tunnel address, which the settings summary later shows in
	 * parentheses after the on-text.
	 */
	static final String CONFIG = "client\ndev tun\nifconfig 10.8.0.6 10.8.0.5\n";

	/** The panel's /drd-conf/vpn/support.ovpn, which this machine lacks. */
	@Implements(Utils.class)
	public static class SupportConfig {
		@Implementation
		protected static String getOpenVpnConfig() {
			return CONFIG;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The service records this entry before each command. The expected call lists therefore hold
	 * it in front of every startVPN and every disconnect.
	 */
	private final String prepare = "prepare " + app.getPackageName();
	private ExternalOpenVPNService vpn;

	@Before
	public void installVpnApp() {
		// Runs once per test, so calls and config start empty and every bind in the test reaches
		// this same instance.
		vpn = Robolectric.setupService(ExternalOpenVPNService.class);
		// Maps the VPN app's component to this service's binder, so the app's bindService call is
		// answered by vpn.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("de.blinkt.openvpn", ExternalOpenVPNService.class.getName()), vpn.onBind(null));
	}

	@Test
	public void mainActivityStartBindsPreparesAndStartsWithTheSupportConfig() throws Exception {
		// The preference is set before MainActivity exists, so the connection has to start from
		// activity setup alone.
		prefs.edit().putBoolean("evmeniaSupportAccessCheckBoxPreference", true).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Polls for up to 10 s, idling the main looper every 50 ms, until a config arrives.
		// Binding and the start call may complete only some time after setup returns.
		for (long end = System.currentTimeMillis() + 10000; vpn.config == null && System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		// Exactly one prepare followed by one startVPN. A repeated connection attempt would make
		// the list longer and fail the test.
		assertEquals(Arrays.asList(prepare, "startVPN"), vpn.calls);
		assertEquals(CONFIG, vpn.config);
	}

	@Test
	public void settingsNeedTheEulaThenShowTheTunnelAddressAndUncheckingDisconnects() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("evmeniaSupportAccessCheckBoxPreference");
		// eulaAccepted is not set here, so the first click only raises the EULA dialog. The box
		// stays unchecked and the service sees no call.
		box.performClick(activity.getPreferenceScreen());
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.eulaDialogTitle), shadowOf(eula).getTitle());
		assertFalse(box.isChecked());
		assertTrue(vpn.calls.isEmpty());

		// Accepting the EULA does not check the box by itself; a second click is needed to switch
		// access on.
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		box.performClick(activity.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		assertTrue(box.isChecked());
		assertEquals(CONFIG, vpn.config);
		// The on-summary gets the address from CONFIG's ifconfig line appended in parentheses.
		assertEquals(activity.getString(R.string.evmeniaSupportAccessPreferenceSummaryOn) + " (10.8.0.6)", shownSummary(activity, box));

		box.performClick(activity.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		assertFalse(box.isChecked());
		// Unchecking prepares again and then disconnects, so the list holds both pairs in this
		// order.
		assertEquals(Arrays.asList(prepare, "startVPN", prepare, "disconnect"), vpn.calls);
		assertEquals(activity.getString(R.string.evmeniaSupportAccessPreferenceSummaryOff), shownSummary(activity, box));
	}

	@Test
	public void withoutTheVpnAppSwitchingOnFailsWithAToast() {
		// The EULA is already accepted, so the click goes straight to binding the service.
		prefs.edit().putBoolean("eulaAccepted", true).commit();
		// Any bind for the API action now fails, so switching on has to report the failure.
		shadowOf(app).declareActionUnbindable(IOpenVPNAPIService.class.getName());
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("evmeniaSupportAccessCheckBoxPreference");
		box.performClick(activity.getPreferenceScreen());
		assertFalse(box.isChecked());
		// Only the start of the toast is compared, since the message may be followed by more text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.evmeniaSupportAccessServiceFail)));
	}

	/**
	 * Inflates the preference's row view and reads the summary as it is displayed, not as
	 * getSummary returns it.
	 */
	private static String shownSummary(SettingActivity activity, CheckBoxPreference box) {
		return ((TextView) box.getView(null, new FrameLayout(activity)).findViewById(android.R.id.summary)).getText().toString();
	}
}
