package com.norvidor.ble.fastcon.light.util;

/**
 * Screen sizes and paths measured once at start (EBaseApplication sets them).
 */
public class ESettings {
    /** Longer side of the screen, px. */
    public static int P_HEIGHT;
    /** Shorter side of the screen, px. */
    public static int P_WIDTH;
    public static int STATUS_HEIGHT;
    public static int NAVIGATION_HEIGHT;
    /** The app's own data folder. */
    public static String BASE_PATH;
}
