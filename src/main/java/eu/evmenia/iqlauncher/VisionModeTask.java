/*
 * Runs the shell command "su root drd-set-vision-mode <mode>" on an AsyncTask background thread
 * and waits for it to exit. It then closes the process streams and destroys the process.
 */
package eu.evmenia.iqlauncher;

import android.os.AsyncTask;

public final class VisionModeTask extends AsyncTask {

	private String mode = null;
	
	public VisionModeTask(String mode) {
		this.mode = mode;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		this.runSetVisionMode();
		return null;
	}
	
	private void runSetVisionMode() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su root drd-set-vision-mode " + this.mode);
			// Blocks until the command exits, which is why the command runs in doInBackground.
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close sits in its own try, so one failure does not skip the rest or destroy().
			try { process.getErrorStream().close(); } catch (Exception ignore) {}
			try { process.getInputStream().close(); } catch (Exception ignore) {}
			try { process.getOutputStream().close(); } catch (Exception ignore) {}
			try { process.destroy();                 } catch (Exception ignore) {}
		}
	}
	
}
