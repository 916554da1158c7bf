/*
 * Lets the user pick what a curtain device or a fixed group does in a room scene: an opening
 * percentage with an optional rotate angle, or the "current" and "exception" markers used by panel
 * buttons. initData reads the target, scene, stored row and any starting command from the intent,
 * so initView, which reads those fields to set the tabs and sliders, must run after it. The Next
 * and Done buttons build a command (getCmd turns slider values into bytes through
 * BLECurtainHelper) and either hand the hex string back to the caller or send it over BLE in an
 * AsyncTask and store a DeviceSceneInfo through StorageHelper. The volatile isOk flag is shared by
 * the heartbeat callback and the single-device save and delete tasks: each task clears it before
 * sending and then polls it.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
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
import com.norvidor.ble.fastcon.light.bean.VCurtainBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECurtainHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The result is always signalled with RESULT_OK; only the command-editing mode also puts the hex
 * command under FLAG_COMMAND.
 */
public class SceneContentCurtainActivity extends ETitleActivity {


    /**
     * Intent extra keys: FLAG_SCENE carries the RoomSceneInfo, FLAG_DATA a single DeviceInfo,
     * FLAG_GROUP a FixedGroupInfo, FLAG_PANEL_BTN an existing DeviceSceneInfo to edit, and
     * FLAG_COMMAND a hex command string, both as input and as the result extra.
     */
    public static final String FLAG_SCENE = "FLAG_SCENE";
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_COMMAND = "FLAG_COMMAND";
    public static final String FLAG_GROUP = "FLAG_GROUP";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";
    /**
     * Scene target; wherever both are checked the device is tested first, so it takes priority
     * over mGroupInfo.
     */
    private DeviceInfo mDevInfo;
    private RoomSceneInfo mRoomSceneInfo;
    /**
     * The stored scene row being edited; when null, saving builds a new DeviceSceneInfo instead of
     * updating this one, and the delete button stays hidden.
     */
    private DeviceSceneInfo mPanelBtn;
    private FixedGroupInfo mGroupInfo;

