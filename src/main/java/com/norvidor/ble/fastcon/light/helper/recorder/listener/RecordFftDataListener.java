package com.norvidor.ble.fastcon.light.helper.recorder.listener;

/**
 * Given the spectrum of each recorded frame (Visualizer layout: real and imaginary bytes).
 */
public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
