/*
 * Bound service that plays the songs MusicHelper finds, reloading the list at each play and moving
 * on by mode when a song ends. While a song plays with a callback set, a Visualizer on the
 * player's session delivers FFT captures. These become 9-byte music commands for the room the
 * callback names, at most one every 200 ms. The screen drives it through MyBinder, and the
 * callback reports the song, play state and room.
 */
package com.norvidor.ble.fastcon.light.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;

import com.norvidor.ble.fastcon.light.bean.Mp3Bean;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.MusicHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

/**
 * Plays the phone's songs (list loop, one loop or random) and, while playing, turns the
 * player's FFT into music commands for the lights of the room the callback names.
 */
public class MusicService extends Service {

    private static final String TAG = "MusicService";
    /** Least gap between two music commands, in ms. */
    private static final long SEND_GAP = 200;

    /** The screen's side of the player. */
    public interface EPlayCallback {
        void onPlayStateChange(boolean isPlaying);

        int getRoomId();

        void onPlay(Mp3Bean bean, int position);
    }

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final List<Mp3Bean> mSongs = new ArrayList<>();
    private final Random mRandom = new Random();
    private Visualizer mVisualizer;
    private EPlayCallback mCallback;
    private int mPosition = 0;
    /** 0 list loop, 1 one loop, 2 random. */
    private int mMode = 0;
    /**
     * True only after a successful prepare; it gates resume, duration, position and seek, and is
     * cleared by closeMusic or a failed play.
     */
    private boolean mPrepared = false;
    private long mLastSend = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // One loop replays the same position; the others take nextPosition, which is
                // random in mode 2.
                play(mMode == 1 ? mPosition : nextPosition(1));
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        // The visualizer is tied to the player's audio session, so it is released first.
        stopVisualizer();
        mPlayer.release();
        super.onDestroy();
    }

    private int nextPosition(int step) {
        if (mSongs.isEmpty()) {
            return 0;
        }
        // Random mode ignores step, so previous also picks at random.
        if (mMode == 2) {
            return mRandom.nextInt(mSongs.size());
        }
        // Adding the size keeps a step of -1 non-negative: position 0 of 5 songs gives (0 - 1 + 5)
        // % 5 = 4.
        return (mPosition + step + mSongs.size()) % mSongs.size();
    }

    private void play(int position) {
        mSongs.clear();
        // Reloaded each time so added or removed songs are picked up; positions refer to this
        // fresh list.
        mSongs.addAll(MusicHelper.getMp3InfoList(this));
        if (mSongs.isEmpty()) {
            return;
        }
        // Clamped to the list: position 7 with 5 songs plays index 4, and -1 plays index 0.
        mPosition = Math.max(0, Math.min(position, mSongs.size() - 1));
        Mp3Bean bean = mSongs.get(mPosition);
        try {
            // reset returns the player to idle from any state so a new source can be set; prepare
            // blocks until it is ready.
            mPlayer.reset();
            mPlayer.setDataSource(bean.url);
            mPlayer.prepare();
            mPrepared = true;
            mPlayer.start();
        } catch (Exception e) {
            mPrepared = false;
            ELogUtils.e(TAG, "play " + bean.url + ": " + e);
            return;
        }
        // Only after a successful start, so no commands go out for a song that failed to load.
        startVisualizer();
        if (mCallback != null) {
            mCallback.onPlay(bean, mPosition);
            mCallback.onPlayStateChange(true);
        }
    }

    private void startVisualizer() {
        stopVisualizer();
        // Without a callback there is no room to send to, so no visualizer is made.
        if (mCallback == null) {
            return;
        }
        int roomId = mCallback.getRoomId();
        // The room id goes in modulo 256, so room 300 is set up as 44.
        BLEFastconHelper.getInstance().initFftParam(roomId % 256, StorageHelper.readGrooveStyle());
        try {
            mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
            // Smallest capture size; the rate is half the maximum, with FFT only and waveform off.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    sendFft(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            mVisualizer = null;
            ELogUtils.e(TAG, "visualizer: " + e);
        }
    }

    private void sendFft(byte[] fft) {
        long now = System.currentTimeMillis();
        // Captures within 200 ms of the last send are dropped, as are all captures while the
        // callback is gone.
        if (mCallback == null || now - mLastSend < SEND_GAP) {
            return;
        }
        mLastSend = now;
        byte[] cmd = new byte[9];
        BLEFastconHelper.getInstance().parseDataFromFft(fft, cmd);
        BLEControlHelper.getInstance().controlLightMusic(mCallback.getRoomId(), cmd, 0);
    }

    private void stopVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    private void pause() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        stopVisualizer();
        if (mCallback != null) {
            mCallback.onPlayStateChange(false);
        }
    }

    /** The bound screen's handle on the player. */
    public class MyBinder extends Binder {

        public void setPlayCallback(EPlayCallback callback) {
            mCallback = callback;
        }

        /** Plays on from where the current song stands, or the current song from its start. */
        public void playMusic() {
            // Three cases: paused after a prepare resumes where it stopped; never prepared plays
            // mPosition from the start; already playing does nothing.
            if (mPrepared && !mPlayer.isPlaying()) {
                mPlayer.start();
                startVisualizer();
                if (mCallback != null) {
                    mCallback.onPlay(mSongs.get(mPosition), mPosition);
                    mCallback.onPlayStateChange(true);
                }
            } else if (!mPrepared) {
                play(mPosition);
            }
        }

        public void playMusic(int position) {
            play(position);
        }

        public void pauseMusic() {
            pause();
        }

        public void nextMusic() {
            play(nextPosition(1));
        }

        public void previousMusic() {
            play(nextPosition(-1));
        }

        public void closeMusic() {
            pause();
            // After reset the player holds no song, so the next playMusic reloads the list and
            // prepares again.
            mPlayer.reset();
            mPrepared = false;
        }

        public boolean isPlaying() {
            return mPlayer.isPlaying();
        }

        /** Turns the play mode on (list loop, one loop, random) and returns the new one. */
        public int changeMode() {
            // Cycles 0 → 1 → 2 → 0; takes effect at the next song change.
            mMode = (mMode + 1) % 3;
            return mMode;
        }

        /** Length of the current song, in ms. */
        public int getDuration() {
            return mPrepared ? mPlayer.getDuration() : 0;
        }

        public int getPlayPosition() {
            return mPrepared ? mPlayer.getCurrentPosition() : 0;
        }

        public void seekToPosition(int ms) {
            if (mPrepared) {
                mPlayer.seekTo(ms);
            }
        }
    }
}
