/*
 * Manages the ORMLite schema of the app's SQLCipher database. It creates five tables (devices,
 * rooms, room scenes, device scenes and fixed groups), can wipe and recreate them, and migrates
 * older versions column by column. onUpgrade runs, in ascending order, every migration step whose
 * threshold is above the old version, then calls onCreate. There, createTableIfNotExists rebuilds,
 * empty, any table that a failed step dropped. Each step checks with checkColumnExist and adds
 * only the columns that are missing, and the database name lives in a static field shared by all
 * instances.
 */
package com.norvidor.ble.fastcon.light.db;

import android.content.Context;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DBDeviceHelper extends EBaseDBHelper {

    /**
     * Static and reassigned by the two-argument constructor, so after one instance is built with a
     * custom name, every later one-argument instance and any other reader of this field uses that
     * name.
     */
    public static String DATABASE_NAME = "fastConBle.db";
    /**
     * onUpgrade's last step is guarded by oldVersion < 13, matching this value; a further step
     * only runs on existing installs if this number is raised with it.
     */
    private static final int DATABASE_VERSION = 13;


    public DBDeviceHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    public DBDeviceHelper(Context context, String dbName) {
        super(context, dbName, DATABASE_VERSION);
        // The assignment happens after super has already received dbName, so it affects later
        // readers of the static field, not this instance.
        DATABASE_NAME = dbName;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.onCreate(database, connectionSource);
        // super.onCreate runs first, then the five tables are created if absent; onUpgrade reuses
        // this method to rebuild dropped tables.
        createTable(connectionSource);
    }

    private void createTable(ConnectionSource connectionSource) {
        ELogUtils.w("jyq_db", "createTable -> " + DATABASE_VERSION);
        try {
            // createTableIfNotExists leaves existing tables and their rows untouched. If one call
            // throws, the remaining tables in this block are skipped and the error is only
            // printed.
            TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, RoomInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, RoomSceneInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceSceneInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, FixedGroupInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void cleanDB() {
        try {
            // The true argument makes dropTable ignore errors such as a missing table, so every
            // drop is attempted. Any other exception is printed, and createTable still runs
            // afterwards, leaving the five tables empty.
            TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
            TableUtils.dropTable(connectionSource, RoomInfo.class, true);
            TableUtils.dropTable(connectionSource, RoomSceneInfo.class, true);
            TableUtils.dropTable(connectionSource, DeviceSceneInfo.class, true);
            TableUtils.dropTable(connectionSource, FixedGroupInfo.class, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        createTable(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        ELogUtils.w("jyq_db", String.format(Locale.ENGLISH, "onUpgrade %d -> %d", oldVersion, newVersion));

        // The checks are cumulative, not else-if: an install at version 7 skips the first two and
        // runs every step from upgrade7to8 through upgrade12to13. At version 4 it first wipes and
        // recreates all tables, then still runs each later step, whose column checks skip any
        // column the fresh tables already have.
        if (oldVersion < 5) {
            cleanDB();
        }

        if (oldVersion < 6) {
            upgrade5to6(database);
        }

        // A database at version 6 or 7 enters the chain here as its first step.
        if (oldVersion < 8) {
            upgrade7to8(database);
        }

        if (oldVersion < 9) {
            upgrade8to9(database);
        }

        if (oldVersion < 10) {
            upgrade9to10(database);
        }

        if (oldVersion < 11) {
            upgrade10to11(database);
        }

        if (oldVersion < 12) {
            upgrade11to12(database);
        }

        if (oldVersion < 13) {
            upgrade12to13(database);
        }

        // Creates any table that a failed step dropped, or that never existed, through
        // createTableIfNotExists.
        onCreate(database, connectionSource);
    }


    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Looks up the table's row in sqlite_master and tests its CREATE statement with LIKE
            // '%column%'. The result is true whenever that text appears anywhere in the statement
            // (SQLite's LIKE ignores ASCII case), and false when the table does not exist.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // Any exception leaves result false, which makes the caller attempt the ALTER.
            e.getStackTrace();
        } finally {
            // Closing in finally releases the cursor whether or not the query threw.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Each step checks for a column before adding it, so it also works on tables that already have
     * it. On an SQL error it calls dropTable for the affected table and marks the transaction
     * successful, so the drop is kept and onUpgrade recreates the table.
     */
    private void upgrade5to6(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade5to6");
        database.beginTransaction();
        try {
            // If deviceInfoTable does not exist, the check returns false and the ALTER throws, so
            // the catch path drops the table and onUpgrade later recreates it.
            if (!checkColumnExist(database, "deviceInfoTable", "mac")) {
                String alterDevInfoSql = "ALTER TABLE deviceInfoTable ADD COLUMN mac CHAR(20)";
                database.execSQL(alterDevInfoSql);
            }

            if (!checkColumnExist(database, "deviceInfoTable", "token")) {
                String alterDevInfoSql = "ALTER TABLE deviceInfoTable ADD COLUMN token CHAR(40)";
                database.execSQL(alterDevInfoSql);
            }

            if (!checkColumnExist(database, "deviceInfoTable", "configState")) {
                String alterDevInfoSql = "ALTER TABLE deviceInfoTable ADD COLUMN configState INT";
                database.execSQL(alterDevInfoSql);
            }

            if (!checkColumnExist(database, "deviceInfoTable", "extendInfo")) {
                String alterDevInfoSql = "ALTER TABLE deviceInfoTable ADD COLUMN extendInfo CHAR(256)";
                database.execSQL(alterDevInfoSql);
            }

            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                database.setTransactionSuccessful();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
        // These two calls run after the transaction whatever its outcome, and only when upgrading
        // from below version 6.
        EBaseApplication.createDefaultRoomScene(0, false);
        StorageHelper.roomCreateDefault();
    }

    private void upgrade7to8(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade7to8");
        database.beginTransaction();
        try {
            // An error here discards the whole deviceInfoTable, rows included, and onCreate
            // recreates it empty.
            if (!checkColumnExist(database, "deviceInfoTable", "cnt")) {
                String alterDevInfoSql = "ALTER TABLE deviceInfoTable ADD COLUMN cnt INT";
                database.execSQL(alterDevInfoSql);
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                database.setTransactionSuccessful();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }

    private void upgrade8to9(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade8to9");
        database.beginTransaction();
        try {
            if (!checkColumnExist(database, "deviceInfoTable", "wifiDid")) {
                String alterDevInfoSql = "ALTER TABLE deviceInfoTable ADD COLUMN wifiDid CHAR(32)";
                database.execSQL(alterDevInfoSql);
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                database.setTransactionSuccessful();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }

    private void upgrade9to10(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade9to10");
        database.beginTransaction();
        try {
            if (!checkColumnExist(database, "deviceInfoTable", "ignore")) {
                // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given, so
                // DEFAULT 0 lets the column join a table that already has rows, which all get 0.
                String alterTableSql = "ALTER TABLE deviceInfoTable ADD COLUMN ignore INTEGER NOT NULL DEFAULT 0";
                database.execSQL(alterTableSql);
            }
            if (!checkColumnExist(database, "roomSceneInfoTable", "ignore")) {
                String alterTableSql = "ALTER TABLE roomSceneInfoTable ADD COLUMN ignore INTEGER NOT NULL DEFAULT 0";
                database.execSQL(alterTableSql);
            }
            if (!checkColumnExist(database, "fixedGroupInfoTable", "ignore")) {
                String alterTableSql = "ALTER TABLE fixedGroupInfoTable ADD COLUMN ignore INTEGER NOT NULL DEFAULT 0";
                database.execSQL(alterTableSql);
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            // One failure drops all three tables this step touches, not only the table whose ALTER
            // failed.
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                TableUtils.dropTable(connectionSource, FixedGroupInfo.class, true);
                TableUtils.dropTable(connectionSource, RoomSceneInfo.class, true);
                database.setTransactionSuccessful();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }

    private void upgrade10to11(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade10to11");
        database.beginTransaction();
        try {
            if (!checkColumnExist(database, "deviceInfoTable", "cwValue")) {
                String alterTableSql = "ALTER TABLE deviceInfoTable ADD COLUMN cwValue INTEGER NOT NULL DEFAULT 0";
                database.execSQL(alterTableSql);
            }
            if (!checkColumnExist(database, "deviceInfoTable", "rgbPwr")) {
                String alterTableSql = "ALTER TABLE deviceInfoTable ADD COLUMN rgbPwr INTEGER NOT NULL DEFAULT 0";
                database.execSQL(alterTableSql);
            }
            if (!checkColumnExist(database, "deviceInfoTable", "rgbLightness")) {
                // Existing rows get rgbLightness 100, while the other three new columns start at
                // 0.
                String alterTableSql = "ALTER TABLE deviceInfoTable ADD COLUMN rgbLightness INTEGER NOT NULL DEFAULT 100";
                database.execSQL(alterTableSql);
            }
            if (!checkColumnExist(database, "deviceInfoTable", "colorAngle")) {
                String alterTableSql = "ALTER TABLE deviceInfoTable ADD COLUMN colorAngle FLOAT NOT NULL DEFAULT 0";
                database.execSQL(alterTableSql);
            }

            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                database.setTransactionSuccessful();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }

    private void upgrade11to12(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade11to12");
        database.beginTransaction();
        try {
            if (!checkColumnExist(database, "deviceInfoTable", "iconRes")) {
                // No default is given, so existing rows hold NULL in iconRes.
                String alterDevInfoSql = "ALTER TABLE deviceInfoTable ADD COLUMN iconRes CHAR(32)";
                database.execSQL(alterDevInfoSql);
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                database.setTransactionSuccessful();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }

    private void upgrade12to13(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade12to13");
        database.beginTransaction();
        try {
            // This step alters only deviceSceneInfoTable, so its failure path drops only that
            // table.
            if (!checkColumnExist(database, "deviceSceneInfoTable", "groupId")) {
                String alterTableSql = "ALTER TABLE deviceSceneInfoTable ADD COLUMN groupId INTEGER NOT NULL DEFAULT 0";
                database.execSQL(alterTableSql);
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            try {
                TableUtils.dropTable(connectionSource, DeviceSceneInfo.class, true);
                database.setTransactionSuccessful();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }
}
