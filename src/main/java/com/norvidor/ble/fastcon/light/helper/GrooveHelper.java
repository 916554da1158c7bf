/*
 * Turns microphone input into light commands for one room or fixed group, giving a music-reactive
 * mode. RecordManager records and delivers FFT frames. Each frame that passes the zero-sum check
 * is parsed by BLEFastconHelper into a 9-byte command, which is pushed onto a stack, and the raw
 * frame is handed to the FFT callback. A Timer ticking every throttleTime ms sends the newest
 * pending command that differs from the last one sent. Once the tick count reaches colorChangeCnt,
 * it sends a group color command instead and restarts the count. setCurRoom must be called before
 * doOnResume or doOnPause, and checkPerm handles the microphone permission.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.Manifest;
import android.content.DialogInterface;
import android.util.Log;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.recorder.RecordConfig;
import com.norvidor.ble.fastcon.light.helper.recorder.RecordHelper;
import com.norvidor.ble.fastcon.light.helper.recorder.RecordManager;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordFftDataListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordResultListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordStateListener;
import com.norvidor.ble.fastcon.light.helper.recorder.utils.Logger;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventAlert;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class GrooveHelper {

    private static final String TAG = "GrooveHelper";

    private final RecordManager recordManager = RecordManager.getInstance();

    /**
     * When null, updateVisualizer drops every frame, so no light commands are queued either.
     */
    private SimpleCallback<byte[]> mFftDataCallback;

    private static volatile GrooveHelper instance;

    public static final GrooveHelper getInstance() {
        if (null == instance) {
            synchronized (GrooveHelper.class) {
                if (null == instance) {
                    instance = new GrooveHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Public even though getInstance exists; each construction configures the shared recorder
     * again.
     */
    public GrooveHelper() {
        initRecord();
    }

    /**
     * Must be set before doOnResume or doOnPause; its id picks the target room or fixed group.
     */
    private RoomInfo mCurRoom;

    /**
     * Ticks since the last group color command; it is incremented on every timer tick, including
     * ticks with nothing to send.
     */
    private int mSendCnt = 0;
    /**
     * The defaults 100, 5 and 0 apply until a stored music style of 0, 1 or 2 overrides them.
     */
    private int throttleTime = 100;
    private int colorChangeCnt = 5;
    private byte slowChangeSpeed = 0;

    /**
     * Pushed by the FFT listener and drained by the timer thread, with the newest command on top.
     */
    private Stack<byte[]> mCmdStack = new Stack<>();
    private Timer mSendTimer = null;
    /**
     * A copy of the last command sent, used to suppress sending the same bytes twice in a row.
     */
    private byte[] mLastCommand = null;

    public void setFftDataCallback(SimpleCallback<byte[]> callback) {
        this.mFftDataCallback = callback;
    }

    public void setCurRoom(RoomInfo mCurRoom) {
        this.mCurRoom = mCurRoom;
    }

    public boolean isRecording() {
        return recordManager.getState() == RecordHelper.RecordState.RECORDING;
    }

    private void initRecord() {
        recordManager.init(EAppUtils.getApp(), false);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
    }

    /**
     * Passing false removes only the FFT listener; the state and result listeners stay installed.
     */
    private void initRecordEvent(boolean open) {
        if (open) {
            recordManager.setRecordStateListener(new RecordStateListener() {
                @Override
                public void onStateChange(RecordHelper.RecordState state) {
                    Logger.i(TAG, "onStateChange %s", state.name());
                }

                @Override
                public void onError(String error) {
                    Logger.i(TAG, "onError %s", error);
                    // Any recorder error ends recording, which also stops new FFT frames and new
                    // commands.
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
                public void onFftData(final byte[] data) {
                    // Skip frames whose byte sum is zero
                    int sum = 0;
                    for (byte value : data) {
                        sum += value;
                    }
                    if (sum == 0) {
                        return;
                    }

                    updateVisualizer(data);
                }
            });
        } else {
            recordManager.setRecordFftDataListener(null);
        }
    }

    public void doOnPause() {
        if (EPermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            // The FFT listener is detached first, so no new commands are pushed while the timer
            // and the recorder are stopped.
            initRecordEvent(false);

            stopSendEngine();
            recordManager.stop();

            Logger.w(TAG, "doOnPause %s", recordManager.getState());
            if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
                // Nine zero bytes, the same length as the commands built in updateVisualizer.
                BLEControlHelper.getInstance().controlLightMusic(mCurRoom.getId(), EConvertUtils.hexStr2Bytes("000000000000000000"), 0);
            }
        }
    }

    public void doOnResume() {
        if (EPermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            Logger.w(TAG, "doOnResume %s", recordManager.getState());
            initRecordEvent(true);

            // Starts the timer, then recording, and resets the counter afterwards so the color
            // cycle counts from this resume.
            startSendEngine();
            recordManager.start();
            mSendCnt = 0;
        }
    }

    private void startSendEngine() {
        // Cancels any earlier timer, so repeated resumes never leave two timers sending.
        stopSendEngine();

        boolean invertedColor = StorageHelper.readGrooveStyle();

        // For a fixed group, FFT parameters get the addresses of its lights. If the group is not
        // found, addrList stays null and is passed as null.
        if (NewFixedGroupHelper.isFixGroup(mCurRoom.getId())) {
            FixedGroupInfo gInfo = StorageHelper.groupQueryById(mCurRoom.getId());
            List<Integer> addrList = null;
            if (gInfo != null) {
                ArrayList<DeviceInfo> lightDevList = NewFixedGroupHelper.getContainDevList(gInfo);
                addrList = new ArrayList<>();
                for (DeviceInfo info : lightDevList) {
                    addrList.add(info.addr);
                }
            }
            BLEFastconHelper.getInstance().initFftParam(addrList, invertedColor);
        } else {
            // Otherwise the room id is reduced to 0–255; for example, room 300 becomes 44.
            BLEFastconHelper.getInstance().initFftParam(mCurRoom.getId() % 256, invertedColor);
        }

        // The stored music style selects the send timing and color change speed
        int musicStyle = StorageHelper.readMusicStyle();

        // Example: style 1 gives a 300 ms period and a group color command every 7 ticks. Values
        // other than 0–2 keep whatever was set before.
        switch (musicStyle) {
            case 0:
                slowChangeSpeed = 0x00;
                throttleTime = 200;
                colorChangeCnt = 10;
                break;
            case 1:
                slowChangeSpeed = 0x00;
                throttleTime = 300;
                colorChangeCnt = 7;
                break;
            case 2:
                slowChangeSpeed = 0x02;
                throttleTime = 300;
                colorChangeCnt = 17;
                break;
            default:
                break;
        }

        Log.w("jyq_music", String.format("startSendEngine---> slowChangeSpeed[%d], throttleTime[%d], colorChangeCnt[%d]", slowChangeSpeed, throttleTime, colorChangeCnt));

        mSendCnt = 0;
        // The period is fixed to throttleTime as it stands now; later changes to the field do not
        // alter this timer's period.
        mSendTimer = new Timer();
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mCmdStack.isEmpty()) {
                    try {
                        // For a positive throttleTime, timeGap < throttleTime*colorChangeCnt is
                        // the same as mSendCnt < colorChangeCnt. Example with style 0: ticks with
                        // counts 0–9 send music commands, and a tick at count 10 or more that has
                        // pending data sends the color command and resets the count to 0. The
                        // increment at the end of the tick then makes it 1.
                        int timeGap = mSendCnt * throttleTime;

                        Log.w("jyq_music", String.format("[%s]---------->timeGap[%d], mSendCnt[%d], throttleTime[%d]", hashCode(), timeGap, mSendCnt, throttleTime));

                        if (timeGap < (throttleTime * colorChangeCnt)) {
                            // Pops newest first, skips commands equal to the last one sent, and
                            // sends at most one command per tick.
                            while (!mCmdStack.isEmpty()) {
                                byte[] cmd = mCmdStack.pop();
                                if (!isCommandTheSame(cmd)) {
                                    BLEControlHelper.getInstance().controlLightMusic(mCurRoom.getId(), cmd, 0);
                                    mLastCommand = Arrays.copyOf(cmd, cmd.length);
                                    ELogUtils.w("jyq_music", String.format("controlLightMusic ->%s", EConvertUtils.bytes2HexStr(cmd)));
                                    break;
                                }
                            }
                        } else {
                            // A group color command built by getMusicColorCmd(0, true) and sent to
                            // the current room id.
                            BLEControlHelper.getInstance().controlLightGroup(mCurRoom.getId(), BLEControlHelper.getInstance().getMusicColorCmd(0, true), 0, false);
                            mSendCnt = 0;
                        }
                    } catch (EmptyStackException e) {
                        e.printStackTrace();
                    }
                    // Whatever is left after the sent command is dropped, so each tick only
                    // considers frames pushed since the previous tick.
                    mCmdStack.clear();
                }

                mSendCnt++;
            }
        }, 0, throttleTime);
    }

    private void stopSendEngine() {
        Log.w("jyq_music", "stopSendEngine " + mSendCnt);
        if (mSendTimer != null) {
            mSendTimer.cancel();
            mSendTimer = null;
        }
    }

    /**
     * Compares the first cmd.length bytes; it returns false until a command has been sent.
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

    private void updateVisualizer(byte[] fftData) {
        if (mFftDataCallback == null) {
            return;
        }

        byte[] cmd = new byte[9];
        // Index 8 is set after the parse, so it always carries the style's slow-change speed.
        BLEFastconHelper.getInstance().parseDataFromFft(fftData, cmd);
        cmd[8] = slowChangeSpeed;

        mCmdStack.push(cmd);

        // The callback gets the raw FFT frame, not the command built from it.
        mFftDataCallback.onCallback(fftData);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows a dialog and
     * returns false at once. Confirming requests the microphone group: a grant calls
     * showPermAlertAudio(false), while a denial or a cancel posts an EventAlert.
     */
    public boolean checkPerm() {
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
                            EventBus.getDefault().post(new EventAlert(R.string.alert_perm_mic, EAppUtils.getString(R.string.alert_perm_mic)));
                        }
                    }).request();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new EventAlert(R.string.alert_perm_mic, EAppUtils.getString(R.string.alert_perm_mic)));
                }
            });
            return false;
        }
        return true;
    }

}
