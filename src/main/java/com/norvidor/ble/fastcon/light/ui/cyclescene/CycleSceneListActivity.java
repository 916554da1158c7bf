/*
 * Lists the cycle scenes stored on a gateway and, depending on the intent extras, either manages
 * them or binds one of them to a room scene. initData reads the gateway, an optional room scene
 * and an optional panel button. initView picks the mode from these, and onResume reloads the list
 * through getTimerList, whose callback fills mTimerList and calls myNotifyDataSetChange to switch
 * between the list, empty and failure views. In management mode, rows open details, long presses
 * delete and the row icon runs a scene. In binding mode, the title's save action starts
 * SetSceneContentTask, which sends the scene over BLE and waits for the heartbeat callback to set
 * isOk.
 */
package com.norvidor.ble.fastcon.light.ui.cyclescene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLECycleSceneGetDetailResult;
import cn.com.broadlink.blelight.bean.BLECycleSceneGetResult;
import cn.com.broadlink.blelight.bean.BLECycleSceneInfo;
import cn.com.broadlink.blelight.bean.BLECycleSceneSetResult;
import cn.com.broadlink.blelight.bean.SimpleCallback;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.helper.GatewayCycleSceneHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.DevConvertHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class CycleSceneListActivity extends ETitleActivity {

    /**
     * Intent extra keys read in initData: the gateway device, the room scene (its presence enables
     * binding mode) and the panel button (enables the delete button and preselection).
     */
    public static final String     FLAG_DATA      = "FLAG_DATA";
    public static final String     FLAG_SCENE     = "FLAG_SCENE";
    public static final String     FLAG_PANEL_BTN = "FLAG_PANEL_BTN";
    private             MyAdapter  mAdapter;
    private             RecyclerView     mRvContent;
    private             LinearLayout     mLlEmpty;
    private             TextView         mTvEmpty;
    private             TextView         mTvStopExe;
    private             ClickTextView    mBtAdd;
    private             BLProgressDialog mProgressDialog;
    /**
     * Incremented by every getTimerList call; a list callback whose captured number no longer
     * matches is discarded, so only the newest load fills the list.
     */
    private             int mLoadSeq = 0;
    private             DeviceInfo       mGateway;
    /**
     * Backing list of MyAdapter and of the divider decoration, so every change must be followed by
     * a notify call; in binding mode it can end with an extra entry of idx 0 for stopping
     * execution.
     */
    private final       ArrayList<BLECycleSceneInfo> mTimerList      = new ArrayList<>();
    private             RoomSceneInfo                mRoomSceneInfo;
    private             DeviceSceneInfo              mPanelBtn;
    /**
     * Upper bound on the number of cycle scenes, and the highest idx gotoAddTimer hands out
     * (1..15).
     */
    private             int                          mMaxCnt         = 5 * 3;
    private             AlertDialog                  mDelDialog;
    /**
     * Written by the heartbeat callback, polled by both tasks' background loops and read in their
     * onPostExecute; volatile so the callback's write is visible to the polling thread. Each task
     * resets it in onPreExecute, so only heartbeats after that point count.
     */
    private volatile    boolean                      isOk            = false;

    @Override
    protected void initData() {
        mGateway = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
    }

    @Override
    protected void initView() {
        setTitle(R.string.gateway_cycle_scene_title);
        mRvContent = findViewById(R.id.rv_content);
        mLlEmpty = findViewById(R.id.ll_empty);
        mBtAdd = findViewById(R.id.bt_add);
        mTvEmpty = findViewById(R.id.tv_tip);
        mTvStopExe = findViewById(R.id.tv_next);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mTimerList, true, false, 0, 5, 0, 5, 5));
        mRvContent.setAdapter(mAdapter);
        // When StorageHelper.isPhoneB() holds, there is no add action, no row action and no
        // heartbeat hookup; the button stays hidden until onLoadFail shows it as a reload button.
        if (StorageHelper.isPhoneB()) {
            mBtAdd.setVisibility(View.GONE);
            mBtAdd.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // In this role the button is only offered for reload after a failed load.
                    if (mBtAdd.getText().toString().equalsIgnoreCase(getString(R.string.common_reload))) {
                        getTimerList();
                    }
                }
            });
        } else {
            mBtAdd.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The button serves as both reload and add: onLoadFail sets its text to the
                    // reload string, onEmpty to the add string, and the current text decides the
                    // action.
                    if (mBtAdd.getText().toString().equalsIgnoreCase(getString(R.string.common_reload))) {
                        getTimerList();
                    } else {
                        gotoAddTimer();
                    }

                }
            });
            // Binding mode: the screen picks one cycle scene for a room scene instead of editing
            // the gateway's list.
            if (mRoomSceneInfo != null) {
                BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
                    @Override
                    public void onCallback(int addr, int cnt, String data) {
                        // Only heartbeats from the gateway being configured count as confirmation
                        // of a command sent by one of the tasks.
                        if (addr == mGateway.addr) {
                            isOk = true;
                        }
                    }
                });
                // Single selection, since the save action sends only the first selected entry.
                mAdapter.setAutoSelect(true);
                mAdapter.setSingleSelectMode(true);
                // With a panel button bound, the bottom button becomes a red delete button that
                // removes the binding through DeleteDevSceneTask.
                if (mPanelBtn != null) {
                    mTvStopExe.setText(R.string.device_delete_device);
                    mTvStopExe.setTextColor(getResources().getColor(R.color.color_btn_red_normal));
                    mTvStopExe.setBackgroundResource(R.drawable.shape_btn_stroke_red);
                    mTvStopExe.setOnClickListener(new OnSingleClickListener() {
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
            } else {
                mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int viewType) {
                        // Details are fetched from the gateway before the editor opens, rather
                        // than taken from the list entry.
                        BLECycleSceneInfo item = mAdapter.getItem(position);
                        getTimerDetail(item.idx);
                    }
                });
                mAdapter.setOnItemLongClickListener(new EBaseRecyclerAdapter.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(int position, int viewType) {
                        // Prevents stacking several delete dialogs when the user long-presses
                        // repeatedly.
                        if (mDelDialog == null || !mDelDialog.isShowing()) {
                            mDelDialog = EAlertUtils.showSimpleCancelDialog(getString(R.string.gateway_cycle_scene_delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteTimer(position);
                                }
                            });
                        }
                        return true;
                    }
                });

                mTvStopExe.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        // Executes index 0, the same index as the stop-execution entry added in
                        // binding mode; only success is reported, and a non-zero status shows
                        // nothing.
                        GatewayCycleSceneHelper.execute(DevConvertHelper.appDev2SdkDev(mGateway), 0, new SimpleCallback<BLECycleSceneSetResult>() {
                            @Override
                            public void onCallback(BLECycleSceneSetResult blCycleSceneSetResult) {
                                if (blCycleSceneSetResult.status == 0) {
                                    EToastUtils.showSuccess();
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Linear scan of the loaded list for an entry carrying the given gateway index.
     */
    private boolean isContain(int idx) {
        for (BLECycleSceneInfo info : mTimerList) {
            if (info.idx == idx) {
                return true;
            }
        }
        return false;
    }

    private void gotoAddTimer() {
        // With fewer than 15 entries, at least one of the indices 1..15 is unused, so the search
        // below always finds a free one.
        if (mTimerList.size() < mMaxCnt) {
            int freeIdx = 0;
            // Picks the lowest free index; for example, with indices {1, 2, 4} loaded, freeIdx
            // becomes 3.
            for (int i = 1; i <= mMaxCnt; i++) {
                if (!isContain(i)) {
                    freeIdx = i;
                    break;
                }
            }
            //寻找已有循环场景名称的最大序号
            String prefix = getString(R.string.gateway_cycle_scene_title);
            int max = 0;
            for (BLECycleSceneInfo info : mTimerList) {
                if (info.name.contains(prefix)) {
                    try {
                        // Removes the prefix and parses the rest; for prefix "S" and names "S2"
                        // and "S5", max ends at 5 and the new name is "S6". A name whose rest is
                        // not a plain integer, such as "S2b", throws and is skipped.
                        int res = Integer.parseInt(info.name.trim().replace(prefix, ""));
                        max = Math.max(max, res);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
            // With no numbered names, max stays 0 and the first suggested name ends in 1.
            String name = prefix + (max + 1);
            // A new scene receives a name and a free index; an existing one is opened with
            // FLAG_TIMER instead (see getTimerDetail).
            EActivityStartHelper.build(mActivity, CycleSceneDetailActivity.class)
                    .withParcelable("FLAG_DEV", mGateway)
                    .withString("FLAG_NAME", name)
                    .withInt("FLAG_IDX", freeIdx)
                    .navigation();
        } else {
            EToastUtils.show(R.string.gateway_cycle_scene_full);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the detail screen.
        getTimerList();
    }

    private void getTimerDetail(int timerIdx) {
        // Replaces mProgressDialog; the callback dismisses whichever dialog the field holds when
        // it runs.
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mProgressDialog.show();
        GatewayCycleSceneHelper.getDetail(DevConvertHelper.appDev2SdkDev(mGateway), timerIdx, new SimpleCallback<BLECycleSceneGetDetailResult>() {
            @Override
            public void onCallback(BLECycleSceneGetDetailResult blCycleSceneGetDetailResult) {
                mProgressDialog.dismiss();
                if (blCycleSceneGetDetailResult != null) {
                    if (blCycleSceneGetDetailResult.status == 0) {
                        EActivityStartHelper.build(mActivity, CycleSceneDetailActivity.class)
                                .withParcelable("FLAG_DEV", mGateway)
                                .withParcelable("FLAG_TIMER", blCycleSceneGetDetailResult.data)
                                .navigation();
                    } else {
                        // A failed detail load switches the whole screen to the failure view and
                        // hides the list; a null result is reported as -1.
                        onLoadFail(blCycleSceneGetDetailResult.status);
                    }
                } else {
                    onLoadFail(-1);
                }
            }
        });
    }

    private void getTimerList() {
        final int seq = ++mLoadSeq;
        // The list is cleared before the request, so it is empty while loading and stays empty if
        // the load fails.
        mTimerList.clear();
        mAdapter.notifyDataSetChanged();
        // Kept in a local so the callback dismisses its own dialog even after a later load has
        // replaced mProgressDialog.
        final BLProgressDialog loadDialog = BLProgressDialog.createDialog(mActivity);
        mProgressDialog = loadDialog;
        loadDialog.show();
        GatewayCycleSceneHelper.getList(DevConvertHelper.appDev2SdkDev(mGateway), new SimpleCallback<BLECycleSceneGetResult>() {

            @Override
            public void onCallback(BLECycleSceneGetResult blCycleSceneGetResult) {
                // Dismissed before the staleness check so superseded loads do not leave their
                // dialogs open.
                loadDialog.dismiss();
                if (seq != mLoadSeq) {
                    return;
                }
                if (blCycleSceneGetResult != null && blCycleSceneGetResult.status == 0 && blCycleSceneGetResult.list != null) {
                    mTimerList.addAll(blCycleSceneGetResult.list);
                    // The stop entry is appended only when the gateway returned at least one
                    // scene, so a gateway with none still shows the empty view.
                    if (mRoomSceneInfo != null && !mTimerList.isEmpty()) {
                        mTimerList.add(new BLECycleSceneInfo(0, 0, getString(R.string.gateway_cycle_scene_exe_stop)));
                    }
                    if (!mTimerList.isEmpty()) {
                        // Preselects the row whose idx equals the panel button's stored key; a
                        // negative key skips preselection.
                        if (mPanelBtn != null && mPanelBtn.key >= 0) {
                            for (int i = 0; i < mTimerList.size(); i++) {
                                if (mTimerList.get(i).idx == mPanelBtn.key) {
                                    mAdapter.selectPosition(i);
                                    break;
                                }
                            }
                        }
                    }
                    // Refreshes the rows and also switches the empty, list and title-bar states.
                    mAdapter.myNotifyDataSetChange();
                } else {
                    onLoadFail(blCycleSceneGetResult != null ? blCycleSceneGetResult.status : -1);
                }
            }
        });
    }

    /**
     * Called from the delete dialog with the long-pressed position.
     */
    private void deleteTimer(final int pos) {
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mProgressDialog.show();
        // Read before the request so its idx is still known in the callback after the row is
        // removed.
        final BLECycleSceneInfo appTimer = mTimerList.get(pos);
        GatewayCycleSceneHelper.delete(DevConvertHelper.appDev2SdkDev(mGateway), appTimer.idx, new SimpleCallback<BLECycleSceneSetResult>() {
            @Override
            public void onCallback(BLECycleSceneSetResult blCycleSceneSetResult) {
                mProgressDialog.dismiss();
                if (blCycleSceneSetResult.status == 0) {
                    // Removal uses the position captured when the delete was confirmed.
                    mTimerList.remove(pos);
                    mAdapter.myNotifyDataSetChange();
                    // Local dev-scene records that point to this gateway's deleted cycle scene are
                    // removed only after the gateway confirmed.
                    StorageHelper.deleteDevSceneByCycleScene(mGateway.did, appTimer.idx);
                } else {
                    // Any non-zero status shows a generic error and keeps the row.
                    EToastUtils.show(R.string.common_error_3001);
                }
            }
        });
    }

    private void onLoadFail(int errCode) {
        // Used by both list and detail failures; it hides the list and the bottom button together.
        mRvContent.setVisibility(View.GONE);
        mLlEmpty.setVisibility(View.VISIBLE);
        mTvStopExe.setVisibility(View.GONE);
        // -5: the gateway does not support cycle scenes
        if (errCode == -5) {
            mTvEmpty.setText(getString(R.string.gateway_cycle_scene_not_support));
            mBtAdd.setVisibility(View.GONE);
        } else {
            // Other codes show a readable message, and the button text is set to reload, which
            // makes the add button's listener reload instead of adding.
            mBtAdd.setVisibility(View.VISIBLE);
            mTvEmpty.setText(EAppUtils.getErrStr(errCode, null));
            mBtAdd.setText(R.string.common_reload);
        }
        mTvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.pic_default_error, 0, 0);
    }

    private void onEmpty() {
        mRvContent.setVisibility(View.GONE);
        mLlEmpty.setVisibility(View.VISIBLE);
        mTvStopExe.setVisibility(View.GONE);
        mTvEmpty.setText(R.string.gateway_cycle_scene_empty);
        mTvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_timer_empty, 0, 0);
        // Restores the add text, so the next click adds a scene instead of reloading.
        mBtAdd.setText(R.string.gateway_cycle_scene_add);
        if (mRoomSceneInfo != null) {
            // In binding mode there is nothing to add from this screen, so the button is hidden.
            mBtAdd.setVisibility(View.GONE);
        }
    }

    private void onLoadSuccess() {
        mRvContent.setVisibility(View.VISIBLE);
        mLlEmpty.setVisibility(View.GONE);
        // The bottom button is shown in management mode (stop execution) and in binding mode with
        // a panel button (delete binding); otherwise its visibility is left unchanged.
        if (mRoomSceneInfo == null || mPanelBtn != null) {
            mTvStopExe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops, with a delay, the BLE receive service that the tasks start in doInBackground.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_cloud_timer_list;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the heartbeat callback so gateway heartbeats no longer reach this destroyed
        // activity.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Binds the chosen cycle scene to the room scene on the gateway over BLE, then stores the
     * binding locally once a gateway heartbeat confirms it.
     */
    class SetSceneContentTask extends AsyncTask<String, Void, Boolean> {

        private BLProgressDialog mProgressDialog2;
        private BLECycleSceneInfo item;


        public SetSceneContentTask(BLECycleSceneInfo item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog2 = BLProgressDialog.createDialog(mActivity);
            mProgressDialog2.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The BLE receive service must be running to receive the heartbeat, except in gateway
            // remote debug mode without BLE sending; if the service cannot start, the task fails
            // at once.
            if ((!BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() || BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) && !BLSBleLight.startBleReceiveService()) {
                return false;
            }
            // Payload is a zero byte followed by the cycle scene index; the stop entry sends {0,
            // 0}.
            byte[] data = new byte[]{0, (byte) item.idx};
            // Up to 5 sends; after each successful send, isOk is polled 9 times at 100 ms, so each
            // attempt waits about 0.9 s for the heartbeat.
            for (int i = 0; i < 5; i++) {
                boolean success = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mGateway.addr, mRoomSceneInfo.sceneId, data);
                if (success) {
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        if (isOk) {
                            if (mPanelBtn != null) {
                                // The panel button record is updated in place with the scene name
                                // and index; getTimerList later uses the key for preselection.
                                mPanelBtn.command = item.name;
                                mPanelBtn.key = item.idx;
                                StorageHelper.createOrUpdateDevScene(mPanelBtn);
                            } else {
                                StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mGateway.did, item.name, item.idx));
                            }
                            return true;
                        }
                    }
                } else {
                    // A failed send ends the task without another attempt.
                    return false;
                }
            }
            // Reached when no heartbeat arrived after all attempts; this return value does not
            // decide the outcome.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog2.dismiss();
            // Success is judged by isOk rather than the task result, so a run that ended without a
            // heartbeat is reported as failed even though doInBackground returned true.
            if (isOk) {
                mProgressDialog2.dismiss();
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                // RESULT_OK tells the caller that the binding changed.
                setResult(RESULT_OK, intent);
                back();
            } else {
                EToastUtils.showFail();
            }
        }
    }

    /**
     * Removes the room scene from the gateway over BLE and, once the gateway's heartbeat confirms,
     * deletes the panel button's local record; started only from the delete button shown when a
     * panel button is bound.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {

        private BLProgressDialog mProgressDialog2;

        public DeleteDevSceneTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog2 = BLProgressDialog.createDialog(mActivity);
            mProgressDialog2.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if ((!BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() || BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) && !BLSBleLight.startBleReceiveService()) {
                return false;
            }
            // Same scheme as SetSceneContentTask: up to 5 sends, each followed by about 0.9 s of
            // polling isOk.
            for (int i = 0; i < 5; i++) {
                boolean success = BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(mGateway.addr, mRoomSceneInfo.sceneId);
                if (success) {
                    for (int j = 0; j < 9; j++) {
                        SystemClock.sleep(100);
                        if (isOk) {
                            if (mPanelBtn != null) {
                                StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                            }
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog2.dismiss();
            // As in SetSceneContentTask, only isOk decides success.
            if (isOk) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            } else {
                EToastUtils.showFail();
            }
        }
    }


    /**
     * Rows are bound directly from mTimerList, so the adapter and the activity share one list.
     */
    class MyAdapter extends EBaseRecyclerAdapter<BLECycleSceneInfo> {


        public MyAdapter() {
            super(mTimerList, R.layout.item_cycle_scene);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final BLECycleSceneInfo item = getItem(holder.getAdapterPosition());
            holder.setText(R.id.tv_name, item.name);
            // idx 0 marks the stop entry, which has no repeat setting; other rows show the repeat
            // text decoded from cnt.
            if (item.idx != 0) {
                holder.setVisible(R.id.tv_repeat, true);
                holder.setText(R.id.tv_repeat, BLEControlHelper.parseCycleSceneRepeat(item.cnt));
            } else {
                holder.setVisible(R.id.tv_repeat, false);
            }
            // In binding mode the right icon shows selection state; in management mode it runs
            // that row's scene on the gateway.
            if (mRoomSceneInfo != null) {
                holder.setImageResource(R.id.iv_right, isSelected(position) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor);
            } else {
                holder.setOnClickListener(R.id.iv_right, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        GatewayCycleSceneHelper.execute(DevConvertHelper.appDev2SdkDev(mGateway), item.idx, new SimpleCallback<BLECycleSceneSetResult>() {
                            @Override
                            public void onCallback(BLECycleSceneSetResult blCycleSceneSetResult) {
                                if (blCycleSceneSetResult.status == 0) {
                                    EToastUtils.showSuccess();
                                }
                            }
                        });
                    }
                });
            }


        }


        /**
         * Called after list changes instead of notifyDataSetChanged, because it also picks the
         * empty or list view and sets the title-bar action.
         */
        public void myNotifyDataSetChange() {
            super.notifyDataSetChanged();
            if (mTimerList.isEmpty()) {
                onEmpty();
                // An empty list has no title-bar action.
                setRightGone();
            } else {
                onLoadSuccess();

                if (mRoomSceneInfo != null) {
                    // Save sends the first selected entry; with nothing selected, the click does
                    // nothing.
                    setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {

                            List<BLECycleSceneInfo> selected = mAdapter.getSelection();
                            if (!selected.isEmpty()) {
                                BLECycleSceneInfo cycleScene = selected.get(0);
                                new SetSceneContentTask(cycleScene).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                            }

                        }
                    });
                } else {
                    // Management mode uses a title-bar add icon, which takes the same path as the
                    // add button.
                    setRightImgOnClickListener(R.mipmap.icon_title_right_add, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            gotoAddTimer();
                        }
                    });
                }
            }
        }
    }
}
