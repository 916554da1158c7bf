package com.vc.audio;

/**
 * Stand-in for the camera audio engine's listener (com.vc.audio is not served).
 */
public interface MwAudioListener {
    void PPFailureError(int code, String message);

    void PPSuccessHandler(String message);
}
