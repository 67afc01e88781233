/*
 * Tests the folder picker on a temporary directory set as external storage. The first test checks
 * that only visible folders are listed, sorted. It opens a nested picker for a clicked folder,
 * chooses it, and checks that the chosen path climbs back through the first picker to its caller.
 * The second test covers a storage directory that cannot be listed.
 */
package eu.evmenia.iqlauncher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;

import eu.evmenia.iqlauncher.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerTest {
	/**
	 * A new empty directory for each test, used as external storage.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTheFoldersOpensASubFolderAndReturnsTheChosenPath() throws Exception {
		File storage = folder.getRoot();
		// Created out of order and with a hidden entry. The expected list is exactly "a", "b", so
		// dot-folders and plain files such as image.png are dropped and names are sorted.
		for (String name : new String[] { "b", "a", ".hidden" })
			new File(storage, name).mkdir();
		new File(storage, "image.png").createNewFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// Started as the settings' slideshow folder preference starts it: at external storage.
		DirectoryPicker picker = start(new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class));
		ListAdapter folders = picker.getListView().getAdapter();
		assertEquals(2, folders.getCount());
		assertEquals("a", folders.getItem(0));
		assertEquals("b", folders.getItem(1));

		// Position 1 is "b". Clicking it starts another picker at that folder instead of returning
		// it.
		picker.getListView().performItemClick(null, 1, 1);
		Intent open = shadowOf(picker).getNextStartedActivity();
		String b = new File(storage, "b").getAbsolutePath();
		assertEquals(b, open.getStringExtra(DirectoryPicker.START_DIRECTORY));
		DirectoryPicker sub = start(open);
		Button choose = sub.findViewById(R.id.chooseButton);
		// The button label is built from the current folder's name.
		assertEquals("Choose b", choose.getText());
		choose.performClick();
		assertEquals(b, shadowOf(sub).getResultIntent().getStringExtra(DirectoryPicker.CHOSEN_PATH));

		// Handing the nested picker's result to the first one must make it finish with the same
		// CHOSEN_PATH, so a chain of pickers returns the path to the original caller.
		shadowOf(picker).receiveResult(open, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(b, shadowOf(picker).getResultIntent().getStringExtra(DirectoryPicker.CHOSEN_PATH));
	}

	@Test
	public void anUnreadableFolderShowsUnableToRead() {
		// This directory is never created, so listing it fails. The picker then shows the toast
		// and leaves the list without an adapter.
		ShadowEnvironment.setExternalStorageDirectory(new File(folder.getRoot(), "unmounted").toPath());
		DirectoryPicker picker = start(new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class));
		assertEquals(picker.getString(R.string.unableReadDirectory), ShadowToast.getTextOfLatestToast());
		assertNull(picker.getListView().getAdapter());
	}

	private static DirectoryPicker start(Intent intent) {
		return Robolectric.buildActivity(DirectoryPicker.class, intent).setup().get();
	}
}
