/*
 * Plain value object for one sensor assignment row; every field is set once by a constructor and
 * only read afterwards, and the two flags choose independently which readings appear.
 */
package eu.evmenia.iqlauncher.db;

/**
 * The sensor values a slot shows: its name, whether temperature and humidity show, and the
 * temperature unit's index.
 */
public class SensorAssignmentDB {

    /**
     * Starts as VALUE_NO_KEY, but every constructor overwrites this initializer.
     */
    private int primaryKey = DatabaseHandler.VALUE_NO_KEY;
    private String name;
    private boolean showTemperature;
    private boolean showHumidity;
    private int temperatureUnitID;

    public SensorAssignmentDB(int primaryKey, String name, boolean showTemperature, boolean showHumidity, int temperatureUnitID) {
        this.primaryKey = primaryKey;
        this.name = name;
        this.showTemperature = showTemperature;
        this.showHumidity = showHumidity;
        this.temperatureUnitID = temperatureUnitID;
    }

    /**
     * For an assignment without a database key yet; the key becomes VALUE_NO_KEY and the other
     * values pass through unchanged.
     */
    public SensorAssignmentDB(String name, boolean showTemperature, boolean showHumidity, int temperatureUnitID) {
        this(DatabaseHandler.VALUE_NO_KEY, name, showTemperature, showHumidity, temperatureUnitID);
    }

    public String getName() {
        return name;
    }

    public boolean isShowTemperature() {
        return showTemperature;
    }

    public boolean isShowHumidity() {
        return showHumidity;
    }

    public int getTemperatureUnitID() {
        return temperatureUnitID;
    }

}
