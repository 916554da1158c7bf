/*
 * Overlays playback controls on a player view, as two parallel groups: a small one for portrait
 * and a big one for landscape full screen. Both groups share one play/pause listener and mirror
 * the same progress. User actions are forwarded to the IBackPlayer passed to associate(). Progress
 * is not pulled from the player; a main-thread Handler ticks a local second counter, and the
 * player's pushes through beginPlayback, setPlayState and notifySeekTime start, restart or stop
 * that counter. Rotation goes through the watcher given to addOrientationWatcher, which must be
 * set before full-screen switching or pausePlay/resumePlay is used. On detach from the window, all
 * pending callbacks and the recording timer are cleared.
 */
package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.fenrofen.logic.OpenSDKUtil;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.fenrofen.sdk.bean.VideoTimeRecord;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class BackPlayController extends FrameLayout implements IBackController, View.OnClickListener {
    private static final String TAG = "BackPlayController";
    public static final int SEEK_MAX_VALUE = 1000;

    /**
     * Bound to the main looper, so the progress ticker, the auto-hide task and the delayed group
     * swaps all run on the UI thread and can touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IBackPlayer mPlayer;
    /**
     * Subscription for the recording elapsed-time label; it is null whenever no timer runs, and
     * beginRecordTimer relies on that to avoid subscribing twice.
     */
    private Disposable mTimer;
    // region small group
    private ViewGroup mLLPlayProgress, mLoadFailGroup, mRecordGroup;
    private Button mBtnRetry;
    private TextView mRecordTime;
    private FrameLayout mSmallControllerGroup;
    private CheckBox mCbPlay;
    private SeekBar mSeekBar;
    private TextView mTvBeginTime;
    private TextView mTvEndTime;


    // region big group
    private FrameLayout mBigControllerGroup;
    private CheckBox mCbPlayBig;
    private SeekBar mSeekBarBig;
    private TextView mTvBeginTimeBig;
    private TextView mTvEndTimeBig;

    private boolean mIsFull;
    private boolean mIsSmallGroupHidden;
    private boolean mIsBigGroupHidden;
    /**
     * Fires 5 seconds after entering full screen or after any click while in full screen. It only
     * hides the big group, because animateBigGroup toggles and calling it on a hidden group would
     * show the group again.
     */
    private final Runnable mAutoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsBigGroupHidden) {
                animateBigGroup();
            }
        }
    };
    private ScreenOrientationWatcher mOrientationWatcher;
    private BackPlayAnimator mPlayAnimator;
    private PlayPauseListener mPlayPauseListener;

    public BackPlayController(Context context) {
        this(context, null);
    }

    public BackPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackPlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ELogUtils.d(TAG, "创建回放controller，构造函数被调用");
        LayoutInflater.from(context).inflate(R.layout.layout_backplay_controller, this);
        setBackgroundResource(R.color.transparent);
        // Taps on the overlay itself, outside any button, reach the default branch of onClick and
        // toggle the visible control group.
        setOnClickListener(this);
        // One instance serves both play checkboxes, so toggling either one drives the same player
        // calls.
        mPlayPauseListener = new PlayPauseListener();
        mLLPlayProgress = findViewById(R.id.ll_loading_player);
        mLoadFailGroup = findViewById(R.id.ll_load_player_failed);
        mBtnRetry = findViewById(R.id.btn_retry_play);
        mBtnRetry.setOnClickListener(this);
        mRecordGroup = findViewById(R.id.ll_recording);
        mRecordTime = findViewById(R.id.tv_record_time);

        // region small group
        mSmallControllerGroup = findViewById(R.id.fl_group_small);
        mCbPlay = findViewById(R.id.cb_play);
        mCbPlay.setOnCheckedChangeListener(mPlayPauseListener);
        mSeekBar = findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekListener());
        mTvBeginTime = findViewById(R.id.tv_time_begin);
        mTvEndTime = findViewById(R.id.tv_time_end);

        findViewById(R.id.iv_full_screen).setOnClickListener(this);


        // region big group
        mBigControllerGroup = findViewById(R.id.fl_group_big);
        mBigControllerGroup.setVisibility(GONE);
        findViewById(R.id.iv_exit_full).setOnClickListener(this);
        findViewById(R.id.tv_record_name);
        findViewById(R.id.iv_capture_big).setOnClickListener(this);
        findViewById(R.id.iv_record_big).setOnClickListener(this);
        mCbPlayBig = findViewById(R.id.cb_play_big);
        mCbPlayBig.setOnCheckedChangeListener(mPlayPauseListener);
        mSeekBarBig = findViewById(R.id.seek_bar_big);
        mSeekBarBig.setOnSeekBarChangeListener(new SeekListener());
        mTvBeginTimeBig = findViewById(R.id.tv_time_begin_big);
        mTvEndTimeBig = findViewById(R.id.tv_time_end_big);

        // The animator receives both groups, and animateSmallGroup/animateBigGroup ask it to slide
        // them in or out.
        mPlayAnimator = new BackPlayAnimator(getContext(), mSmallControllerGroup, mBigControllerGroup);
    }

    @Override
    public void associate(IBackPlayer player) {
        mPlayer = player;
    }

    @Override
    public void addOrientationWatcher(ScreenOrientationWatcher watcher) {
        mOrientationWatcher = watcher;
    }

    /**
     * Returns a constant false, so the record button in onClick always takes the startRecord
     * branch.
     */
    @Override
    public boolean getRecordStatus() {
        return false;
    }


    private VideoTimeRecord mVideoTimeRecord;
    private int mPlayTime;
    @Override
    public void beginPlayback(VideoTimeRecord recorder) {
        mVideoTimeRecord = recorder;
        mPlayTime = 0;
        int duration = MrCommonUtils.getRecorderTime(recorder);
        String endTime = OpenSDKUtil.convert2UIDuration(duration);
//        小窗口初始化
        mTvBeginTime.setText("00:00");
        mTvEndTime.setText(endTime);
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(0);

//        大窗口初始化
        mTvBeginTimeBig.setText("00:00");
        mTvEndTimeBig.setText(endTime);
        mSeekBarBig.setMax(duration);
        mSeekBarBig.setProgress(0);
    }

    @Override
    public void setPlayState(boolean isPlaying) {
        mCbPlay.setOnCheckedChangeListener(null);
        mCbPlayBig.setOnCheckedChangeListener(null);
        mCbPlay.setChecked(isPlaying);
        mCbPlayBig.setChecked(isPlaying);
        mCbPlay.setOnCheckedChangeListener(mPlayPauseListener);
        mCbPlayBig.setOnCheckedChangeListener(mPlayPauseListener);

        if (isPlaying) {
            mHandler.removeCallbacks(mUpdatePlayTimeRunnable);
            mHandler.postDelayed(mUpdatePlayTimeRunnable, 1000);
        } else {
            mHandler.removeCallbacks(mUpdatePlayTimeRunnable);
        }
    }

    @Override
    public void notifySeekTime(int currentTime) {
        mPlayTime = currentTime;
        mHandler.removeCallbacks(mUpdatePlayTimeRunnable);
        mHandler.postDelayed(mUpdatePlayTimeRunnable, 1000);
        mSeekBar.setProgress(currentTime);
        mSeekBarBig.setProgress(currentTime);
    }

    /**
     * Advances the shown position by one second per run and reposts itself. The maximum is
     * recomputed from the current record each time. For example, with a maximum of 125 a run at
     * 124 shows 125, and the following run calls pausePlay, which unchecks the visible box so
     * PlayPauseListener pauses the player.
     */
    private final Runnable mUpdatePlayTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoTimeRecord == null) return;
            int maxTime = MrCommonUtils.getRecorderTime(mVideoTimeRecord);
            if (mPlayTime < maxTime) {
                mPlayTime++;
                mTvBeginTime.setText(OpenSDKUtil.convert2UIDuration(mPlayTime));
                mTvBeginTimeBig.setText(OpenSDKUtil.convert2UIDuration(mPlayTime));
                mSeekBar.setProgress(mPlayTime);
                mSeekBarBig.setProgress(mPlayTime);
                mHandler.postDelayed(mUpdatePlayTimeRunnable, 1000);
            } else {
                pausePlay();
            }
        }
    };

    @Override
    public void syncRecordState(boolean isRecording) {
        mRecordGroup.setVisibility(isRecording ? VISIBLE : GONE);
        if (isRecording) {
            beginRecordTimer();
        } else {
            stopRecordTimer();
        }
    }

    @Override
    public void detach() {
        mPlayer = null;
    }

    @Override
    public void startPlay(VideoTimeRecord record, Calendar begin) {
        mPlayer.startPlay(record, begin);
    }

    @Override
    public void stopPlay() {
        mPlayer.stopPlay();
    }

    @Override
    public void destroy() {
        mPlayer.destroy();
    }

    @Override
    public void capture() {
        mPlayer.capture();
    }

    @Override
    public void startRecord() {
        mPlayer.startRecord();
    }

    @Override
    public void stopRecord() {
        mPlayer.stopRecord();
    }


    @Override
    public void fullScreen() {
        if (mOrientationWatcher == null) {
            ELogUtils.e(TAG, "方向感应器未设置，无法旋转屏幕");
            return;
        }
        mIsFull = true;
        mOrientationWatcher.setLandscape();
        syncViewState();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBigControllerGroup.setVisibility(VISIBLE);
                mSmallControllerGroup.setVisibility(GONE);
            }
        }, 200);
        mHandler.postDelayed(mAutoHideRunnable, 5000);
    }

    @Override
    public void smallScreen() {
        if (mOrientationWatcher == null) {
            ELogUtils.e(TAG, "方向感应器未设置，无法旋转屏幕");
            return;
        }
        mIsFull = false;
        mOrientationWatcher.setPortrait();
        syncViewState();
        mHandler.removeCallbacks(mAutoHideRunnable);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSmallControllerGroup.setVisibility(VISIBLE);
                mBigControllerGroup.setVisibility(GONE);
            }
        }, 200);
    }

    @Override
    public void loadingPlayer() {
        mLLPlayProgress.setVisibility(VISIBLE);
    }

    @Override
    public void loadPlayerFailed() {
        mLLPlayProgress.setVisibility(GONE);
        mLoadFailGroup.setVisibility(VISIBLE);
    }

    @Override
    public void loadPlayerSuccess() {
        mLLPlayProgress.setVisibility(GONE);
        mLoadFailGroup.setVisibility(GONE);
    }

    @Override
    public void pausePlay() {
        if (mOrientationWatcher.isPortrait()) {
            mCbPlay.setChecked(false);
        } else {
            mCbPlayBig.setChecked(false);
        }
    }

    @Override
    public void resumePlay() {
        if (mOrientationWatcher.isPortrait()) {
            mCbPlay.setChecked(true);
        } else {
            mCbPlayBig.setChecked(true);
        }
    }

    @Override
    public void seek(int currentTime) {
        mPlayer.seek(currentTime);
    }

    @Override
    public void onClick(View v) {
        mHandler.removeCallbacks(mAutoHideRunnable);
        if (mIsFull) {
            mHandler.postDelayed(mAutoHideRunnable, 5000);
        }

        switch (v.getId()) {
            // Only logs; the retry button does not restart playback here.
            case R.id.btn_retry_play:
                ELogUtils.d(TAG, "-- 回放加载失败，重试播放 --");
                break;
            case R.id.iv_capture_big:
                ELogUtils.d(TAG, "-- 点击截屏按键 --");
                capture();
                break;
            case R.id.iv_record_big:
                ELogUtils.d(TAG, "-- 点击录像按键 --");
                if (getRecordStatus()) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.iv_full_screen:
                ELogUtils.d(TAG, "-- 点击切全屏 --");
                fullScreen();
                break;
            case R.id.iv_exit_full:
                ELogUtils.d(TAG, "-- 点击切小屏 --");
                smallScreen();
                break;
            default:
                if (mOrientationWatcher != null) {
                    if (mOrientationWatcher.isPortrait()) {
                        animateSmallGroup();
                    } else {
                        animateBigGroup();
                    }
                }
                break;
        }
    }

    /**
     * Seeks only when the finger is lifted, so dragging does not issue a seek for every
     * intermediate position; the progress value is in seconds, per beginPlayback.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            ELogUtils.i(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ELogUtils.i(TAG, "onStopTrackingTouch");
            int progress = seekBar.getProgress();
            seek(progress);
        }
    }


    /**
     * Reacts only to user-driven or pausePlay/resumePlay changes, because setPlayState detaches it
     * while it syncs the boxes. Checking restarts the one-second ticker before resuming the
     * player; unchecking stops the ticker.
     */
    private class PlayPauseListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ELogUtils.d(TAG, buttonView.getTag() + " isChecked ->" + isChecked);
            if (mPlayer != null) {
                if (isChecked) {
                    mHandler.removeCallbacks(mUpdatePlayTimeRunnable);
                    mHandler.postDelayed(mUpdatePlayTimeRunnable, 1000);
                    mPlayer.resumePlay();
                } else {
                    mHandler.removeCallbacks(mUpdatePlayTimeRunnable);
                    mPlayer.pausePlay();
                }
            }
        }
    }

    /**
     * Observable.interval first emits 0 one second after subscribing, so the label reads "00:00"
     * at one second and then counts up. Results are observed on the main thread because they set a
     * TextView. The count restarts from zero whenever a new subscription is made.
     */
    private void beginRecordTimer() {
        if (mTimer == null) {
            mTimer = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io()) // 工作线程
                    .observeOn(AndroidSchedulers.mainThread()) // 主线程
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            mRecordTime.setText(OpenSDKUtil.convert2UIDuration(aLong));
                        }
                    });
        }
    }

    /**
     * The field is cleared after disposal so that a later beginRecordTimer can subscribe again.
     */
    private void stopRecordTimer() {
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
            mTimer = null;
        }
    }

    private void syncViewState() {
    }

    private void animateSmallGroup() {
        // The assignment flips the flag inside the condition: if the group is now marked hidden it
        // slides out, otherwise it slides back in.
        if (mIsSmallGroupHidden = !mIsSmallGroupHidden) {
            mPlayAnimator.hideSmallController();
        } else {
            mPlayAnimator.showSmallController();
        }
    }

    private void animateBigGroup() {
        if (mIsBigGroupHidden = !mIsBigGroupHidden) {
            mPlayAnimator.hideBigController();
        } else {
            mPlayAnimator.showBigController();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRecordGroup.getVisibility() == VISIBLE) {
            beginRecordTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every pending callback and message: the ticker, the auto-hide task
        // and any pending group swap. This stops them from touching views after detachment.
        mHandler.removeCallbacksAndMessages(null);
        stopRecordTimer();
    }

    /**
     * Requests the storage permission group and starts recording once it is granted. When it is
     * denied, a dialog offers the app's system settings page; FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from the application context, not an Activity, and the
     * cancel button does nothing.
     */
    private void checkStorage2recordVideo() {
        EPermissionUtils.permission("android.permission-group.STORAGE")
                .callback(new EPermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        ELogUtils.d(TAG, "-- onGranted --");

                        startRecord();
                    }

                    @Override
                    public void onDenied() {
                        ELogUtils.d(TAG, "onDenied->Storage");

                        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.alert_perm_storage_camera),
                                R.string.common_go_setting, R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", EAppUtils.getAppPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        EAppUtils.getApp().startActivity(intent);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                })
                .request();
    }

    /**
     * Same permission flow as checkStorage2recordVideo, except that a grant triggers a capture
     * instead of a recording.
     */
    private void checkStorage2capture() {
        EPermissionUtils.permission("android.permission-group.STORAGE")
                .callback(new EPermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        ELogUtils.d(TAG, "-- onGranted --");

                        capture();
                    }

                    @Override
                    public void onDenied() {
                        ELogUtils.d(TAG, "onDenied->Storage");

                        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.alert_perm_storage_camera),
                                R.string.common_go_setting, R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", EAppUtils.getAppPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        EAppUtils.getApp().startActivity(intent);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                })
                .request();
    }

}
