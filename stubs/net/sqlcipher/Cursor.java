package net.sqlcipher;

/**
 * Replacement for SQLCipher's cursor type (its native library does not load on this JVM): an
 * Android cursor.
 */
public interface Cursor extends android.database.Cursor {
}
