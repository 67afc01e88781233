/*
 * Creates and reads a SQLite database with four tables: app, URL and sensor assignment rows, and
 * area assignments that bind a unique slot index to those rows by foreign keys with cascading
 * delete. Each public method opens its own connection, runs its statement or query, then closes
 * the cursor and the connection, mapping rows to the ...DB objects. Adding an area assignment
 * first removes any assignment at the same index together with the rows it referenced. Deleting
 * one likewise reads it first, then deletes the rows it pointed to. Lookups return null when
 * nothing matches, and the getAll methods return null rather than an empty array.
 */
package eu.evmenia.iqlauncher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Marks an unset key in the DB objects; it is never written to the database, since unset
     * foreign keys are left NULL on insert and read back as this value.
     */
    public static final int VALUE_NO_KEY = -1;
    public static final int VALUE_NO_ICON_ID = -1;
    /**
     * Becomes the SQL DEFAULT of aa_iconID, so an insert that omits the column stores -1.
     */
    public static final int VALUE_AA_ICON_ID_DEFAULT = -1;
    public static final int VALUE_UA_ICON_ID_DEFAULT = -1;

    /**
     * onUpgrade does nothing, so raising this number without adding upgrade steps leaves an
     * existing schema unchanged.
     */
    public static final int DATABASE_VERSION_V1 = 1;
    public static final String DATABASE_NAME = "DB";

    public static final String TABLE_APP_ASSIGNMENT = "AppAssignment";
    public static final String COLUMN_AA_PRIMARY_KEY = "aa_primaryKey";
    public static final String COLUMN_AA_NAME = "aa_name";
    public static final String COLUMN_AA_ICON_ID = "aa_iconID";
    public static final String COLUMN_AA_PACKAGE_NAME = "aa_packageName";

    public static final String TABLE_URL_ASSIGNMENT = "UrlAssignment";
    public static final String COLUMN_UA_PRIMARY_KEY = "ua_primaryKey";
    public static final String COLUMN_UA_NAME = "ua_name";
    public static final String COLUMN_UA_ICON_ID = "ua_iconID";
    public static final String COLUMN_UA_ICON = "ua_icon";
    public static final String COLUMN_UA_URL = "ua_url";

    public static final String TABLE_SENSOR_ASSIGNMENT = "SensorAssignment";
    public static final String COLUMN_SA_PRIMARY_KEY = "sa_primaryKey";
    public static final String COLUMN_SA_NAME = "sa_name";
    public static final String COLUMN_SA_SHOW_TEMPERATURE = "sa_showTemperature";
    public static final String COLUMN_SA_SHOW_HUMIDITY = "sa_showHumidity";
    public static final String COLUMN_SA_TEMPERATURE_UNIT_ID = "sa_temperatureUnitID";

    public static final String TABLE_APP_AREA_ASSIGNMENT = "AppAreaAssignment";
    public static final String COLUMN_AAA_PRIMARY_KEY = "aaa_primaryKey";
    public static final String COLUMN_AAA_INDEX = "aaa_index";
    public static final String COLUMN_AAA_APP_FOREIGN_KEY = "aaa_appForeignKey";
    public static final String COLUMN_AAA_URL_FOREIGN_KEY = "aaa_urlForeignKey";
    public static final String COLUMN_AAA_SENSOR_FOREIGN_KEY = "aaa_sensorForeignKey";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION_V1);
    }

    /**
     * SQLite enforces foreign keys only when a connection turns them on, and onConfigure runs for
     * each opened connection. Without this, REFERENCES checks and ON DELETE CASCADE would have no
     * effect.
     */
    public void onConfigure(SQLiteDatabase sqLiteDatabase) {
        super.onConfigure(sqLiteDatabase);
        sqLiteDatabase.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Runs only when the database file does not exist yet; the referenced tables are created
     * before the table that references them.
     */
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createAppAssignmentTable(sqLiteDatabase);
        createUrlAssignmentTable(sqLiteDatabase);
        createSensorAssignmentTable(sqLiteDatabase);
        createAppAreaAssignmentTable(sqLiteDatabase);
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Nothing to do
    }

    /**
     * IF NOT EXISTS lets this run against an existing database without error.
     */
    public void createAppAssignmentTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_ASSIGNMENT
            + "("
            + COLUMN_AA_PRIMARY_KEY + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_AA_NAME + " TEXT, "
            + COLUMN_AA_ICON_ID + " INTEGER NOT NULL DEFAULT " + VALUE_AA_ICON_ID_DEFAULT + ", "
            + COLUMN_AA_PACKAGE_NAME + " TEXT NOT NULL"
            + ");");
    }

    public void createUrlAssignmentTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_URL_ASSIGNMENT
            + "("
            + COLUMN_UA_PRIMARY_KEY + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_UA_NAME + " TEXT, "
            + COLUMN_UA_ICON_ID + " INTEGER NOT NULL DEFAULT " + VALUE_UA_ICON_ID_DEFAULT + ", "
            + COLUMN_UA_ICON + " BLOB, "
            + COLUMN_UA_URL + " TEXT NOT NULL"
            + ");");
    }

    public void createSensorAssignmentTable(SQLiteDatabase sqLiteDatabase) {
        // The BOOLEAN columns hold the 1 or 0 that ContentValues stores for a Boolean, which
        // cursorToSensorAssignmentDB reads back as text.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SENSOR_ASSIGNMENT
                + "("
                + COLUMN_SA_PRIMARY_KEY + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SA_NAME + " TEXT, "
                + COLUMN_SA_SHOW_TEMPERATURE + " BOOLEAN NOT NULL, "
                + COLUMN_SA_SHOW_HUMIDITY + " BOOLEAN NOT NULL, "
                + COLUMN_SA_TEMPERATURE_UNIT_ID + " INTEGER NOT NULL"
                + ");");
    }

    public void createAppAreaAssignmentTable(SQLiteDatabase sqLiteDatabase) {
        // UNIQUE on the index allows at most one area assignment per slot, so a second insert at
        // the same index would fail. The three keys are nullable, and ON DELETE CASCADE removes an
        // area row when the app, URL or sensor row it references is deleted.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_AREA_ASSIGNMENT
                + "("
                + COLUMN_AAA_PRIMARY_KEY + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_AAA_INDEX + " INTEGER NOT NULL UNIQUE, "
                + COLUMN_AAA_APP_FOREIGN_KEY + " INTEGER, "
                + COLUMN_AAA_URL_FOREIGN_KEY + " INTEGER, "
                + COLUMN_AAA_SENSOR_FOREIGN_KEY + " INTEGER, "
                + "FOREIGN KEY "
                + "(" + COLUMN_AAA_APP_FOREIGN_KEY + ") REFERENCES "
                + TABLE_APP_ASSIGNMENT + "(" + COLUMN_AA_PRIMARY_KEY + ") ON DELETE CASCADE, "
                + "FOREIGN KEY "
                + "(" + COLUMN_AAA_URL_FOREIGN_KEY + ") REFERENCES "
                + TABLE_URL_ASSIGNMENT + "(" + COLUMN_UA_PRIMARY_KEY + ") ON DELETE CASCADE, "
                + "FOREIGN KEY "
                + "(" + COLUMN_AAA_SENSOR_FOREIGN_KEY + ") REFERENCES "
                + TABLE_SENSOR_ASSIGNMENT + "(" + COLUMN_SA_PRIMARY_KEY + ") ON DELETE CASCADE"
                + ");");
    }

    /**
     * Columns are found by name, so the SELECT * column order does not matter; the cursor must
     * already sit on a row.
     */
    private AppAssignmentDB cursorToAppAssignmentDB(Cursor cursor) {
        return new AppAssignmentDB(
            cursor.getInt(cursor.getColumnIndex(COLUMN_AA_PRIMARY_KEY)),
            cursor.getString(cursor.getColumnIndex(COLUMN_AA_NAME)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_AA_ICON_ID)),
            cursor.getString(cursor.getColumnIndex(COLUMN_AA_PACKAGE_NAME))
        );
    }

    private UrlAssignmentDB cursorToUrlAssignmentDB(Cursor cursor) {
        return new UrlAssignmentDB(
            cursor.getInt(cursor.getColumnIndex(COLUMN_UA_PRIMARY_KEY)),
            cursor.getString(cursor.getColumnIndex(COLUMN_UA_NAME)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_UA_ICON_ID)),
            cursor.getBlob(cursor.getColumnIndex(COLUMN_UA_ICON)),
            cursor.getString(cursor.getColumnIndex(COLUMN_UA_URL))
        );
    }

    private SensorAssignmentDB cursorToSensorAssignmentDB(Cursor cursor) {
        // Reading the integer column as text gives "1" for true and "0" for false; NOT NULL keeps
        // getString from returning null here.
        return new SensorAssignmentDB(
            cursor.getInt(cursor.getColumnIndex(COLUMN_SA_PRIMARY_KEY)),
            cursor.getString(cursor.getColumnIndex(COLUMN_SA_NAME)),
            cursor.getString(cursor.getColumnIndex(COLUMN_SA_SHOW_TEMPERATURE)).equals("1"),
            cursor.getString(cursor.getColumnIndex(COLUMN_SA_SHOW_HUMIDITY)).equals("1"),
            cursor.getInt(cursor.getColumnIndex(COLUMN_SA_TEMPERATURE_UNIT_ID))
        );
    }

    private AppAreaAssignmentDB cursorToAppAreaAssignmentDB(Cursor cursor) {
        // Foreign keys go through getForeignKey, because a row may leave any of them NULL.
        return new AppAreaAssignmentDB(
            cursor.getInt(cursor.getColumnIndex(COLUMN_AAA_PRIMARY_KEY)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_AAA_INDEX)),
            getForeignKey(cursor, COLUMN_AAA_APP_FOREIGN_KEY),
            getForeignKey(cursor, COLUMN_AAA_URL_FOREIGN_KEY),
            getForeignKey(cursor, COLUMN_AAA_SENSOR_FOREIGN_KEY)
        );
    }

    /**
     * An unset (NULL) foreign key reads as VALUE_NO_KEY, not as 0.
     */
    private int getForeignKey(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.isNull(columnIndex) ? VALUE_NO_KEY : cursor.getInt(columnIndex);
    }

    /**
     * The primary key of aa is not written; AUTOINCREMENT assigns it. The returned id is that new
     * key, or -1 if the insert failed.
     */
    public long addAppAssignment(AppAssignmentDB aa) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_AA_NAME, aa.getName());
        values.put(COLUMN_AA_ICON_ID, aa.getIconID());
        values.put(COLUMN_AA_PACKAGE_NAME, aa.getPackageName());
        // Insert row
        long id = database.insert(TABLE_APP_ASSIGNMENT, null, values);
        // Close database connection
        database.close();
        // Return row ID
        return id;
    }

    /**
     * With foreign keys enabled, the cascade also deletes any area assignment row that points to
     * this app row.
     */
    public void deleteAppAssignmentByPrimaryKey(int aaPrimaryKey) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_APP_ASSIGNMENT, COLUMN_AA_PRIMARY_KEY + " = ?", new String[] { String.valueOf(aaPrimaryKey) });
        database.close();
    }

    /**
     * Reads also go through getWritableDatabase; an unknown key, VALUE_NO_KEY included, gives an
     * empty cursor and a null result.
     */
    public AppAssignmentDB getAppAssignmentByPrimaryKey(int aaPrimaryKey) {
        AppAssignmentDB aa = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_APP_ASSIGNMENT
                + " WHERE " + COLUMN_AA_PRIMARY_KEY + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(aaPrimaryKey)});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            aa = cursorToAppAssignmentDB(cursor);
        }
        cursor.close();
        database.close();
        return aa;
    }

    /**
     * The array is sized from getCount before iterating, and an empty table returns null, so
     * callers must check for null, not for length 0.
     */
    public AppAssignmentDB[] getAllAppAssignments() {
        AppAssignmentDB[] aa = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_APP_ASSIGNMENT;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            int i = 0;
            aa = new AppAssignmentDB[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    aa[i++] = cursorToAppAssignmentDB(cursor);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return aa;
    }

    /**
     * A null icon from ua is stored as a NULL blob, which cursorToUrlAssignmentDB reads back as
     * null.
     */
    public long addUrlAssignment(UrlAssignmentDB ua) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_UA_NAME, ua.getName());
        values.put(COLUMN_UA_ICON_ID, ua.getIconID());
        values.put(COLUMN_UA_ICON, ua.getIcon());
        values.put(COLUMN_UA_URL, ua.getUrl());
        // Insert row
        long id = database.insert(TABLE_URL_ASSIGNMENT, null, values);
        // Close database connection
        database.close();
        // Return row ID
        return id;
    }

    public void deleteUrlAssignmentByPrimaryKey(int uaPrimaryKey) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_URL_ASSIGNMENT, COLUMN_UA_PRIMARY_KEY + " = ?", new String[] { String.valueOf(uaPrimaryKey) });
        database.close();
    }

    public UrlAssignmentDB getUrlAssignmentByPrimaryKey(int uaPrimaryKey) {
        UrlAssignmentDB ua = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_URL_ASSIGNMENT
                + " WHERE " + COLUMN_UA_PRIMARY_KEY + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(uaPrimaryKey)});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            ua = cursorToUrlAssignmentDB(cursor);
        }
        cursor.close();
        database.close();
        return ua;
    }

    public UrlAssignmentDB[] getAllUrlAssignments() {
        UrlAssignmentDB[] ua = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_URL_ASSIGNMENT;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            int i = 0;
            ua = new UrlAssignmentDB[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    ua[i++] = cursorToUrlAssignmentDB(cursor);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return ua;
    }

    /**
     * Booleans are stored as 1 or 0; cursorToSensorAssignmentDB relies on the "1" form when
     * reading.
     */
    public long addSensorAssignment(SensorAssignmentDB sa) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SA_NAME, sa.getName());
        values.put(COLUMN_SA_SHOW_TEMPERATURE, sa.isShowTemperature());
        values.put(COLUMN_SA_SHOW_HUMIDITY, sa.isShowHumidity());
        values.put(COLUMN_SA_TEMPERATURE_UNIT_ID, sa.getTemperatureUnitID());
        // Insert row
        long id = database.insert(TABLE_SENSOR_ASSIGNMENT, null, values);
        // Close database connection
        database.close();
        // Return row ID
        return id;
    }

    public void deleteSensorAssignmentByPrimaryKey(int saPrimaryKey) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_SENSOR_ASSIGNMENT, COLUMN_SA_PRIMARY_KEY + " = ?", new String[] { String.valueOf(saPrimaryKey) });
        database.close();
    }

    /**
     * Returns null when no sensor row has this key.
     */
    public SensorAssignmentDB getSensorAssignmentByPrimaryKey(int saPrimaryKey) {
        SensorAssignmentDB sa = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SENSOR_ASSIGNMENT
                + " WHERE " + COLUMN_SA_PRIMARY_KEY + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(saPrimaryKey)});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            sa = cursorToSensorAssignmentDB(cursor);
        }
        cursor.close();
        database.close();
        return sa;
    }

    public SensorAssignmentDB[] getAllSensorAssignments() {
        SensorAssignmentDB[] sa = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SENSOR_ASSIGNMENT;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            int i = 0;
            sa = new SensorAssignmentDB[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    sa[i++] = cursorToSensorAssignmentDB(cursor);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return sa;
    }

    /**
     * Example: if slot 3 already holds a row with app key 7 and sensor key 2, that row is deleted,
     * then app row 7 and sensor row 2, and only then is the new row inserted. Without the removal,
     * the UNIQUE index column would reject the insert and it would return -1.
     */
    public long addAppAreaAssignment(AppAreaAssignmentDB aaa) {
        // It is possible, that another assignment is already attached to this index...
        AppAreaAssignmentDB previousAAA = this.getAppAreaAssignmentByIndex(aaa.getIndex());
        if (previousAAA != null) {
            // ...and this previous assignment has to be removed...
            this.deleteAppAreaAssignmentByPrimaryKey(previousAAA.getPrimaryKey());
            // ...along with the entities inside this previous assignment that possibly belong to no one now
            this.deleteAppAreaAssignmentReferences(previousAAA);
        }
        // In the end, the new assignment can be attached safely to this index...
        SQLiteDatabase database = this.getWritableDatabase();
        // Keys that are unset are left out, so the columns stay NULL. Putting -1 would reference
        // no row, and the enabled foreign key check would reject the insert.
        ContentValues values = new ContentValues();
        values.put(COLUMN_AAA_INDEX, aaa.getIndex());
        // NOTE: appAssignment and urlAssignment are mutually exclusive!
        if (aaa.getAppForeignKey() != VALUE_NO_KEY) {
            values.put(COLUMN_AAA_APP_FOREIGN_KEY, aaa.getAppForeignKey());
        } else if (aaa.getUrlForeignKey() != VALUE_NO_KEY) {
            values.put(COLUMN_AAA_URL_FOREIGN_KEY, aaa.getUrlForeignKey());
        }
        if (aaa.getSensorForeignKey() != VALUE_NO_KEY) {
            values.put(COLUMN_AAA_SENSOR_FOREIGN_KEY, aaa.getSensorForeignKey());
        }
        // Insert row
        long id = database.insert(TABLE_APP_AREA_ASSIGNMENT, null, values);
        // Close database connection
        database.close();
        // Return row ID
        return id;
    }

    /**
     * A key with no row gives a null aaa, and the references step then does nothing.
     */
    public void deleteAppAreaAssignmentByPrimaryKey(int aaaPrimaryKey) {
        // Read the assignment before its row is gone, so its references can be removed afterwards
        AppAreaAssignmentDB aaa = this.getAppAreaAssignmentByPrimaryKey(aaaPrimaryKey);
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_APP_AREA_ASSIGNMENT, COLUMN_AAA_PRIMARY_KEY + " = ?", new String[] { String.valueOf(aaaPrimaryKey) });
        database.close();
        this.deleteAppAreaAssignmentReferences(aaa);
    }

    /**
     * Because the index column is UNIQUE, this deletes at most one row.
     */
    public void deleteAppAreaAssignmentByIndex(int index) {
        // Read the assignment before its row is gone, so its references can be removed afterwards
        AppAreaAssignmentDB aaa = this.getAppAreaAssignmentByIndex(index);
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_APP_AREA_ASSIGNMENT, COLUMN_AAA_INDEX + " = ?", new String[] { String.valueOf(index) });
        database.close();
        this.deleteAppAreaAssignmentReferences(aaa);
    }

    /**
     * Follows the same rule as the insert: the URL row is deleted only when no app key is set,
     * while the sensor row is handled on its own. Each of these deletes can cascade to area rows
     * that still reference the deleted row.
     */
    private void deleteAppAreaAssignmentReferences(AppAreaAssignmentDB aaa) {
        if (aaa != null) {
            if (aaa.getAppForeignKey() != VALUE_NO_KEY) {
                this.deleteAppAssignmentByPrimaryKey(aaa.getAppForeignKey());
            } else if (aaa.getUrlForeignKey() != VALUE_NO_KEY) {
                this.deleteUrlAssignmentByPrimaryKey(aaa.getUrlForeignKey());
            }
            if (aaa.getSensorForeignKey() != VALUE_NO_KEY) {
                this.deleteSensorAssignmentByPrimaryKey(aaa.getSensorForeignKey());
            }
        }
    }

    public AppAreaAssignmentDB getAppAreaAssignmentByPrimaryKey(int aaaPrimaryKey) {
        AppAreaAssignmentDB aaa = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_APP_AREA_ASSIGNMENT
                + " WHERE " + COLUMN_AAA_PRIMARY_KEY + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(aaaPrimaryKey)});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            aaa = cursorToAppAreaAssignmentDB(cursor);
        }
        cursor.close();
        database.close();
        return aaa;
    }

    /**
     * The UNIQUE index means at most one row can match, so reading only the first row loses
     * nothing.
     */
    public AppAreaAssignmentDB getAppAreaAssignmentByIndex(int index) {
        AppAreaAssignmentDB aaa = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_APP_AREA_ASSIGNMENT
                + " WHERE " + COLUMN_AAA_INDEX + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(index)});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            aaa = cursorToAppAreaAssignmentDB(cursor);
        }
        cursor.close();
        database.close();
        return aaa;
    }

    public AppAreaAssignmentDB[] getAllAppAreaAssignments() {
        AppAreaAssignmentDB[] aaa = null;
        SQLiteDatabase database = this.getWritableDatabase();
        // ORDER BY makes the array ascending by index: rows stored with indexes 5, 0 and 2 come
        // back as 0, 2, 5.
        String selectQuery = "SELECT * FROM " + TABLE_APP_AREA_ASSIGNMENT + " ORDER BY " + COLUMN_AAA_INDEX;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.getCount() != 0) {
            int i = 0;
            aaa = new AppAreaAssignmentDB[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    // i is only bounded by getCount, so the loop relies on the cursor yielding
                    // exactly that many rows.
                    aaa[i++] = cursorToAppAreaAssignmentDB(cursor);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return aaa;
    }

}
