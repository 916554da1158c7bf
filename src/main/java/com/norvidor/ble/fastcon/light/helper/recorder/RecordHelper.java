/*
 * Singleton microphone recorder. start opens an AudioRecord on the caller's thread, switches to
 * RECORDING and runs record on a new thread. That thread writes 1024-sample frames as
 * little-endian 16-bit PCM while the state stays RECORDING, and passes each full frame's spectrum
 * to the FFT listener. stop only sets STOP; the loop then closes the file, fills in the WAV
 * header, reports FINISH, returns to IDLE and hands over the file.
 */
package com.norvidor.ble.fastcon.light.helper.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordFftDataListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordResultListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordStateListener;
import com.norvidor.ble.fastcon.light.helper.recorder.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone on its own thread, hands each frame's spectrum to the FFT listener and
 * writes the recording to a file (a WAV header is added when that format is chosen).
 */
public class RecordHelper {

    private static final String TAG = "RecordHelper";
    /** Samples per frame; a power of two for the FFT. */
    private static final int FRAME = 1024;

    /** States of the recorder. */
    public enum RecordState {
        /**
         * STOP lasts only from stop until the record loop notices it; FINISH is reported and then
         * replaced by IDLE at once.
         */
        IDLE, RECORDING, STOP, FINISH
    }

    private static volatile RecordHelper instance;

    private volatile RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private RecordFftDataListener fftListener;
    private Thread recordThread;

    private RecordHelper() {
    }

    public static RecordHelper getInstance() {
        if (instance == null) {
            synchronized (RecordHelper.class) {
                if (instance == null) {
                    instance = new RecordHelper();
                }
            }
        }
        return instance;
    }

    public RecordState getState() {
        return state;
    }

    void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    void setRecordFftDataListener(RecordFftDataListener listener) {
        fftListener = listener;
    }

    private void changeState(RecordState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChange(newState);
        }
    }

    /**
     * Goes back to IDLE without an onStateChange call, so listeners learn of the failure only
     * through onError.
     */
    private void fail(String error) {
        Logger.e(TAG, "record error: %s", error);
        state = RecordState.IDLE;
        if (stateListener != null) {
            stateListener.onError(error);
        }
    }

    void start(final File dir, final RecordConfig config) {
        if (state == RecordState.RECORDING) {
            return;
        }
        // An earlier record thread may still be closing its file after stop; waiting for it keeps
        // two recordings from holding the microphone. The join is skipped when start runs on that
        // thread itself, for example from a result listener, which would otherwise wait on itself.
        Thread previous = recordThread;
        if (previous != null && previous != Thread.currentThread()) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // getMinBufferSize returns a negative code for unsupported settings; max then still asks
        // for 2048 bytes, one full frame of 16-bit samples.
        final int minBuffer = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.encodingConfig);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, config.channelConfig,
                    config.encodingConfig, Math.max(minBuffer, FRAME * 2));
        } catch (RuntimeException e) {
            fail(String.valueOf(e.getMessage()));
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            fail("AudioRecord not initialised");
            return;
        }
        // The state is set before the thread starts, otherwise the loop's first check could find a
        // state other than RECORDING and end at once.
        changeState(RecordState.RECORDING);
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, dir, config);
            }
        }, TAG);
        recordThread.start();
    }

    void stop() {
        if (state == RecordState.RECORDING) {
            changeState(RecordState.STOP);
        }
    }

    private void record(AudioRecord record, File dir, RecordConfig config) {
        File file = new File(dir, "record_" + System.currentTimeMillis() + config.format.getExtension());
        short[] samples = new short[FRAME];
        byte[] bytes = new byte[FRAME * 2];
        long dataLen = 0;
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (config.format == RecordConfig.RecordFormat.WAV) {
                out.write(new byte[44]);
            }
            record.startRecording();
            while (state == RecordState.RECORDING) {
                // read returns the count of samples read, or a negative error code; zero and
                // errors both just retry while recording.
                int n = record.read(samples, 0, FRAME);
                if (n <= 0) {
                    continue;
                }
                for (int i = 0; i < n; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                out.write(bytes, 0, n * 2);
                dataLen += n * 2;
                // Read once so a listener cleared on another thread cannot become null between the
                // check and the call.
                RecordFftDataListener listener = fftListener;
                // A short read leaves stale samples from the previous frame at the array's end, so
                // only full frames are analysed.
                if (listener != null && n == FRAME) {
                    listener.onFftData(fft(samples));
                }
            }
        } catch (IOException | RuntimeException e) {
            fail(String.valueOf(e.getMessage()));
            return;
        } finally {
            try {
                record.stop();
            } catch (RuntimeException ignored) {
                // not started
            }
            record.release();
        }
        // Runs after the stream is closed, so the header write reopens the complete file.
        if (config.format == RecordConfig.RecordFormat.WAV) {
            writeWavHeader(file, dataLen, config.sampleRate);
        }
        changeState(RecordState.FINISH);
        // Set directly, so listeners hear FINISH but not the return to IDLE, which lets a new
        // start be accepted.
        state = RecordState.IDLE;
        if (resultListener != null) {
            resultListener.onResult(file);
        }
    }

    /**
     * Spectrum of one frame in the Visualizer layout: [Re(0), Re(n/2), Re(1), Im(1), ...], each
     * scaled to a signed byte.
     */
    static byte[] fft(short[] samples) {
        // n must be a power of two; record only passes FRAME-sized arrays.
        int n = samples.length;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            re[i] = samples[i] / 32768.0;
        }
        // Bit-reversal reordering: for n 8, index 1 (001) swaps with 4 (100) and 3 (011) with 6
        // (110).
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double ang = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                }
            }
        }
        byte[] out = new byte[n];
        // scale is 256/n, which is 0.25 for 1024 samples: a constant input of 8192 (0.25) gives
        // re[0] 256 and out[0] 64.
        double scale = 128.0 * 2 / n;
        out[0] = clip(re[0] * scale);
        // Bins 0 and n/2 of a real signal have no imaginary part, so their real parts share the
        // first two bytes.
        out[1] = clip(re[n / 2] * scale);
        for (int k = 1; k < n / 2; k++) {
            out[2 * k] = clip(re[k] * scale);
            out[2 * k + 1] = clip(im[k] * scale);
        }
        return out;
    }

    private static byte clip(double v) {
        return (byte) Math.max(-128, Math.min(127, Math.round(v)));
    }

    private static void writeWavHeader(File file, long dataLen, int sampleRate) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            int byteRate = sampleRate * 2;
            byte[] h = new byte[44];
            System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
            // RIFF size is the file length minus 8: 44 - 8 = 36 header bytes plus the data.
            putInt(h, 4, (int) (dataLen + 36));
            System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
            putInt(h, 16, 16);
            // Format 1 is PCM; byte 22 is the channel count, 32 the block align in bytes, 34 the
            // bits per sample, all written for one channel of 16-bit samples.
            h[20] = 1;
            h[22] = 1;
            putInt(h, 24, sampleRate);
            putInt(h, 28, byteRate);
            h[32] = 2;
            h[34] = 16;
            System.arraycopy("data".getBytes(), 0, h, 36, 4);
            putInt(h, 40, (int) dataLen);
            raf.seek(0);
            raf.write(h);
        } catch (IOException e) {
            Logger.e(TAG, "wav header: %s", e.getMessage());
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
