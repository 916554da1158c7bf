/*
 * Lets the user choose one key of a relay panel, or one of two states of a sensor, for the device
 * passed in the intent, and then binds or unbinds that device against a second device over BLE.
 * initView builds the choice list from the device's virtual groups. Save runs AddSyncBindTask with
 * the chosen key. Delete appears only when an existing binding is passed in, and it runs
 * DeleteSyncBindTask. Both tasks repeat a command until the heartbeat callback registered in
 * onCreate sets the shared isOk flag, then rewrite the second device's bind list and store it.
 */
package com.norvidor.ble.fastcon.light.ui.syncbind;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.PanelBtnBean;
import com.norvidor.ble.fastcon.light.bean.VBIndBean;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncBindSelectPanelKeyActivity extends ETitleActivity {

    /**
     * Intent extra keys: FLAG_DATA carries the device whose key is chosen, FLAG_PANEL_BTN an
     * existing binding to edit, and FLAG_SYNC_BIND_DEV the device that records the binding.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";
    public static final String FLAG_SYNC_BIND_DEV = "FLAG_SYNC_BIND_DEV";

    private RecyclerView mRvContent;
    private MyAdapter    mAdapter;
    private TextView     mTvNext;
    private TextView     mTvDel;
    private TextView     mTvTip;
    private TextView     mTvRoom;

    private DeviceInfo  mDevInfo;
    private DeviceInfo  mSyncBindDev;
    /**
     * A non-null value means an existing binding is being edited. Its key preselects a row and
     * makes the delete button visible.
     */
    private VBIndBean   mPanelBtn;
    /**
     * The same list object is handed to the adapter and the divider decoration, so initView clears
     * and refills it instead of assigning a new list.
     */
    private List<PanelBtnBean> mButtonList = new ArrayList<>();

    /**
     * Set by the heartbeat callback and polled from the tasks' background threads. volatile makes
     * that write visible to the polling loop.
     */
    private volatile boolean isOk = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a heartbeat from mDevInfo's address counts as confirmation; heartbeats from other
        // addresses are ignored. The callback stays registered until onDestroy clears it.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int addr, int channel, String heartBean) {
                if(mDevInfo != null && addr ==mDevInfo.addr){
                    isOk = true;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receive service is stopped whenever the screen pauses. Each task starts it again
        // before sending.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
        mSyncBindDev = getIntent().getParcelableExtra(FLAG_SYNC_BIND_DEV);
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_scene_fixed);
        mTvNext = findViewById(R.id.tv_next);
        mTvDel = findViewById(R.id.tv_delete);
        mTvTip = findViewById(R.id.tv_tip);
        mTvRoom = findViewById(R.id.tv_room);

        findViewById(R.id.ll_tab).setVisibility(View.GONE);

        //标题
        setTitle(R.string.key_sync_add_device);
        mTvNext.setText(getString(R.string.common_save));
        mTvRoom.setVisibility(View.GONE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),mButtonList,false,false,getResources().getColor(R.color.color_divide_line),2,0,0,0));
        mRvContent.setAdapter(mAdapter);

        // Rows are taken from vgroupList by index, so a relay panel needs at least keyCnt groups
        // and a sensor at least two. Any other device type leaves the list empty.
        List<VGroupBean> vgroupList = mDevInfo.parseVGroup();
        mButtonList.clear();
        if(BLEControlHelper.isRelayPanel(mDevInfo.getType())){
            mTvTip.setText(R.string.scene_select_key);
            int keyCnt = BLEControlHelper.getRelayKeyCnt(mDevInfo.getType());
            for(int i = 0;i < keyCnt;i++){
                // Row position equals key index i. This is why selectPosition(mPanelBtn.key) below
                // can select a stored key directly.
                mButtonList.add(new PanelBtnBean(i,vgroupList.get(i).name,0));
            }
        }else if(BLEControlHelper.isSensor(mDevInfo.getType())){
            mTvTip.setText(R.string.choose_sensor_state);
            mButtonList.add(new PanelBtnBean(0,vgroupList.get(0).name,0));
            mButtonList.add(new PanelBtnBean(1,vgroupList.get(1).name,0));
        }
        // Single-select mode is used because save sends only the first selected row.
        mAdapter.setAutoSelect(true);
        mAdapter.setSingleSelectMode(true);
        if(mPanelBtn!=null){
            mAdapter.selectPosition(mPanelBtn.key);
            mTvDel.setVisibility(View.VISIBLE);
            mTvDel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // Deleting needs both the stored binding and the target device. Without the
                    // target device, the click does nothing.
                    if(mSyncBindDev!=null){
                        EAlertUtils.showSimpleCancelDialog(getString(R.string.key_sync_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteSyncBindTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                            }
                        });
                    }
                }
            });
        }else{
            // For a new binding, the first row is preselected. The count check covers device types
            // that produced no rows.
            if(mAdapter.getItemCount() > 0){
                mAdapter.selectPosition(0);
            }
        }

    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // When no row is selected, save does nothing and no command is sent.
                if (mAdapter.getSelection().isEmpty()) {
                    return;
                }
                if(mSyncBindDev!=null){
                    new AddSyncBindTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR,mAdapter.getSelection().get(0).id);
                }
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }


    /**
     * Sends a bind of key params[0] from mDevInfo to mSyncBindDev, waits for the heartbeat, and on
     * success records the binding in mSyncBindDev's extend info.
     */
    class AddSyncBindTask extends AsyncTask<Integer,Void,Boolean>{
        private Dialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Cleared first so that only a heartbeat arriving after this task starts can confirm
            // it.
            isOk = false;
            // In gateway remote debug mode without BLE sending, the receive service is not
            // started. Otherwise a failed start ends the task with false, which shows the timeout
            // dialog.
            if(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()){

            }else{
                if(!BLSBleLight.startBleReceiveService()){
                    return false;
                }
            }
            SystemClock.sleep(300);
            // There are up to 30 sends, and after each accepted send isOk is polled 9 times at 100
            // ms. With no heartbeat, the wait is about 300 + 30 × 900 ms ≈ 27.3 s before false. A
            // send that returns false stops the loop at once.
            for (int i = 0; i < 30; i++) {
                if(BLEFastconHelper.getInstance().controlVirDevBind(mDevInfo.addr,params[0],mSyncBindDev.addr,mSyncBindDev.roomId)){
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        if(isOk){
                            DevExtendInfoBean mSyncBindExtend =  mSyncBindDev.parseExtendInfo();
                            if(mSyncBindExtend.bindDevices == null){
                                mSyncBindExtend.bindDevices = new ArrayList<VBIndBean>();
                            }
                            boolean isExist = false;
                            // Matching is by did. An existing entry for this device gets its key
                            // replaced, so repeated saves never add duplicates.
                            for(VBIndBean bindDev: mSyncBindExtend.bindDevices){
                                if(mDevInfo.did.equals(bindDev.did)){
                                    bindDev.key = params[0];
                                    isExist = true;
                                    break;
                                }
                            }
                            if(!isExist){
                                mSyncBindExtend.bindDevices.add(new VBIndBean(mDevInfo.did,params[0]));
                            }

                            // The edited extend info is written back to the device object and then
                            // stored. A binding is recorded only after the device confirmed it.
                            mSyncBindDev.modifyExtend(mSyncBindExtend);
                            StorageHelper.devUpdate(mSyncBindDev);
                            return true;
                        }
                    }
                }else{
                    break;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The progress dialog is dismissed on both outcomes. Any false result, whether from a
            // failed service start, a refused send or no heartbeat, is reported as a timeout.
            mProgressDialog.dismiss();
            if(success){
                EToastUtils.showSuccess();
                finish();
            }else{
                EAlertUtils.showSimpleDialog(getString(R.string.common_error_timeout),null);
            }
        }
    }

    /**
     * Mirrors AddSyncBindTask, but sends an unbind that names no key. On confirmation it removes
     * every stored entry for mDevInfo's did.
     */
    class DeleteSyncBindTask extends AsyncTask<Void,Void,Boolean>{
        private Dialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isOk = false;
            if(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()){

            }else{
                if(!BLSBleLight.startBleReceiveService()){
                    return false;
                }
            }
            SystemClock.sleep(300);
            for (int i = 0; i < 30; i++) {
                // The same 30 × 9 × 100 ms retry and poll schedule as the bind task applies here.
                if(BLEFastconHelper.getInstance().controlVirDevUnBind(mDevInfo.addr,mSyncBindDev.addr)){
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        if(isOk){
                            DevExtendInfoBean mSyncBindExtend =  mSyncBindDev.parseExtendInfo();
                            if(mSyncBindExtend.bindDevices == null){
                                mSyncBindExtend.bindDevices = new ArrayList<VBIndBean>();
                            }
                            // Kept entries are collected into a new list rather than removed
                            // inside the for-each, which would throw
                            // ConcurrentModificationException on an ArrayList.
                            List<VBIndBean> listSyncBind = new ArrayList<>();
                            for(VBIndBean syncBind : mSyncBindExtend.bindDevices){
                                if(!mDevInfo.did.equals(syncBind.did)){
                                    listSyncBind.add(syncBind);
                                }
                            }
                            // If no entry matched, the list keeps its previous contents and the
                            // record is still saved.
                            mSyncBindExtend.bindDevices = new ArrayList<>(listSyncBind);
                            mSyncBindDev.modifyExtend(mSyncBindExtend);
                            StorageHelper.devUpdate(mSyncBindDev);
                            return true;
                        }
                    }
                }else{
                    break;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            if(success){
                EToastUtils.showSuccess();
                finish();
            }else{
                // As with binding, every failure path ends here with the timeout message and the
                // screen stays open.
                EAlertUtils.showSimpleDialog(getString(R.string.common_error_timeout),null);
            }
        }
    }


    /**
     * Shows each row's name with a check icon on the selected row, using mButtonList as its data.
     */
    class MyAdapter extends EBaseRecyclerAdapter<PanelBtnBean>{

        public MyAdapter() {
            super(mButtonList,R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name,getItem(position).btnName);
            // The icon is set on every bind, and 0 is passed when the row is not selected. A
            // recycled row therefore does not keep an earlier check mark.
            holder.setTextViewDrawable(R.id.tv_state,0,0,isSelected(position) ? R.mipmap.icon_selected : 0,0);
        }
    }
}
