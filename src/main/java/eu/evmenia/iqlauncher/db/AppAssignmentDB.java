/*
 * Plain value object for one app assignment row, filled only through its constructors and read
 * through getters, so an instance does not change after it is built.
 */
package eu.evmenia.iqlauncher.db;

/**
 * An app a slot launches: its own name and icon index (VALUE_NO_ICON_ID for the app's own) and
 * its package name.
 */
public class AppAssignmentDB {

    private int primaryKey = DatabaseHandler.VALUE_NO_KEY;
    private String name;
    private int iconID = DatabaseHandler.VALUE_NO_ICON_ID;
    private String packageName;

    public AppAssignmentDB(int primaryKey, String name, int iconID, String packageName) {
        this.primaryKey = primaryKey;
        this.name = name;
        this.iconID = iconID;
        this.packageName = packageName;
    }

    /**
     * Builds an assignment that has no database key yet, passing VALUE_NO_KEY as the key.
     */
    public AppAssignmentDB(String name, int iconID, String packageName) {
        this(DatabaseHandler.VALUE_NO_KEY, name, iconID, packageName);
    }

    public String getName() {
        return name;
    }

    public int getIconID() {
        return iconID;
    }

    public String getPackageName() {
        return packageName;
    }

}
