package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.media.MediaActionSound;

/**
 * Plays the camera screens' feedback sounds through the system's camera sounds.
 */
public class AudioPlayUtil {
    public static final int CAPTURE_SOUND = MediaActionSound.SHUTTER_CLICK;

    private static final AudioPlayUtil INSTANCE = new AudioPlayUtil();
    private final MediaActionSound mSound = new MediaActionSound();

    public static AudioPlayUtil getInstance() {
        return INSTANCE;
    }

    public void playAudioFile(int sound) {
        mSound.play(sound);
    }
}
