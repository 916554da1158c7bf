/*
 * Lets the user choose the on/off state a relay-type device should take in a room scene, then
 * either hands the encoded command back to the calling screen or sends it to the device over BLE
 * and stores it. initData reads the device, scene, stored scene entry and starting command from
 * the intent, and initView uses them to set the switch icon. The switch's on/off state lives in
 * the icon's view tag, which both the click listener and getCmd read. A heartbeat callback sets a
 * shared volatile flag, which SetGroupAddrTask and DeleteDevSceneTask poll as the device's
 * acknowledgement before they change local storage.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLERelayPanelHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * <pre>
 *     desc   : 插座场景状态设置
 * </pre>
 */
public class SceneContentSocketActivity extends ETitleActivity {

    /**
     * Intent extra keys. FLAG_COMMAND is read as the starting command and is also the key of the
     * command returned to the caller.
     */
    public static final String FLAG_COMMAND   = "FLAG_COMMAND";
    public static final String FLAG_DATA      = "FLAG_DATA";
    public static final String FLAG_SCENE     = "FLAG_SCENE";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";

    private RoomSceneInfo mRoomSceneInfo;
    private DeviceInfo    mDevInfo;

    private DeviceSceneInfo mPanelBtn;
    private String          mInitCommand;
    private TextView        mTvTip;
    private TextView        mTvNext;
    private TextView        mTvDelete;
    private LinearLayout    mRlPwr;
    private ImageView       mIvPwrState;

