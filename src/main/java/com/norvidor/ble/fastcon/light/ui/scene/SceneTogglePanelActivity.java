/*
 * Lets the user pick a key, channel or sensor state of one device and bind a room scene to it, or
 * unbind a scene already bound to a key, then sends the change over BLE and records it in local
 * storage. initData reads the device, the scene and an optional existing binding from the intent,
 * and initView builds the selectable list from the device type and its parsed groups. The save
 * button starts SetGroupAddrTask with the selected item's id. The task repeats the command up to
 * ten times and after each send polls a volatile flag that the heartbeat callback set in onCreate
 * raises when the target device answers; storage is written and RESULT_OK returned only after
 * that.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.PanelBtnBean;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ESaveProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneTogglePanelActivity extends ETitleActivity {

    /**
     * Intent extra keys: FLAG_DATA holds the DeviceInfo, FLAG_SCENE the RoomSceneInfo and
     * FLAG_PANEL_BTN an existing DeviceSceneInfo. FLAG_PANEL_BTN is also the result extra key,
     * then carrying a row id.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_SCENE = "FLAG_SCENE";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";

    private RecyclerView mRvContent;
    private TextView mTvNext;
    private DeviceInfo mDevInfo;
    private MyAdapter mAdapter;
    private TextView mTvTip;
    private TextView mTvRoom;
    /**
     * Shared by the adapter and the divider decoration. Every entry is built with its list index
     * as id, so position, id and key number coincide.
     */
    private List<PanelBtnBean> mButtonList = new ArrayList<>();
    /**
     * Non-null switches the screen into unbind mode for that key.
     */
    private DeviceSceneInfo mPanelBtn;
    private RoomSceneInfo mRoomSceneInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Heartbeats from other addresses are ignored; only one from this device's address marks
        // the pending send as confirmed for SetGroupAddrTask.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int addr, int devIndex, String time) {
                if(addr == mDevInfo.addr) {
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
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvNext = findViewById(R.id.tv_next);
        mTvTip = findViewById(R.id.tv_tip);
        mTvRoom = findViewById(R.id.tv_room);
        View viewLlTab = findViewById(R.id.ll_tab);
        viewLlTab.setVisibility(View.GONE);
        setTitle(mDevInfo.name);
        mTvNext.setText(getString(R.string.common_save));
        mTvRoom.setVisibility(View.GONE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mButtonList, false, false,
                getResources().getColor(R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        // Supplies display names for keys and states; the channel branch below may append default
        // entries to it.
        List<VGroupBean> vGroupBeans = mDevInfo.parseVGroup();
        mButtonList.clear();
        int count = 0;
        if (BLEControlHelper.isPanel(mDevInfo.getType()) || BLEControlHelper.isRelaySupperPanel(mDevInfo)) {
            mTvTip.setText(R.string.scene_select_key);
            // Fixed key counts per type code pair: 3, 4, 6 or 8. A panel type outside these pairs
            // keeps count 0, so its list stays empty unless the channel branch below replaces the
            // count.
            if (mDevInfo.getType() == 43463 || mDevInfo.getType() == 43462) {
                count = 3;
            } else if (mDevInfo.getType() == 43473 || mDevInfo.getType() == 43472) {
                count = 4;
            } else if (mDevInfo.getType() == 43461 || mDevInfo.getType() == 43459) {
                count = 6;
            } else if (mDevInfo.getType() == 43733 || mDevInfo.getType() == 43734) {
                count = 8;
            }
            if (BLEControlHelper.isSupperPanel(mDevInfo) || BLEControlHelper.isRelaySupperPanel(mDevInfo)) {
                mTvTip.setText(R.string.metapad_select_channel);
                // The device-reported channel count overrides the fixed one. With no stored
                // groups, default names are generated, e.g. a count of 4 gives channel names
                // numbered 1 to 4.
                count = mDevInfo.metaPadSupportSceneCnt();
                if (vGroupBeans.isEmpty()) {
                    for (int i = 0; i < count; i++) {
                        vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.metapad_bind_channel, i + 1)));
                    }
                }
            }
            for (int i = 0; i < count; i++) {
                // Keys beyond the stored groups get a generic numbered name, e.g. 2 groups and 4
                // keys give stored names for keys 1–2 and generic names for keys 3 and 4.
                if (i >= vGroupBeans.size()) {
                    mButtonList.add(new PanelBtnBean(i, EAppUtils.getString(R.string.pannel_key_name, (i + 1)), 0));
                } else {
                    mButtonList.add(new PanelBtnBean(i, vGroupBeans.get(i).name, 0));
                }
            }

        } else if (mDevInfo.getType() == 43951) {
            mTvTip.setText(R.string.choose_sensor_state);
            // Four fixed sensor states with ids 0 to 3.
            mButtonList.add(new PanelBtnBean(0, getString(R.string.common_high_temperature), 0));
            mButtonList.add(new PanelBtnBean(1, getString(R.string.common_low_temperature), 0));
            mButtonList.add(new PanelBtnBean(2, getString(R.string.common_high_humidity), 0));
            mButtonList.add(new PanelBtnBean(3, getString(R.string.common_low_humidity), 0));
        } else if (BLEControlHelper.isSensor(mDevInfo.getType())) {
            mTvTip.setText(R.string.choose_sensor_state);
            for (int i = 0; i < vGroupBeans.size(); i++) {
                VGroupBean vGroupBean = vGroupBeans.get(i);
                mButtonList.add(new PanelBtnBean(i, vGroupBean.name, 0));
            }
        } else if (mDevInfo.getType() == 44209) {
            mTvTip.setText(R.string.choose_sensor_state);
            // Expects exactly four sub-sensors; any other count is replaced by four default names
            // numbered 1 to 4.
            List<VGroupBean> vGpList = mDevInfo.parseExtendInfo().subs;
            if(vGpList.size() != 4){
                vGpList.clear();
                for(int i = 0; i< 4; i++){
                    vGpList.add(new VGroupBean(EAppUtils.getString(R.string.device_type_name_sensor) + (i + 1)));
                }
            }
            // Eight states, two per sub-sensor: i / 2 maps ids 0–1 to the first sub, 2–3 to the
            // second, up to 6–7 on the fourth. Each name is the sub's name followed by the
            // matching group name, so vGroupBeans must hold at least eight entries.
            for (int i = 0; i < 8; i++) {
                mButtonList.add(new PanelBtnBean(i, vGpList.get(i / 2).name +vGroupBeans.get(i).name, 0));
            }
        }
        // In unbind mode the bound key is preselected by its key number, which equals its
        // position. In bind mode single selection with auto-select is used and the first row is
        // selected when the list is not empty.
        if (mPanelBtn != null) {
            mAdapter.selectPosition(mPanelBtn.key);
            mTvNext.setText(getString(R.string.scene_unbind_key));
        } else {
            mAdapter.setAutoSelect(true);
            mAdapter.setSingleSelectMode(true);
            if (mAdapter.getItemCount() > 0) {
                mAdapter.selectPosition(0);
            }
        }
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Without a selection the tap does nothing.
                if (mAdapter.getSelection().isEmpty()) {
                    return;
                }
                // Passes the selected id, which is the key number sent to the device.
                new SetGroupAddrTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR, mAdapter.getSelection().get(0).id);
            }
        });
    }

    class MyAdapter extends EBaseRecyclerAdapter<PanelBtnBean> {

        public MyAdapter() {
            super(mButtonList, R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).btnName);
            // Selected rows show the selected icon as the trailing drawable; others show none.
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : 0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the receive service that doInBackground starts.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    /**
     * Written by the heartbeat callback and read from the task's background thread, hence
     * volatile. onPreExecute resets it so a heartbeat from before the send does not count.
     */
    private volatile boolean isOk = false;

    class SetGroupAddrTask extends AsyncTask<Integer, Void, Boolean> {

        private Dialog mProgressDialog;
        /**
         * Set only once a heartbeat confirmed the command and storage was updated.
         */
        private boolean mStored = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog type depends on whether the device needs waking up.
            if (BLEControlHelper.isNeedWakeUp(mDevInfo)) {
                mProgressDialog = ESaveProgressDialog.createDialog(mActivity, mDevInfo.getType());
            } else {
                mProgressDialog = BLProgressDialog.createDialog(mActivity);
            }
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            // The receive service is started unless gateway remote debug mode is on without BLE
            // sending. A failed start returns false, and onPostExecute then just closes the dialog
            // without an alert.
            if(!BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() || BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) {
                if(!BLSBleLight.startBleReceiveService()) {
                    return false;
                }
            }
            // Keeps the low byte: 7 stays 7, 260 becomes 4.
            int key = integers[0] & 0xff;
            if (mPanelBtn != null) {
                boolean result = true;
                // Each of up to 10 attempts is followed by nine 100 ms polls, about 0.9 s per
                // attempt and about 9 s before giving up. Scene type 0 resets the key; other
                // scenes are deleted from it by scene id.
                for(int i = 0; i < 10; i++) {
                    if (mRoomSceneInfo.type == 0) {
                        result = BLEControlHelper.getInstance().resetSceneCmd2Panel(mDevInfo.addr, mPanelBtn.key);
                    } else {
                        result = BLEControlHelper.getInstance().controlDeleteScene2PanelBtn(mDevInfo.addr, mRoomSceneInfo.sceneId, mPanelBtn.key);
                    }
                    if(!result) {
                        // A send that reports failure ends the task at once with no alert.
                        return false;
                    }
                    // Wait for the device heartbeat before sending again
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        if (isOk) {
                            // The local binding row is removed only after the device answered.
                            StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                            mStored = true;
                            return true;
                        }
                    }
                }
            } else {
                boolean result = true;
                byte[] cmd;
                // Scene type 0 sends the scene's stored hex command; other types send one byte
                // holding the key, e.g. key 3 gives {0x03}.
                if (mRoomSceneInfo.type == 0) {
                    cmd = EConvertUtils.hexStr2Bytes(mRoomSceneInfo.command);
                } else {
                    cmd = new byte[]{(byte) key};
                }
                for (int i = 0; i < 10; i++) {
                    if (mRoomSceneInfo.type == 0) {
                        result = BLEControlHelper.getInstance().controlUpdateSceneCmd2Panel(mDevInfo.addr, key, cmd);
                    } else {
                        // This panel kind binds the key to the scene id directly; other devices
                        // get the scene id plus the one-byte command.
                        if (BLEControlHelper.isSupperPanel(mDevInfo)) {
                            result = BLSBleLight.supperPanelBindWithAddr(mDevInfo.addr, key, mRoomSceneInfo.sceneId);
                        } else {
                            result = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, cmd);
                        }
                    }
                    if(!result){
                        return false;
                    }
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        if (isOk) {
                            // An existing row for this device and key is reused with the new scene
                            // id and its command cleared; otherwise a new row is created, so this
                            // path never adds a second row for the same device and key.
                            DeviceSceneInfo mScene = StorageHelper.queryForDidAndNum(mDevInfo.did, key);
                            if (mScene != null) {
                                mScene.sceneId = mRoomSceneInfo.sceneId;
                                mScene.command = null;
                            } else {
                                mScene = new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, null, key);
                            }
                            StorageHelper.createOrUpdateDevScene(mScene);
                            mStored = true;
                            return true;
                        }
                    }
                }
            }
            // Also reached when every attempt went unanswered. onPostExecute then sees mStored false
            // and shows the failure alert.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // False means the receive service or a send failed; the dialog closes without an
            // alert.
            if (!result) {
                return;
            }
            // result only says the sends went out. Success requires the stored change as well.
            if (mStored) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                if (mPanelBtn != null) {
                    // In unbind mode the caller receives the deleted row's id.
                    intent.putExtra(FLAG_PANEL_BTN, mPanelBtn.rowId);
                }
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
        // Unregisters the heartbeat callback so it no longer refers to this activity.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

}
