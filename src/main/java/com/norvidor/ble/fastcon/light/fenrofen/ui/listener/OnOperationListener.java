package com.norvidor.ble.fastcon.light.fenrofen.ui.listener;

/**
 * Answer of a confirm dialog; confirm carries the dialog's value (the pairing token).
 */
public interface OnOperationListener {
    void onConfirm(String value);

    void onCancel();
}
