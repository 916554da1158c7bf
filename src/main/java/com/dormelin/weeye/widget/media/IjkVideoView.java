package com.dormelin.weeye.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.dormelin.ppsplayer.PPSGLSurfaceView;

import java.util.Set;

/**
 * View that plays a cloud video file through FenrofenMediaPlayer on its own GL surface; the first
 * view of a group drives the surfaces of all views in it.
 */
public class IjkVideoView extends FrameLayout {

    /** Events of the cloud player, delivered on the main thread. */
    public interface MediaCallback {
        void mediaPlayingCallback();

        void mediaPlayFailedCallback(int code);

        void screenshotSuccess(String path);

        void showStopRecordVideoView(String path);

        void upDateProgress(long pos);
    }

    private final PPSGLSurfaceView mSurfaceView;
    private IjkVideoView[] mVideoViews;
    private FenrofenMediaPlayer mMediaPlayer;
    private MediaCallback mMediaCallback;
    private Uri mUri;
    private String mStartTime;
    private boolean mResume = true;
    private boolean mPlayOther;
    private Set<String> mDecKeys;
    private SparseArray<Object> mExtraParams;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new PPSGLSurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoViews(IjkVideoView[] views) {
        mVideoViews = views;
    }

    public void setMediaCallback(MediaCallback callback) {
        mMediaCallback = callback;
        if (mMediaPlayer != null) {
            mMediaPlayer.setCallback(callback);
        }
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    /** Makes a new player for the current uri, bound to the surfaces of every view of the group. */
    private void openVideo() {
        if (mUri == null) {
            return;
        }
        release(false);
        IjkVideoView[] views = mVideoViews != null ? mVideoViews : new IjkVideoView[]{this};
        PPSGLSurfaceView[] surfaces = new PPSGLSurfaceView[views.length];
        for (int i = 0; i < views.length; i++) {
            surfaces[i] = views[i].mSurfaceView;
        }
        mMediaPlayer = new FenrofenMediaPlayer();
        if (views.length > 1) {
            mMediaPlayer.init(views.length);
        } else {
            mMediaPlayer.init();
        }
        mMediaPlayer.attachSurface(surfaces);
        mMediaPlayer.setCallback(mMediaCallback);
        mMediaPlayer.setStartTime(mStartTime);
        if (mDecKeys != null) {
            mMediaPlayer.setDecKey(mDecKeys);
        }
        if (mExtraParams != null) {
            mMediaPlayer.setExtraParams(mExtraParams);
        }
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
        } catch (Exception e) {
            if (mMediaCallback != null) {
                mMediaCallback.mediaPlayFailedCallback(-1);
            }
        }
    }

    /** Records whether playback runs (true) or is paused (false). */
    public void setResumed(boolean resumed) {
        mResume = resumed;
    }

    /** Starts from the start time when one is set, otherwise from the beginning. */
    public void start() {
        if (mMediaPlayer == null || !mResume) {
            return;
        }
        if (mStartTime != null && !mStartTime.isEmpty() && !mPlayOther) {
            mMediaPlayer.start_m3u8(mStartTime);
        } else {
            mMediaPlayer.start_other(0);
        }
    }

    public void setDecKey(Set<String> keys) {
        mDecKeys = keys;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDecKey(keys);
        }
    }

    public void setExtraParams(SparseArray<Object> params) {
        mExtraParams = params;
        if (mMediaPlayer != null) {
            mMediaPlayer.setExtraParams(params);
        }
    }

    public int changeDecKeyAndReplay(String key) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.changeDecKeyAndReplay(key);
    }

    /** This view plays only while shown; leaving it stops the player. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /** Nothing plays in the background, so there is nothing to stop. */
    public void stopBackgroundPlay() {
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /** Frees the player; clearTarget also forgets the uri. */
    public void release(boolean clearTarget) {
        if (mMediaPlayer != null) {
            mMediaPlayer.destroy();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (clearTarget) {
            mUri = null;
        }
    }

    public FenrofenMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public int audioMute(boolean mute) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.audioMute(mute);
    }

    public int setSpeed(double ratio) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setSpeed(ratio);
    }

    /** With true, start() plays from the beginning instead of the start time. */
    public void setPlayOther(boolean isPlay) {
        mPlayOther = isPlay;
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public String getStreamInfo() {
        return mMediaPlayer == null ? "" : mMediaPlayer.getStreamInfo();
    }

    public int setPlayNextOnError(boolean playNextOnError) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setPlayNextOnError(playNextOnError);
    }
}
