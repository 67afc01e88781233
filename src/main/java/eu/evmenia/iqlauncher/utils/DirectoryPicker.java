/*
 * Lets the user browse the file system and return an absolute directory path to the caller. Each
 * opened subdirectory starts a new instance of this activity with startActivityForResult, passing
 * the show-hidden and directories-only options down. The choose button at any level returns that
 * level's path in CHOSEN_PATH. Each parent that receives RESULT_OK passes the path on in turn, so
 * the whole chain of pickers finishes back to the first caller. Backing out of a level returns
 * RESULT_CANCELED and leaves the parent open.
 */
package eu.evmenia.iqlauncher.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import eu.evmenia.iqlauncher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryPicker extends ListActivity {
    public static final String START_DIRECTORY = "start_directory";
    public static final String SHOW_HIDDEN = "show_hidden";
    public static final String ONLY_DIRECTORIES = "only_directories";
    public static final String CHOSEN_PATH = "chosen_path";

    /**
     * Request code of a nested picker. It is fixed, so it still matches after the process is
     * restored and the class loaded anew.
     */
    public static final int DIRECTORY_PICKED = 1;

    private static final boolean DEFAULT_SHOW_HIDDEN = false;
    private static final boolean DEFAULT_ONLY_DIRECTORIES = true;

    private File startDirectory = null;
    private boolean showHidden = DEFAULT_SHOW_HIDDEN;
    private boolean onlyDirectories = DEFAULT_ONLY_DIRECTORIES;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.directory_picker);

        // External storage is the default; a START_DIRECTORY extra replaces it only when it names
        // an existing directory.
        startDirectory = Environment.getExternalStorageDirectory();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            showHidden = extras.getBoolean(SHOW_HIDDEN, DEFAULT_SHOW_HIDDEN);
            onlyDirectories =
                    extras.getBoolean(ONLY_DIRECTORIES, DEFAULT_ONLY_DIRECTORIES);
            String startDirectoryPath = extras.getString(START_DIRECTORY);

            if (startDirectoryPath != null) {
                File alternateStartDirectory = new File(startDirectoryPath);
                if (alternateStartDirectory.isDirectory()) {
                    startDirectory = alternateStartDirectory;
                }
            }
        }

        setTitle(startDirectory.getAbsolutePath());

        String buttonText = startDirectory.getName();
        // The file-system root has an empty name, so it is labelled "/".
        if (buttonText.length() == 0) {
            buttonText = "/";
        }

        Button chooseButton = (Button) findViewById(R.id.chooseButton);
        chooseButton.setText(String.format(getString(R.string.chooseDirectory), buttonText));
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnPath(startDirectory.getAbsolutePath());
            }
        });

        // An unreadable directory shows a toast and gets no list, but the choose button set above
        // still returns its path.
        if (!startDirectory.canRead()) {
            Toast.makeText(this, R.string.unableReadDirectory, Toast.LENGTH_LONG).show();
            return;
        }

        // directoryContentNames is built from directoryFileList in the same order, so a list
        // position indexes the file it shows.
        final ArrayList<File> directoryFileList = filter(startDirectory.listFiles());
        String[] directoryContentNames = getDirectoryContentNames(directoryFileList);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.directory_picker_item, directoryContentNames));

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only directories open a nested picker; a file, listed when onlyDirectories is
                // false, does nothing when tapped.
                if (directoryFileList.get(position).isDirectory()) {
                    String path = directoryFileList.get(position).getAbsolutePath();
                    Intent directoryIntent = new Intent(DirectoryPicker.this,
                            DirectoryPicker.class);
                    directoryIntent.putExtra(START_DIRECTORY, path);
                    directoryIntent.putExtra(SHOW_HIDDEN, showHidden);
                    directoryIntent.putExtra(ONLY_DIRECTORIES, onlyDirectories);
                    startActivityForResult(directoryIntent, DIRECTORY_PICKED);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and RESULT_CANCELED are ignored, so this picker stays open on its
        // own list.
        if (requestCode == DIRECTORY_PICKED && resultCode == RESULT_OK) {
            returnPath(data.getExtras().getString(DirectoryPicker.CHOSEN_PATH));
        }
    }

    private void returnPath(String path) {
        Intent result = new Intent();
        result.putExtra(CHOSEN_PATH, path);
        setResult(RESULT_OK, result);
        finish();
    }

    private ArrayList<File> filter(File[] directoryFiles) {
        ArrayList<File> directoryFileList = new ArrayList<File>();

        for (File file : directoryFiles) {
            // A non-directory is dropped unless onlyDirectories is false, and a hidden entry is
            // dropped unless showHidden is set; an entry stays only if it passes both checks.
            if (onlyDirectories && !file.isDirectory()) {
                continue;
            }

            if (!showHidden && file.isHidden()) {
                continue;
            }

            directoryFileList.add(file);
        }

        // File compares by pathname, so entries of one directory sort by name character by
        // character, and "Music" comes before "books".
        Collections.sort(directoryFileList);
        return directoryFileList;
    }

    public String[] getDirectoryContentNames(ArrayList<File> directoryFileList) {
        String[] directoryContent = new String[directoryFileList.size()];
        for (int i = 0; i < directoryFileList.size(); i++) {
            directoryContent[i] = directoryFileList.get(i).getName();
        }

        return (directoryContent);
    }
}
