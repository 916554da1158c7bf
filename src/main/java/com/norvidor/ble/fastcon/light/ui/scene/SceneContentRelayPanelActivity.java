/*
 * Lets the user set how one relay panel device takes part in a room scene, then sends that choice
 * over BLE and stores it as a DeviceSceneInfo. Intent extras give the device, the scene, any
 * stored panel button record and an optional starting command. initView uses these to pick one of
 * three tabs (relay parameters, save current status, exception) and to decode a stored two-byte
 * command into mCmdList, which MyAdapter shows with a selection mark per row. Next, Done and
 * Delete start background tasks that send a scene command for mDevInfo.addr. Two of these tasks
 * then poll the shared isOk flag, which the heartbeat callback sets when that address reports, and
 * they write or delete the record only after it is set. In command mode (FLAG_FROM_COMMAND), Next
 * sends nothing and hands the encoded command back to the caller.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLERelayPanelHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneContentRelayPanelActivity extends ETitleActivity {

    /**
     * Intent extra keys. FLAG_COMMAND is also the result key under which command mode returns the
     * hex relay command.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_SCENE = "FLAG_SCENE";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";
    public static final String FLAG_COMMAND = "FLAG_COMMAND";
    /**
     * Selected tab: 0 is relay parameters, 1 saves the current device status, 2 is exception.
     * SaveRoomSceneTask and the Next button branch on this value.
     */
    private int mSceneTag = 0;
    private DeviceInfo mDevInfo;
    private RecyclerView mRvContent;

    private MyAdapter mAdapter;
    /**
     * Set to true by the heartbeat callback when mDevInfo's address reports, and reset to false by
     * the two polling tasks before they send. It is volatile because it is written from the
     * callback and polled from a background task thread.
     */
    private volatile boolean isOk = false;
    private RoomSceneInfo mRoomSceneInfo;
    private DeviceSceneInfo mPanelBtn;
    private TextView mTvParam, mTvCurrent, mTvExcept;
    private LinearLayout mLlCurrent, mLlTopTab;
    private TextView mTvCurrentTip;
    private TextView mTvTip;
    /**
     * Holds one RelayState per relay key, in relay order. The adapter and the divider decoration
     * both use this list, so it is cleared and refilled in place and never replaced.
     */
    private List<BLERelayPanelHelper.RelayState> mCmdList = new ArrayList<>();
    private ClickTextView mBtDone;
    /**
     * Hex command to preload when the activity runs in command mode.
     */
    private String mInitCommand;
    private TextView mTvNext, mTvDelete;
    /**
     * When true, the activity only edits and returns a command: it hides the tabs, Delete and the
     * exception tab, and never sends over BLE.
     */
    private boolean mHasInitCommand = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_dev_state));

        // Heartbeats are matched by device address only. The callback reads mDevInfo each time it
        // fires, so mDevInfo must already be set from the intent before any heartbeat can arrive.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int i, int i1, String s) {
                if (i == mDevInfo.addr) {
                    isOk = true;
                }
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_content_relay;
    }

    @Override
    protected void initData() {
        // Any extra may be absent. A null mPanelBtn means there is no stored record for this
        // device in the scene: Delete is hidden and the tasks create a new DeviceSceneInfo.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
        mInitCommand = getIntent().getStringExtra(FLAG_COMMAND);
        mHasInitCommand = getIntent().getBooleanExtra("FLAG_FROM_COMMAND", false);
    }

    @Override
    protected void initView() {
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvParam = (TextView) findViewById(R.id.tv_param);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvExcept = (TextView) findViewById(R.id.tv_except);
        mLlCurrent = (LinearLayout) findViewById(R.id.ll_current);
        mTvCurrentTip = (TextView) findViewById(R.id.tv_current_tip);
        mBtDone = (ClickTextView) findViewById(R.id.bt_done);
        mLlTopTab = (LinearLayout) findViewById(R.id.ll_tab_top);

        // Starts on the parameters tab, so mSceneTag stays 0 unless a stored "current" or
        // "exception" record switches it below.
        changeSceneTag(0);
        mTvTip.setText(getString(R.string.tip_scene_select_light_param, mDevInfo.name));
        // The adapter is built before initViewBySceneCommand runs, so the decoded selection can be
        // applied to it; that method skips selection while mAdapter is null.
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mCmdList, false, false, getResources().getColor(R.color.transparent), 30, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);

        // In command mode the preloaded command fills the relay list and only the parameters tab
        // is reachable.
        if (mHasInitCommand) {
            mLlTopTab.setVisibility(View.GONE);
            changeSceneTag(0);
            initViewBySceneCommand(mInitCommand);

            mTvDelete.setVisibility(View.GONE);
            mTvExcept.setVisibility(View.GONE);
        } else {
            if (mPanelBtn == null) {
                mTvDelete.setVisibility(View.GONE);
                initViewBySceneCommand(null);
            } else if ("current".equalsIgnoreCase(mPanelBtn.command)) {
                changeSceneTag(1);
                initViewBySceneCommand(null);
            } else if ("exception".equalsIgnoreCase(mPanelBtn.command)) {
                changeSceneTag(2);
                initViewBySceneCommand(null);
            } else if ("default".equalsIgnoreCase(mPanelBtn.command)) {
                changeSceneTag(0);
                initViewBySceneCommand(null);
            } else {
                initViewBySceneCommand(mPanelBtn.command);
            }
        }
    }

    /**
     * Only tab 0 shows the relay list and the Next button. Tabs 1 and 2 show a tip and set the
     * Done button's text to name the action that button will perform.
     */
    private void changeSceneTag(int tag) {
        mSceneTag = tag;
        switch (tag) {
            case 0:
                mTvParam.setSelected(true);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(false);
                mRvContent.setVisibility(View.VISIBLE);
                mLlCurrent.setVisibility(View.GONE);

                mTvNext.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(true);
                mTvExcept.setSelected(false);
                mRvContent.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);

                mTvCurrentTip.setText(R.string.tip_scene_current_device_status);
                mBtDone.setText(R.string.btn_scene_save_current_dev_status);

                mTvNext.setVisibility(View.GONE);
                break;
            case 2:
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(true);
                mRvContent.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);

                mTvCurrentTip.setText(R.string.scene_exception_type_explain);
                mBtDone.setText(R.string.scene_dev_except);

                mTvNext.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rebuilds mCmdList from a hex command and marks the selected rows. For example, with three
     * relay keys, "0503" gives bytes 0x05 and 0x03: relay 0 is selected and on, relay 1 is
     * unselected but on, and relay 2 is selected and off.
     */
    private void initViewBySceneCommand(String command) {
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: " + command);
        mCmdList.clear();
        List<VGroupBean> vGroupList = mDevInfo.parseVGroup();
        // Number of relay keys for this device type. vGroupList must hold at least this many
        // entries, because the name at each index below key is read.
        int key = BLEControlHelper.getRelayKeyCnt(mDevInfo.getType());
        byte[] cmdData = EConvertUtils.hexStr2Bytes(command);

        if (cmdData != null && cmdData.length > 0) {
            // A decoded command is used only when it is exactly two bytes long.
            if (cmdData.length == 2) {
                // byte 0: selected relay bits, byte 1: relay on/off bits
                boolean[] selectStatus = new boolean[key];
                for (int i = 0; i < key; i++) {
                    mCmdList.add(new BLERelayPanelHelper.RelayState(vGroupList.get(i).name, (cmdData[1] & (1 << i)) > 0, i));
                    if ((cmdData[0] & (1 << i)) > 0) {
                        selectStatus[i] = true;
                    }
                }

                // Selection is applied only after every row has been added, so each selected index
                // already exists in the list.
                if (mAdapter != null) {
                    for (int i = 0; i < key; i++) {
                        if (selectStatus[i]) {
                            mAdapter.selectPosition(i);
                        }
                    }
                }
            }
        } else {
            // With no command, or one that decodes to nothing, every relay is listed as off and
            // all selection is cleared.
            for (int i = 0; i < key; i++) {
                mCmdList.add(new BLERelayPanelHelper.RelayState(vGroupList.get(i).name, false, i));
            }

            if (mAdapter != null) {
                mAdapter.selectAll(false);
            }
        }
    }

    @Override
    protected void setListener() {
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

        // Done saves tab 1 or 2 through SaveRoomSceneTask.
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });

        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Command mode returns the encoded selection to the caller without any BLE
                // traffic.
                if (mHasInitCommand) {
                    String command = EConvertUtils.bytes2HexStr(getCmd());
                    Intent intent = new Intent();
                    intent.putExtra(FLAG_COMMAND, command);
                    setResult(RESULT_OK, intent);
                    back();
                } else {
                    // On tab 0, SetGroupAddrTask sends the command and stores it. On any other tab
                    // the activity closes with RESULT_OK and sends nothing.
                    if (mSceneTag == 0) {
                        byte[] data = getCmd();
                        String cmd = EConvertUtils.bytes2HexStr(data);
                        new SetGroupAddrTask(cmd).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        back();
                    }
                }
            }
        });

        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The delete task starts only after the user confirms the dialog.
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });
    }

    /**
     * Collects the selected relays in list order and encodes only those. Unselected rows are left
     * out whatever their on/off state.
     */
    private byte[] getCmd() {
        List<BLERelayPanelHelper.RelayState> stateList = new ArrayList<>();
        for (int i = 0; i < mCmdList.size(); i++) {
            if (mAdapter.isSelected(i)) {
                stateList.add(mCmdList.get(i));
            }
        }
        byte[] data = BLERelayPanelHelper.genRelayPanelCommand(stateList);
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(data));
        return data;
    }

    private void doControl(int index, boolean on) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the BLE receive service that the tasks start, once the activity leaves the
        // foreground.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    /**
     * Saves the current-status or exception choice. Unlike the other two tasks it does not wait
     * for a heartbeat; it pauses for a fixed time after storing.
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
            // In remote gateway debug mode without BLE sending, the receive service is not
            // started. Otherwise the task fails if that service cannot start.
            if (BLEFastconHelper.getInstance().isGatewayRemoteDebugMode()
                    && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) {
                // Remote gateway debug without BLE sending: no local receive service needed
            } else {
                if (!BLSBleLight.startBleReceiveService()) {
                    return false;
                }
            }

            String cmdStr = "";

            if (mSceneTag == 1) {
                // Sends the create-or-update scene command with an empty payload and stores the
                // keyword "current" instead of relay bits.
                if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, new byte[0])) {
                    return false;
                }

                cmdStr = "current";
            } else if (mSceneTag == 2) {
                if (!BLEControlHelper.getInstance().panelSceneExceptWithShortAddr(mDevInfo.addr, mRoomSceneInfo.sceneId)) {
                    return false;
                }

                cmdStr = "exception";
            }
            // For tab 0 neither branch above runs, so cmdStr stays empty. An existing record is
            // updated; otherwise a record is created for this scene and device.
            if (mPanelBtn != null) {
                mPanelBtn.command = cmdStr;
                StorageHelper.createOrUpdateDevScene(mPanelBtn);
            } else {
                DeviceSceneInfo info = new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmdStr, -1);
                StorageHelper.createOrUpdateDevScene(info);
            }

            // Pauses for up to 20 × 100 ms = 2 s, stopping early once the activity is gone. The
            // result is true either way.
            for (int i = 0; i < 20; i++) {
                SystemClock.sleep(100);
                if (mActivity == null || mActivity.isDestroyed()) {
                    return true;
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            // On failure the dialog only closes and the activity stays open with no message.
            if (success) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            }
        }
    }

    /**
     * Sends the relay command built on tab 0 and stores it once the device's heartbeat confirms
     * it.
     */
    class SetGroupAddrTask extends AsyncTask<String, Void, Boolean> {

        private BLProgressDialog mProgressDialog;
        private String cmd;
        private boolean mStored = false;

        public SetGroupAddrTask(String cmd) {
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
            // isOk is reset on the UI thread before the background loop starts, so a heartbeat
            // received earlier is not taken as this command's acknowledgement.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (BLEFastconHelper.getInstance().isGatewayRemoteDebugMode()
                    && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) {
                // Remote gateway debug without BLE sending: no local receive service needed
            } else {
                if (!BLSBleLight.startBleReceiveService()) {
                    return false;
                }
            }

            byte[] cmd = EConvertUtils.hexStr2Bytes(this.cmd);

            // Makes up to 10 sends, each followed by up to 9 polls of isOk at 100 ms, so about 9 s
            // pass before it gives up. A failed send stops the loop at once.
            for (int i = 0; i < 10; i++) {
                if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, cmd)) {
                    return false;
                }

                // wait for the device heartbeat that sets isOk
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        if (mPanelBtn != null) {
                            // The hex string is stored, in the same form that
                            // initViewBySceneCommand later decodes.
                            mPanelBtn.command = this.cmd;
                            StorageHelper.createOrUpdateDevScene(mPanelBtn);
                        } else {
                            DeviceSceneInfo info = new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, this.cmd, -1);
                            StorageHelper.createOrUpdateDevScene(info);
                        }
                        mStored = true;
                        return true;
                    }
                }
            }

            // A timeout still returns true. onPostExecute tells a timeout from success by mStored,
            // and tells a failed send by false.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            // A failed send only closes the dialog, with no message.
            if (!success) {
                return;
            }
            if (mStored) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }

    /**
     * Sends the scene delete command and removes the stored record once the device's heartbeat
     * confirms it.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {

        private BLProgressDialog mProgressDialog;
        private boolean mStored = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The result of starting the receive service is not checked here, and the remote debug
            // check used by the other tasks is not made.
            BLSBleLight.startBleReceiveService();
            // Makes up to 20 sends with about 0.9 s of polling after each, so it waits roughly 18
            // s before it gives up.
            for (int i = 0; i < 20; i++) {
                if (!BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId)) {
                    return false;
                }
                // wait for the device heartbeat that sets isOk
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        // Without a stored record there is nothing local to delete, but a
                        // confirmed heartbeat still counts as success.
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            // Unlike SetGroupAddrTask, a failed send here shows a fail toast.
            if (!success) {
                EToastUtils.showFail();
                return;
            }

            if (mStored) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the heartbeat callback registered in onCreate, so heartbeats no longer reach this
        // destroyed activity.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Shows mCmdList with one row per relay. The base adapter keeps the selection: tapping a name
     * changes it, and tapping the state icon flips on/off.
     */
    class MyAdapter extends EBaseRecyclerAdapter<BLERelayPanelHelper.RelayState> {

        public MyAdapter() {
            super(mCmdList, R.layout.item_relay_panel);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Listeners and bindings read holder.getAdapterPosition(), so a click acts on the
            // row's position at click time, not at bind time.
            holder.setText(R.id.tv_name, getItem(holder.getAdapterPosition()).name);

            holder.setTextViewDrawable(R.id.tv_name, 0, 0, isSelected(holder.getAdapterPosition()) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor, 0);
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, getItem(holder.getAdapterPosition()).state ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off, 0);

            holder.setOnClickListener(R.id.tv_name, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    selectPosition(holder.getAdapterPosition());
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });

            holder.setOnClickListener(R.id.tv_state, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // On/off can be changed only on selected rows, since getCmd encodes only
                    // those.
                    if (!getSelectionIndex().contains(holder.getAdapterPosition())) {
                        return;
                    }

                    getItem(holder.getAdapterPosition()).state = !getItem(holder.getAdapterPosition()).state;
                    notifyItemChanged(holder.getAdapterPosition());
                    doControl(holder.getAdapterPosition(), getItem(holder.getAdapterPosition()).state);
                }
            });
        }
    }
}
