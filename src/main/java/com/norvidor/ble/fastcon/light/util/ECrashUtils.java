/*
 * init installs a default handler that wraps whichever handler was set before it. Each uncaught
 * exception is first logged and written to a file by save, then passed on, so the earlier handler
 * still acts on it. Calling init twice chains two wrappers, and each crash is then written twice.
 */
package com.norvidor.ble.fastcon.light.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Writes each uncaught exception to BASE_PATH/crash/crash_&lt;time&gt;.txt, then hands it to the
 * handler that was set before.
 */
public class ECrashUtils {

    public static void init() {
        // Read before the replacement, since after it the old handler could no longer be reached.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                save(thread, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private static void save(Thread thread, Throwable throwable) {
        ELogUtils.e("crash", thread.getName() + ": " + throwable);
        // With no base path, only the log line is produced.
        if (ESettings.BASE_PATH == null) {
            return;
        }
        File dir = new File(ESettings.BASE_PATH, "crash");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // Names resolve to the second, so a second crash within the same second overwrites the
        // first file.
        String name = String.format(Locale.ENGLISH, "crash_%s.txt", EDateUtils.getCurrentDate("yyyyMMdd_HHmmss"));
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
