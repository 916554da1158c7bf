package com.norvidor.ble.fastcon.light.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the media library pick up files written by the app.
 */
public class EMediaSyncUtils {

    /**
     * Scans the file, or every file under the folder; the listener (may be null) hears each one.
     */
    public static void mediaScan(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener) {
        List<String> paths = new ArrayList<>();
        collect(file, paths);
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, listener);
        }
    }

    private static void collect(File file, List<String> paths) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            paths.add(file.getAbsolutePath());
            return;
        }
        for (File child : children) {
            collect(child, paths);
        }
    }
}
