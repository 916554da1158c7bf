/*
 * Opens a named, versioned OrmLite database through the SQLCipher-based helper with a fixed key
 * string, and does nothing when the schema is created or upgraded.
 */
package com.norvidor.ble.fastcon.light.db.base;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

public class EBaseDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

    public EBaseDBHelper(Context context, String databaseName, int databaseVersion) {
        // No cursor factory is given, and DB_KEY goes in as the last argument.
        super(context, databaseName, null, databaseVersion, DB_KEY);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
    }
}
