/*
 * Stacks a GL video surface under a RealPlayController overlay and drives a camera device
 * controller for preview, snapshots, MP4 recording, resolution changes, voice talk, pan-tilt moves
 * and mute. startPlay must run first. It fetches the camera info and controller from the
 * FenrofenUser singleton, and only the SDK's preview-success callback sets mPlayingFlag, which
 * most other actions check before doing anything. Device calls are asynchronous. Their callbacks
 * hop to the UI thread, update flags, push state to the overlay through syncRecordState,
 * syncTalkState or syncLevel, and notify the registered listeners. Captured pictures and stopped
 * recordings go to Rx save jobs held in one CompositeDisposable, and onDetachedFromWindow clears
 * those jobs and stops talk, recording and preview in that order.
 */
package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.fenrofen.logic.BLStorageUtils;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.fenrofen.logic.OpenSDKUtil;
import com.norvidor.ble.fastcon.light.util.BLFileUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.util.rxjava.RxThreadSwitcher;
import com.fenrofen.sdk.FenrofenDeviceController;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.listener.FenrofenDeviceListener;
import com.fenrofen.sdk.listener.FenrofenDeviceRecordMp4Listener;
import com.fenrofen.sdk.listener.FenrofenDeviceTalkVolumeListener;
import com.fenrofen.sdk.listener.FenrofenDeviceVideoStopListener;
import com.dormelin.ppsplayer.PPSGLSurfaceView;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The overlay receives this view through associate in the constructor. State flows back to the
 * overlay through the sync calls in the device callbacks below.
 */
public class RealPlayView extends FrameLayout implements IRealPlayer, IRealPlaySet {

    public static final String TAG = RealPlayView.class.getSimpleName();

    /**
     * Holds the picture and video save jobs started by notifySystemPicture and notifySystemVideo.
     * clear() in onDetachedFromWindow disposes every job still held and leaves the container
     * reusable.
     */
    private final CompositeDisposable mDisposableContainer = new CompositeDisposable();

    /**
     * Render target passed to startPreview and changeVideoResolution. It is set to null in
     * onDetachedFromWindow after its renderer is disabled.
     */
    private PPSGLSurfaceView mSurfaceView;

    private CameraInfo mCameraInfo;

    /**
     * Stays null until startPlay runs. onDetachedFromWindow uses that null to skip the device
     * teardown.
     */
    private FenrofenDeviceController mDeviceController;

    private CameraAbility mCameraAbility;

    private RealPlayController mRealPlayController;

    private ScreenOrientationWatcher mOrientationWatcher;

    /**
     * A value taken from CameraAbility's level list: the first entry on start, then only the level
     * confirmed by a successful changeVideoResolution. getLevel returns it.
     */
    private int mVideoLevel;
    /**
     * Path requested by the latest startRecord. The stopRecordMP4 success path hands it to
     * notifySystemVideo.
     */
    private String mVideoPath;

    private OnRecordListener mRecordListener;
    /**
     * True from a confirmed start until a stop or interrupt ends the recording. A failed stop
     * keeps it true.
     */
    private boolean mRecordingFlag;
    /**
     * True while a start or stop request is in flight. In that state both startRecord and
     * stopRecord only echo the current state back to the overlay.
     */
    private boolean mRecordSwitchFlag;
    /**
     * Wall-clock milliseconds of the confirmed start, or 0 when no recording is running.
     * stopRecord uses it for the six-second minimum.
     */
    private long mRecordBeginTime;
    /**
     * True only while onDetachedFromWindow calls stopRecord, so the minimum length is not applied.
     */
    private boolean mDetachingFlag;

    private OnTalkListener mTalkListener;
    /**
     * Talk state confirmed by the SDK. It changes only in the success callbacks of startVoiceTalk
     * and stopVoiceTalk.
     */
    private boolean mTalkingFlag;
    /**
     * Blocks a second talk request while one is in flight. Every talk callback clears it on the UI
     * thread.
     */
    private boolean mTalkSwitchFlag;

