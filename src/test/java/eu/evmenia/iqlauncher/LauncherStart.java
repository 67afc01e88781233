/*
 * Resolves the home activity from this package's MAIN/HOME filter, builds it with that same intent
 * and lets the main looper settle. The decor view is drawn into a bitmap of its own size. A dialog
 * still showing is drawn centred over it, and the text of both view trees is gathered too. Native
 * graphics mode makes the drawing produce real pixels.
 */
package eu.evmenia.iqlauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * The start (see README): runs the launcher in its host, Robolectric, as a wall panel starts it,
 * through the manifest's home intent. Writes target/start.png and prints the texts on screen. Its
 * name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LauncherStart {

	@Test
	public void start() throws Exception {
		// setPackage limits the lookup to this app, so another installed home activity cannot be
		// chosen.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
		assertNotNull("no home activity in the manifest", info);
		// The class is loaded by the resolved name, so the run follows whatever activity the
		// manifest declares.
		Class<? extends Activity> homeActivity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

		Activity activity = Robolectric.buildActivity(homeActivity, home).setup().get();
		ShadowLooper.idleMainLooper();

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		window.draw(canvas);
		StringBuilder texts = new StringBuilder();
		collectTexts(window, texts);

		// Only the latest dialog is drawn; earlier ones still open are not.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.save();
			// The canvas is shifted by half the size difference to centre the dialog. For example,
			// a 400×200 dialog on an 800×480 screen is drawn at (200, 140); save and restore undo
			// the shift.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			canvas.restore();
			collectTexts(dialogView, texts);
		}

		File out = new File("target/start.png");
		// mkdirs creates the target directory if it does not exist yet.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Started " + info.activityInfo.name + "; screenshot: " + out.getAbsolutePath());
		System.out.print(texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty TextView, including subclasses such as buttons and edit fields, adds one
		// indented line, in depth-first view order.
		if (view instanceof TextView && ((TextView) view).getText().length() != 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
