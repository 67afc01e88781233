/*
 * Plain value object for one URL assignment row, set once by a constructor and read through
 * getters.
 */
package eu.evmenia.iqlauncher.db;

/**
 * A web address a slot opens: its name, icon index (VALUE_NO_ICON_ID for the page's own icon),
 * the page's icon as PNG bytes (may be null) and the URL.
 */
public class UrlAssignmentDB {

    private int primaryKey = DatabaseHandler.VALUE_NO_KEY;
    private String name;
    private int iconID = DatabaseHandler.VALUE_NO_ICON_ID;
    /**
     * The array is stored and returned as the same reference, so a caller that changes it changes
     * what this object holds.
     */
    private byte[] icon;
    private String url;

    public UrlAssignmentDB(int primaryKey, String name, int iconID, byte[] icon, String url) {
        this.primaryKey = primaryKey;
        this.name = name;
        this.iconID = iconID;
        this.icon = icon;
        this.url = url;
    }

    /**
     * Leaves the key at VALUE_NO_KEY for a row not yet stored.
     */
    public UrlAssignmentDB(String name, int iconID, byte[] icon, String url) {
        this(DatabaseHandler.VALUE_NO_KEY, name, iconID, icon, url);
    }

    public String getName() {
        return name;
    }

    public int getIconID() {
        return iconID;
    }

    public byte[] getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

}
