package com.dormelin.ppsplayer;

/**
 * Told on the main thread after a frame has been rendered.
 */
public interface PPSRenderCallback {
    void onRender();
}
