/*
 * Walks an asset folder recursively. releaseAssets lists the path: one with no children is treated
 * as a file and handed to copy, otherwise the matching folder is made and each child is handled
 * again with the same destDir. Results combine with &=, so one failure makes the whole call false
 * while the remaining children are still copied.
 */
package com.norvidor.ble.fastcon.light.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the app's assets to storage.
 */
public class EAssetUtils {

    /**
     * Copies assets/assetDir (files and sub-folders) to destDir/assetDir; existing files are
     * overwritten. False when a file could not be copied.
     */
    public static boolean releaseAssets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            File target = new File(destDir, assetDir);
            // A file has no listed children, so it ends up here and is copied directly.
            if (names == null || names.length == 0) {
                return copy(assets, assetDir, target);
            }
            // If the folder cannot be made, ok starts out false, but the children are still
            // attempted.
            boolean ok = target.isDirectory() || target.mkdirs();
            for (String name : names) {
                // destDir is passed unchanged because the child path already carries its parent
                // folders.
                ok &= releaseAssets(context, assetDir + "/" + name, destDir);
            }
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copy(AssetManager assets, String assetPath, File target) {
        // try-with-resources closes both streams even when copying fails; FileOutputStream
        // truncates an existing target.
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
