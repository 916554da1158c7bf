package com.fenrofen.sdk.zxing;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density the QR code screens lay out with; read once at SDK start.
 */
public class ZXingLibrary {
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
    }
}
