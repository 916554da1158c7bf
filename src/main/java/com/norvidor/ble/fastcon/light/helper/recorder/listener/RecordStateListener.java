package com.norvidor.ble.fastcon.light.helper.recorder.listener;

import com.norvidor.ble.fastcon.light.helper.recorder.RecordHelper;

/**
 * Told when the recorder changes state or fails.
 */
public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
