package com.dormelin.weeye.widget.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Playback contract modelled on android.media.MediaPlayer's listeners and codes. It adds snapshot,
 * MP4 recording, m3u8 start-time playback, muting and speed control.
 */
public interface IMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream received through
         * progressive HTTP download. The received buffering percentage
         * indicates how much of the content has been buffered or played. For
         * example a buffering update of 80 percent when half the content has
         * already been played indicates that the next 30 percent of the content
         * to play has been buffered.
         * 
         * @param mp
         *            the MediaPlayer the update pertains to
         * @param percent
         *            the percentage (0-100) of the content that has been
         *            buffered or played thus far
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    /**
     * Display width is width * sarNum / sarDen. For example, 720x576 with sarNum 16 and sarDen 15
     * is shown 768 pixels wide, since 720 * 16 / 15 = 768.
     */
    public interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         *
         * The video size (width and height) could be 0 if there was no video,
         * no display surface was set, or the value was not determined yet.
         *
         * @param mp
         *            the MediaPlayer associated with this callback
         * @param width
         *            the width of the video
         * @param height
         *            the height of the video
         * @param sarNum
         *            the numerator of the sample aspect ratio of the video, 1 if it is square pixels
         * @param sarDen
         *            the denominator of the sample aspect ratio of the video, 1 if it is square pixels
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                int sarNum, int sarDen);
    }

    /**
     * The what codes are the MEDIA_ERROR_* values below. Because MEDIA_INFO_UNKNOWN and
     * MEDIA_ERROR_UNKNOWN are both 1, a code can only be read together with the listener that
     * received it.
     */
    public interface OnErrorListener {
        /*
         * Called to indicate an error.
         *
         * @param mp the MediaPlayer the error pertains to
         *
         * @param what the type of error that has occurred:
         * <ul>
         * <li>{@link #MEDIA_ERROR_UNKNOWN}
         * <li>{@link #MEDIA_ERROR_SERVER_DIED}
         * </ul>
         *
         * @param extra an extra code, specific to the error. Typically
         * implementation dependant.
         *
         * @return True if the method handled the error, false if it didn't.
         * Returning false, or not having an OnErrorListener at all, will
         * cause the OnCompletionListener to be called.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        /*
        * Called to indicate an info or a warning.
        *
        * @param mp the MediaPlayer the info pertains to.
        *
        * @param what the type of info or warning.
        * <ul>
        * <li>{@link #MEDIA_INFO_UNKNOWN}
        * <li>{@link #MEDIA_INFO_VIDEO_TRACK_LAGGING}
        * <li>{@link #MEDIA_INFO_VIDEO_RENDERING_START}
        * <li>{@link #MEDIA_INFO_BUFFERING_START}
        * <li>{@link #MEDIA_INFO_BUFFERING_END}
        * <li>{@link #MEDIA_INFO_NETWORK_BANDWIDTH}
        * <li>{@link #MEDIA_INFO_BAD_INTERLEAVING}
        * <li>{@link #MEDIA_INFO_NOT_SEEKABLE}
        * <li>{@link #MEDIA_INFO_METADATA_UPDATE}
        * <li>{@link #MEDIA_INFO_TIMED_TEXT_ERROR}
        * <li>{@link #MEDIA_INFO_UNSUPPORTED_SUBTITLE}
        * <li>{@link #MEDIA_INFO_SUBTITLE_TIMED_OUT}
        * </ul>
        *
        * @param extra an extra code, specific to the info. Typically
        * implementation dependant.
        *
        * @return True if the method handled the info, false if it didn't.
        * Returning false, or not having an OnErrorListener at all, will
        * cause the info to be discarded.
        */
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * These are delivered as onInfo's what. The 1-3, 700, 800 and 900 groups use the numbering of
     * android.media.MediaPlayer's codes of the same names.
     */
    static final int MEDIA_INFO_UNKNOWN = 1;
    static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    static final int MEDIA_INFO_BUFFERING_START = 701;
    static final int MEDIA_INFO_BUFFERING_END = 702;
    static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    static final int MEDIA_INFO_METADATA_UPDATE = 802;

    static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    /**
     * These sit above the numbering blocks used by the codes before them, so the two sets cannot
     * collide.
     */
    static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
    static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    /**
     * The positive values are reported as what. The negative ones (-1004, -1007, -1010, -110) are
     * detail codes, which in android.media.MediaPlayer's scheme arrive in extra.
     */
    static final int MEDIA_ERROR_UNKNOWN = 1;
    static final int MEDIA_ERROR_SERVER_DIED = 100;
    static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    static final int MEDIA_ERROR_IO = -1004;
    static final int MEDIA_ERROR_MALFORMED = -1007;
    static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    static final int MEDIA_ERROR_TIMED_OUT = -110;


    void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    void setDataSource(FileDescriptor fd) throws IOException,
            IllegalArgumentException, IllegalStateException;

    String getDataSource();

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void resume() throws IllegalStateException;

    void setScreenOnWhilePlaying(boolean screenOn);

    boolean isPlaying();

    /**
     * Positions are milliseconds held in a long, matching the return type of getCurrentPosition
     * and getDuration.
     */
    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getCurrentPositionFrom0();

    long getDuration();

    /**
     * The array overload takes one output file per attached display view, in view order.
     */
    boolean snapShotJepg(String filename);

    boolean snapShotJepg(String[] filename);

    /**
     * Returns whether recording actually began. The array overload writes one file per view.
     */
    boolean recordMp4Start(String filename);

    boolean recordMp4Start(String[] filename);

    void recordMp4Stop();

    void release();

    void setLooping(boolean looping);

    boolean isLooping();

    void setSurface(final Surface surface);

    void setDisplay(SurfaceHolder sh);

    void setAudioStreamType(int streamtype);

    /**
     * This stores the source together with a start time string. Nothing plays until start_m3u8 or
     * start_other is called.
     */
    void setDataSource_m3u8(String uri, String tm) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * The time passed here replaces the tm given to setDataSource_m3u8.
     */
    void start_m3u8(String time) throws IllegalStateException;

    void start_other(long startFrom);

    /**
     * This creates the underlying player. Every other call relies on it having run first.
     */
    void init();

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * Register a callback to be invoked when the status of a network
     * stream's buffer has changed.
     *
     * @param listener the callback that will be run.
     */
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     *
     * @param listener the callback that will be run
     */
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * Register a callback to be invoked when the video size is
     * known or updated.
     *
     * @param listener the callback that will be run
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);


    /**
     * Register a callback to be invoked when an error occurs
     * during an asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);


    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSarNum();

    int getVideoSarDen();

    @Deprecated
    void setWakeMode(Context context, int mode);

    void destroy();

    @Deprecated
    void setKeepInBackground(boolean background);


    /**
     * Both return the underlying player's int status code.
     */
    int audioMute(boolean mute);

    int setSpeed(double speed);
}
