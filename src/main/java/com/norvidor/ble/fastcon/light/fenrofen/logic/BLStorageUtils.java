/*
 * Copies a finished file at a given path into the shared Pictures or Movies collection under a
 * given display name. On Android 10 and later it inserts a MediaStore row with a relative path,
 * then streams the file into that row's Uri, and deletes the row if the copy fails. On older
 * versions it writes the file into the public folder, then registers its absolute path with
 * MediaStore. The two public methods only choose the mime type, folder and collection passed to
 * save.
 */
package com.norvidor.ble.fastcon.light.fenrofen.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies camera captures and recordings into the phone's shared gallery folders.
 */
public class BLStorageUtils {

    /**
     * path is the source file and name the file name shown in the gallery; the mime type is always
     * JPEG, whatever the file holds.
     */
    public static void saveBitmap2external(String name, String path) throws IOException {
        save(name, path, "image/jpeg", Environment.DIRECTORY_PICTURES,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static void saveVideo2external(String name, String path) throws IOException {
        save(name, path, "video/mp4", Environment.DIRECTORY_MOVIES,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** Through MediaStore from Android 10, else into the public folder; then the scan is asked. */
    private static void save(String name, String path, String mime, String dir, Uri collection) throws IOException {
        ContentResolver resolver = EAppUtils.getApp().getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
            Uri uri = resolver.insert(collection, values);
            // insert returns null when the provider refuses the row; this becomes an IOException,
            // so callers see one kind of failure.
            if (uri == null) {
                throw new IOException("media store refused " + name);
            }
            // openOutputStream can return null; copy turns that into an IOException, so the catch
            // below still removes the row.
            try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            } catch (IOException e) {
                // Deleting the row just inserted keeps an empty or partial entry out of the
                // gallery before the original exception is rethrown.
                resolver.delete(uri, null, null);
                throw e;
            }
        } else {
            File folder = Environment.getExternalStoragePublicDirectory(dir);
            // mkdirs is tried only when the folder is missing; false from it means the folder
            // could not be made.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("no folder " + folder);
            }
            File target = new File(folder, name);
            // FileOutputStream replaces any existing file of the same name in that folder.
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            // The row records the absolute path in DATA so the media provider can list the file;
            // the result of insert is not checked.
            resolver.insert(collection, values);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (out == null) {
            throw new IOException("no output stream");
        }
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop, and each pass writes only the n
        // bytes read; for example, 20000 bytes go out as 8192, 8192 and 3616.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
