package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Told when the live preview starts or stops.
 */
public interface OnPreviewListener {
    void onPreviewChanged(boolean isPreview);
}
