package com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.util;

import java.io.File;

/**
 * File helpers of the firmware update.
 */
public class FileHelper {

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteRecursive(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }
}
