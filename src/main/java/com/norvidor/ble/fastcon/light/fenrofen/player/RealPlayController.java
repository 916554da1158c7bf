/*
 * Hosts the on-screen controls for a live camera player: it inflates the controller layout, wires
 * the buttons and the direction pad to itself, and forwards playback, capture, recording, talk,
 * mute, quality-level and pan commands to an associated IRealPlayer. A player must be attached
 * with associate before any command or click reaches it. An orientation watcher must be set before
 * fullScreen or smallScreen can rotate the screen. The player reports state back through
 * syncLevel, syncTalkState and syncRecordState, which update the level label, the talk flag and a
 * per-second recording timer. In landscape, a main-thread handler hides the full-screen controls 5
 * seconds after the last click, and RealPlayAnimator animates the control groups in and out.
 */
package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.fenrofen.logic.OpenSDKUtil;
import com.norvidor.ble.fastcon.light.fenrofen.ui.view.DirectionView;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RealPlayController extends FrameLayout implements IRealController, View.OnClickListener {

    private static final String TAG = "RealPlayController";
    private static final int RECORD_VIDEO_TIME = 600;
    private BLProgressDialog mOpenTalkDialog;

    /**
     * Bound to the main looper, so the delayed visibility changes and the auto-hide run on the UI
     * thread. onDetachedFromWindow clears every pending message.
     */
    private final android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());

    private RealPlayAnimator mPlayAnimator;

    private ViewGroup mLLPlayProgress;
    private ViewGroup mLoadFailGroup;
    private FrameLayout mSmallControllerGroup;

    private FrameLayout mBigControllerGroup;
    private ViewGroup mBigLevelGroup;
    private ViewGroup mBigDirectionGroup;
    private TextView mTvTitleFull;
    private TextView mTvLevelFull;

    private ViewGroup mRecordGroup;
    private TextView mRecordTime;
    private ImageView mIvTalkFlag;

    private IRealPlayer mPlayer;
    private ScreenOrientationWatcher mOrientationWatcher;

    private ImageView mIvMuteBig;

    private ImageView mIvMicBig;

    /**
     * Labels shown in the quality picker, read index by index in showLevelView. Each entry pairs
     * with the value at the same index in mLevelTypeList.
     */
    private List<String> mLevelList = new ArrayList<>();

    /**
     * Level values passed to the player when a picker entry is chosen. It must hold at least as
     * many entries as mLevelList, or choosing a later entry throws IndexOutOfBoundsException.
     */
    private List<Integer> mLevelTypeList = new ArrayList<>();

    public void setLevelList(List<String> levelList) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up the next time the picker opens.
        this.mLevelList = levelList;
    }
    public void setLevelValList(List<Integer> levelList) {
        this.mLevelTypeList = levelList;
    }
    /**
     * 是否全屏
     */
    private boolean mIsFull;
    /**
     * 当前画质等级
     */
    private int mLevel;
    /**
     * 小屏控制栏是否隐藏
     */
    private boolean mIsSmallGroupHidden;
    /**
     * 全屏控制栏是否隐藏
     */
    private boolean mIsBigGroupHidden;

    /**
     * Holds the running per-second recording ticker. It is null when no ticker is active, which
     * lets beginRecordTimer avoid starting a second one.
     */
    private Disposable mTimer;

    public RealPlayController(Context context) {
        this(context, null);
    }

    public RealPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The click listener is registered on the controller itself as
     * well, so taps on empty space reach onClick and fall into its default branch.
     */
    public RealPlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ELogUtils.d(TAG, "创建controller，构造函数被调用");

        LayoutInflater.from(context).inflate(R.layout.layout_realplay_controller, this);
        setBackgroundResource(R.color.transparent);
        setOnClickListener(this);

        mLLPlayProgress = findViewById(R.id.ll_loading_player);
        mLoadFailGroup = findViewById(R.id.ll_load_player_failed);
        findViewById(R.id.btn_retry_play).setOnClickListener(this);

        mTvTitleFull = findViewById(R.id.tv_camera_title_big);
        mTvLevelFull = findViewById(R.id.tv_video_level_big);

        mRecordGroup = findViewById(R.id.ll_recording);
        mRecordTime = findViewById(R.id.tv_record_time);
        mIvTalkFlag = findViewById(R.id.iv_talk_flag);

        mSmallControllerGroup = findViewById(R.id.fl_group_small);

        mBigControllerGroup = findViewById(R.id.fl_group_big_normal);
        mBigDirectionGroup = findViewById(R.id.cl_group_big_yt);
        mBigLevelGroup = findViewById(R.id.ll_group_big_change_level);
        findViewById(R.id.iv_exit_full_big).setOnClickListener(this);
        findViewById(R.id.iv_capture).setOnClickListener(this);
        findViewById(R.id.iv_capture_yt).setOnClickListener(this);
        findViewById(R.id.iv_record).setOnClickListener(this);
        findViewById(R.id.iv_record_yt).setOnClickListener(this);
        findViewById(R.id.iv_show_yt_big).setOnClickListener(this);
        findViewById(R.id.tv_video_level_big).setOnClickListener(this);
        mIvMicBig = findViewById(R.id.iv_mic_phone_big);
        mIvMicBig.setOnClickListener(this);
        mIvMuteBig = findViewById(R.id.iv_mute_big);
        // Image level 1 is the muted icon and 0 the unmuted one, matching syncViewState and the
        // mute click. The button starts out showing muted.
        mIvMuteBig.setImageLevel(1);
        mIvMuteBig.setOnClickListener(this);

        // The animator gets the small group, the full-screen group, the pan group and the level
        // group, and later shows or hides them as a set.
        mPlayAnimator = new RealPlayAnimator(getContext(), mSmallControllerGroup, mBigControllerGroup, mBigDirectionGroup, mBigLevelGroup);
        mOpenTalkDialog = BLProgressDialog.createDialog(getContext(), R.string.camera_ready_to_talk);

        ((DirectionView) findViewById(R.id.dv_big)).listener(new DirectionView.DirectionListener() {
            @Override
            public void onStatusChanged(DirectionView directionView, int angle, int power, int direction) {
                ELogUtils.d(TAG, "Direction change -> angle = " + angle + " , power = " + power + " , direction = " + direction);
                // Drags that are too weak are dropped. For example, power 30 is ignored, while
                // power 80 with DIRECTION_LEFT sends "left".
                if (power < 50) {
                    // powerFactor过低，忽略
                    return;
                }
                // 方向值映射为云台指令
                String directionStr = null;
                switch (direction) {
                    case DirectionView.DIRECTION_RIGHT:
                        directionStr = "right";
                        break;
                    case DirectionView.DIRECTION_UP:
                        directionStr = "up";
                        break;
                    case DirectionView.DIRECTION_LEFT:
                        directionStr = "left";
                        break;
                    case DirectionView.DIRECTION_DOWN:
                        directionStr = "down";
                        break;
                }
                // A direction value outside the four cases leaves directionStr null, and that null
                // is still passed to the player.
                moveControl(directionStr);
            }
        });
    }

    @Override
    public void associate(IRealPlayer player) {
        // Every command method below dereferences mPlayer, so they may only run between associate
        // and detach. Otherwise a NullPointerException is thrown.
        mPlayer = player;
    }

    @Override
    public void addOrientationWatcher(ScreenOrientationWatcher orientationWatcher) {
        this.mOrientationWatcher = orientationWatcher;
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
    public void syncLevel(int level, String levelTxt) {
        // Keeps the level locally only. getLevel reads from the player, not from this field.
        mLevel = level;
        mTvLevelFull.setText(levelTxt);
    }

    @Override
    public void syncTalkState(boolean isTalking) {
        mIvTalkFlag.setVisibility(isTalking ? VISIBLE : GONE);
    }

    @Override
    public void syncRecordState(boolean isRecording) {
        // The recording banner and the timer follow the player's recording state. Stopping
        // disposes the ticker, so the next recording counts from 0 again.
        mRecordGroup.setVisibility(isRecording ? VISIBLE : GONE);
        if (isRecording) {
            beginRecordTimer();
        }else{
            stopRecordTimer();
        }
    }

    @Override
    public void detach() {
        // Clears the player reference without stopping it. Any later click that forwards a command
        // would then throw.
        mPlayer = null;
    }

    @Override
    public void startPlay() {
        mPlayer.startPlay();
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
    public boolean getRecordStatus() {
        return mPlayer.getRecordStatus();
    }

    @Override
    public void changeLevel(int levelType, String levelTxt) {
        mPlayer.changeLevel(levelType, levelTxt);
    }

    @Override
    public int getLevel() {
        return mPlayer.getLevel();
    }

    @Override
    public void startTalk() {
        mPlayer.startTalk();
    }

    @Override
    public void stopTalk() {
        mPlayer.stopTalk();
    }

    @Override
    public boolean getTalkStatus() {
        return mPlayer.getTalkStatus();
    }

    @Override
    public void setTalkListener(OnTalkListener talkListener) {
    }

    @Override
    public void moveControl(String direction) {
        mPlayer.moveControl(direction);
    }

    @Override
    public void mute(boolean isMute) {
        mPlayer.mute(isMute);
    }

    @Override
    public boolean getMuteStatus() {
        return mPlayer.getMuteStatus();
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
        // The full-screen controls are shown 200 ms after the rotation request instead of at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBigControllerGroup.setVisibility(VISIBLE);
            }
        }, 200);
        // Starts the 5-second auto-hide countdown. onClick restarts this countdown on each later
        // click while in full screen.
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
        // Cancels any pending auto-hide so it cannot toggle the full-screen group after leaving
        // full screen.
        mHandler.removeCallbacks(mAutoHideRunnable);
        // After the same 200 ms delay used for entering, all three full-screen groups are hidden,
        // including any open pan or level panel.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBigControllerGroup.setVisibility(GONE);
                mBigDirectionGroup.setVisibility(GONE);
                mBigLevelGroup.setVisibility(GONE);
            }
        }, 200);

    }

    /**
     * Refreshes the full-screen mute icon from the player when entering full screen, because mute
     * may have changed while the big controls were hidden.
     */
    private void syncViewState() {
        if (mIsFull) {
            // 进入全屏，同步mute按钮状态
            boolean isMute = mPlayer.getMuteStatus();
            mIvMuteBig.setImageLevel(isMute ? 1 : 0);
        }

    }

    @Override
    public void onClick(View v) {
        // Any click cancels the pending auto-hide. In full screen it is re-armed for 5 seconds, so
        // the controls stay up while the user keeps interacting.
        mHandler.removeCallbacks(mAutoHideRunnable);
        if (mIsFull) {
            mHandler.postDelayed(mAutoHideRunnable, 5000);
        }
        switch (v.getId()) {
            case R.id.btn_retry_play:
                // 重新加载播放器
                ELogUtils.d(TAG, "-- 视频加载失败，重试播放 --");
                startPlay();
                break;
            case R.id.iv_mic_phone_big:
                // The mic button toggles talk according to the player's current talk status. The
                // talk flag itself changes only when the player calls syncTalkState.
                if (getTalkStatus()) {
                    ELogUtils.d(TAG, "-- 停止语音 --");
                    stopTalk();
                } else {
                    ELogUtils.d(TAG, "-- 开启语音 --");
                    startTalk();
                }
                break;
            case R.id.iv_capture:
            case R.id.iv_capture_yt:
                ELogUtils.d(TAG, "-- 点击截屏按键 --");
                capture();
                break;
            case R.id.iv_record:
            case R.id.iv_record_yt:
                ELogUtils.d(TAG, "-- 点击录像按键 --");
                // Recording toggles by asking the player for its status first. Both the normal
                // record button and the pan-panel record button share this path.
                if (getRecordStatus()) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.iv_show_yt_big:
                ELogUtils.d(TAG, "-- 点击云台按键 --");
                // Cancels the auto-hide that was just re-armed, so the pan panel stays open until
                // the next click.
                mHandler.removeCallbacks(mAutoHideRunnable);
                showYunTaiView();
                break;
            case R.id.iv_mute_big:
                ELogUtils.d(TAG, "-- 点击静音切换按键 --");
                // The icon is set to the state after the toggle. For example, if the player
                // reports muted, the icon goes to level 0 and mute(false) is sent.
                boolean isMute = mPlayer.getMuteStatus();
                mIvMuteBig.setImageLevel(isMute ? 0 : 1);
                mPlayer.mute(!isMute);
                break;
            case R.id.tv_video_level_big:
                ELogUtils.d(TAG, "-- 点击选择清晰度按键 --");
                // Like the pan button, cancels the re-armed auto-hide so the level picker stays
                // open.
                mHandler.removeCallbacks(mAutoHideRunnable);
                showLevelView();
                break;
            case R.id.iv_exit_full_big:
                ELogUtils.d(TAG, "-- 点击小屏按键 --");
                smallScreen();
                break;
            default:
                // 点击空白处，切换控制栏的显示和隐藏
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

    private void animateSmallGroup() {
        // Flips the remembered state and animates to match. Each tap in portrait alternately hides
        // and shows the small bar.
        mIsSmallGroupHidden = !mIsSmallGroupHidden;
        if (mIsSmallGroupHidden) {
            mPlayAnimator.hideSmallController();
        } else {
            mPlayAnimator.showSmallController();
        }
    }

    private void animateBigGroup() {
        // If the full-screen group is visible, the hidden flag is toggled. If it is not visible,
        // for example before the 200 ms show has run, the flag is reset and the group is forced to
        // show, so the flag cannot drift.
        if (mBigControllerGroup.getVisibility() == VISIBLE) {
            mIsBigGroupHidden = !mIsBigGroupHidden;
            if (mIsBigGroupHidden) {
                mPlayAnimator.hideBigController();
            } else {
                mPlayAnimator.showBigController();
            }
        } else {
            mIsBigGroupHidden = false;
            mPlayAnimator.showBigController();
        }
    }

    /**
     * 展示清晰度切换
     */
    private void showLevelView() {
        // Each child of the level group is cast to TextView, so the layout must contain only
        // TextViews there. Children beyond the label count are hidden. For example, with 3
        // children and 2 labels, the third is set GONE.
        for (int i=0;i<mBigLevelGroup.getChildCount();++i){

            TextView childAt = (TextView) mBigLevelGroup.getChildAt(i);
            if (mLevelList.size()>i){
                childAt.setText(mLevelList.get(i));
                // The loop index is captured in a final copy so each click listener picks its own
                // label and level value.
                final int finalI = i;
                childAt.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        // After the player is asked to change level, animateBigGroup toggles the
                        // full-screen controls, which normally hides them.
                        mPlayer.changeLevel(mLevelTypeList.get(finalI),mLevelList.get(finalI));
                        animateBigGroup();
                    }
                });
            }else{
                childAt.setVisibility(GONE);
            }
        }
        mPlayAnimator.showLevelController();
    }

    /**
     * 展示云台操作
     */
    private void showYunTaiView() {
        mPlayAnimator.showMoveController();
    }

    private final Runnable mAutoHideRunnable = new Runnable() {
        // Fires only while the full-screen group is shown. Because animateBigGroup toggles,
        // running it when the group is already hidden would show it again.
        @Override
        public void run() {
            if (!mIsBigGroupHidden) {
                animateBigGroup();
            }
        }
    };

    public void setTitle(String title) {
        this.mTvTitleFull.setText(title);
    }

    private void beginRecordTimer() {
        // The display is reset to zero first. The ticker is created only when none exists, so
        // repeated calls do not stack tickers.
        mRecordTime.setText(OpenSDKUtil.convert2UIDuration(0));
        if (mTimer == null) {
            // Ticks are produced on the io scheduler and delivered on the main thread, so the
            // TextView update happens on the UI thread.
            mTimer = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // interval emits 0 after the first second, so adding 1 shows elapsed
                            // seconds. For example, the third tick carries 2 and displays 3
                            // seconds.
                            mRecordTime.setText(OpenSDKUtil.convert2UIDuration(aLong + 1));
                        }
                    });
        }
    }

    private void stopRecordTimer() {
        if (mTimer != null && !mTimer.isDisposed()) {
            // Nulling after disposal lets beginRecordTimer start a fresh ticker later.
            mTimer.dispose();
            mTimer = null;
        }
    }

    private void checkAudioPermission() {
        // Requests the microphone permission group. On grant, talk starts through the player. On
        // denial, a dialog offers to open this app's system settings page, and cancel does
        // nothing.
        EPermissionUtils.permission(Manifest.permission_group.MICROPHONE).callback(new EPermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                ELogUtils.d(TAG, "-- onGranted --");
                startTalk();
            }

            @Override
            public void onDenied() {
                ELogUtils.d(TAG, "onDenied->MICROPHONE");
                EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.alert_perm_mic_camera), R.string.common_go_setting, R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", EAppUtils.getAppPackageName(), null);
                        intent.setData(uri);
                        // The flag is needed because the intent is started from the application
                        // context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EAppUtils.getApp().startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }).request();
    }

    private void checkStorage2recordVideo() {
        // Requests the storage permission group and starts recording only when it is granted. On
        // denial, the same settings dialog is shown.
        EPermissionUtils.permission(Manifest.permission_group.STORAGE).callback(new EPermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                ELogUtils.d(TAG, "-- onGranted --");
                startRecord();
            }

            @Override
            public void onDenied() {
                ELogUtils.d(TAG, "onDenied->Storage");
                EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.alert_perm_storage_camera), R.string.common_go_setting, R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", EAppUtils.getAppPackageName(), null);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EAppUtils.getApp().startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }).request();
    }

    private void checkStorage2capture() {
        // Requests the storage permission group before capturing. On denial, it shows the storage
        // alert with a shortcut to the app settings page.
        EPermissionUtils.permission(Manifest.permission_group.STORAGE).callback(new EPermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                ELogUtils.d(TAG, "-- onGranted --");
                capture();
            }

            @Override
            public void onDenied() {
                ELogUtils.d(TAG, "onDenied->Storage");
                EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.alert_perm_storage_camera), R.string.common_go_setting, R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", EAppUtils.getAppPackageName(), null);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EAppUtils.getApp().startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }).request();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If a recording banner is still visible when the view returns to a window, the ticker is
        // restarted. It counts from 0, because detaching disposed the earlier one.
        if (mRecordGroup.getVisibility() == VISIBLE) {
            beginRecordTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRecordTimer();
        // Drops every pending runnable, including the 200 ms visibility changes and the auto-hide,
        // so none runs against a detached view.
        mHandler.removeCallbacksAndMessages(null);
    }
}
