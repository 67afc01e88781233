/*
 * Exports a device backup archive to a folder the user picked through the Storage Access
 * Framework, with a progress dialog on screen meanwhile. onPreExecute shows the dialog on the UI
 * thread. doInBackground runs two shell commands and then copies the archive into the chosen tree.
 * onPostExecute shows a success or failure toast and dismisses the dialog it shares through
 * progressDialog. The context must be able to host a dialog, since both UI callbacks use it.
 */
package eu.evmenia.iqlauncher.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import eu.evmenia.iqlauncher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class AsyncExportLogs extends AsyncTask<Void, Void, Boolean> {
    private static final String LOG_EXPORT_MIMETYPE = "application/zip";
    private static final String LOG_EXPORT_FILENAME = "backup";
    private static final String LOG_EXPORT_FILENAME_FULL = "backup.zip";
    private static final String DELETE_BACKUP_COMMAND = "rm -rf /sdcard/Backup";
    private static final String CREATE_BACKUP_COMMAND = "su root drd-backup --backup";
    private static final String LOG_BACKUP_PATH = "/sdcard/Backup/backup.zip";

    private ProgressDialog progressDialog = null;

    private Context context;
    private Uri uri;

    public AsyncExportLogs(Context context, Uri uri) {
        super();
        this.context = context;
        this.uri = uri;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.exportLogsProgress));
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean exportOk = true;

        try {
            // The Backup directory is removed first, and the archive read below lives inside it at
            // LOG_BACKUP_PATH, so the second command has to produce it anew.
            Utils.executeShellCommand(DELETE_BACKUP_COMMAND);
            Utils.executeShellCommand(CREATE_BACKUP_COMMAND);
        } catch (Exception e) {
            e.printStackTrace();
            exportOk = false;
        }

        // The result is false when the shell commands threw or the copy failed.
        if (exportOk) {

            File backup = new File(LOG_BACKUP_PATH);

            FileInputStream inputBackup = null;
            OutputStream outputLogExportFile = null;
            try {
                // The uri is treated as a document tree; any earlier backup.zip in it is deleted
                // so the new export takes its place.
                DocumentFile existingExportLogFile = DocumentFile.fromTreeUri(context, this.uri).findFile(LOG_EXPORT_FILENAME_FULL);
                if (existingExportLogFile != null) {
                    existingExportLogFile.delete();
                }

                // The old file is looked up by its full name, but the new one is created from the
                // base name plus the zip MIME type.
                DocumentFile exportLogFile = DocumentFile.fromTreeUri(context, this.uri).createFile(LOG_EXPORT_MIMETYPE, LOG_EXPORT_FILENAME);

                int read = 0;
                byte[] bytes = new byte[1024];
                inputBackup = new FileInputStream(backup);
                outputLogExportFile = context.getContentResolver().openOutputStream(exportLogFile.getUri());

                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((read = inputBackup.read(bytes)) > 0) {
                    outputLogExportFile.write(bytes, 0, read);
                }

            } catch (Exception e) {
                e.printStackTrace();
                exportOk = false;
            } finally {
                // Each close has its own try, so a failure on one stream, or a stream that was
                // never opened, does not skip closing the other.
                try {
                    inputBackup.close();
                } catch (Exception ex) {
                }
                try {
                    outputLogExportFile.close();
                } catch (Exception ex) {
                }
            }
        }

        return exportOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(context, R.string.exportLogsSuccess, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.exportLogsFail, Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }
}
