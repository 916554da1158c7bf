package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * Replacement for SQLCipher's database (its native library does not load on this JVM): hands on
 * to Android's SQLite. The key is taken by OrmLiteSqliteOpenHelper and not applied, so the file is
 * not encrypted.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase mDb;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Android's SQLite needs no library of its own.
     */
    public static void loadLibs(Context context) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new AndroidCursor(mDb.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    private static final class AndroidCursor extends CursorWrapper implements Cursor {
        AndroidCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
