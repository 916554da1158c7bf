package com.dormelin.listener;

/**
 * Progress of a firmware upgrade pushed to a camera: transfer, then the device's own upgrade.
 */
public interface FirmwareUpgradeListener {
    void onStateChanged(int oldState, int newState);

    void onTransferProgress(int progress);

    void onUpgradeProgress(int progress);

    void onSuccess();

    void onFail();
}
