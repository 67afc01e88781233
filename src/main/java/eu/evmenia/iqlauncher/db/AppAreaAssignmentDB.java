/*
 * Holds one row of the AppAreaAssignment table: a slot index plus up to three foreign keys to app,
 * URL and sensor assignment rows. Each unset key holds VALUE_NO_KEY. The get...Assignment methods
 * resolve a key through the database handler that MainActivity returns. Each call runs a fresh
 * query and yields null when no row has that key.
 */
package eu.evmenia.iqlauncher.db;

import eu.evmenia.iqlauncher.MainActivity;

public class AppAreaAssignmentDB {

    /**
     * VALUE_NO_KEY stays here until a row is read back from the database, because inserts never
     * write this field.
     */
    private int primaryKey = DatabaseHandler.VALUE_NO_KEY;
    private int index = DatabaseHandler.VALUE_NO_KEY;
    private int appForeignKey = DatabaseHandler.VALUE_NO_KEY;
    private int urlForeignKey = DatabaseHandler.VALUE_NO_KEY;
    private int sensorForeignKey = DatabaseHandler.VALUE_NO_KEY;

    public AppAreaAssignmentDB(int primaryKey, int index, int appForeignKey, int urlForeignKey, int sensorForeignKey) {
        this.setPrimaryKey(primaryKey);
        this.setIndex(index);
        this.setAppForeignKey(appForeignKey);
        this.setUrlForeignKey(urlForeignKey);
        this.setSensorForeignKey(sensorForeignKey);
    }

    /**
     * Used for rows not yet inserted; the primary key stays VALUE_NO_KEY and the database assigns
     * the real one on insert.
     */
    public AppAreaAssignmentDB(int index, int appForeignKey, int urlForeignKey, int sensorForeignKey) {
        this(DatabaseHandler.VALUE_NO_KEY, index, appForeignKey, urlForeignKey, sensorForeignKey);
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAppForeignKey() {
        return appForeignKey;
    }

    public void setAppForeignKey(int appForeignKey) {
        this.appForeignKey = appForeignKey;
    }

    public int getUrlForeignKey() {
        return urlForeignKey;
    }

    public void setUrlForeignKey(int urlForeignKey) {
        this.urlForeignKey = urlForeignKey;
    }

    public int getSensorForeignKey() {
        return sensorForeignKey;
    }

    public void setSensorForeignKey(int sensorForeignKey) {
        this.sensorForeignKey = sensorForeignKey;
    }

    /**
     * One lookup per call, so repeated calls re-query; cache the result if it is needed more than
     * once.
     */
    public AppAssignmentDB getAppAssignment() {
        return MainActivity.getDB().getAppAssignmentByPrimaryKey(this.appForeignKey);
    }

    public UrlAssignmentDB getUrlAssignment() {
        return MainActivity.getDB().getUrlAssignmentByPrimaryKey(this.urlForeignKey);
    }

    public SensorAssignmentDB getSensorAssignment() {
        return MainActivity.getDB().getSensorAssignmentByPrimaryKey(this.sensorForeignKey);
    }

}
