package com.vc.audio;

import android.content.Context;

/**
 * Stand-in for a camera's two-way audio engine (com.vc.audio and its native library are not
 * served): it records the speaker setting and the talk state and hears no sound, so the volume
 * is always 0.
 */
public final class MwAudioSdk {

    public static boolean speakerOn;
    public static boolean talking;

    private MwAudioSdk() {
    }

    public static void sdkInit(Context context, MwAudioListener listener) {
        listener.PPSuccessHandler("init");
    }

    public static void setPlayoutSpeaker(boolean enable, MwAudioListener listener) {
        speakerOn = enable;
        listener.PPSuccessHandler("speaker " + enable);
    }

    public static void initphone() {
        talking = true;
    }

    public static void resumeAudioConfig() {
        talking = false;
    }

    public static int getVolumePower() {
        return 0;
    }
}
