package com.dormelin.ppsplayer;

/**
 * Result of one camera player request: a message on success or on failure.
 */
public interface CameraPlayerListener {
    void PPSuccessHandler(String msg);

    void PPFailureError(String msg);
}
