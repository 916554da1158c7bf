/*
 * Shows a live camera stream with controls for mute, snapshot, recording, two-way talk, quality
 * level and fullscreen, plus a direction pad for pan-tilt cameras. When the connection succeeds,
 * onConnectResult builds the bottom pager once, binds its listeners to the player view and starts
 * preview. When it fails, an offline panel replaces the camera group. Player callbacks for
 * preview, record and talk close the progress dialog and set the matching checkboxes without
 * firing their listeners again. Opening history stops preview first, and playback is launched only
 * after the player reports that preview has ended; onResume restarts preview on return.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.fenrofen.player.CameraAbility;
import com.norvidor.ble.fastcon.light.fenrofen.player.OnPreviewListener;
import com.norvidor.ble.fastcon.light.fenrofen.player.OnRecordListener;
import com.norvidor.ble.fastcon.light.fenrofen.player.OnTalkListener;
import com.norvidor.ble.fastcon.light.fenrofen.player.RealPlayView;
import com.norvidor.ble.fastcon.light.fenrofen.ui.adapter.CommonPagerAdapter;
import com.norvidor.ble.fastcon.light.fenrofen.ui.view.DirectionView;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.CommonPopup;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RealPlayActivity extends BaseCameraActivity {

    private ViewGroup       mGroupTitleBar;
    private ImageView       mIvBack;
    private ImageView       mIvRight;
    private TextView        mTvTitle;

    /**
     * Holds the player and its controls; it is shown on a successful connection and hidden in
     * favour of mGroupOffline on failure.
     */
    private ViewGroup       mGroupCamera;
    private ViewGroup       mGroupPlayerTop;
    private RealPlayView    mPlayerView;
    private ViewGroup       mGroupPlayerBottom;
    private ViewGroup       mGroupOffline;

    private CheckBox        mCbMute;
    private ImageView       mIvCapture;
    private CheckBox        mCbRecord;
    private ImageView       mIvFullscreen;

    /**
     * Pages are added only in initViewPager, after a successful connection.
     */
    private ViewPager       mVpBottom;
    /**
     * These four views live inside the pager pages, so they stay null until initViewPager inflates
     * them; mDirectView stays null for cameras without pan-tilt.
     */
    private CheckBox        mCbTalk;
    private CheckBox        mCbMove;
    private TextView        mTvHistory;
    private DirectionView   mDirectView;

    private TextView        mTvLevel;

    /**
     * Stream level values reported by the camera ability; index i here matches label i in
     * mLevelList, which showLevelWindow and syncViewState both rely on.
     */
    private List<Integer>   mLevelTypeList;
    /**
     * Created on first use in showLevelWindow and reused after that.
     */
    private CommonPopup     mLevelPopup;

    private BLProgressDialog mProgressDialog;

    /**
     * Quality labels, filled in initCameraAbility in the same order as mLevelTypeList.
     */
    private final List<String> mLevelList = new ArrayList<>();

    /**
     * Keeps initViewPager to a single run, so a later successful connection does not add pages or
     * bind listeners again.
     */
    private boolean mPagerInitFlag;

    /**
     * Set when history is tapped; the preview listener reads it to tell a requested stop from any
     * other stop.
     */
    private boolean mWait2playback;
    /**
     * Set just before playback is launched, so that onResume knows preview was stopped on purpose
     * and restarts it.
     */
    private boolean mPauseFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mGroupTitleBar      = findViewById(R.id.rl_title_bar);
        mIvBack             = findViewById(R.id.iv_back);
        mIvRight            = findViewById(R.id.iv_right);
        mTvTitle            = findViewById(R.id.tv_title);

        mGroupCamera        = findViewById(R.id.ll_group_camera);
        mGroupPlayerTop     = findViewById(R.id.group_player_top);
        mPlayerView         = findViewById(R.id.player_view);
        mGroupPlayerBottom  = findViewById(R.id.group_player_bottom);
        mGroupOffline       = findViewById(R.id.cl_group_offline);

        mCbMute             = findViewById(R.id.cb_mute);
        mIvCapture          = findViewById(R.id.cb_capture);
        mCbRecord           = findViewById(R.id.cb_record);
        mIvFullscreen       = findViewById(R.id.cb_fullscreen);

        mVpBottom           = findViewById(R.id.vp_bottom);
        mTvLevel            = findViewById(R.id.tv_level);

        // The player fills the width, and its height comes from getRatioHeight so the video keeps
        // the camera's aspect in portrait.
        final ViewGroup.LayoutParams playerParams = mPlayerView.getLayoutParams();
        playerParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        playerParams.height = getRatioHeight();
        mPlayerView.setLayoutParams(playerParams);

        mPlayerView.setOrientationWatcher(mOrientationWatcher);

        mProgressDialog     = BLProgressDialog.createDialog(this);
    }

    /**
     * Inflates the first control page and, for pan-tilt cameras, a second page holding the
     * direction pad. It then binds all camera listeners, because several of those views exist only
     * after inflation.
     */
    private void initViewPager(boolean isPtz) {
        if (mPagerInitFlag){
            return;
        }
        mPagerInitFlag = true;

        final List<View> pageList = new ArrayList<>();

        final LayoutInflater inflater = LayoutInflater.from(this);

        final View pagerView1 = inflater.inflate(R.layout.layout_camera_bottom_page1, mVpBottom, false);
        pageList.add(pagerView1);

        mCbTalk     = pagerView1.findViewById(R.id.cb_call);
        mCbMove     = pagerView1.findViewById(R.id.cb_move);
        // The move toggle only leads to the second page, so it is hidden when that page is not
        // created.
        mCbMove.setVisibility(isPtz ? View.VISIBLE : View.GONE);
        mTvHistory  = pagerView1.findViewById(R.id.tv_video_history);

        if (isPtz) {
            final View pagerView2 = inflater.inflate(R.layout.layout_camera_bottom_page2, mVpBottom, false);
            mDirectView = pagerView2.findViewById(R.id.direct_view);
            pageList.add(pagerView2);
        }

        final CommonPagerAdapter pagerAdapter = new CommonPagerAdapter(pageList);
        mVpBottom.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count (1 or 2), which keeps every page alive
        // together with the listeners bound to its views.
        mVpBottom.setOffscreenPageLimit(pageList.size());

        initCameraListener();
    }

    @Override
    protected void initData() {
        super.initData();
        mTvTitle.setText(mDeviceInfo.name);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                onBackPressed();
            }
        });

        // The popup rows map by position: 0 opens device details and 1 opens the function
        // settings, both with the current device passed along.
        mIvRight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                final List<String> list = new ArrayList<>();
                list.add(getString(R.string.device_detail));
                list.add(getString(R.string.curtain_function_setting));
                new CommonPopup(RealPlayActivity.this, list, new EBaseRecyclerAdapter.OnClickListener() {

                    @Override
                    public void onClick(int position, int viewType) {
                        switch (position) {
                            case 0:
                                EActivityStartHelper
                                        .build(RealPlayActivity.this, DevDetailActivity.class)
                                        .withParcelable(DevDetailActivity.FLAG_DATA, mDeviceInfo)
                                        .navigation();
                                break;
                            case 1:
                                EActivityStartHelper
                                        .build(RealPlayActivity.this, CameraFuncSettingActivity.class)
                                        .withParcelable(CameraFuncSettingActivity.FLAG_DATA, mDeviceInfo)
                                        .navigation();
                                break;
                            default:
                                break;
                        }
                    }
                }).show(mIvRight);
            }
        });
    }

    /**
     * Binds the player callbacks and every control handler. It must run after initViewPager has
     * filled mCbTalk, mCbMove, mTvHistory and, when present, mDirectView.
     */
    private void initCameraListener() {
        mPlayerView.setPreviewListener(new OnPreviewListener() {

            @Override
            public void onPreviewChanged(boolean isPreview) {
                // Second half of the history flow: the tap set mWait2playback and stopped preview,
                // and this callback with isPreview false opens playback. The flag is cleared so
                // that a later stop is not taken as a playback request, and mPauseFlag makes
                // onResume restart preview.
                if (mWait2playback && !isPreview) {
                    mProgressDialog.dismiss();
                    mWait2playback = false;
                    mPauseFlag = true;
                    EActivityStartHelper
                            .build(RealPlayActivity.this, BackPlayActivity.class)
                            .withSerializable("INTENT_KEY_CAMERA", mCameraInfo)
                            .withParcelable("INTENT_KEY_DEV", mDeviceInfo)
                            .navigation();
                    return;
                }
                // Checking the mute box on each preview start passes through its listener, so the
                // player is muted when the box was unchecked before.
                if (isPreview) {
                    mCbMute.setChecked(true);
                }
            }
        });

        mPlayerView.setRecordListener(new OnRecordListener() {
            @Override
            public void onRecord(boolean isRecording) {
                // The dialog shown by mRecordCheckListener is closed here, and the box is set to
                // the reported state, which may differ from the one the user asked for.
                mProgressDialog.dismiss();
                checkRecordByCode(isRecording);
            }
        });

        mPlayerView.setTalkListener(new OnTalkListener() {
            @Override
            public void onTalk(boolean isTalking) {
                mProgressDialog.dismiss();
                checkTalkByCode(isTalking);
            }
        });

        mTvHistory.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // History is refused while recording. checkRecording has already shown the stop
                // tip in that case.
                if (!checkRecording()){
                    mProgressDialog.show();
                    mWait2playback = true;
                    stopPreview();
                }
            }
        });

        mTvLevel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // With no level types there are no matching values to choose, so the popup is not
                // opened.
                if (!mLevelTypeList.isEmpty()) {
                    showLevelWindow();
                }
            }
        });

        mIvFullscreen.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mOrientationWatcher.setLandscape();
            }
        });

        mIvCapture.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mPlayerView.capture();
            }
        });

        mCbMove.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Page index 1 is the direction pad page, which exists only for pan-tilt cameras.
                mVpBottom.setCurrentItem(1);
            }
        });

        // The box state drives the player directly: checked means muted.
        mCbMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPlayerView.mute(isChecked);
            }
        });

        mCbTalk.setOnCheckedChangeListener(mTalkCheckListener);
        mCbRecord.setOnCheckedChangeListener(mRecordCheckListener);

        if (null != mDirectView){
            mDirectView.listener(new DirectionView.DirectionListener() {
                @Override
                public void onStatusChanged(DirectionView directionView, int angle, int power, int direction) {
                    ELogUtils.d(TAG, "Direction change -> angle = " + angle
                            + " , power = " + power + " , direction = " + direction);
                    // Pad pushes with power under 30 are ignored. For example, power 20 sends
                    // nothing, while power 45 toward the right sends "right".
                    if (power < 30) return;
                    String cmd = null;
                    switch (direction) {
                        case DirectionView.DIRECTION_RIGHT:
                            cmd = "right";
                            break;
                        case DirectionView.DIRECTION_LEFT:
                            cmd = "left";
                            break;
                        case DirectionView.DIRECTION_UP:
                            cmd = "up";
                            break;
                        case DirectionView.DIRECTION_DOWN:
                            cmd = "down";
                            break;
                    }
                    mPlayerView.moveControl(cmd);
                }
            });
        }
    }

    /**
     * Binds the history, move, talk and direction handlers on the pager views in the same way as
     * initCameraListener does, and likewise needs the pager views to exist.
     */
    private void initPagerListener(){
        mTvHistory.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (!checkRecording()){
                    mProgressDialog.show();
                    mWait2playback = true;
                    stopPreview();
                }
            }
        });

        mCbMove.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mVpBottom.setCurrentItem(1);
            }
        });

        mCbTalk.setOnCheckedChangeListener(mTalkCheckListener);

        if (null != mDirectView){
            mDirectView.listener(new DirectionView.DirectionListener() {
                @Override
                public void onStatusChanged(DirectionView directionView, int angle, int power, int direction) {
                    ELogUtils.d(TAG, "Direction change -> angle = " + angle
                            + " , power = " + power + " , direction = " + direction);
                    // Same threshold as in initCameraListener: power under 30 sends no move
                    // command.
                    if (power < 30) return;
                    String cmd = null;
                    switch (direction) {
                        case DirectionView.DIRECTION_RIGHT:
                            cmd = "right";
                            break;
                        case DirectionView.DIRECTION_LEFT:
                            cmd = "left";
                            break;
                        case DirectionView.DIRECTION_UP:
                            cmd = "up";
                            break;
                        case DirectionView.DIRECTION_DOWN:
                            cmd = "down";
                            break;
                    }
                    mPlayerView.moveControl(cmd);
                }
            });
        }
    }

    @Override
    protected void onConnectResult(boolean isSuccess) {
        if (isSuccess){
            // A pan-tilt type above 0 selects the layout with the direction pad page. For example,
            // a type of 0 gives a single page with the move toggle hidden.
            initViewPager(CameraAbility.getInstance().getPtzType()>0);
            mOrientationWatcher.enable();
            mGroupOffline.setVisibility(View.GONE);
            mGroupCamera.setVisibility(View.VISIBLE);
            startPreview();
        } else{
            // Orientation tracking stops while offline, so the missing player cannot be switched
            // to fullscreen.
            mOrientationWatcher.disable();
            mGroupCamera.setVisibility(View.GONE);
            mGroupOffline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the quality labels from the number of level types. Size 2 gives standard and high.
     * Size 3 or more gives standard, high and super. Any other size, including 0, gives standard
     * only.
     */
    @Override
    protected void initCameraAbility() {
        super.initCameraAbility();
        mLevelTypeList = mCameraAbility.getLevelTypeList();
        mLevelList.add(getString(R.string.camera_standard_definition));
        if (mLevelTypeList.size()==2){
            mLevelList.add(getString(R.string.camera_high_definition));
        } else if (mLevelTypeList.size()>=3){
            mLevelList.add(getString(R.string.camera_high_definition));
            mLevelList.add(getString(R.string.camera_super_definition));
        }
        mCameraAbility.getTalkType();
    }

    @Override
    protected void doOrientationChanged() {
        // Portrait brings the bars back and reloads control state from the player, because the
        // controls were hidden while in landscape.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
            mGroupTitleBar.setVisibility(View.VISIBLE);
            mGroupPlayerTop.setVisibility(View.VISIBLE);
            mGroupPlayerBottom.setVisibility(View.VISIBLE);
            syncViewState();
            fullScreen(false);
            mPlayerView.smallScreen();
        } else {
            mGroupTitleBar.setVisibility(View.GONE);
            mGroupPlayerTop.setVisibility(View.GONE);
            mGroupPlayerBottom.setVisibility(View.GONE);
            fullScreen(true);
            mPlayerView.fullScreen();
        }
        // Runs for both orientations, so the video surface matches the player's new size.
        resizeSurface(mPlayerView);
    }

    @Override
    protected boolean autoConnectCamera() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts preview only when it was stopped to open playback, not on every resume.
        if (mPauseFlag) {
            mPauseFlag = false;
            startPreview();
        }
    }

    private void startPreview(){
        mPlayerView.startPlay();
    }

    private void stopPreview(){
        mPlayerView.stopPlay();
    }

    /**
     * Returns the player's recording state, and shows a tip to stop recording first when it is
     * true.
     */
    private boolean checkRecording() {
        final boolean isRecording = mPlayerView.getRecordStatus();
        if (isRecording) {
            EToastUtils.show(getString(R.string.camera_record_stop_tip));
        }
        return isRecording;
    }

    /**
     * The listener is removed while setting the box, so this change does not call startRecord or
     * stopRecord again. For example, an onRecord(true) callback only checks the box.
     */
    private void checkRecordByCode(boolean isRecording){
        mCbRecord.setOnCheckedChangeListener(null);
        mCbRecord.setChecked(isRecording);
        mCbRecord.setOnCheckedChangeListener(mRecordCheckListener);
    }

    /**
     * Same pattern as checkRecordByCode, but for the talk box and mTalkCheckListener.
     */
    private void checkTalkByCode(boolean isTalking){
        mCbTalk.setOnCheckedChangeListener(null);
        mCbTalk.setChecked(isTalking);
        mCbTalk.setOnCheckedChangeListener(mTalkCheckListener);
    }

    /**
     * Copies mute, talk and record state from the player into the boxes. The mute box keeps its
     * listener, so the player receives mute calls only when the box's checked state changes.
     */
    private void syncViewState(){
        final boolean isMuting = mPlayerView.getMuteStatus();
        final boolean isTalking = mPlayerView.getTalkStatus();
        final boolean isRecording = mPlayerView.getRecordStatus();
        mCbMute.setChecked(isMuting);
        checkTalkByCode(isTalking);
        checkRecordByCode(isRecording);

        // The player's level is matched to a label by its index in the type list. Any index other
        // than 0 or 1, including -1 when the level is not listed, selects the last label.
        final int level = mPlayerView.getLevel();
        final int levelIndex = mLevelTypeList.indexOf(level);
        if (levelIndex == 0){
            mTvLevel.setText(mLevelList.get(0));
        } else if (levelIndex == 1){
            mTvLevel.setText(mLevelList.get(1));
        } else{
            mTvLevel.setText(mLevelList.get(mLevelList.size() - 1));
        }
    }

    /**
     * Row position indexes both lists. For example, tapping row 1 shows the high label and sends
     * mLevelTypeList.get(1) to the player.
     */
    private void showLevelWindow(){
        if (mLevelPopup == null){
            mLevelPopup = new CommonPopup(RealPlayActivity.this, mLevelList, new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, int viewType) {
                    mTvLevel.setText(mLevelList.get(position));
                    mPlayerView.changeLevel(mLevelTypeList.get(position), mLevelList.get(position));
                }
            });
        }
        mLevelPopup.show(mTvLevel);
    }

    /**
     * The dialog stays up until the player's onTalk callback closes it.
     */
    private void controlTalk(boolean isTalking){
        mProgressDialog.show();
        if (isTalking) {
            mPlayerView.startTalk();
        } else {
            mPlayerView.stopTalk();
        }
    }

    /**
     * Requests the microphone group. When granted, talk starts or stops as asked. When denied, the
     * box goes back to its previous state without firing its listener, and a dialog offers the app
     * settings screen.
     */
    private void checkAudioPermission(final boolean isTalking){
        EPermissionUtils.permission(Manifest.permission_group.MICROPHONE)
                .callback(new EPermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        ELogUtils.d(TAG, "-- onGranted --");
                        controlTalk(isTalking);
                    }

                    @Override
                    public void onDenied() {
                        ELogUtils.d(TAG, "onDenied->MICROPHONE");
                        checkTalkByCode(!isTalking);
                        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.alert_perm_mic_camera), R.string.common_go_setting, R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system settings. NEW_TASK is
                                // added because the intent is started from the application context
                                // rather than from an activity.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int provideLayout() {
        return R.layout.activity_realplay;
    }

    /**
     * Shows the dialog and asks the player to start or stop recording. onRecord later closes the
     * dialog and sets the box to the real state.
     */
    private final CompoundButton.OnCheckedChangeListener mRecordCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mProgressDialog.show();
            if (isChecked) {
                mPlayerView.startRecord();
            } else {
                mPlayerView.stopRecord();
            }
        }
    };

    /**
     * Acts at once when RECORD_AUDIO is already granted; otherwise the permission request decides
     * whether talk is changed.
     */
    private final CompoundButton.OnCheckedChangeListener mTalkCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (ActivityCompat.checkSelfPermission(RealPlayActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                controlTalk(isChecked);
            } else{
                checkAudioPermission(isChecked);
            }
        }
    };
}
