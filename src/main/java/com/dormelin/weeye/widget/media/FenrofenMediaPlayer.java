/*
 * Adapts an ffplayer engine to the IMediaPlayer interface and relays the engine's events to the
 * widget's listeners and media callback. A caller must run init() or init(count) first, because
 * these create the main-thread Handler and the engine and register this object as the engine's
 * callback, and every engine-backed method dereferences those fields. The setDataSource methods
 * only store the source string, and playback begins when start_m3u8 or start_other passes that
 * stored uri to the engine. Snapshots go through the PPSGLSurfaceView array given to
 * attachSurface, while recording goes through the engine. recordFilePath is shared between the
 * record-start calls and the end-of-recording event.
 */
package com.dormelin.weeye.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.fenrofen.ffplayer.callback.PPSPlayCallback;
import com.fenrofen.ffplayer.ffplayer;
import com.dormelin.ppsplayer.CameraPlayerListener;
import com.dormelin.ppsplayer.PPSGLSurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import static com.fenrofen.ffplayer.ffplayer.CALLBACK_TYPE_END;
import static com.fenrofen.ffplayer.ffplayer.CALLBACK_TYPE_PLAY;
import static com.fenrofen.ffplayer.ffplayer.CALLBACK_TYPE_RECORD_VIDEO_END;

public class FenrofenMediaPlayer implements IMediaPlayer, PPSPlayCallback
{
    public static final String TAG = "FenrofenMediaPlayer";

    /**
     * Null until init runs, so any engine-backed call made before init throws
     * NullPointerException.
     */
    private ffplayer ffplayer;

    /**
     * Bound to the main looper and used to move engine events and the prepared notification onto
     * the main thread.
     */
    private Handler uiHandler;

    /**
     * Written by setDataSource and setDataSource_m3u8, and read by start_m3u8 and start_other,
     * which pass it to the engine.
     */
    private String uri;

    private OnPreparedListener preparedListener;

    private OnCompletionListener completionListener;

    private String mStartTime;

    private IjkVideoView.MediaCallback mediaCallback;

    /**
     * Set by attachSurface. The multi-path snapshot pairs surfaceView[i] with paths[i], so this
     * array needs at least as many entries as that paths array.
     */
    private PPSGLSurfaceView[] surfaceView;

    /**
     * The path handed to showStopRecordVideoView when recording ends. It holds the first path
     * after a successful start and the empty string after a failed start or a nonzero end code.
     */
    private String recordFilePath;

    @Override
    public void init()
    {
        uiHandler = new Handler(Looper.getMainLooper());
        ffplayer = new ffplayer();
        ffplayer.init(null);
        ffplayer.setCallback(this);
    }

