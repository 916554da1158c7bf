/*
 * Edits the part of a room scene that drives one fan-type device: either a power switch plus a
 * speed level that become a two-byte command, or the keywords "current" and "exception". initData
 * reads the device, scene, panel button and starting command from the Intent and registers a
 * heartbeat callback. initView picks the tab and fills the controls from a stored command, and
 * setListener wires the tabs, the speed controls and the save buttons. Each save runs an AsyncTask
 * that clears the shared volatile isOk flag, sends over BLE and polls isOk, which only the
 * heartbeat callback sets, then stores the record through StorageHelper and finishes with
 * RESULT_OK.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * Screen for one device's share of a room scene; it writes scene records only after the device
 * answers with a heartbeat, or when the user confirms through the progress dialog.
 */
public class SceneContentFanActivity extends ETitleActivity {

    /**
     * Intent extra keys read in initData; FLAG_COMMAND is also the key under which the edited hex
     * command is handed back when the screen was opened with FLAG_FROM_COMMAND.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_SCENE = "FLAG_SCENE";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";
    public static final String FLAG_COMMAND = "FLAG_COMMAND";
    public static final String FLAG_GROUP = "FLAG_GROUP";
    private DeviceInfo mDevInfo;
    private RoomSceneInfo mRoomSceneInfo;
    /**
     * Existing stored record for this device in the scene; when non-null the tasks update it, and
     * delete uses its rowId; when null a new DeviceSceneInfo is built from the scene id and device
     * did with -1.
     */
    private DeviceSceneInfo mPanelBtn;
    private String mInitCommand;
    private FixedGroupInfo mGroupInfo;

    private RelativeLayout mRlParams;
    /**
     * Raw speed value placed in the command's second byte; the controls set it to
     * getBleLightnessMin() plus the seek bar progress, so 1 to 127.
     */
    private int mBrightnessValue = 1;

    private LinearLayout mRlPwr;
    private ImageView mIvPwrState;
    private TextView mTvLightness;
    private ImageView mIvMin;
    private ImageView mIvPlus;
    private SeekBar mSkLightness;

    private ClickTextView mBtDone;

    private TextView mTvDelete;

    private TextView mTvNext;
    private LinearLayout mLlTab;

