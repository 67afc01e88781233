/*
 * Handles toggling the support access checkbox by starting or disconnecting a VPN through the
 * activity's openVpnServiceConnection, after first asking it to prepare for this package. The
 * returned boolean decides whether the checkbox keeps its new value, and it is true only when the
 * start or disconnect succeeded.
 */
package eu.evmenia.iqlauncher.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.widget.Toast;

import eu.evmenia.iqlauncher.R;

final class SupportAccessToggleListener implements OnPreferenceChangeListener {

	final SettingActivity activity;

	SupportAccessToggleListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;
		try {
			final Intent intent = this.activity.openVpnServiceConnection
				.prepare(this.activity.getPackageName());
			result = false;
			// When the intent is non-null, it is started with OPENVPN_PERMISSION_REQUEST and the change is
			// rejected for now.
			if (intent == null) {
				// newValue is the checkbox's proposed state as a Boolean; true starts the VPN and
				// false disconnects it.
				if ((Boolean) newValue) {
					try {
						this.activity.openVpnServiceConnection.startVPN();
						result = true;
					} catch (final Exception e) {
						// Returning false keeps the checkbox at its old state; the toast puts the
						// enable-failure text and the exception message on two lines.
						result = false;
						Toast
							.makeText(
								this.activity,
								new StringBuilder(
										this.activity
											.getString(
												R.string.evmeniaSupportAccessEnableFail))
									.append("\n")
									.append(e.getMessage())
									.toString(),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					try {
						this.activity.openVpnServiceConnection.getOpenVpnService().disconnect();
						result = true;
					} catch (final Exception e) {
						// As with enabling, a failed disconnect leaves the checkbox unchanged.
						result = false;
						Toast
							.makeText(
								this.activity,
								new StringBuilder(
										this.activity
											.getString(
												R.string.evmeniaSupportAccessDisableFail))
									.append("\n")
									.append(e.getMessage())
									.toString(),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			} else
				this.activity.startActivityForResult(intent, SettingActivity.OPENVPN_PERMISSION_REQUEST);
		} catch (final Exception e) {
			// This outer catch covers failures of prepare itself and reports them with
			// a separate message.
			Toast
				.makeText(
					this.activity,
					new StringBuilder(
							this.activity
								.getString(
									R.string.evmeniaSupportAccessServiceFail))
						.append("\n")
						.append(e.getMessage())
						.toString(),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Example: prepare returns null, newValue is true and startVPN succeeds, so true is
		// returned and the box becomes checked.
		return result;
	}
}
