package com.norvidor.ble.fastcon.light.view;

/**
 * Callback type with a single no-argument dismissal method.
 */
public interface OnDismissListener {
    void onDismiss();
}