    /**
     * Identical to init() except that count is passed to the engine's constructor.
     */
    public void init(int count)
    {
        uiHandler = new Handler(Looper.getMainLooper());
        ffplayer = new ffplayer(count);
        ffplayer.init(null);
        ffplayer.setCallback(this);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
        // A null Uri is stored as null, and any other Uri as its string form.
        this.uri = null == uri ? null : uri.toString();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
        this.uri = null == uri ? null : uri.toString();
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException
    {

    }

    @Override
    public String getDataSource()
    {
        return uri;
    }

    @Override
    public void prepareAsync() throws IllegalStateException
    {
        // Nothing is prepared here. onPrepared is posted to the main thread with zero delay, so it
        // runs after the current main-thread work finishes rather than inside this call.
        // preparedListener must be set before the message runs, or the run throws
        // NullPointerException.
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                preparedListener.onPrepared(FenrofenMediaPlayer.this);
            }
        }, 0);
    }

    @Override
    public void start() throws IllegalStateException
    {

    }

    @Override
    public void stop() throws IllegalStateException
    {
        ffplayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException
    {
        Log.e(TAG, "pause ");
        Log.e(TAG, "pause impl");
        ffplayer.pause();
    }

    @Override
    public void resume() throws IllegalStateException
    {
        Log.e(TAG, "resume ");
        Log.e(TAG, "resume impl");
        ffplayer.resume();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn)
    {
        Log.e(TAG, "setScreenOnWhilePlaying: no impl!");
    }

    @Override
    public boolean isPlaying()
    {
        return ffplayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException
    {
        ffplayer.seek(msec);
    }

    @Override
    public long getCurrentPosition()
    {
        return ffplayer.getPlayPositionWithStartTime();
    }

    @Override
    public long getCurrentPositionFrom0()
    {
        return ffplayer.getPlayPositionFrom0();
    }

    @Override
    public long getDuration()
    {
        return ffplayer.getDuration();
    }

    @Override
    public boolean snapShotJepg(final String path)
    {
        // Only view 0 is used. The method returns true whatever happens: success is reported later
        // through screenshotSuccess, and a failure is only logged.
        if (null != surfaceView && null != surfaceView[0])
        {
            surfaceView[0].takephoto(path, new CameraPlayerListener()
            {
                @Override
                public void PPSuccessHandler(String s)
                {
                    if (null != mediaCallback)
                    {
                        mediaCallback.screenshotSuccess(path);
                    }
                }

                @Override
                public void PPFailureError(String s)
                {
                    if (null != mediaCallback)
                    {
                        Log.e(TAG, "PPFailureError: snapshot error!");
                    }
                }
            });

        } else
        {
            if (null != mediaCallback)
            {
                Log.e(TAG, "PPFailureError: snapshot error! surfaceView null");
            }
        }

        return true;
    }

    @Override
    public boolean snapShotJepg(final String[] paths)
    {
        // A null view array or an empty paths array is logged and still reported as true.
        if (null == surfaceView || paths.length <= 0)
        {
            if (null != mediaCallback)
            {
                Log.e(TAG, "PPFailureError: snapshot error! surfaceView null");
            }

            return true;
        }

        for (int i = 0; i < paths.length; i++)
        {
            final int finalI = i;
            surfaceView[i].takephoto(paths[i], new CameraPlayerListener()
            {
                @Override
                public void PPSuccessHandler(String s)
                {
                    // report success once, after the last view's photo
                    if(finalI == paths.length -1 && null != mediaCallback)
                    {
                        // The path reported is paths[0], not the path of the view that fired. With
                        // paths {a, b}, only view 1's success triggers the report, and it reports
                        // a.
                        mediaCallback.screenshotSuccess(paths[0]);
                    }
                }

                @Override
                public void PPFailureError(String s)
                {
                    if (null != mediaCallback)
                    {
                        Log.e(TAG, "PPFailureError: snapshot error!");
                    }
                }
            });
        }

        return true;
    }

    @Override
    public boolean recordMp4Start(String path)
    {
        // The engine's result decides what the end-of-recording event will report: the path on
        // success and the empty string on failure.
        boolean ret =  ffplayer.startRecord(path);
        if(ret)
        {
            recordFilePath = path;
        }else
        {
            recordFilePath = "";
        }

        return ret;
    }

    @Override
    public boolean recordMp4Start(String[] paths)
    {
        boolean ret = ffplayer.startMultiRecord(paths);
        if(ret)
        {
            // Only the first path is kept for the end-of-recording report.
            recordFilePath = paths[0];
        }else
        {
            recordFilePath = "";
        }

        return ret;
    }

    @Override
    public void recordMp4Stop()
    {
        ffplayer.stopRecord();
    }

    @Override
    public void release()
    {
        // Destroys the engine but keeps the reference, and mediaCallback stays set, because only
        // destroy() clears it.
        ffplayer.destroy();
    }

    @Override
    public void setLooping(boolean looping)
    {

    }

    @Override
    public boolean isLooping()
    {
        return false;
    }

    @Override
    public void setSurface(Surface surface)
    {

    }

    @Override
    public void setDisplay(SurfaceHolder sh)
    {

    }

    @Override
    public void setAudioStreamType(int streamtype)
    {

    }

    @Override
    public void setDataSource_m3u8(String uri, String tm) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
        // The time is only stored here, and playback does not begin until start_m3u8.
        this.uri = uri;
        this.mStartTime = tm;
    }

    @Override
    public void start_m3u8(String time) throws IllegalStateException
    {
        mStartTime = time;
        // Uses whatever uri the last setDataSource or setDataSource_m3u8 call stored.
        ffplayer.start2(uri, time);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {

    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {

    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {

    }

    @Override
    public void setOnErrorListener(OnErrorListener listener)
    {

    }

    @Override
    public void setOnInfoListener(OnInfoListener listener)
    {

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume)
    {

    }

    @Override
    public int getAudioSessionId()
    {
        return 0;
    }

    @Override
    public int getVideoWidth()
    {
        return 0;
    }

    @Override
    public int getVideoHeight()
    {
        return 0;
    }

    @Override
    public int getVideoSarNum()
    {
        return 0;
    }

    @Override
    public int getVideoSarDen()
    {
        return 0;
    }

    @Override
    public void setWakeMode(Context context, int mode)
    {

    }

    @Override
    public void setKeepInBackground(boolean background)
    {

    }

    @Override
    public int audioMute(boolean mute)
    {
        return ffplayer.audioMute(mute);
    }

    @Override
    public int setSpeed(double speed)
    {
        return ffplayer.setSpeed(speed);
    }

    public int changeDecKeyAndReplay(String key)
    {
        return ffplayer.changeDecKeyAndReplay(key);
    }

    @Override
    public void start_other(long startFrom)
    {
        // Starts the engine on the stored uri at the given offset, without touching mStartTime.
        ffplayer.start3(uri, startFrom);
    }

    @Override
    public void destroy()
    {
        // Only drops the media callback and leaves the engine running. After this, onPlayCallback
        // returns at once, so completion events no longer reach completionListener, and position
        // updates stop.
        mediaCallback = null;
    }

    public String getStreamInfo()
    {
        return ffplayer.getStreamInfo();
    }

    public int setPlayNextOnError(boolean playNextOnError)
    {
        ffplayer.enableAutoPlayNextOnError(playNextOnError);
        // The result is always 0, whatever the engine does.
        return 0;
    }

    public void setStartTime(String startTime)
    {
        this.mStartTime = startTime;
    }

    @Override
    public void cmdCallback()
    {

    }

    public void setCallback(IjkVideoView.MediaCallback callback)
    {
        this.mediaCallback = callback;
    }

    public void setUseMediaCodec(boolean isCheck)
    {
        ffplayer.enableHardDecode(isCheck);
    }

    public void attachSurface(PPSGLSurfaceView[] ppsglSurfaceView)
    {
        this.surfaceView = ppsglSurfaceView;
        // Keeps the array for snapshots and hands the same array to the engine through config.
        ffplayer.config(ppsglSurfaceView);
    }

    public void setDecKey(Set<String> keys)
    {
        ffplayer.configKey(keys);
    }

    public void setExtraParams(SparseArray<Object> params)
    {
        ffplayer.setExtraParams(params);
    }

    @Override
    public void onPlayCallback(int event, final int code)
    {
        // With no media callback, every event is dropped, including completion, so
        // completionListener is not called either.
        if (null == mediaCallback)
        {
            return;
        }

        // event 0: playback start result, 1: completion, 2: recording stopped
        if(event == CALLBACK_TYPE_PLAY)
        {
            // A code of 0 is treated as a successful start, and any other code is forwarded
            // unchanged to mediaPlayFailedCallback.
            if(code == 0)
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again inside the runnable because destroy() may clear
                        // mediaCallback between the post and the run.
                        if (null != mediaCallback)
                        {
                            mediaCallback.mediaPlayingCallback();
                        }
                    }
                });
            }else
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (null != mediaCallback)
                        {
                            mediaCallback.mediaPlayFailedCallback(code);
                        }
                    }
                });
            }

        } else if(event == CALLBACK_TYPE_END)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // completionListener is not null-checked here, so it must be set before the
                    // engine reports the end.
                    completionListener.onCompletion(FenrofenMediaPlayer.this);
                }
            });
        }else if(event == CALLBACK_TYPE_RECORD_VIDEO_END)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A nonzero end code blanks the stored path, so the callback receives the
                    // empty string instead of a file that may not be valid.
                    if(code != 0)
                    {
                        recordFilePath = "";
                    }
                    if (null != mediaCallback)
                    {
                        mediaCallback.showStopRecordVideoView(recordFilePath);
                    }
                }
            });
        }
    }

    @Override
    public void onPlayPositionCallback(long pos)
    {
        // Reads the field once into a local, so a destroy() that runs between the check and the
        // call cannot cause a NullPointerException. This event is not posted, so it reaches the
        // callback on whichever thread the engine calls from.
        IjkVideoView.MediaCallback callback = mediaCallback;
        if (null == callback)
        {
            return;
        }

        callback.upDateProgress(pos);
    }
}
