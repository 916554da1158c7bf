/*
 * Gives feedback for a successful read. updatePrefs decides from the ringer mode whether to beep
 * and builds the tone generator on first need. playBeepSoundAndVibrate beeps for 150 ms when
 * allowed and vibrates for 200 ms whenever a vibrator service exists. close frees the generator.
 * The methods are synchronized because they share tone and playBeep.
 */
package com.norvidor.ble.fastcon.light.ui.scan.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates when a code is read (the beep only while the ringer is on).
 */
public final class BeepManager {

    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private ToneGenerator tone;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /** Follows the ringer: silent or vibrate mode means no beep. */
    public synchronized void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // With no audio service, beeping is allowed.
        playBeep = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playBeep && tone == null) {
            try {
                // Volume 80 of ToneGenerator's 0–100 range, on the notification stream. If
                // creation throws, tone stays null and later beeps are skipped.
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            } catch (RuntimeException e) {
                tone = null;
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        // No beep happens until updatePrefs has set playBeep and built the tone.
        if (playBeep && tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    public synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