    /**
     * Last value passed to setMute. It is not reset when playback stops.
     */
    private boolean mMuteFlag;
    /**
     * Direction of the running pan-tilt move, or null after a stop. It lets moveControl ignore
     * repeats of the same direction.
     */
    private String mDirection;

    private OnPreviewListener mPreviewListener;
    /**
     * Set true on the UI thread after preview success. stopPreview success also clears it on the
     * UI thread, but startPreview failure clears it directly on the callback's thread.
     */
    private boolean mPlayingFlag;

    public RealPlayView(Context context) {
        this(context, null);
    }

    public RealPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The surface is added before the overlay, so the FrameLayout draws the controls on top of the
     * video. Both children fill the view, and keepScreenOn on the surface keeps the display awake
     * while it is shown.
     */
    public RealPlayView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        mSurfaceView = new PPSGLSurfaceView(getContext());
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceView.setKeepScreenOn(true);
        addView(mSurfaceView);

        mRealPlayController = new RealPlayController(context);
        mRealPlayController.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRealPlayController);

        mRealPlayController.associate(this);
    }

    /**
     * Labels pair by index with levelTypeList, and the count of levels picks them. One value gives
     * the standard label only, two add the high label, and three or more add the high and super
     * labels. The labels stop at three, while the value list goes to the overlay unchanged.
     */
    private void initLevelList(Context context) {
        List<String> list = new ArrayList<>();
        /* 先获取列表类型集合 */
        List<Integer> levelTypeList = mCameraAbility.getLevelTypeList();
        list.add(context.getString(R.string.camera_standard_definition));//0 标清
        if (levelTypeList.size() == 2) {
            list.add(context.getString(R.string.camera_high_definition));//1 高清
        } else if (levelTypeList.size() >= 3) {
            list.add(context.getString(R.string.camera_high_definition));//1 高清
            list.add(context.getString(R.string.camera_super_definition));//2 超清
        }
        mRealPlayController.setLevelList(list);
        mRealPlayController.setLevelValList(levelTypeList);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setOrientationWatcher(ScreenOrientationWatcher watcher) {
        mOrientationWatcher = watcher;
        mRealPlayController.addOrientationWatcher(watcher);
    }

    @Override
    public void loadingPlayer() {

    }

    @Override
    public void loadPlayerFailed() {

    }

    @Override
    public void loadPlayerSuccess() {

    }

    @Override
    public void startPlay() {
        // Camera info and controller are re-read from the FenrofenUser singleton on every start, so
        // they follow the currently selected device.
        mCameraInfo = FenrofenUser.getInstance().getCameraInfo();
        mDeviceController = FenrofenUser.getInstance().getController();

        // If the ability list is empty, mVideoLevel keeps its previous value (0 on the first
        // start), and the overlay's level lists are not touched. With three values, the first
        // becomes the start level and the overlay gets three labels.
        mCameraAbility = CameraAbility.getInstance();
        List<Integer> levelTypeList = mCameraAbility.getLevelTypeList();
        if (!levelTypeList.isEmpty()) {
            mVideoLevel = levelTypeList.get(0);
            initLevelList(EAppUtils.getApp());
        }

        // mPreviewListener is called without a null check, so setPreviewListener must run before
        // the preview succeeds. Failure only clears mPlayingFlag and does not notify the listener.
        // The video-stop listener is empty, so a closed stream leaves mPlayingFlag unchanged.
        mDeviceController.startPreview(mSurfaceView, mVideoLevel, new FenrofenDeviceListener() {
                        @Override
                        public void onSuccess(String s) {
                            ELogUtils.e(TAG, "startPreview onSuccess -> " + s);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPlayingFlag = true;
                                    mPreviewListener.onPreviewChanged(true);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String s) {
                            ELogUtils.e(TAG, "startPreview onFailed -> " + s);
                            mPlayingFlag = false;
                        }
                    }, new FenrofenDeviceVideoStopListener() {
                        @Override
                        public void onVideoClosed(int reason) {
                        }
                    }
        );
    }

    @Override
    public void stopPlay() {
        // Unlike the other actions, this call is not gated on mPlayingFlag. The flag and the
        // preview listener change only when the stop succeeds, and a failed stop only logs.
        mDeviceController.stopPreview(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String s) {
                ELogUtils.e(TAG, "stopPreview onSuccess -> " + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlayingFlag = false;
                        mPreviewListener.onPreviewChanged(false);
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                ELogUtils.e(TAG, "stopPreview onFailed -> " + s);
            }
        });
    }

    @Override
    public void capture() {
        // Without a running preview, or when external storage is not mounted, the call returns
        // silently with no toast or callback.
        if(!mPlayingFlag) {
            return;
        }

        String capturesFolder = OpenSDKUtil.getCapturesFolder();
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            // The name carries the current millis, for example BL_CAPTURE_<millis>.jpg inside the
            // captures folder, so successive shots get distinct files.
            final String fileName = "BL_CAPTURE_" + System.currentTimeMillis() + ".jpg";
            final String captureFilepath = capturesFolder + File.separator + fileName;
            ELogUtils.e(TAG, "capture filepath ->" + captureFilepath);
            // The shutter sound plays before the snapshot request, whatever its result.
            AudioPlayUtil.getInstance().playAudioFile(AudioPlayUtil.CAPTURE_SOUND);
            mDeviceController.snapshot(captureFilepath, new FenrofenDeviceListener() {
                @Override
                public void onSuccess(String s) {
                    ELogUtils.e(TAG, "snapshot onSuccess -> " + s);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getContext().getString(R.string.camera_capture_suc));
                            // The snapshot file is a temporary copy. notifySystemPicture copies it
                            // to external storage and then deletes it.
                            notifySystemPicture(captureFilepath);
                        }
                    });
                }

                @Override
                public void onFailed(String s) {
                    ELogUtils.e(TAG, "snapshot onFailed -> " + s);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getContext().getString(R.string.camera_capture_fail));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setRecordListener(OnRecordListener listener) {
        mRecordListener = listener;
    }

    @Override
    public void setPreviewListener(OnPreviewListener listener) {
        mPreviewListener = listener;
    }

    @Override
    public void startRecord() {
        // When the preview is not running or a switch is pending, the current state is echoed
        // back, so the overlay button does not stay in the toggled position the user tapped.
        if(!mPlayingFlag || mRecordSwitchFlag) {
            // not ready to switch: report the current state back
            mRealPlayController.syncRecordState(mRecordingFlag);
            if (mRecordListener != null) {
                mRecordListener.onRecord(mRecordingFlag);
            }
            return;
        }
        // An already running recording reports true again instead of starting a second file.
        if(mRecordingFlag) {
            mRealPlayController.syncRecordState(true);
            if (mRecordListener != null) {
                mRecordListener.onRecord(true);
            }
            return;
        }
        // Set before the SDK call, so a second tap during the request falls into the first branch
        // above.
        mRecordSwitchFlag = true;
        // File name is the current millis plus .mp4 in the records folder. mVideoPath keeps it for
        // the later copy.
        mVideoPath = OpenSDKUtil.getRecordsFolder() + File.separator + System.currentTimeMillis() + ".mp4";
        ELogUtils.e(TAG, "recorded video file videoPath is " + mVideoPath);
        mDeviceController.startRecordMP4(mVideoPath, new FenrofenDeviceListener() {
                    @Override
                    public void onSuccess(String s) {
                        ELogUtils.e(TAG, "startRecordMP4 onSuccess -> " + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getContext().getString(R.string.camera_record_begin));
                                // The six-second minimum counts from the confirmed start on the UI
                                // thread, not from the tap.
                                mRecordBeginTime = System.currentTimeMillis();
                                mRecordingFlag = true;
                                mRecordSwitchFlag = false;
                                mRealPlayController.syncRecordState(true);
                                if (mRecordListener != null) {
                                    mRecordListener.onRecord(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String s) {
                        ELogUtils.e(TAG, "startRecordMP4 onFailed -> " + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // mRecordingFlag is left alone here because it was false on this
                                // path.
                                showToast(getContext().getString(R.string.camera_record_begin_error));
                                mRecordBeginTime = 0L;
                                mRecordSwitchFlag = false;
                                mRealPlayController.syncRecordState(false);
                                if (mRecordListener != null) {
                                    mRecordListener.onRecord(false);
                                }
                            }
                        });

                    }
                }, new FenrofenDeviceRecordMp4Listener() {
                    @Override
                    public void RecordMp4Interrupt(int code) {
                        ELogUtils.e(TAG, "RecordMp4Interrupt code -> " + code);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code > 0) {
                                    showToast(getContext().getString(R.string.camera_record_suc));
                                } else {
                                    showToast(getContext().getString(R.string.camera_record_fail));
                                }
                                resetRecordState();
                            }
                        });
                    }
                }
        );
    }

    /** The state after a recording ends, whether stopped or interrupted. */
    private void resetRecordState() {
        // Zeroing the begin time makes a later stopRecord take its not-recording branch instead of
        // issuing another stop.
        mRecordBeginTime = 0L;
        mRecordingFlag = false;
        mRecordSwitchFlag = false;
        mRealPlayController.syncRecordState(false);
        if (mRecordListener != null) {
            mRecordListener.onRecord(false);
        }
    }

    @Override
    public void stopRecord() {
        if(!mPlayingFlag || mRecordSwitchFlag) {
            // not ready to switch: report the current state back
            mRealPlayController.syncRecordState(mRecordingFlag);
            if (mRecordListener != null) {
                mRecordListener.onRecord(mRecordingFlag);
            }
            return;
        }
        // A zero begin time means the start was never confirmed, so there is nothing to stop and
        // false is reported.
        if(!mRecordingFlag || mRecordBeginTime == 0L) {
            mRealPlayController.syncRecordState(false);
            if (mRecordListener != null) {
                mRecordListener.onRecord(false);
            }
            return;
        }
        // recordings shorter than 6 seconds are not stopped, except on detach
        if(!mDetachingFlag && System.currentTimeMillis() - mRecordBeginTime < 6*1000L) {
            showToast(getContext().getString(R.string.camera_record_time_short));
            mRealPlayController.syncRecordState(true);
            if (mRecordListener != null) {
                mRecordListener.onRecord(true);
            }
            return;
        }

        // Blocks further start or stop taps until the SDK answers.
        mRecordSwitchFlag = true;
        mDeviceController.stopRecordMP4(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String s) {
                ELogUtils.e(TAG, "stopRecordMP4 onSuccess -> " + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getContext().getString(R.string.camera_record_stop));
                        // State is reset before the copy starts, so the overlay shows "not
                        // recording" even while the file is still being saved.
                        resetRecordState();
                        if(mVideoPath != null) {
                            notifySystemVideo(mVideoPath);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                ELogUtils.e(TAG, "stopRecordMP4 onFailed -> " + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getContext().getString(R.string.camera_record_stop_error));
                        // A failed stop restores the recording state, so the user can try stopping
                        // again.
                        mRecordingFlag = true;
                        mRecordSwitchFlag = false;
                        mRealPlayController.syncRecordState(true);
                        if (mRecordListener != null) {
                            mRecordListener.onRecord(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean getRecordStatus() {
        return mRecordingFlag;
    }

    @Override
    public void fullScreen() {
        mRealPlayController.fullScreen();
    }

    @Override
    public void smallScreen() {
        mRealPlayController.smallScreen();
    }

    @Override
    public void changeLevel(int level, final String val) {
        if(!mPlayingFlag) {
            return;
        }

        mDeviceController.changeVideoResolution(mSurfaceView, level, new FenrofenDeviceListener() {
                    @Override
                    public void onSuccess(String s) {
                        ELogUtils.e(TAG, "changeLevel onSuccess -> " + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getContext().getString(R.string.camera_definition_change_suc));
                                mVideoLevel = level;
                                mRealPlayController.syncLevel(level, val);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String s) {
                        ELogUtils.e(TAG, "changeLevel onFailed -> " + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getContext().getString(R.string.camera_definition_change_fail));
                            }
                        });
                    }
                }, new FenrofenDeviceVideoStopListener() {
                    @Override
                    public void onVideoClosed(int reason) {
                    }
                }
        );
    }

    @Override
    public int getLevel() {
        return mVideoLevel;
    }

    @Override
    public void setTalkListener(OnTalkListener listener) {
        mTalkListener = listener;
    }

    @Override
    public void startTalk() {
        // Unlike the record methods, these guards return without syncing the overlay or calling
        // the talk listener.
        if(!mPlayingFlag) {
            return;
        }
        if(mTalkSwitchFlag) {
            return;
        }
        if(mTalkingFlag) {
            return;
        }
        mTalkSwitchFlag = true;
        // The talk type comes from the camera info read in startPlay.
        int talkType = MrCommonUtils.getTalkType(mCameraInfo);
        mDeviceController.startVoiceTalk(talkType, new FenrofenDeviceListener() {
                    @Override
                    public void onSuccess(String s) {
                        ELogUtils.e(TAG, "startTalk onSuccess -> " + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getContext().getString(R.string.camera_open_talk_suc));
                                mTalkingFlag = true;
                                mTalkSwitchFlag = false;
                                mRealPlayController.syncTalkState(true);
                                if (mTalkListener != null) {
                                    mTalkListener.onTalk(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String s) {
                        ELogUtils.e(TAG, "startTalk onFailed -> " + s);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getContext().getString(R.string.camera_open_talk_fail));
                                // mTalkingFlag stays false, so the next startTalk can try again.
                                mTalkSwitchFlag = false;
                                mRealPlayController.syncTalkState(false);
                                if (mTalkListener != null) {
                                    mTalkListener.onTalk(false);
                                }
                            }
                        });
                    }
                }, new FenrofenDeviceTalkVolumeListener() {
                    @Override
                    public void onTalkVolume(int i) {
                    }

                    @Override
                    public void onFailed(String s) {
                    }
                }
        );
    }

    @Override
    public void stopTalk() {
        // Mirrors startTalk: no preview, a pending switch or no open talk ends the call silently.
        if(!mPlayingFlag) {
            return;
        }
        if(mTalkSwitchFlag) {
            return;
        }
        if(!mTalkingFlag) {
            return;
        }
        mTalkSwitchFlag = true;
        mDeviceController.stopVoiceTalk(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String s) {
                ELogUtils.e(TAG, "stopTalk onSuccess -> " + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getContext().getString(R.string.camera_close_talk_suc));
                        mTalkingFlag = false;
                        mTalkSwitchFlag = false;
                        mRealPlayController.syncTalkState(false);
                        if (mTalkListener != null) {
                            mTalkListener.onTalk(false);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String s) {
                ELogUtils.e(TAG, "stopTalk onFailed -> " + s);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getContext().getString(R.string.camera_close_talk_fail));
                        // A failed stop keeps mTalkingFlag true and resyncs the overlay to
                        // talking.
                        mTalkSwitchFlag = false;
                        mRealPlayController.syncTalkState(true);
                        if (mTalkListener != null) {
                            mTalkListener.onTalk(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean getTalkStatus() {
        return mTalkingFlag;
    }

    @Override
    public void moveControl(String direction) {
        // When the preview is not running, even a stop request is dropped, and mDirection keeps
        // its old value.
        if(!mPlayingFlag) {
            return;
        }
        // A null direction means the move ends. The stop goes to the FenrofenUser singleton, not
        // to mDeviceController.
        if(direction == null) {
            mDirection = null;

            FenrofenUser.getInstance().stopPTZControl();
            return;
        }
        // Repeated events for a held direction are ignored, so the move is not restarted for each
        // event.
        if(direction.equals(mDirection)) {
            return;
        }
        ELogUtils.e(TAG, "moveControl direction -> " + direction);
        mDirection = direction;

        // Switching direction stops the previous move before starting the new one.
        FenrofenUser.getInstance().stopPTZControl();
        FenrofenUser.getInstance().startPTZControl(direction);
    }

    @Override
    public void mute(boolean haveMute) {
        // Ignored without a running preview, so neither mMuteFlag nor the device changes.
        if(!mPlayingFlag) {
            return;
        }
        ELogUtils.e(TAG, "mute -> " + haveMute);
        mMuteFlag = haveMute;
        mDeviceController.setMute(haveMute);
    }

    @Override
    public boolean getMuteStatus() {
        return mMuteFlag;
    }

    @Override
    public void destroy() {

    }

    private void notifySystemPicture(final String filepath) {
        // Earlier saves still pending keep running; onDetachedFromWindow clears them all.
        Disposable disposable = Single.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        ELogUtils.e(TAG, "开始保存图片...");
                        // The copy keeps the temporary file's name. If it throws, deleteFile is
                        // skipped, the temporary file stays, and the BiConsumer gets the
                        // throwable.
                        BLStorageUtils.saveBitmap2external(new File(filepath).getName(), filepath);
                        BLFileUtils.deleteFile(filepath);
                        return true;
                    }
                }).compose(RxThreadSwitcher.<Boolean>switchSingle())
                .subscribe(new BiConsumer<Boolean, Throwable>() {
                    @Override
                    public void accept(Boolean result, Throwable throwable) throws Exception {
                        // The Boolean result is not used. Only the presence of a throwable selects
                        // the log line.
                        if (throwable == null) {
                            ELogUtils.e(TAG, "保存图片成功...");
                        } else {
                            ELogUtils.e(TAG, "保存图片失败...");
                            throwable.printStackTrace();
                        }
                    }
                });
        mDisposableContainer.add(disposable);
    }

    private void notifySystemVideo(final String filepath) {
        // Shares the container with picture saves; neither disposes the other.
        Disposable disposable = Single.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        ELogUtils.e(TAG, "开始保存录像...");
                        // The temporary file is deleted only after the copy returns without
                        // throwing.
                        BLStorageUtils.saveVideo2external(new File(filepath).getName(), filepath);
                        BLFileUtils.deleteFile(filepath);
                        return true;
                    }
                }).compose(RxThreadSwitcher.<Boolean>switchSingle())
                .subscribe(new BiConsumer<Boolean, Throwable>() {
                    @Override
                    public void accept(Boolean result, Throwable throwable) throws Exception {
                        if (throwable == null) {
                            ELogUtils.e(TAG, "保存录像成功...");
                        } else {
                            ELogUtils.e(TAG, "保存录像失败...");
                            throwable.printStackTrace();
                        }
                    }
                });
        mDisposableContainer.add(disposable);
    }

    private void showToast(String msg) {
        // Single path for user messages from every callback above, all of which call it on the UI
        // thread.
        EToastUtils.show(msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing here abandons any picture or video copy still running when the view leaves the
        // window.
        mDisposableContainer.clear();
        // A null controller means startPlay never ran, so there is no session to stop. stopTalk
        // and stopRecord still return early unless the preview is playing. Here stopRecord also
        // stops a recording shorter than 6 seconds.
        if (mDeviceController != null) {
            // Order: detach the overlay, stop talk, stop the recording with the detach flag
            // raised, then stop the preview. The stop results still arrive later through the
            // callbacks.
            mRealPlayController.detach();
            stopTalk();
            // stopRecord reads the flag synchronously in its length check before the async
            // request, so raising it around this one call is enough.
            mDetachingFlag = true;
            stopRecord();
            mDetachingFlag = false;
            stopPlay();
        }
        // Rendering is switched off before the surface reference is dropped.
        if (mSurfaceView != null && mSurfaceView.renderer != null) {
            mSurfaceView.renderer.enableRender(false);
        }
        // Removes both the surface and the overlay added in the constructor.
        removeAllViews();
        mSurfaceView = null;
    }

}
