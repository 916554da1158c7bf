/*
 * Captures 16-bit mono microphone audio on a background thread and hands it to a listener in
 * fixed-size frames. The constructor derives the frame length from the sample rate. The thread
 * that startRecord creates opens the recorder, reads frame-sized chunks while isRecording stays
 * true, and reports a volume estimate and the samples for each read, then stops and releases the
 * recorder. stopRecord only clears the flag, so the thread finishes its current read before it
 * releases anything.
 */
package com.dormelin.ppsplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class UtilRecord {
    /**
     * Sample rate in Hz, checked to be positive in the constructor.
     */
    private final int sampleRateInHz;
    // 音频源：音频输入-麦克风
    private final static int audioSource = MediaRecorder.AudioSource.MIC;
    // 采样精度
    private final static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 音频通道
    private final static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    // 每次发送的数据长度（short 个数），8000Hz 时为 320
    private final int sendLenInShort;
    /**
     * Created lazily on the recording thread and set back to null after release, so the next start
     * builds a fresh recorder.
     */
    private AudioRecord audioRecord;
    public volatile boolean isRecording;
    private Thread thread;
    /**
     * Minimum buffer size for this rate with mono 16-bit input. A negative error value here makes
     * the AudioRecord constructor throw, and the outer catch swallows it.
     */
    private int bufferSizeInBytes = 0;
    private OnRecordListener onRecordListener;
    private Runnable recordRunable = new Runnable() {
        @Override
        public void run() {
            try {
                if (audioRecord == null) {
                    audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
                }
                try {
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    Log.e("UtilRecord", "找不到麦克风");
                    return;
                } catch (Exception e) {
                    Log.e("UtilRecord", "startRecording 错误");
                    return;
                }
                short[] sendShort = new short[sendLenInShort];
                //当前录音的数据个数
                int recordShort = 0;
                //每次读取的数据
                short[] receverShort;
                int readSizeInShort;
                while (isRecording) {
                    // A new array is allocated on each pass, so a listener may keep the array it
                    // receives in sound.
                    receverShort = new short[sendLenInShort];
                    readSizeInShort = audioRecord.read(receverShort, 0, sendLenInShort);
                    // Ends the thread at once and skips the stop and release at the bottom.
                    if (AudioRecord.ERROR_INVALID_OPERATION == readSizeInShort) {
                        return;
                    }
                    int maxVolume = 0;
                    // 相邻采样差值的最大值作为音量
                    for (int i = 0; i < receverShort.length - 1; i++) {
                        // Each value is the absolute difference of two neighbouring samples minus
                        // 127, so differences up to 127 give volume 0. For example, samples 1000
                        // and 400 give 600 - 127 = 473.
                        int v = Math.abs(receverShort[i] - receverShort[i + 1]) - 127;
                        if (v > maxVolume) {
                            maxVolume = v;
                        }
                    }
                    if (onRecordListener != null) {
                        onRecordListener.volume(maxVolume);
                    }
                    if (AudioRecord.ERROR_INVALID_OPERATION != readSizeInShort && onRecordListener != null) {
                        // A full read is passed straight through. Short reads are gathered in
                        // sendShort and sent once a full frame has built up: with 320-sample
                        // frames, two reads of 200 send one frame of 320 and keep 80 for the next.
                        if (readSizeInShort == sendLenInShort) {
                            onRecordListener.sound(receverShort, readSizeInShort);
                        } else {
                            int lenInShort = readSizeInShort;
                            int index = 0;
                            while (lenInShort > 0) {
                                int distenceSend = sendLenInShort - recordShort;
                                //还需要读取的数据
                                int needReceverShort = Math.min(distenceSend, lenInShort);
                                System.arraycopy(receverShort, index, sendShort, recordShort, needReceverShort);
                                recordShort += needReceverShort;
                                if (recordShort >= sendLenInShort) {
                                    Log.e("debug-voice", "不够320:" + readSizeInShort + "," + sendLenInShort);
                                    onRecordListener.sound(sendShort, sendLenInShort);
                                    recordShort = 0;
                                }
                                lenInShort = lenInShort - needReceverShort;
                                index = index + needReceverShort;
                            }
                        }
                    }
                }
                // Reached only after isRecording is cleared; stop and release free the microphone
                // for the next start.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {

            }
        }
    };

    public UtilRecord(int sampleRate) {
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("sampleRate error");
        } else {
            sampleRateInHz = sampleRate;
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            // Scales 320 samples at 8000 Hz (40 ms) to the given rate with integer math; 16000 Hz
            // gives 640.
            sendLenInShort = sampleRateInHz * 320 / 8000;
        }
    }

    /**
     * Uses 8000 Hz, which gives 320-sample frames.
     */
    public UtilRecord() {
        this(8000);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    /**
     * A running recording thread is stopped and waited for first, so it has released the shared
     * recorder. isRecording is set before the new thread starts, so its loop runs at once.
     */
    public void startRecord() {
        if (thread != null) {
            isRecording = false;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        isRecording = true;
        thread = new Thread(recordRunable);
        thread.setName("VoiceRecord");
        thread.start();
    }

    /**
     * Only clears the flag; the thread exits after its current read returns and then releases the
     * recorder.
     */
    public void stopRecord() {
        isRecording = false;
    }

    /**
     * volume and sound are called on the recording thread, with volume first for each read.
     */
    public interface OnRecordListener {
        // 声音音量
        void volume(int volume);

        // 录音数据
        void sound(short[] data, int len);

        void showWarning();

        void error(String error);
    }
}
