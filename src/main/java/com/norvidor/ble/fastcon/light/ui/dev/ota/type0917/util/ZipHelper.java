/*
 * Unpacks every entry of the zip file into outPathString and recreates its folders. Each entry's
 * path is resolved against the output folder and checked before anything is written. The separator
 * is appended to the canonical folder so that a sibling such as "out2" does not count as inside
 * "out". For example, entry "../out2/a" resolves to ".../out2/a", which fails the prefix test.
 */
package com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a firmware package (zip) into a folder.
 */
public class ZipHelper {

    public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
        File outDir = new File(outPathString);
        String outCanonical = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // An entry that resolves outside the folder stops the whole unpack with an
                // IOException. Files already written stay on disk.
                if (!target.getCanonicalPath().startsWith(outCanonical)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file's folders are created here as well, for zips that have no directory
                // entries or list them after their files. An existing file is overwritten.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // in.read returns -1 at the end of the current entry, so this loop copies one
                    // entry only.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
