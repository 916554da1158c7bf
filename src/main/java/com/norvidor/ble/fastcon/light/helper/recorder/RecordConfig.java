package com.norvidor.ble.fastcon.light.helper.recorder;

import android.media.AudioFormat;

/**
 * Recording settings: 16 kHz, mono, 16-bit PCM, saved as the chosen format.
 */
public class RecordConfig {

    /** File formats the recorder writes. */
    public enum RecordFormat {
        WAV(".wav"), PCM(".pcm");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    public RecordFormat format = RecordFormat.WAV;
    public int sampleRate = 16000;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
}
