/*
 * Hosts SD-card playback of recorded camera video inside an Android frame layout: a GL surface
 * that the device controller renders into, with a playback control overlay stacked above it.
 * Camera info and controller are fetched from the Fenrofen user singleton when play starts, and
 * the pause, resume, seek and stop calls only act once that has happened. Every SDK callback hops
 * back to the UI thread before it updates the overlay and the playback listener through one shared
 * notification path. Detaching from the window cancels pending delayed work, stops playback and
 * drops the surface.
 */
package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.fenrofen.sdk.FenrofenDeviceController;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.VideoTimeRecord;
import com.fenrofen.sdk.listener.FenrofenDeviceListener;
import com.fenrofen.sdk.listener.FenrofenDeviceVideoSeekListener;
import com.fenrofen.sdk.listener.FenrofenDeviceVideoStopListener;
import com.fenrofen.sdk.utils.FenrofenDeviceUtil;
import com.dormelin.ppsplayer.PPSGLSurfaceView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BackPlayView extends FrameLayout implements IBackPlayer, IBackPlaySet {
    public static final String TAG = "BackPlayView";
    /**
     * Bound to the main looper so the delayed restart in startPlay runs on the UI thread and can
     * be cancelled in bulk on detach.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PPSGLSurfaceView mSurfaceView;
    private BackPlayController mBackPlayController;

    private CameraInfo mCameraInfo;
    private FenrofenDeviceController mDeviceController;

    private OnRecordListener mRecordListener;
    private OnPlaybackListener mPlaybackListener;
    private ScreenOrientationWatcher mOrientationWatcher;


    /**
     * Set by startPlay and read by seek, which rebuilds absolute timestamps from the record's
     * start time and this day.
     */
    private VideoTimeRecord mVideoTimeRecord;
    private Calendar mHistoryCalendar;
    /**
     * Reused across seeks so each call does not allocate a new calendar.
     */
    private Calendar mSeekCalendar;

    public BackPlayView(Context context) {
        this(context, null);
    }

    public BackPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The surface is added before the controller, so the frame layout draws the controls on top of
     * the video.
     */
    public BackPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new PPSGLSurfaceView(getContext());
        mSurfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.setKeepScreenOn(true);
        addView(mSurfaceView);
        mBackPlayController = new BackPlayController(context);
        mBackPlayController.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mBackPlayController);
        // Associating after both views are added gives the controller a back reference to this
        // view's player and setting interfaces.
        mBackPlayController.associate(this);
    }

    @Override
    public void setOrientationWatcher(ScreenOrientationWatcher watcher) {
        this.mOrientationWatcher = watcher;
        mBackPlayController.addOrientationWatcher(watcher);
    }

    @Override
    public void fullScreen() {
        mBackPlayController.fullScreen();
    }

    @Override
    public void smallScreen() {
        mBackPlayController.smallScreen();
    }

    @Override
    public void capture() {

    }

    @Override
    public void startRecord() {

    }

    @Override
    public void stopRecord() {

    }

    @Override
    public void setRecordListener(OnRecordListener listener) {
        this.mRecordListener = listener;
    }

    @Override
    public void setPlaybackListener(OnPlaybackListener listener) {
        this.mPlaybackListener = listener;
    }

    @Override
    public boolean getRecordStatus() {
        return false;
    }

    /**
     * Builds a fourteen-digit timestamp from the chosen day plus the record's start hour, minute
     * and second, then starts playback of the first video stream. If the controller reports a
     * playback already running, that one is stopped before the new one begins.
     */
    @Override
    public void startPlay(VideoTimeRecord videoTimeRecord, Calendar historyCalendar) {
        this.mVideoTimeRecord = videoTimeRecord;
        this.mHistoryCalendar = historyCalendar;
        // Refreshed on every call, so the later playback methods act on whichever camera the user
        // singleton currently holds.
        mCameraInfo = FenrofenUser.getInstance().getCameraInfo();
        mDeviceController = FenrofenUser.getInstance().getController();
        ArrayList<Integer> streamList = FenrofenDeviceUtil.getVideoStreamId(mCameraInfo);
        // A camera with no video stream starts nothing and reports no state change.
        if (streamList.isEmpty()){
            return;
        }

        int year = historyCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added for the timestamp.
        int month = historyCalendar.get(Calendar.MONTH) + 1;
        int day = historyCalendar.get(Calendar.DAY_OF_MONTH);
        // For month index 2, day 4 and a start of 9:05:07 the pattern yields the year followed by
        // 0304090507; the English locale keeps the digits ASCII.
        final String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d%02d%02d%02d",
                year, month, day, videoTimeRecord.StartHour,videoTimeRecord.StartMinute,videoTimeRecord.StartSecond);


        ELogUtils.e(TAG, "startPlay - >" + startTime);
        // A running playback is stopped first; the new one starts after a short delay
        if (mDeviceController.isPlaybacking()){
            mDeviceController.stopPlaybackSDCard(new FenrofenDeviceListener() {
                @Override
                public void onSuccess(String identify) {
                    ELogUtils.e(TAG, "stopPlay onSuccess- >" + identify);

                    // The SDK callback is not assumed to arrive on the UI thread, so view updates
                    // are posted there.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyPlayStateChange(false);
                        }
                    });

                    // The new playback is started 200 milliseconds after the stop succeeds rather
                    // than inside the callback.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A stop that succeeds after the view left the window starts nothing.
                            if (mSurfaceView != null) {
                                beginPlay(streamList.get(0),startTime);
                            }
                        }
                    },200);
                }

                @Override
                public void onFailed(String s) {
                    ELogUtils.e(TAG, "stopPlay onFailed- >" + s);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyPlayStateChange(false);
                        }
                    });
                }
            });

        }else {
            beginPlay(streamList.get(0),startTime);
        }

    }

    /**
     * Starts SD-card playback into the surface at the given stream and timestamp; only a
     * successful start hands the record to the overlay and reports playing.
     */
    private void beginPlay(int streamId, String startTime) {
        mDeviceController.startPlaybackSDCard(mSurfaceView, streamId, startTime,
                new FenrofenDeviceListener() {
                    @Override
                    public void onSuccess(String s) {
                        ELogUtils.e(TAG, "startPlay onSuccess- >" + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Giving the overlay the record before reporting the state lets it
                                // lay out the timeline for this clip.
                                mBackPlayController.beginPlayback(mVideoTimeRecord);
                                notifyPlayStateChange(true);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String s) {
                        ELogUtils.e(TAG, "startPlay onFailed- >" + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyPlayStateChange(false);
                            }
                        });
                    }
                }, new FenrofenDeviceVideoStopListener() {
                    // Closing of the video by the device is only logged; the play state shown is
                    // not changed here.
                    @Override
                    public void onVideoClosed(int i) {
                        ELogUtils.e(TAG, "onVideoClosed - >" + i);

                    }
                });
    }

    /**
     * Before the first startPlay the controller is null and nothing is reported.
     */
    @Override
    public void stopPlay() {
        if (mDeviceController == null){
            return;
        }
        mDeviceController.stopPlaybackSDCard(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String s) {
                ELogUtils.e(TAG, "stopPlay onSuccess- >" + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyPlayStateChange(false);
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                ELogUtils.e(TAG, "stopPlay onFailed- >" + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed stop reports playing, since playback is taken to continue.
                        notifyPlayStateChange(true);
                    }
                });
            }
        });
    }

    /**
     * Unlike stop and resume, a call with no controller still reports paused so the overlay
     * returns to its idle state.
     */
    @Override
    public void pausePlay() {
        if (mDeviceController == null){
            notifyPlayStateChange(false);
            return;
        }
        mDeviceController.pausePlaybackSDCard(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String s) {
                ELogUtils.e(TAG, "pausePlay onSuccess- >" + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyPlayStateChange(false);
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                ELogUtils.e(TAG, "pausePlay onFailed- >" + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed pause reports playing again.
                        notifyPlayStateChange(true);
                    }
                });
            }
        });
    }

    @Override
    public void resumePlay() {
        if (mDeviceController == null){
            return;
        }

        mDeviceController.resumePlaybackSDCard(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String s) {
                ELogUtils.e(TAG, "resumePlay onSuccess- >" + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyPlayStateChange(true);
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                ELogUtils.e(TAG, "resumePlay onFailed- >" + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyPlayStateChange(false);
                    }
                });
            }
        });
    }

    /**
     * Seeks to an offset in seconds from the record's start on the chosen day; nothing happens
     * until startPlay has supplied controller, day and record.
     */
    @Override
    public void seek(final int seekTime) {
        if (mDeviceController == null){
            return;
        }
        if (mHistoryCalendar == null || mVideoTimeRecord == null){
            return;
        }
        if (mSeekCalendar == null){
            mSeekCalendar = Calendar.getInstance();
        }
        int year = mHistoryCalendar.get(Calendar.YEAR);
        int month = mHistoryCalendar.get(Calendar.MONTH) + 1;
        int day = mHistoryCalendar.get(Calendar.DAY_OF_MONTH);

        // The month is converted back to zero-based for Calendar.set.
        mSeekCalendar.set(year,month - 1,day,
                mVideoTimeRecord.StartHour,mVideoTimeRecord.StartMinute,mVideoTimeRecord.StartSecond);

        // Adding seconds lets the calendar carry into minutes and hours, so a start of 10:00:00
        // with seekTime 90 gives 10:01:30.
        mSeekCalendar.add(Calendar.SECOND,seekTime);

        // Only the time of day is read from the seek calendar; the date digits come from the
        // chosen day.
        final String  seekTimestamp = String.format(Locale.ENGLISH, "%04d%02d%02d%02d%02d%02d",
                year, month, day, mSeekCalendar.get(Calendar.HOUR_OF_DAY),
                mSeekCalendar.get(Calendar.MINUTE),mSeekCalendar.get(Calendar.SECOND));
        ELogUtils.e(TAG, "seekPlay - >" + seekTimestamp);

        mDeviceController.seekPlaybackSDCard(seekTimestamp, new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String s) {
                ELogUtils.e(TAG, "seek onSuccess- >" + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyPlayStateChange(true);
                        // The overlay gets the raw offset in seconds, not the formatted timestamp.
                        mBackPlayController.notifySeekTime(seekTime);
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                // A failed seek is only logged, so the overlay keeps its previous position and
                // state.
                ELogUtils.e(TAG, "seek onFailed- >" + s);
            }
        }, new FenrofenDeviceVideoSeekListener() {
            @Override
            public void onVideoSeek() {

            }
        });
    }


    @Override
    public void destroy() {

    }

    @Override
    public void loadingPlayer() {

    }

    @Override
    public void loadPlayerSuccess() {

    }

    @Override
    public void loadPlayerFailed() {

    }

    /**
     * Teardown order matters: pending restarts are cleared first, then playback is stopped while
     * the controller still exists, then the surface is released.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the delayed beginPlay so a restart cannot fire after detachment.
        mHandler.removeCallbacksAndMessages(null);
        // Only when startPlay has run is there a controller to stop and an overlay to detach.
        if (mDeviceController != null) {
            mBackPlayController.detach();
            stopRecord();
            stopPlay();
        }
        // Rendering is switched off before the views are removed so the renderer does not draw
        // into a surface that is going away.
        if (mSurfaceView.renderer != null) {
            mSurfaceView.renderer.enableRender(false);
        }
        removeAllViews();
        // Cleared so the delayed restart in startPlay sees it as gone and starts nothing.
        mSurfaceView = null;
    }

    /**
     * Single path for state changes: the overlay's play state is updated first, then the external
     * playback listener.
     */
    private void notifyPlayStateChange(boolean isPlaying) {
        mBackPlayController.setPlayState(isPlaying);
        mPlaybackListener.onPlaybackChanged(isPlaying);
    }
}