    //0 参数标签    1 当前设备状态标签  2 设备异常标签
    private int mSceneTag = 0;
    private TextView mTvTip;
    private TextView mTvNext;
    private TextView mTvDelete;
    private TextView mTvLightness;
    private SeekBar mSkLightness;
    private TextView mTvParam;
    private TextView mTvCurrent;
    private TextView mTvExcept;
    private LinearLayout mLlLight;
    private LinearLayout mLlCurrent;
    private TextView mTvCurrentTip;
    private ClickTextView mBtDone;
    private LinearLayout mLlTopTab;
    private TextView mTvRotate;
    private SeekBar mSkRotate;
    private RelativeLayout mRlRotate;
    /**
     * Written from the heartbeat callback and read from background threads in the polling loops,
     * hence volatile; each single-device task sets it to false in onPreExecute before it sends.
     */
    private volatile boolean isOk = false;
    /**
     * When true the screen only edits a command for its caller: the tab bar and delete button are
     * hidden and Next returns the hex string without sending anything.
     */
    private boolean mHasInitCommand = false;
    private String mInitCommand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default title; initData replaces it with the group title when a group is passed.
        setTitle(getString(R.string.title_dev_state));
    }

    @Override
    protected void initData() {
        // Any of these extras may be absent and then stays null; the rest of the class branches on
        // which ones are set.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
        mInitCommand = getIntent().getStringExtra(FLAG_COMMAND);
        mGroupInfo = getIntent().getParcelableExtra(FLAG_GROUP);
        // Read with a literal key rather than one of the constants above; false when absent.
        mHasInitCommand = getIntent().getBooleanExtra("FLAG_FROM_COMMAND", false);
        if (mDevInfo != null) {
            setTitle(getString(R.string.title_dev_state));
            // Registers a listener through BLSBleLight that only counts heartbeats whose address
            // equals this device's address. onDestroy clears it again.
            BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
                @Override
                public void onCallback(int addr, int type, String data) {
                    if (addr == mDevInfo.addr) {
                        isOk = true;
                    }
                }
            });
        } else if (mGroupInfo != null) {
            setTitle(getString(R.string.device_type_name_group));
        }

    }

    @Override
    protected void initView() {
        mTvTip = findViewById(R.id.tv_tip);
        mTvNext = findViewById(R.id.tv_next);
        mTvDelete = findViewById(R.id.tv_delete);
        mTvLightness = findViewById(R.id.tv_lightness);
        mSkLightness = findViewById(R.id.sk_lightness);
        mTvParam = findViewById(R.id.tv_param);
        mTvCurrent = findViewById(R.id.tv_current);
        mTvExcept = findViewById(R.id.tv_except);
        mLlLight = findViewById(R.id.ll_light);
        mLlCurrent = findViewById(R.id.ll_current);
        mTvCurrentTip = findViewById(R.id.tv_current_tip);
        mBtDone = findViewById(R.id.bt_done);
        mLlTopTab = findViewById(R.id.ll_tab_top);
        mSkRotate = findViewById(R.id.sk_rotate);
        mTvRotate = findViewById(R.id.tv_rotate);
        mRlRotate = findViewById(R.id.rl_rotate);


        // Selects the parameter tab first so the screen has a valid state before the branches
        // below may switch to another tab.
        changeSceneTag(0);
        if (mDevInfo != null) {
            mTvTip.setText(getString(R.string.tip_scene_select_light_param, mDevInfo.name));
        } else if (mGroupInfo != null) {
            mTvTip.setText(getString(R.string.tip_scene_select_light_param, mGroupInfo.name));
        } else {
            mTvTip.setVisibility(View.GONE);
        }
        if (mDevInfo != null) {
            // The rotate row is shown only for device type 0xac51; getCmd later uses this
            // visibility to choose the command format.
            boolean b = mDevInfo.getType() == 0xac51;
            mRlRotate.setVisibility(b ? View.VISIBLE : View.GONE);
        } else if (mGroupInfo != null) {
            // For a group the row shows only if every member has type 0xac51; an empty member list
            // leaves b true, so the row is shown.
            ArrayList<DeviceInfo> devList = NewFixedGroupHelper.getContainDevList(mGroupInfo);
            boolean b = true;
            for (DeviceInfo d : devList) {
                if (d.getType() != 0xac51) {
                    b = false;
                    break;
                }
            }
            mRlRotate.setVisibility(b ? View.VISIBLE : View.GONE);
        }
        // In command-editing mode the screen is fixed to the parameter tab and prefilled from the
        // passed command.
        if (mHasInitCommand) {
            mLlTopTab.setVisibility(View.GONE);
            changeSceneTag(0);
            initViewBySceneCommand(mInitCommand);
            mTvDelete.setVisibility(View.GONE);
        } else {
            if (mGroupInfo != null) {
                // Groups get no tab bar, so a group can only be given a percentage or angle, not
                // "current" or "exception".
                mLlTopTab.setVisibility(View.GONE);
            }
            if (mPanelBtn == null) {
                mTvDelete.setVisibility(View.GONE);
                this.initViewBySceneCommand(null);
            } else {
                // Stored panel commands are either keywords, compared without regard to case, or a
                // hex command: "current" opens tab 1, "exception" tab 2, "default" tab 0 with
                // sliders left as they start, and anything else is parsed to prefill the sliders.
                if ("current".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(1);
                } else if ("exception".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(2);
                } else if ("default".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(0);
                    this.initViewBySceneCommand(null);
                } else {
                    this.initViewBySceneCommand(mPanelBtn.command);
                }
            }
        }

    }

    /**
     * Switches among the three tabs. Tab 0 shows the slider panel and the Next button. Tabs 1 and
     * 2 show the confirm panel, whose mBtDone saves through SaveRoomSceneTask. Any other value
     * only updates mSceneTag and leaves the views as they were.
     */
    private void changeSceneTag(int sceneTag) {
        mSceneTag = sceneTag;
        switch (sceneTag) {
            case 0:
                mTvParam.setSelected(true);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(false);
                mLlLight.setVisibility(View.VISIBLE);
                mLlCurrent.setVisibility(View.GONE);
                mTvNext.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(true);
                mTvExcept.setSelected(false);
                mLlLight.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);
                mTvCurrentTip.setText(R.string.tip_scene_current_device_status);
                mBtDone.setText(R.string.btn_scene_save_current_dev_status);
                mTvNext.setVisibility(View.GONE);
                break;
            case 2:
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(true);
                mLlLight.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);
                mTvCurrentTip.setText(R.string.scene_exception_type_explain);
                mBtDone.setText(R.string.scene_dev_except);
                mTvNext.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads byte 1 as the opening percentage and byte 5 as the rotate angle, so a command of two
     * to five bytes sets only the percentage slider. If the conversion yields null or an empty
     * array, both sliders keep their progress and only the labels are refreshed.
     */
    private void initViewBySceneCommand(String command) {
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: " + command);
        byte[] cmd = EConvertUtils.hexStr2Bytes(command);
        int percent = 0;
        int angle = 0;
        if (cmd != null && cmd.length > 0) {
            if (cmd.length > 1) {
                percent = cmd[1
                        ];
                mSkLightness.setProgress(percent);
            }
            if (cmd.length > 5) {
                angle = cmd[5
                        ];
                mSkRotate.setProgress(angle);
            }
        }
        // Locale.ENGLISH keeps the number as ASCII digits on every device locale; with progress 40
        // the label is the localized prefix followed by "40%".
        mTvLightness.setText(String.format(Locale.ENGLISH, "%s%d%%",
                getString(R.string.device_open_percentage), mSkLightness.getProgress()));
        mTvRotate.setText(String.format(Locale.ENGLISH, "%s%d%%",
                getString(R.string.curtain_rotate_degree), mSkRotate.getProgress()));
    }

    @Override
    protected void setListener() {
        // Tab clicks only change what is shown; nothing is sent until Done or Next is pressed.
        mTvParam.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(0);
            }
        });
        mTvCurrent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(1);
            }
        });
        mTvExcept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(2);
            }
        });
        // Saves the "current" or "exception" choice; this button is visible only on tabs 1 and 2.
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        // The command is built from the sliders even when it is not sent, so in command-editing
        // mode the caller receives exactly what the sliders show.
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                byte[] cmd = getCmd();
                if (mHasInitCommand) {
                    String command = EConvertUtils.bytes2HexStr(cmd);
                    Intent intent = new Intent();
                    intent.putExtra(SceneContentCurtainActivity.FLAG_COMMAND, command);
                    SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, intent);
                    back();
                } else if (mSceneTag == 0) {
                    if (mDevInfo != null) {
                        new SetGroupAddrTask(EConvertUtils.bytes2HexStr(cmd)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    } else if (mGroupInfo != null) {
                        new SetSceneContentGroupTask(EConvertUtils.bytes2HexStr(cmd)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                } else {
                    SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, new Intent());
                    back();
                }
            }
        });
        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The delete runs only after the user confirms the dialog.
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });
        // The label is updated here only for user drags, because initViewBySceneCommand sets its
        // own labels after changing progress from code.
        mSkLightness.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mTvLightness.setText(String.format(Locale.ENGLISH, "%s%d%%",
                            getString(R.string.device_open_percentage), mSkLightness.getProgress()));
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
        mSkRotate.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mTvRotate.setText(String.format(Locale.ENGLISH, "%s%d%%",
                            getString(R.string.curtain_rotate_degree), mSkRotate.getProgress()));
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
    }

    /**
     * The format follows the rotate row visibility chosen in initView, so a single type 0xac51
     * device or an all-0xac51 group gets percent plus angle and anything else gets percent only.
     */
    private byte[] getCmd() {
        byte[] cmd;
        if (mRlRotate.getVisibility() == View.VISIBLE){
            //有角度
            cmd = BLECurtainHelper.genPercentAndRotateCommand(mSkLightness.getProgress(), mSkRotate.getProgress());
        } else {
            //无角度
            cmd = BLECurtainHelper.genPercentCommand(mSkLightness.getProgress());
        }
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(cmd));
        return cmd;
    }

    private void doControl() {
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_content_curtain;
    }

    /**
     * Checks the curtain travel limits on every resume, so returning from the settings screen
     * reruns the check; groups and curtains of the no-limit kind skip it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mDevInfo == null) {
            return;
        }
        //无限位窗帘跳过校验
        boolean curtainNoLimit = BLEControlHelper.isCurtainNoLimit(mDevInfo.getType());
        if (curtainNoLimit) {
            return;
        }
        //从数据库更新一下
        mDevInfo = StorageHelper.devQueryById(mDevInfo.did);
        VCurtainBean bean = mDevInfo.parseExtendInfo().curtainLimit;
        if (bean == null) {
            // When no limits are stored, a VCurtainBean built from the device type is checked
            // instead.
            bean = new VCurtainBean(mDevInfo.getType());
        }
        // The prompt appears when either limit is missing and leads to the Flutter screen for this
        // device; cancelling leaves the user on this screen.
        if (bean.up == false || bean.down == false) {
            EAlertUtils.showSimpleDialog(getString(R.string.alert_curtail_limit_msg),
                    R.string.common_go_setting, R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlutterHelper.gotoSceneFlutterActivity(mActivity,mDevInfo);
                        }
                    }, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the receive service stop after leaving the screen; the sending tasks start it again
        // before they send.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Sends the scene command to one device and waits for its heartbeat before storing the row.
     * The progress dialog also lets the user store the row anyway or retry by starting a fresh
     * task with the same command.
     */
    class SetGroupAddrTask extends AsyncTask<String, Void, Boolean> {
        private String cmd;
        private ELightProgressDialog mProgressDialog;

        public SetGroupAddrTask(String s) {
            cmd = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first listener stores the row without a device acknowledgement and closes the
            // screen; the second starts a new task with the same hex command.
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, R.string.dialog_is_curtain_flashed, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        DeviceSceneInfo info = new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1);
                        StorageHelper.createOrUpdateDevScene(info);
                    }
                    Intent intent = new Intent();
                    SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, intent);
                    back();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    new SetGroupAddrTask(cmd).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            // Cleared only after the dialog is shown and before doInBackground starts, so only
            // heartbeats arriving from now on count as success.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // In gateway remote debug mode without BLE sending, the local BLE receive service is
            // not needed, so starting it is skipped.
            boolean hasRemoteDebug =
                    BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE();
            if (hasRemoteDebug
                    || BLSBleLight.startBleReceiveService()) {
                boolean success = false;
                byte[] command = EConvertUtils.hexStr2Bytes(cmd);
                // Up to five sends, each followed by five 100 ms polls of isOk, so about 2.5 s of
                // waiting at most. Any send that returns false ends the task at once with false.
                for (int i = 0; i < 5; i++) {
                    success = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, command);
                    if (!success) {
                        return false;
                    } else {
                        for (int j = 0; j < 5; j++) {
                            SystemClock.sleep(100);
                            if (isOk) {
                                // Stored from the background thread as soon as the heartbeat
                                // arrives, before onPostExecute runs.
                                if (mPanelBtn != null) {
                                    mPanelBtn.command = cmd;
                                    StorageHelper.createOrUpdateDevScene(mPanelBtn);
                                } else {
                                    DeviceSceneInfo info = new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1);
                                    StorageHelper.createOrUpdateDevScene(info);
                                }
                                // After a confirmed save, motor command 3 is sent to the device,
                                // followed by a 200 ms pause before the task returns.
                                BLEControlHelper.getInstance().controlDevSingle(mDevInfo.addr, BLECurtainHelper.genMotorCommand(3));
                                SystemClock.sleep(200);
                                return true;
                            }
                        }
                    }
                }
                // Reached when all five sends succeeded but no heartbeat came back. Returning false
                // makes onPostExecute show the fail view, not the success path.
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A false result, including a timeout, ends on the fail view. Only an acknowledged save
            // closes the screen.
            if (!aBoolean) {
                mProgressDialog.showFailView(true);
                return;
            }
            // isOk is checked again because success for this task means an acknowledged save, not
            // just a true result.
            if (isOk) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, intent);
                back();
            } else {
                mProgressDialog.showFailView(true);
            }
        }
    }

    /**
     * Sends the scene command to every device in a fixed group without waiting for heartbeats;
     * success means every send returned true. The rows are then stored for the panel button or for
     * each member device.
     */
    class SetSceneContentGroupTask extends AsyncTask<String, Void, Boolean> {
        private BLProgressDialog mProgressDialog;
        private String cmd;


        public SetSceneContentGroupTask(String cmd) {
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean success = false;
            byte[] command = EConvertUtils.hexStr2Bytes(cmd);
            // One member list serves both the sending step and the storing step, so the same
            // devices receive the command and get rows.
            ArrayList<DeviceInfo> containDevList = NewFixedGroupHelper.getContainDevList(mGroupInfo);
            // When the group belongs to a different room than the scene, each member is addressed
            // on its own: five sends per device with 300 ms pauses, for example four devices mean
            // 20 sends and at least 6 s of sleep.
            if (mGroupInfo.roomId != mRoomSceneInfo.roomId) {
                //逐个设备下发
                for (DeviceInfo info : containDevList) {
                    for (int i = 0; i < 5; i++) {
                        success = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(info.addr, mRoomSceneInfo.sceneId, command);
                        if (!success) {
                            return false;
                        } else {
                            SystemClock.sleep(300);
                        }
                    }
                }
                success = true;
            } else {
                // A room group in the same room is handled the same way, one device at a time.
                if (NewFixedGroupHelper.isRoomGroup(mGroupInfo)) {
                    //逐个设备下发
                    for (DeviceInfo info : containDevList) {
                        for (int i = 0; i < 5; i++) {
                            success = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(info.addr, mRoomSceneInfo.sceneId, command);
                            if (!success) {
                                return false;
                            } else {
                                SystemClock.sleep(300);
                            }
                        }
                    }
                    success = true;
                } else {
                    // Other fixed groups get one group-wide command sent five times, plus the same
                    // per-device sends for members whose supportGroupScene is false.
                    ArrayList<DeviceInfo> list = new ArrayList<>();
                    for (DeviceInfo info : containDevList) {
                        if (!info.supportGroupScene()) {
                            list.add(info);
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        // 0xA9EB is passed as given to the group scene call; each of the five
                        // sends is followed by a 300 ms pause.
                        success = BLSBleLight.controlRoomSceneAddFixGroup(mGroupInfo.fixedId, 0xA9EB, mRoomSceneInfo.sceneId, command);
                        if (!success) {
                            return false;
                        }
                        SystemClock.sleep(300);
                    }
                    for (DeviceInfo info : list) {
                        for (int i = 0; i < 5; i++) {
                            success = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(info.addr, mRoomSceneInfo.sceneId, command);
                            if (!success) {
                                return false;
                            } else {
                                SystemClock.sleep(300);
                            }
                        }
                    }
                    success = true;
                }
            }
            // A panel button keeps a single row holding the command; otherwise each member gets
            // its own row tagged with the group's fixedId.
            if (mPanelBtn != null) {
                mPanelBtn.command = cmd;
                StorageHelper.createOrUpdateDevScene(mPanelBtn);
            } else {
                List<DeviceSceneInfo> sceneInfoList = new ArrayList<>();
                for (DeviceInfo info : containDevList) {
                    DeviceSceneInfo oldInfo = StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, info.did);
                    DeviceSceneInfo deviceSceneInfo = new DeviceSceneInfo(mRoomSceneInfo.sceneId, info.did, cmd, -1, mGroupInfo.fixedId);
                    // Any existing row for the same scene and device is deleted first, so a member
                    // ends up with one row for this scene.
                    if (oldInfo != null) {
                        StorageHelper.deleteDevSceneByDid(info.did, mRoomSceneInfo.sceneId);
                    }
                    sceneInfoList.add(deviceSceneInfo);
                }
                StorageHelper.createOrUpdateDevScene(sceneInfoList, true);
            }
            return success;
        }

        /**
         * The dialog closes in both cases; on failure only a toast is shown and the screen stays
         * open for another try.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, intent);
                back();
            } else {
                mProgressDialog.dismiss();
                EToastUtils.showFail();
            }
        }
    }

    /**
     * Sends a scene delete to the single device and waits for its heartbeat. The dialog offers a
     * manual confirm and a retry, as in the save task. initView shows the delete button only when
     * a stored row was passed and the screen is not in command-editing mode.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {
        private ELightProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, R.string.dialog_is_curtain_flashed, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The manual confirm removes only the stored panel row, then closes the
                    // screen.
                    mProgressDialog.dismiss();
                    if (mPanelBtn != null) {
                        StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                        Intent intent = new Intent();
                        SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, intent);
                        back();
                    }
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            // Reset after showing the dialog so an earlier heartbeat cannot end the delete early.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            BLSBleLight.startBleReceiveService();
            boolean success = false;
            // Up to five deletes, each followed by nine 100 ms polls, so about 4.5 s of waiting at
            // most; a failed send returns false at once.
            for (int i = 0; i < 5; i++) {
                success = BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId);
                if (!success) {
                    return false;
                } else {
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        if (isOk) {
                            if (mPanelBtn != null) {
                                //面板
                                StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                            }
                            return true;
                        }
                    }
                }
            }
            // As with saving, this returns false without a heartbeat, and onPostExecute then shows
            // the fail view.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                mProgressDialog.showFailView(true);
                return;
            }
            // The screen closes only when the heartbeat was seen; otherwise the dialog switches to
            // its fail view, which keeps the confirm and retry buttons.
            if (isOk) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, intent);
                back();
            } else {
                mProgressDialog.showFailView(true);
            }
        }
    }

    /**
     * Stores the "current" or "exception" choice from tabs 1 and 2. On tab 1 it sends the scene
     * command with an empty payload, on tab 2 the panel exception command, and it then writes the
     * keyword as the row's command.
     */
    class SaveRoomSceneTask extends AsyncTask<Void, Void, Boolean> {
        private BLProgressDialog mProgressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean hasRemoteDebug =
                    BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE();
            // Same remote debug rule as the single-device save: the receive service is started
            // only when BLE is used locally.
            boolean success = hasRemoteDebug || BLSBleLight.startBleReceiveService();
            if (!success) {
                return false;
            }
            // Starts empty and keeps that value on tab 0, where neither branch below sends
            // anything.
            String command = "";
            //0：参数标签 1：获取场景  2:获取设备异常状态
            if (mSceneTag == 1) {
                success = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, new byte[0]);
                command = "current";
            } else if (mSceneTag == 2) {
                success = BLEControlHelper.getInstance().panelSceneExceptWithShortAddr(mDevInfo.addr, mRoomSceneInfo.sceneId);
                command = "exception";
            }
            if (!success) {
                return false;
            }
            // The keyword replaces the panel row's command, or goes into a new row for this scene
            // and device.
            if (mPanelBtn != null) {
                mPanelBtn.command = command;
                StorageHelper.createOrUpdateDevScene(mPanelBtn);
            } else {
                DeviceSceneInfo sceneInfo = new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, command, -1);
                StorageHelper.createOrUpdateDevScene(sceneInfo);
            }
            // Waits up to 2 s, twenty 100 ms steps, after storing, and stops early if the activity
            // is gone or destroyed.
            for (int i = 0; i < 20; i++) {
                SystemClock.sleep(100);
                if (mActivity == null || mActivity.isDestroyed()) {
                    break;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog always closes; on failure no toast is shown and the screen stays open.
            mProgressDialog.dismiss();
            if (aBoolean) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                SceneContentCurtainActivity.this.setResult(Activity.RESULT_OK, intent);
                back();
            }
        }
    }
}
