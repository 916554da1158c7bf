/*
 * Turns live microphone FFT frames into BLE music-light commands for the room or fixed group
 * picked in the title bar, and draws the same frames as a waveform. The recorder's FFT callback
 * converts each frame to a 9-byte command and pushes it onto mCmdStack. A Timer started by
 * startSendEngine drains that stack once per tick: it sends only the newest command that differs
 * from the last one sent, or a color command once colorChangeCnt ticks have passed. Recording
 * starts 500 ms after the fragment resumes or is shown, and stops when it is hidden, paused or
 * destroyed. Changing the target or the music style restarts the engine so the new target and
 * timing take effect.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.recorder.RecordConfig;
import com.norvidor.ble.fastcon.light.helper.recorder.RecordHelper;
import com.norvidor.ble.fastcon.light.helper.recorder.RecordManager;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordFftDataListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordResultListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordStateListener;
import com.norvidor.ble.fastcon.light.helper.recorder.utils.Logger;
import com.norvidor.ble.fastcon.light.ui.dev.DevGrooveEditActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventAlert;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGotoDevPage;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventPauseAudioRecord;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListLoaded;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSelected;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.norvidor.ble.fastcon.light.view.AudioView;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrooveFragment extends Fragment {

    private static final String TAG = "GrooveFragment";

    /**
     * Bundle keys under which newInstance stores the two strings that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final int SEND_GAP = 300;

    /**
     * Recorder instance from RecordManager.getInstance(); onDestroy clears the listeners set on it
     * so it stops calling back into this fragment.
     */
    private final RecordManager recordManager = RecordManager.getInstance();

    private String mParam1;
    private String mParam2;
    private byte[] mMusicData = new byte[8];
    private long mTimeStamp = 0;
    /**
     * Rooms used to resolve a type-2 popup selection; filled by floor in onCreateView and replaced
     * by loadRoom when EventRoomListLoaded arrives.
     */
    private List<RoomInfo> mRoomList = new ArrayList<>();
    /**
     * Current send target: its id decides how startSendEngine sets up the FFT parameters, and
     * every command is sent to it. While it is null no engine is started.
     */
    private RoomInfo mCurRoom = null;

    private AudioView mVAudio;
    private TextView mTvTitle;
    private ImageView mIvSetting;
    private TextView mTvStyle;
    private Handler mHandler;
    /**
     * Timer ticks since the last color command or restart; it grows on every tick, even without
     * FFT data, and is compared against colorChangeCnt.
     */
    private int mSendCnt = 0;
    /**
     * Filled by the recorder's FFT callback and drained by the Timer thread; a Stack pops the
     * newest frame first, and it is cleared after each tick.
     */
    private Stack<byte[]> mCmdStack = new Stack<>();
    /**
     * Null when no engine runs; startSendEngine always cancels the previous timer before creating
     * one, so at most one timer sends at a time.
     */
    private Timer mSendTimer = null;

    // 刷新时间
    private int throttleTime = 100;
    // 变色等待次数
    private int colorChangeCnt = 5;
    // 变色速度
    private byte slowChangeSpeed = 0;
    /**
     * Labels indexed by the stored music style 0 to 2; the same index picks the timing preset in
     * startSendEngine.
     */
    private String[] mStyleArray;


    public GrooveFragment() {
        // Required empty public constructor
    }

    /**
     * Pending delayed recorder start from doOnResume, kept so doOnPause and onDestroy can cancel
     * it before it runs.
     */
    private Runnable mStartRecodingRunnable;

    /**
     * Passing the strings through the arguments Bundle lets them survive fragment re-creation.
     */
    public static GrooveFragment newInstance(String param1, String param2) {
        GrooveFragment fragment = new GrooveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // Registered here and unregistered in onDestroy, so room and pause events arrive for the
        // fragment's whole life, even while hidden.
        EventBus.getDefault().register(this);
        // Created in onCreate on the main thread, so the delayed recorder start posted later runs
        // there.
        mHandler = new Handler();
        // Configures the recorder once per fragment instance; starting and stopping happen later
        // in doOnResume and doOnPause.
        initRecord();
    }

    /**
     * Title-bar selection as name, id and type; the settings button opens the editor only when
     * this id resolves to a stored group.
     */
    private TopMiddlePopup.Bean mSelectedRoomOrGroup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groove, parent, false);
        initView(view);
        StorageHelper.roomQueryByFloor(getActivity(), mRoomList);
        mCurRoom = RoomCacheHelper.getRoomInfo();
        // Must follow initView because it writes mTvTitle; it also starts the send engine when a
        // cached room exists.
        refreshTitleName();
        return view;
    }

    private void refreshTitleName() {

        if (mCurRoom != null) {
            // Looks up the fixed group whose id is the room id plus 256, e.g. room 3 maps to group
            // 259. If found, the title and selection use that group; otherwise the generic tab
            // title is shown and the selection id is 0.
            FixedGroupInfo groupInfo = StorageHelper.groupQueryById(mCurRoom.getId() + 256);
            if (groupInfo != null) {
                mTvTitle.setText(groupInfo.name);
                mSelectedRoomOrGroup = new TopMiddlePopup.Bean(groupInfo.name, groupInfo.fixedId, 1);
            } else {
                mTvTitle.setText(R.string.tab_groove);
                mSelectedRoomOrGroup = new TopMiddlePopup.Bean(mCurRoom.getName(), 0, 1);
            }
            startSendEngine();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prompts for the microphone permission as soon as the view exists; the delayed start in
        // doOnResume checks again.
        checkPerm();
    }

    private void initView(View view) {
        mVAudio = (AudioView) view.findViewById(R.id.v_audio);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIvSetting = (ImageView) view.findViewById(R.id.iv_setting);
        mTvStyle = (TextView) view.findViewById(R.id.tv_style);

        // Only sets or removes the drop-down arrow here, depending on whether any kind-1 group
        // exists; the returned list is ignored.
        refreshTitleView();

        mIvSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (!BLEControlHelper.getInstance().checkLocationPerm()) {
                    // 没有打开位置权限
                    return;
                }
                // The editor opens only when the selected id still resolves to a stored group;
                // recording and FFT delivery are then stopped through doOnPause.
                if (mSelectedRoomOrGroup != null && StorageHelper.groupQueryById(mSelectedRoomOrGroup.id) != null) {
                    EActivityStartHelper
                            .build(getActivity(), DevGrooveEditActivity.class)
                            .withParcelable("FLAG_GROUP", StorageHelper.groupQueryById(mSelectedRoomOrGroup.id))
                            .navigation();
                    doOnPause();
                }
            }
        });

        mTvTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Rebuilt on every tap so newly stored groups appear; a null list means there are
                // no kind-1 groups and no popup is shown.
                ArrayList<TopMiddlePopup.Bean> list = refreshTitleView();
                if (list == null) {
                    return;
                }
                TopMiddlePopup popup = new TopMiddlePopup(getActivity(), list, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int pos, int type) {
                        mSelectedRoomOrGroup = list.get(pos);
                        // Type-2 entries are matched against mRoomList by id and leave mCurRoom
                        // unchanged if nothing matches. Other entries become a new RoomInfo with
                        // the entry's id and name, which startSendEngine then checks with
                        // isFixGroup.
                        if (mSelectedRoomOrGroup.type == 2) {
                            for (RoomInfo room : mRoomList) {
                                if (room.getId() == mSelectedRoomOrGroup.id) {
                                    mCurRoom = room;
                                    break;
                                }
                            }
                        } else {
                            mCurRoom = new RoomInfo(mSelectedRoomOrGroup.id, mSelectedRoomOrGroup.name);
                        }
                        if (mTvTitle != null) {
                            mTvTitle.setText(mCurRoom.getName());
                        }
                        // Restarts the engine so its FFT parameters and destination follow the new
                        // selection.
                        startSendEngine();
                    }
                });
                popup.show(mTvTitle);
            }
        });

        // Order must match the style indices 0, 1 and 2 that StorageHelper saves and that
        // startSendEngine's switch uses.
        mStyleArray = new String[]{getString(R.string.music_type_rock), getString(R.string.music_type_jazz), getString(R.string.music_type_classical)};
        mTvStyle.setText(mStyleArray[StorageHelper.readMusicStyle()]);
        mTvStyle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                BLListAlert.showAlert(getActivity(), getString(R.string.music_type_change_tips), mStyleArray, EAppUtils.getTopActivity().getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int pos) {
                        // Saving before the restart matters because startSendEngine reads the
                        // style back from storage.
                        StorageHelper.saveMusicStyle(pos);
                        mTvStyle.setText(mStyleArray[pos]);
                        startSendEngine();
                    }
                }, null);
            }
        });
    }

    /**
     * Popup entries come only from kind-1 fixed groups, each tagged type 1 with its fixedId. When
     * there are none, it hides the arrow and returns null.
     */
    private ArrayList<TopMiddlePopup.Bean> refreshTitleView() {
        ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
        final List<FixedGroupInfo> groupList = StorageHelper.groupQueryAll();
        for (FixedGroupInfo info : groupList) {
            if (info.kind == 1) {
                list.add(new TopMiddlePopup.Bean(info.name, info.fixedId, 1));
            }
        }
        if (list.isEmpty()) {
            mTvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            return null;
        } else {
            mTvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment still gets resume and pause calls; isVisible keeps it from recording,
        // while onHiddenChanged handles show and hide.
        if (isVisible()) {
            doOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isVisible()) {
            doOnPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the timer first so no more commands are sent while the recorder is torn down.
        stopSendEngine();
        // The pending start is cancelled before stopping so the recorder cannot be restarted
        // afterwards.
        mHandler.removeCallbacks(mStartRecodingRunnable);
        recordManager.stop();
        // The listeners are anonymous classes that reference this fragment; clearing them keeps
        // the recorder from calling into a destroyed fragment.
        recordManager.setRecordFftDataListener(null);
        recordManager.setRecordStateListener(null);
        recordManager.setRecordResultListener(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.w(TAG, "onHiddenChanged %s", hidden);
        super.onHiddenChanged(hidden);

        if (!hidden) {
            doOnResume();
        } else {
            doOnPause();
        }
    }


    private void doOnPause() {
        // Without the permission nothing was started, so there is nothing to stop.
        if (EPermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            mHandler.removeCallbacks(mStartRecodingRunnable);
            // Only the FFT listener is dropped; the state and result listeners stay in place.
            initRecordEvent(false);
            recordManager.stop();
            Logger.w(TAG, "doOnPause %s", recordManager.getState());
            // If the recorder still reports RECORDING after stop, nine zero bytes are sent to the
            // current room, the same length as the commands built in updateVisualizer.
            if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
                byte[] data = EConvertUtils.hexStr2Bytes("000000000000000000");
                BLEControlHelper.getInstance().controlLightMusic(mCurRoom.getId(), data, 0);
            }
        }
    }

    private void doOnResume() {
        if (EPermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            // The Runnable is kept so a quick pause can cancel it within the 500 ms. Each run
            // restores the FFT listener removed by doOnPause and resets mSendCnt so the next color
            // command is a full cycle away.
            mHandler.postDelayed(mStartRecodingRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.w(TAG, "doOnResume %s", recordManager.getState());
                    initRecordEvent(true);
                    recordManager.start();
                    mSendCnt = 0;
                    checkPerm();
                }
            }, 500);
        }
    }

    private void initRecord() {
        // Sets up the recorder with WAV output; the result listener set later leaves onResult
        // empty.
        recordManager.init(EAppUtils.getApp(), false);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        initRecordEvent(true);
    }

    /**
     * False clears only the FFT listener; true installs all three, replacing any earlier ones.
     */
    private void initRecordEvent(boolean isOpen) {
        if (!isOpen) {
            recordManager.setRecordFftDataListener(null);
            return;
        }

        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                Logger.i(TAG, "onStateChange %s", state.name());
            }

            @Override
            public void onError(String error) {
                Logger.i(TAG, "onError %s", error);
                // A failed recording is stopped here; the next doOnResume starts it again.
                recordManager.stop();
            }
        });
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
            }
        });
        recordManager.setRecordFftDataListener(new RecordFftDataListener() {
            @Override
            public void onFftData(final byte[] dataBytes) {
                // Frames whose signed byte values sum to zero are dropped, so an all-zero silent
                // frame never reaches the stack or the waveform.
                int value = 0;
                for (byte b : dataBytes) {
                    value += b;
                }
                if (value == 0) {
                    return;
                }
                updateVisualizer(dataBytes);
            }
        });
    }

    private void checkPerm() {
        // Confirming opens the system request for the microphone group; denial or cancel posts
        // EventGotoDevPage and an EventAlert with the microphone message.
        if (!EPermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            EAlertUtils.showSimpleCancelDialog(null, EAppUtils.getString(R.string.alert_perm_mic), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EPermissionUtils.permission(Manifest.permission_group.MICROPHONE).callback(new EPermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            BLEControlHelper.getInstance().showPermAlertAudio(false);
                        }

                        @Override
                        public void onDenied() {
                            EventBus.getDefault().post(new EventGotoDevPage());
                            EventBus.getDefault().post(new EventAlert(R.string.alert_perm_mic, EAppUtils.getString(R.string.alert_perm_mic)));
                        }
                    }).request();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new EventGotoDevPage());
                    EventBus.getDefault().post(new EventAlert(R.string.alert_perm_mic, EAppUtils.getString(R.string.alert_perm_mic)));
                }
            });
        }
    }

    @Subscribe
    public void onEvent(EventRoomListLoaded event) {
        loadRoom();
    }

    @Subscribe
    public void onEvent(EventPauseAudioRecord event) {
        doOnPause();
    }

    private void loadRoom() {
        // The list object is kept and only its contents are replaced, so existing references to
        // mRoomList see the new rooms.
        mRoomList.clear();
        mRoomList.addAll(BLEControlHelper.getInstance().getRoomList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomSelected event) {
        if (event == null || event.roomInfo == null) {
            return;
        }
        mCurRoom = event.roomInfo;
        refreshTitleName();
    }

    /**
     * Replaces any running timer with one configured for mCurRoom and the stored style; when no
     * room is set it only stops the old timer.
     */
    private void startSendEngine() {
        stopSendEngine();
        if (mCurRoom == null) {
            return;
        }

        final boolean isReversed = StorageHelper.readGrooveStyle();

        // Fixed groups are addressed by the device addresses they contain, and addrs stays null
        // when the group is not stored. Plain rooms pass the id modulo 256, so 258 becomes 2.
        if (NewFixedGroupHelper.isFixGroup(mCurRoom.getId())) {
            // 如果是房间组，就不需要转换room id
            FixedGroupInfo fixedGroup = StorageHelper.groupQueryById(mCurRoom.getId());
            List<Integer> addrs = null;
            if (fixedGroup != null) {
                ArrayList<DeviceInfo> groupDevices = NewFixedGroupHelper.getContainDevList(fixedGroup);
                addrs = new ArrayList<>();
                for (DeviceInfo info : groupDevices) {
                    addrs.add(info.addr);
                }
            }
            BLEFastconHelper.getInstance().initFftParam(addrs, isReversed);
        } else {
            BLEFastconHelper.getInstance().initFftParam(mCurRoom.getId() % 256, isReversed);
        }

        // 参数与节奏感对应可以根据需求自行对应调整
        int style = StorageHelper.readMusicStyle();
        // Presets: style 0 uses 200 ms ticks and 10 ticks per color cycle; style 1 uses 300 ms and
        // 7; style 2 uses 300 ms and 17 with change speed 2. Any other value keeps the previous
        // fields (initially 100 ms, 5 and 0).
        switch (style) {
            case 0:
                slowChangeSpeed = 0;
                throttleTime = 200;
                colorChangeCnt = 10;
                break;
            case 1:
                slowChangeSpeed = 0;
                throttleTime = 300;
                colorChangeCnt = 7;
                break;
            case 2:
                slowChangeSpeed = 2;
                throttleTime = 300;
                colorChangeCnt = 17;
                break;
        }

        Log.w("demo_music", String.format("startSendEngine---> slowChangeSpeed[%d], throttleTime[%d], colorChangeCnt[%d]", slowChangeSpeed, throttleTime, colorChangeCnt));

        mSendCnt = 0;
        // The period is read from throttleTime now, so a new style only takes effect after a
        // restart.
        mSendTimer = new Timer();
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mCmdStack.isEmpty()) {
                    try {
                        // The test below reduces to mSendCnt < colorChangeCnt. For style 0, counts
                        // 0 to 9 send music commands, count 10 sends a color command and resets to
                        // 0, and the increment at the end then makes it 1.
                        int timeGap = mSendCnt * throttleTime;
                        Log.w("demo_music", String.format("[%s]---------->timeGap[%d], mSendCnt[%d], throttleTime[%d]",
                                this.hashCode(), timeGap, mSendCnt, throttleTime));
                        if (timeGap < (throttleTime * colorChangeCnt)) {
                            // Pops newest first and sends the first frame that differs from the
                            // last one sent, then stops; if every frame equals the last one,
                            // nothing is sent.
                            while (!mCmdStack.isEmpty()) {
                                byte[] cmd = mCmdStack.pop();
                                if (!isCommandTheSame(cmd)) {
                                    // 上一次命令不等于当前命令时发送
                                    BLEControlHelper.getInstance().controlLightMusic(mCurRoom.getId(), cmd, 0);
                                    mLastCommand = Arrays.copyOf(cmd, cmd.length);
                                    ELogUtils.w("demo_music", String.format("controlLightMusic ->%s", EConvertUtils.bytes2HexStr(cmd)));
                                    break;
                                }
                            }
                        } else {
                            // Color command is sent to the same id as the music commands, then the
                            // cycle count restarts.
                            byte[] colorCmd = BLEControlHelper.getInstance().getMusicColorCmd(0, true);
                            BLEControlHelper.getInstance().controlLightGroup(mCurRoom.getId(), colorCmd, 0, false);
                            mSendCnt = 0;
                        }
                    } catch (EmptyStackException e) {
                        e.printStackTrace();
                    }

                    // Older frames left over are discarded so the next tick only sees data that
                    // arrived after this one.
                    mCmdStack.clear();
                }
                // Counts ticks even when the stack is empty, so the count can pass colorChangeCnt
                // during silence; the next tick with data then sends a color command.
                mSendCnt++;
            }
        }, 0, throttleTime);
    }

    /**
     * Cancelling the Timer stops future ticks; a tick that is already running still finishes.
     */
    private void stopSendEngine() {
        Log.w("demo_music", "stopSendEngine " + mSendCnt);
        if (mSendTimer != null) {
            mSendTimer.cancel();
            mSendTimer = null;
        }
    }

    /**
     * Copy of the last music command sent, or null before the first one.
     */
    private byte[] mLastCommand = null;

    /**
     * Compares element by element over cmd's length; every command built here is 9 bytes, so the
     * lengths match. Null means nothing has been sent yet, so any command counts as new.
     */
    private boolean isCommandTheSame(byte[] cmd) {
        if (mLastCommand == null) {
            return false;
        }
        for (int i = 0; i < cmd.length; i++) {
            if (cmd[i] != mLastCommand[i]) {
                return false;
            }
        }
        return true;
    }

    private void updateVisualizer(final byte[] fft) {
        // When detached from its activity, the frame is dropped and nothing is queued.
        if (getActivity() == null) {
            return;
        }
        // parseDataFromFft fills the buffer; byte 8 is then overwritten with the current style's
        // change speed.
        byte[] musicData = new byte[9];
        BLEFastconHelper.getInstance().parseDataFromFft(fft, musicData);
        musicData[8] = slowChangeSpeed;
        mCmdStack.push(musicData);

        try {
            // Views may only be touched on the UI thread, so the waveform update is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVAudio.setWaveData(fft);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