    private TextView mTvParam;
    private TextView mTvCurrent;
    private TextView mTvExcept;
    private LinearLayout mLlLight;
    private LinearLayout mLlCurrent;
    private TextView mTvCurrentTip;
    /**
     * Percentage shown in the label; the minus and plus buttons step it by one and map it back to
     * seek bar units through mBrightnessStep.
     */
    private int mBrightnessProgress = 0;
    /**
     * Seek bar units per percent; with a max of 126 this is 1.26.
     */
    private float mBrightnessStep = 0f;
    private int mTag = 0;
    /**
     * Selected tab, one of the SCENE_ constants; the done and next buttons act on it.
     */
    private int mSceneTag = 0;
    /**
     * Written by the heartbeat callback and read by a task's background thread, hence volatile;
     * each task clears it in onPreExecute before sending.
     */
    private volatile boolean isOk = false;
    private LinearLayout mLlTopTab;
    /**
     * True when the screen only edits a command to return to the caller: tabs and delete are
     * hidden, and next hands back hex instead of sending.
     */
    private boolean mHasInitCommand = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_dev_state));
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_content_fan;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
        mInitCommand = getIntent().getStringExtra(FLAG_COMMAND);
        mGroupInfo = getIntent().getParcelableExtra(FLAG_GROUP);
        mHasInitCommand = getIntent().getBooleanExtra("FLAG_FROM_COMMAND", false);
        if (null != mDevInfo) {
            // Only heartbeats from this device's address set isOk; heartbeats from other devices
            // are ignored. The callback is cleared again in onDestroy.
            BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
                @Override
                public void onCallback(int addr, int angle, String list) {
                    if (addr == mDevInfo.addr) {
                        isOk = true;
                    }

                }
            });
        } else {
            // Without a device there is no address to send to, so the screen closes.
            back();
        }
    }

    @Override
    protected void initView() {
        mRlPwr = (LinearLayout) findViewById(R.id.rl_pwr);
        mIvPwrState = (ImageView) findViewById(R.id.iv_pwr_state);
        mTvLightness = (TextView) findViewById(R.id.tv_lightness);
        mIvMin = (ImageView) findViewById(R.id.iv_min);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar) findViewById(R.id.sk_lightness);
        mLlTab = (LinearLayout) findViewById(R.id.ll_tab);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvDelete = findViewById(R.id.tv_delete);
        mRlParams = (RelativeLayout) findViewById(R.id.rl_params);
        mTvParam = (TextView) findViewById(R.id.tv_param);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvExcept = (TextView) findViewById(R.id.tv_except);
        mLlLight = (LinearLayout) findViewById(R.id.ll_light);
        mLlCurrent = (LinearLayout) findViewById(R.id.ll_current);
        mTvCurrentTip = (TextView) findViewById(R.id.tv_current_tip);
        mBtDone = (ClickTextView) findViewById(R.id.bt_done);
        mLlTopTab = (LinearLayout) findViewById(R.id.ll_tab_top);
        // Puts the tab views into a known state before a stored command may switch to another tab.
        changeSceneTag(SCENE_DEFAULT);

        // The seek bar spans 127 minus the minimum, 126 steps, so progress 0 maps to raw 1 and 126
        // maps to raw 127.
        mSkLightness.setMax(127 - getBleLightnessMin());
        mBrightnessStep = (float) mSkLightness.getMax() / 100f;
        // Command mode always opens on the default tab with the tab row hidden, so only a speed
        // command can be produced.
        if (mHasInitCommand) {
            mLlTopTab.setVisibility(View.GONE);
            changeSceneTag(SCENE_DEFAULT);
            initViewBySceneCommand(mInitCommand);
            mTvDelete.setVisibility(View.GONE);
        } else {
            if (mPanelBtn == null) {
                mTvDelete.setVisibility(View.GONE);
                initViewBySceneCommand(null);
            } else {
                // Stored keywords pick the tab, matched without regard to case; any other string
                // is parsed as a hex speed command.
                if ("current".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(SCENE_CURRENT);
                    initViewBySceneCommand(null);
                } else if ("exception".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(SCENE_EXCEPTION);
                    initViewBySceneCommand(null);
                } else if ("default".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(SCENE_DEFAULT);
                    initViewBySceneCommand(null);
                } else {
                    initViewBySceneCommand(mPanelBtn.command);
                }
            }

            // Devices without exception support lose that tab, and the current tab is restyled as
            // the right-hand end of the row.
            if (!mDevInfo.supportRoomSceneExcept()) {
                mTvExcept.setVisibility(View.GONE);
                mTvCurrent.setBackgroundResource(R.drawable.selector_scene_right);
            }
        }
    }

    /**
     * Tab ids held in mSceneTag.
     */
    private static final int SCENE_DEFAULT = 0;
    private static final int SCENE_CURRENT = 1;
    private static final int SCENE_EXCEPTION = 2;

    /**
     * The image tag keeps the power state that getCmd and the power click read back; switching off
     * hides the speed parameters.
     */
    private void changeViewByPwr(boolean isOn) {
        if (isOn) {
            mIvPwrState.setTag(true);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_on);
            mRlParams.setVisibility(View.VISIBLE);
        } else {
            mIvPwrState.setTag(false);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_off);
            mRlParams.setVisibility(View.GONE);
        }
    }

    /**
     * Only SCENE_DEFAULT shows the speed panel and the next button; the other two show an
     * explanation and relabel the done button. Any other value is stored without changing the
     * views.
     */
    private void changeSceneTag(int tag) {
        this.mSceneTag = tag;
        switch (tag) {
            case SCENE_DEFAULT:
                mTvParam.setSelected(true);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(false);
                mLlLight.setVisibility(View.VISIBLE);
                mLlCurrent.setVisibility(View.GONE);
                mTvNext.setVisibility(View.VISIBLE);
                break;
            case SCENE_CURRENT:
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(true);
                mTvExcept.setSelected(false);
                mLlLight.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);
                mTvCurrentTip.setText(R.string.tip_scene_current_device_status);
                mBtDone.setText(R.string.btn_scene_save_current_dev_status);
                mTvNext.setVisibility(View.GONE);
                break;
            case SCENE_EXCEPTION:
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(true);
                mLlLight.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);
                mTvCurrentTip.setText(R.string.scene_exception_type_explain);
                mBtDone.setText(R.string.scene_dev_except);
                mTvNext.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Null, unparseable or empty input, and anything other than exactly two bytes, falls back to
     * initCmdNone. Example: "0140" gives bytes 0x01, 0x40, so the raw value is 64, progress is 64
     * - 1 = 63, and the power is shown as on.
     */
    private void initViewBySceneCommand(String command) {
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: " + command);
        byte[] cData;
        if ((cData = EConvertUtils.hexStr2Bytes(command)) == null || cData.length <= 0) {
            initCmdNone();
            return;
        }
        if (cData.length != 2) {
            initCmdNone();
            return;
        }
        // The mask keeps the low seven bits, so the raw value is 0 to 127.
        mBrightnessValue = cData[1] & 0x7f;
        int vDiff = getBleLightnessMin();
        // Clamped at zero so that a raw 0 (off) cannot give a negative progress.
        int progress = Math.max(0, mBrightnessValue - vDiff);
        mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, vDiff);
        mTvLightness.setText(getString(R.string.fmt_seekbar_fan_speed, mBrightnessProgress));
        // A zero second byte means off; the seek bar is then left where it was.
        if (cData[1] != 0) {
            changeViewByPwr(true);
            mSkLightness.setProgress(progress);
        } else {
            changeViewByPwr(false);
        }
    }

    /**
     * Mid-range defaults: seek bar 63, label 50, raw value 127 / 2 = 63 by integer division. The
     * power tag is not set, so getCmd treats the switch as on.
     */
    private void initCmdNone() {
        mSkLightness.setProgress(63);
        mBrightnessProgress = 50;
        mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, 50));
        mBrightnessValue = 127 / 2;
    }


    @Override
    protected void setListener() {
        // Tab clicks only change the views; nothing is sent until done or next is pressed.
        mTvParam.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(SCENE_DEFAULT);
            }
        });

        mTvCurrent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(SCENE_CURRENT);

            }
        });
        mTvExcept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(SCENE_EXCEPTION);
            }
        });
        // Runs for every tab; SaveRoomSceneTask decides what to send from mSceneTag.
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                if (mHasInitCommand) {
                    // In command mode nothing is sent over BLE; the hex form of getCmd is returned
                    // to the caller.
                    String cmd = EConvertUtils.bytes2HexStr(getCmd());
                    intent.putExtra(FLAG_COMMAND, cmd);
                    setResult(RESULT_OK, intent);
                    back();
                } else if (mSceneTag == SCENE_DEFAULT) {
                    byte[] bytes = getCmd();
                    SetSceneContentTask task = new SetSceneContentTask(EConvertUtils.bytes2HexStr(bytes));
                    task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                } else {
                    // On the current and exception tabs, next only closes with an empty result;
                    // saving those modes is the done button's job.
                    setResult(RESULT_OK, intent);
                    back();
                }
            }
        });
        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Deletion runs only after the user confirms the dialog.
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteDevSceneTask task = new DeleteDevSceneTask();
                        task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });
        // Steps the percentage down by one and maps it to the seek bar, never below 1. Example: 50
        // becomes 49, round(49 × 1.26) = 62, so the raw value is 63. At the bottom the raw value
        // is pinned to the minimum.
        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                if (mSkLightness.getProgress() > 1) {
                    mBrightnessProgress--;
                    mSkLightness.setProgress(Math.max(1, Math.round(mBrightnessProgress * mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, Math.max(1,
                            mBrightnessProgress)));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                } else {
                    mBrightnessValue = getBleLightnessMin();
                }
                doControl();
            }
        });

        // Steps up by one, capped at the seek bar max. Example: 50 becomes 51, round(51 × 1.26) =
        // 64, raw 65; at 100, round(126) = 126 is the max. At the max a press does nothing.
        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mBrightnessProgress++;
                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), Math.round(mBrightnessProgress *
                            mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    doControl();
                }
            }
        });

        // Only user drags update the values here; the setProgress calls from the buttons and
        // initView arrive with fromUser false, so they keep the label values they set themselves.
        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mBrightnessValue = getBleLightnessMin() + progress;
                    mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue,
                            getBleLightnessMin());
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControl();
            }
        });

        // A missing or non-boolean tag counts as on, so the first press after initCmdNone turns
        // the power off.
        mRlPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                boolean switchState = true;
                try {
                    switchState = (boolean) mIvPwrState.getTag();
                } catch (Exception e) {
                }
                changeViewByPwr(!switchState);
                doControl();
            }
        });
    }

    /**
     * Byte 0 is fixed at 0x01, and byte 1 is the raw speed when on or stays 0 when off. Example:
     * on with raw 64 gives {0x01, 0x40}, which initViewBySceneCommand reads back as speed 64.
     */
    private byte[] getCmd() {
        byte[] cmd = new byte[2];
        boolean switchState = true;
        try {
            switchState = (boolean) mIvPwrState.getTag();
        } catch (Exception e) {
        }
        cmd[0] = (byte) 0x01;
        if (switchState) {
            cmd[1] = (byte) mBrightnessValue;
        }
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(cmd));
        return cmd;
    }

    @Override
    protected void onPause() {
        // Stops BLE receiving with a delay while the screen is in the background; every task
        // starts it again before sending.
        super.onPause();
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so heartbeats stop setting isOk once the screen is gone.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    private void doControl() {
    }

    /**
     * Lowest raw speed, and the offset between seek bar progress and raw value.
     */
    private int getBleLightnessMin() {
        return 1;
    }

    /**
     * Saves the current or exception mode: it sends the matching scene request and, once a
     * heartbeat arrives, stores the keyword as the record's command.
     */
    class SaveRoomSceneTask extends AsyncTask<Void, Void, Boolean> {

        private ELightProgressDialog mProgressDialog;
        /**
         * Keyword to store, chosen in doInBackground; the dialog's first listener also stores it.
         */
        private String cmd = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The first listener stores the record without waiting for the device and closes the
            // screen; the second dismisses the dialog and starts a fresh task.
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo
                                (mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    back();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    SaveRoomSceneTask saveRoomSceneTask = new SaveRoomSceneTask();
                    saveRoomSceneTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            // Cleared after the dialog is shown and before the background work starts, so only
            // heartbeats arriving from now on count as confirmation.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Starting the receive service is skipped only in gateway remote debug mode without
            // BLE sending; a failed start fails the task.
            if (!BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() || BLEFastconHelper.getInstance()
                    .isGatewayRemoteDebugModeSendBLE()) {
                if (!BLSBleLight.startBleReceiveService()) {
                    return false;
                }
            }
            int addr = mDevInfo.addr;
            // Current mode sends an empty payload; exception mode uses its own call. A false
            // return from either ends the task with a failure.
            if (mSceneTag == SCENE_CURRENT) {
                cmd = "current";
                if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(addr, mRoomSceneInfo
                        .sceneId, new byte[]{})) {
                    return false;
                }
            } else if (mSceneTag == SCENE_EXCEPTION) {
                cmd = "exception";
                if (!BLEControlHelper.getInstance().panelSceneExceptWithShortAddr(addr,
                        mRoomSceneInfo.sceneId)) {
                    return false;
                }
            }
            // A single send followed by 40 polls of 100 ms, about 4 s, with no resend; on
            // confirmation the record is stored on this background thread before returning true.
            for (int i = 0; i < 4 * 10; i++) {
                SystemClock.sleep(100);
                if (isOk) {
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo
                                .did, cmd, -1));
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                back();
            } else {
                mProgressDialog.showFailView(true);
            }
        }
    }

    /**
     * Removes this device from the scene over BLE, then deletes the stored record when a panel
     * button record exists.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {
        private ELightProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first listener deletes the stored record without device confirmation, but only
            // when mPanelBtn exists; otherwise it just closes the dialog and the screen stays
            // open.
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    if (mPanelBtn != null) {
                        StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        back();
                    }
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    DeleteDevSceneTask rdt = new DeleteDevSceneTask();
                    rdt.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            // Cleared so that an earlier heartbeat cannot confirm this deletion.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (!BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() || BLEFastconHelper.getInstance()
                    .isGatewayRemoteDebugModeSendBLE()) {
                if (!BLSBleLight.startBleReceiveService()) {
                    return false;
                }
            }
            int addr = mDevInfo.addr;
            // The delete is sent up to 5 times, each followed by up to 9 × 100 ms of polling,
            // which is about 4.5 s in total. It returns false when a send or the service start
            // fails, and on a timeout; both show the fail view.
            for (int i = 0; i < 5; i++) {
                if (!BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(addr, mRoomSceneInfo
                        .sceneId)) {
                    return false;
                }
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        if (mPanelBtn != null) {
                            StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                mProgressDialog.showFailView(true);
                return;
            }
            // true always means the device confirmed, so isOk is set here.
            if (isOk) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                back();
            } else {
                mProgressDialog.showFailView(true);
            }
        }
    }

    /**
     * Sends the default tab's speed command and stores its hex string once the device answers.
     */
    class SetSceneContentTask extends AsyncTask<String, Void, Boolean> {
        private String cmd;
        private ELightProgressDialog mProgressDialog;

        /**
         * The hex command is kept, so a retry from the fail view resends exactly the same bytes.
         */
        public SetSceneContentTask(String command) {
            this.cmd = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo
                                (mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    back();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    SetSceneContentTask setSceneContentTask = new SetSceneContentTask(cmd);
                    setSceneContentTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            if (!BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() || BLEFastconHelper.getInstance()
                    .isGatewayRemoteDebugModeSendBLE()) {
                if (!BLSBleLight.startBleReceiveService()) {
                    return false;
                }
            }
            // Decoded once; every resend uses the same bytes.
            byte[] cmd = EConvertUtils.hexStr2Bytes(this.cmd);
            int addr = mDevInfo.addr;
            // Up to 5 sends, each followed by up to 9 polls of 100 ms, about 4.5 s in total; a
            // failed send ends the task at once.
            for (int i = 0; i < 5; i++) {
                if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(addr, mRoomSceneInfo
                        .sceneId, cmd)) {
                    return false;
                }
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        if (mPanelBtn != null) {
                            // The hex string is stored, not the bytes, so initViewBySceneCommand
                            // can parse it when the record is opened again.
                            mPanelBtn.command = this.cmd;
                            StorageHelper.createOrUpdateDevScene(mPanelBtn);
                        } else {
                            StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo
                                    .did, this.cmd, -1));
                        }
                        return true;
                    }
                }
            }
            // A timeout after all retries returns false, which shows the fail view.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // False shows the fail view; a true result comes only after isOk was seen, so the
            // success branch closes the screen with RESULT_OK.
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                mProgressDialog.showFailView(true);
                return;
            }
            if (isOk) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                back();
            } else {
                mProgressDialog.showFailView(true);
            }
        }
    }
}
