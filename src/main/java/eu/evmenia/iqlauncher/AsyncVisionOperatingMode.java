/*
 * Sets a new vision operating mode by running a root shell command, "drd-set-vision-mode" with the
 * given mode as its argument, on the AsyncTask background thread, and waits for it to exit.
 * Nothing is returned; failures are only printed.
 */
package eu.evmenia.iqlauncher;

import android.os.AsyncTask;

public class AsyncVisionOperatingMode extends AsyncTask<Void, Object, Void> {

	private String newOperatingMode;
	
	public AsyncVisionOperatingMode(String newOperatingMode){
		
		this.newOperatingMode = newOperatingMode;
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		 Process p = null;
	        try {
	            // exec with one string splits it on whitespace, so a mode containing spaces
	            // reaches the command as several arguments.
	            p = Runtime.getRuntime().exec("su root drd-set-vision-mode " + this.newOperatingMode);
	            p.waitFor();
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            // Each stream is closed in its own try, so one failure does not stop the rest, and
	            // the process is destroyed last.
	            if (p != null) {
	                try {
	                    p.getErrorStream().close();
	                } catch (Exception e) {}
	                try {
	                    p.getInputStream().close();
	                } catch (Exception e) {}
	                try {
	                    p.getOutputStream().close();
	                } catch (Exception e) {}
	                try {
	                    p.destroy();
	                } catch (Exception e) {}
	            }
	        }
		
		return null;
	}
	
}
