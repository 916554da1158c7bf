package com.fenrofen.sdk.listener;

/**
 * Result of one camera player request.
 */
public interface FenrofenDeviceListener {
    void onSuccess(String msg);

    void onFailed(String msg);
}
