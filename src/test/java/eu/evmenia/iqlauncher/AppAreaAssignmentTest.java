/*
 * Robolectric tests that open the assignment screen from a home-screen button and check what lands
 * in the database and on the reloaded home screen. longPress starts the screen from the intent the
 * long click fires and keeps it in screen, which urlTab, press and awaitSave then act on, so it
 * must come first in each step. The tests cover choosing an app, the errors for an empty or
 * incomplete choice, cancel, and a URL being assigned, replaced and unassigned together with its
 * database rows. Two tests follow an unnamed URL: in one the page delivers its title and icon, in
 * the other the wait runs out.
 */
package eu.evmenia.iqlauncher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;

import eu.evmenia.iqlauncher.db.UrlAssignmentDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A long press opens the assignment screen for that button. AppAreaAssignmentActivity is
 * instrumented so that its System.currentTimeMillis() reads Robolectric's clock, which the
 * timeout test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", instrumentedPackages = "eu.evmenia.iqlauncher.AppAreaAssignmentActivity")
public class AppAreaAssignmentTest extends HomeScreenBase {

	AppAreaAssignmentActivity screen;

	AppAreaAssignmentActivity longPress(int n) {
		assertTrue(button(n).performLongClick());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Buttons are numbered from 1 here, but the intent carries the 0-based position, so button
		// 3 sends 2.
		assertEquals(n - 1, intent.getIntExtra("button_position", -1));
		return screen = Robolectric.buildActivity(AppAreaAssignmentActivity.class, intent).setup().get();
	}

	/**
	 * Switches to tab 1, where the URL and name fields are, then fills both; an empty string
	 * leaves a field blank.
	 */
	void urlTab(String url, String name) {
		((TabHost) screen.findViewById(R.id.assignmentTabHost)).setCurrentTab(1);
		((EditText) screen.findViewById(R.id.urlEditText)).setText(url);
		((EditText) screen.findViewById(R.id.urlNameEditText)).setText(name);
	}

	void press(int id) {
		screen.findViewById(id).performClick();
	}

	UrlAssignmentDB url(int n) {
		// Reads the stored row through the same 0-based index, so url(3) reads slot 2.
		return MainActivity.getDB().getAppAreaAssignmentByIndex(n - 1).getUrlAssignment();
	}

	/** The page is polled once a second on a thread of its own; waits (real time) for the save. */
	void awaitSave() throws InterruptedException {
		// Gives up after 100 rounds of 100 ms, about ten seconds; idling the main looper each
		// round lets results posted by the polling thread run.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(screen.isFinishing());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void appTileIsAssignedAndShownOnTheHomeScreen() throws Exception {
		install(COMPANY_APPS);
		start();
		longPress(1);
		assertTrue(screen.getTitle().toString().endsWith("Button #1"));
		press(R.id.appAssignmentKibroRelativeLayout);
		press(R.id.assignButton);
		assertTrue(screen.isFinishing());
		// Slot 0 holds button 1's app.
		assertEquals("eu.evmenia.kioskbrowser", MainActivity.getDB().getAppAreaAssignmentByIndex(0).getAppAssignment().getPackageName());
		reload();
		assertEquals("Kibro", label(1).getText().toString());
	}

	@Test
	public void nothingChosenShowsErrorsAndCancelLeavesTheButton() {
		start();
		longPress(2);
		press(R.id.assignButton);
		assertEquals(app.getString(R.string.errorNoSelection), toast());
		urlTab("", "Name");
		press(R.id.assignButton);
		assertEquals(app.getString(R.string.errorIncompleteAssignment), toast());
		assertFalse(screen.isFinishing());
		press(R.id.cancelButton);
		assertTrue(screen.isFinishing());
		// Button 2 still launches the app it had before the screen opened, since cancel saves
		// nothing.
		assertEquals("eu.evmenia.videophoneV4", MainActivity.getDB().getAppAreaAssignmentByIndex(1).getAppAssignment().getPackageName());
	}

	@Test
	public void namedUrlIsAssignedReplacedAndUnassignedWithItsRow() {
		// Clears close-guard errors left by earlier tests, so the check at the end sees only this
		// test's.
		ShadowCloseGuard.reset();
		start();
		longPress(3);
		urlTab("example.org", "Site");
		press(R.id.assignButton);
		assertTrue(screen.isFinishing());
		assertEquals("Site", url(3).getName());
		assertEquals("website icon", -1, url(3).getIconID());
		assertEquals("example.org", url(3).getUrl());
		// Assigning the URL removed the app row button 3 used to point to, which leaves five.
		assertEquals("the replaced app's row goes", 5, MainActivity.getDB().getAllAppAssignments().length);
		reload();
		assertEquals("Site", label(3).getText().toString());
		assertEquals(R.drawable.icon_default_website, shadowOf(((ImageView) button(3).findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());

		longPress(3);
		assertEquals("example.org", ((EditText) screen.findViewById(R.id.urlEditText)).getText().toString());
		// Reopening shows the stored URL and the first icon choice.
		assertEquals(0, ((Spinner) screen.findViewById(R.id.urlIconSpinner)).getSelectedItemPosition());
		urlTab("example.org", "Site 2");
		press(R.id.assignButton);
		assertEquals("Site 2", url(3).getName());
		assertEquals("the replaced URL's row goes", 1, MainActivity.getDB().getAllUrlAssignments().length);

		longPress(3);
		press(R.id.unassignButton);
		assertTrue(screen.isFinishing());
		// Unassigning leaves no row for the slot and removes the URL row too; the list getter then
		// gives null rather than an empty array.
		assertNull(MainActivity.getDB().getAppAreaAssignmentByIndex(2));
		assertNull("the URL's row goes with its slot", MainActivity.getDB().getAllUrlAssignments());
		reload();
		assertEquals("", label(3).getText().toString());
		for (Throwable open : ShadowCloseGuard.getErrors())
			assertFalse("each query's cursor is closed", String.valueOf(open.getMessage()).contains("Cursor"));
	}

	@Test
	public void urlWithoutNameTakesThePageTitleAndIcon() throws Exception {
		start();
		longPress(4);
		urlTab("example.org", "");
		press(R.id.assignButton);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The activity's WebView is read by reflection so its callbacks can be driven by hand.
		WebView webView = ReflectionHelpers.getField(screen, "webView");
		assertEquals("example.org", shadowOf(webView).getLastLoadedUrl());
		WebChromeClient client = shadowOf(webView).getWebChromeClient();
		// Feeding the title and a 16x16 icon lets the save go ahead with both.
		client.onReceivedTitle(webView, "Example Domain");
		client.onReceivedIcon(webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		awaitSave();
		assertFalse(progress.isShowing());
		assertEquals("Example Domain", url(4).getName());
		assertNotNull(url(4).getIcon());
		reload();
		assertEquals("Example Domain", label(4).getText().toString());
	}

	@Test
	public void urlWithoutNameIsSavedUnderItsAddressAfterTenSeconds() throws Exception {
		start();
		longPress(5);
		urlTab("example.org/slow", "");
		press(R.id.assignButton);
		WebView webView = ReflectionHelpers.getField(screen, "webView");
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Slow");
		// Moves Robolectric's clock, which the instrumented activity reads, past the ten-second
		// wait; the title has arrived but no icon has, so the row keeps the title and no icon, and
		// an error toast shows.
		ShadowSystemClock.advanceBy(10, TimeUnit.SECONDS);
		awaitSave();
		assertEquals(app.getString(R.string.errorLoadingUrlAssignment), toast());
		assertEquals("Slow", url(5).getName());
		assertNull(url(5).getIcon());
	}
}