    /**
     * Written on the BLE heartbeat callback thread and polled by the background tasks, hence
     * volatile. Each task clears it in onPreExecute, so only a heartbeat that arrives after a send
     * counts.
     */
    private volatile boolean isOk           = false;
    /**
     * Comes from the "FLAG_FROM_COMMAND" extra. When true, Next returns the command to the caller
     * instead of sending it, and the delete button is hidden.
     */
    private          boolean mHasInitCommand;

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_content_socket;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_dev_state));
        // Any heartbeat from this device's address counts as the acknowledgement the tasks wait
        // for. It is unregistered in onDestroy.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int addr, int type, String cmd) {
                if (addr == mDevInfo.addr) {
                    isOk = true;
                }
            }
        });
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
        mInitCommand = getIntent().getStringExtra(FLAG_COMMAND);
        mHasInitCommand = getIntent().getBooleanExtra("FLAG_FROM_COMMAND", false);
    }

    @Override
    protected void initView() {
        mTvTip = findViewById(R.id.tv_tip);
        mTvNext = findViewById(R.id.tv_next);
        mTvDelete = findViewById(R.id.tv_delete);
        mRlPwr = findViewById(R.id.rl_pwr);
        mIvPwrState = findViewById(R.id.iv_pwr_state);

        // mDevInfo is dereferenced here and by the tasks, so the caller has to supply FLAG_DATA.
        mTvTip.setText(getString(R.string.tip_scene_select_light_param, mDevInfo.name));

        //如果有场景指令的参数拿场景指令初始化界面，如果是默认场景按默认初始化
        if (mHasInitCommand) {
            initViewBySceneCommand(mInitCommand);
            mTvDelete.setVisibility(View.GONE);
        } else {
            //是从编辑场景进来的，如果没有找到场景指令则认为是默认控制
            if (mPanelBtn == null) {
                // The delete button stays visible only when editing an existing stored entry,
                // which guarantees that DeleteDevSceneTask has mPanelBtn to remove.
                mTvDelete.setVisibility(View.GONE);
                initViewBySceneCommand(null);
            } else {
                //是从编辑场景进来的，场景指令的参数写的是默认控制，初始化默认界面
                if ("default".equalsIgnoreCase(mPanelBtn.command)) {
                    initViewBySceneCommand(null);
                } else {
                    initViewBySceneCommand(mPanelBtn.command);
                }
            }
        }

    }

    private void changeViewByPwr(boolean isPwrOn) {
        if (isPwrOn) {
            mIvPwrState.setTag(true);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_on);
        } else {
            mIvPwrState.setTag(false);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_off);
        }
    }

    /**
     * Expects a hex string that decodes to exactly two bytes, where a nonzero second byte means
     * on. For example, "0001" decodes to {0x00,0x01} and shows on, and "0000" shows off. Any other
     * input returns without setting the tag.
     */
    private void initViewBySceneCommand(String command) {
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: " + command);
        byte[] data = EConvertUtils.hexStr2Bytes(command);

        if (data == null || data.length <= 0 || data.length != 2) {
            return;
        }

        if (data[1] != 0) {
            changeViewByPwr(true);
        } else {
            changeViewByPwr(false);
        }
    }

    @Override
    protected void setListener() {

        mRlPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                boolean isOpen;
                // If no command set the tag, getTag() returns null and unboxing it throws. The
                // catch then treats the switch as on, so the first tap turns it off.
                try {
                    isOpen = (boolean) mIvPwrState.getTag();
                } catch (Exception e) {
                    isOpen = true;
                }

                changeViewByPwr(!isOpen);
                doControl();
            }
        });

        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                //如果有场景指令则返回指令给卡片编辑页面，
                if (mHasInitCommand) {
                    //生成场景指令
                    String command = EConvertUtils.bytes2HexStr(getCmd());
                    Intent intent = new Intent();
                    intent.putExtra(FLAG_COMMAND, command);
                    setResult(Activity.RESULT_OK, intent);
                    back();
                } else {
                    //生成场景指令设置给设备
                    byte[] bytes = getCmd();
                    // Otherwise the command is pushed to the device and saved only after the
                    // device acknowledges it.
                    new SetGroupAddrTask(EConvertUtils.bytes2HexStr(bytes)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            }
        });

        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });
    }

    private void doControl() {


    }

    /**
     * Uses the same fallback as the click listener: a missing tag counts as on. The bytes come
     * from the relay-panel helper for the all-channels state.
     */
    private byte[] getCmd() {
        boolean isOpen;
        try {
            isOpen = (boolean) mIvPwrState.getTag();
        } catch (Exception e) {
            isOpen = true;
        }

        byte[] result;
        result = BLERelayPanelHelper.genRelayPanelAllCommand(isOpen);

        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(result));
        return result;
    }

    /**
     * Sends the create/update-scene command for mRoomSceneInfo.sceneId to the device, then waits
     * for a heartbeat before writing the scene entry to local storage.
     */
    class SetGroupAddrTask extends AsyncTask<String, Void, Boolean> {
        private String             cmd;
        /**
         * Tells onPostExecute whether the device acknowledged and the entry was saved. The task
         * can return true without storing anything.
         */
        private boolean            mStored = false;
        private BLProgressDialog mProgressDialog;

        public SetGroupAddrTask(String cmd) {
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The BLE receive service is started unless the gateway is in remote-debug mode
            // without BLE sending. If the service fails to start, the task returns false and
            // onPostExecute only dismisses the dialog.
            if (!BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() || BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) {
                if (!BLSBleLight.startBleReceiveService()) {
                    return false;
                }
            }

            {
                byte[] cmdBytes = EConvertUtils.hexStr2Bytes(cmd);
                // Up to 10 sends, each followed by up to 9 polls of 100 ms, so about 9 seconds of
                // waiting at most. A send that returns false aborts at once.
                for (int i = 0; i < 10; i++) {
                    if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, cmdBytes)) {
                        return false;
                    }
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        //编辑场景时mPanelBtn不为空，添加时mPanelBtn为空
                        if (isOk) {
                            // Editing updates the existing stored entry in place with the new
                            // command. Adding creates a new entry from the scene id, device did
                            // and command.
                            if (mPanelBtn != null) {
                                mPanelBtn.command = cmd;
                                StorageHelper.createOrUpdateDevScene(mPanelBtn);
                            } else {
                                StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                            }

                            mStored = true;
                            return true;
                        }
                    }
                }

                // Running out of attempts still returns true. onPostExecute then shows the failure
                // alert because the scene was not stored.
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            // A false result closes the dialog silently, with no toast or alert.
            if (!aBoolean) {
                return;
            }

            if (mStored) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops BLE reception with a delay whenever the screen leaves the foreground, so the tasks
        // start it again before sending.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global heartbeat listener so it no longer holds this activity.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Sends the delete-scene command for this device and scene. After an acknowledging heartbeat
     * it removes the stored entry by rowId.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {
        private boolean          mStored = false;
        private BLProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Unlike SetGroupAddrTask, this task continues to the send loop whatever this call
            // returns.
            BLSBleLight.startBleReceiveService();

            // Up to 20 sends with up to 900 ms of polling after each, so about 18 seconds at most.
            for (int i = 0; i < 20; i++) {
                if (!BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId)) {
                    return false;
                }
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        if (mPanelBtn != null) {
                            StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                        }

                        mStored = true;
                        return true;
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            // A failed send shows a failure toast here, whereas the set task shows nothing.
            if (!aBoolean) {
                EToastUtils.showFail();
                return;
            }

            //控制成功，返回上一页
            if (mStored) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }

}
