package com.norvidor.ble.fastcon.light.helper.recorder.listener;

import java.io.File;

/**
 * Given the recorded file when a recording stops.
 */
public interface RecordResultListener {
    void onResult(File result);
}
