package com.norvidor.ble.fastcon.light.helper.recorder.utils;

import java.io.File;

/**
 * File helpers of the recorder.
 */
public class FileUtils {

    /** True when the folder exists afterwards (made if missing). */
    public static boolean createOrExistsDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
