package com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.fundation;

/**
 * Outcome of a 0919 firmware update.
 */
public enum StatusCode {
    SUCCESS, STARTED, NOT_CONNECTED, NO_SERVICE, WRITE_FAILED, STOPPED
}
