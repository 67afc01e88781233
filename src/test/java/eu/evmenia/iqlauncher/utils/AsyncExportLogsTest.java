/*
 * Drives the settings screen's export-logs preference through a folder-tree pick, then checks the
 * result toast and what lands in the chosen folder. Folders, registered under AUTHORITY, answers
 * the documents protocol directly on this machine's files, using each file's path as its document
 * id. export builds a fresh SettingActivity for each call, feeds the picker result back, and pumps
 * the main looper until a toast appears. The first export must leave exactly one backup.zip,
 * byte-equal to /sdcard/Backup/backup.zip, in place of the older one. A second export, to a folder
 * that does not exist, must report failure.
 */
package eu.evmenia.iqlauncher.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import eu.evmenia.iqlauncher.R;
import eu.evmenia.iqlauncher.settings.SettingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The backup comes from the panel's drd-backup (stand-in: stubs/bin), written to /sdcard/Backup. */
@RunWith(RobolectricTestRunner.class)
public class AsyncExportLogsTest {
	/**
	 * Shared by the tree URIs that export builds and by the document URIs that Folders hands back,
	 * so every call from the exporter resolves to Folders.
	 */
	private static final String AUTHORITY = "test.folders";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exportPutsTheBackupZipInTheChosenFolderReplacingAnOlderOne() throws Exception {
		// Must be registered before export, or the picked tree URI would name an authority that
		// nothing serves.
		Robolectric.setupContentProvider(Folders.class, AUTHORITY);
		File chosen = folder.getRoot();
		// The three bytes "old" differ from the real backup. The byte comparison below fails if
		// they survive, and the one-entry listing fails if a second copy is made beside them.
		Files.write(new File(chosen, "backup.zip").toPath(), "old".getBytes());

		SettingActivity activity = export(chosen);
		assertEquals(activity.getString(R.string.exportLogsSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("backup.zip"), Arrays.asList(chosen.list()));
		// Reads the real path on the machine running the test, so both files must match byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(new File("/sdcard/Backup/backup.zip").toPath()),
				Files.readAllBytes(new File(chosen, "backup.zip").toPath()));

		// a folder that is gone by then takes no file: the export is reported as failed
		ShadowToast.reset();
		// The reset just above matters: export waits only while the latest toast is null, so a
		// leftover success toast would end that wait at once. The "gone" folder is never created.
		activity = export(new File(chosen, "gone"));
		assertEquals(activity.getString(R.string.exportLogsFail), ShadowToast.getTextOfLatestToast());
	}

	/** Chooses the folder for "export logs" in the settings and waits (real time) for the result toast. */
	private static SettingActivity export(File chosen) throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The click must start the tree picker for a result. The next line takes that request from
		// the shadow's queue of activities started for a result.
		activity.findPreference("exportLogsPreference").performClick(activity.getPreferenceScreen());
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
		// The tree's document id is the chosen path, which Folders turns straight back into a
		// File.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, chosen.getPath())));
		// Sleeps in real time and idles the main looper so that work posted back to it runs. The
		// loop stops at the first toast or after 20000 ms, so a hang ends in a failed assertion
		// instead of a stuck test.
		for (long end = System.currentTimeMillis() + 20000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * The system's documents provider over this machine's files (document id = path), as
	 * DocumentFile calls it. Robolectric queries providers in the form that DocumentsProvider
	 * refuses, so this one answers the documents protocol itself.
	 */
	public static class Folders extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Document and tree URIs alike carry the file path as the id.
			File file = new File(DocumentsContract.getDocumentId(uri));
			MatrixCursor cursor = new MatrixCursor(projection);
			// A URI ending in "/children" lists the folder's entries; any other URI describes the
			// one file. Every non-directory is reported as a zip. MatrixCursor ignores values for
			// columns that are missing from the projection.
			for (File row : uri.getPath().endsWith("/children") ? file.listFiles() : new File[] { file })
				cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, row.getPath()).add(Document.COLUMN_DISPLAY_NAME, row.getName())
						.add(Document.COLUMN_MIME_TYPE, row.isDirectory() ? Document.MIME_TYPE_DIR : "application/zip");
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// DocumentsContract sends create and delete through call, with the target URI in
			// EXTRA_URI: the parent folder for a create, the document itself for a delete. Any
			// other method gets an empty bundle.
			Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class);
			File file = new File(DocumentsContract.getDocumentId(uri));
			Bundle out = new Bundle();
			if (method.equals("android:createDocument")) {
				String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
				// The requested MIME type is ignored and ".zip" is always appended to the name. On
				// a clash the counter climbs: with "backup.zip" present, "backup" becomes "backup
				// (1).zip", then "backup (2).zip".
				File created = new File(file, name + ".zip");
				for (int i = 1; created.exists(); i++)
					created = new File(file, name + " (" + i + ").zip");
				try {
					created.createNewFile();
				} catch (IOException e) {
					// A missing parent folder makes createNewFile fail, and the failure leaves
					// call as an unchecked exception.
					throw new IllegalStateException(e);
				}
				// The returned URI keeps the tree and uses the new path as its id, so later query
				// and openFile calls find the file.
				out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, created.getPath()));
			} else if (method.equals("android:deleteDocument"))
				file.delete();
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// ParcelFileDescriptor.parseMode converts the exporter's mode string into open flags.
			// A file that cannot be opened raises FileNotFoundException.
			return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
