/*
 * Shows the devices bound to one room, lets the user tick several, and deletes them after a
 * confirmation dialog. The room arrives in the intent, and refreshSceneList reads that room's
 * devices from storage into mRoomDevList. The list is refilled in place because it is the same
 * object handed to the adapter and the divider decoration. Deletion runs in BatchDeleteTask, which
 * first sends unbind frames or a cloud delete for some device types. It then removes the surviving
 * entries from storage and reloads the list, so the screen shows whatever is still stored.
 */
package com.norvidor.ble.fastcon.light.ui.room;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EListUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.callback.IResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RoomDevBatchDeleteActivity extends ETitleActivity{

    /**
     * Intent extra key for the RoomInfo parcelable; initData reads it without a null check, so
     * callers must always supply it.
     */
    public final static String FLAG_DATA = "FLAG_DATA";

    private TextView         mTvRoom;
    private RecyclerView     mRvSceneFixed;
    private TextView         mTvSelectAll;
    private ClickTextView    mTvBatchDelete;

    /**
     * Rows shown on screen: the room's devices minus inner AC modules, cleared and refilled by
     * refreshSceneList rather than reassigned.
     */
    private ArrayList<DeviceInfo> mRoomDevList = new ArrayList<>();

    private RoomInfo mRoomInfo;
    private MyAdapter mAdapter;

    @Override
    protected void initData() {
        // mRoomInfo must be set before initView runs refreshSceneList, which queries storage by
        // its id.
        mRoomInfo = getIntent().getParcelableExtra(FLAG_DATA);
        setTitle(mRoomInfo.getName()+getString(R.string.common_edit));
    }

    /**
     * Queries the room's devices into a temporary list, then copies every entry except inner AC
     * modules into mRoomDevList. Finally it clears the adapter selection and redraws, so after a
     * deletion the next batch starts with nothing ticked.
     */
    private void refreshSceneList() {

        ArrayList<DeviceInfo> list = new ArrayList<>();
        // The query fills the passed list as an out-parameter instead of returning one.
        StorageHelper.devQueryByRoomNorSyncBind(mRoomInfo.getId(), list);

        mRoomDevList.clear();
        for (DeviceInfo item : list) {
            if(!BLEControlHelper.isInnerAc(item)){//内置空调控制模块不需要删除
                mRoomDevList.add(item);
            }
        }

        if(mAdapter!=null){
            mAdapter.selectAll(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_room_dev_batch_delete;
    }

    @Override
    protected void initView() {

        mTvRoom = findViewById(R.id.tv_room);
        mRvSceneFixed = findViewById(R.id.rv_scene_fixed);
        mTvSelectAll = findViewById(R.id.tv_select_all);
        mTvBatchDelete = findViewById(R.id.tv_batch_ctrl);

        mAdapter = new MyAdapter(mRoomDevList);
        mRvSceneFixed.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration gets the same row list, with a 3 dp gap converted to pixels.
        mRvSceneFixed.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mRoomDevList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(),3), 0, 1, 1));
        mRvSceneFixed.setAdapter(mAdapter);

        mTvSelectAll.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles all rows: with 5 rows and 3 ticked it selects all 5, and with 5 of 5
                // ticked it clears them. An empty list gives 0 == 0, so it takes the clear branch.
                if(mAdapter.getSelection().size() == mAdapter.getItemCount()){
                    mAdapter.selectAll(false);
                }else{
                    mAdapter.selectAll(true);
                }
            }
        });

        mTvBatchDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete_batch), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read only once the user confirms, so it reflects any
                        // ticks changed while the dialog was open.
                        ArrayList<DeviceInfo> list = (ArrayList<DeviceInfo>) mAdapter.getSelection();
                        if(EListUtils.isEmpty(list)){
                            EToastUtils.show(getString(R.string.toast_device_batch_select_null));
                            return;
                        }
                        // An empty selection ends above with a toast, so a task is only started
                        // with at least one device.
                        new BatchDeleteTask(list).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });

        refreshSceneList();
    }

    @Override
    protected void setListener() {

    }

    /**
     * The progress dialog is shown and dismissed on the UI thread. The unbind frames, cloud calls,
     * sleeps and storage delete all run in doInBackground, off the UI thread.
     */
    class BatchDeleteTask extends AsyncTask<Void, Void, Void> {
        BLProgressDialog mProgressDialog;
        ArrayList<DeviceInfo> delList = new ArrayList<>();

        public BatchDeleteTask(ArrayList<DeviceInfo> delList){
            this.delList = delList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Working copy: the loop walks delList while failed entries are removed from this
            // copy, which avoids modifying the list being iterated.
            ArrayList<DeviceInfo> localDelList = new ArrayList<>(delList);
            for (DeviceInfo item : delList) {
                if(BLEControlHelper.isSyncBindPanel(item.getType())){
                   //发送3次解绑帧，确保主设备删除掉需要控制的从设备
                    for(int i = 0; i < 3; i++){
                        // The frames go out regardless of reply, and with the 300 ms pause one
                        // panel takes about 0.9 s. It is then removed from storage whether or not
                        // any frame arrived.
                        BLEFastconHelper.getInstance().controlVirDevUnBind(0, item.addr);
                        SystemClock.sleep(300);
                    }
                }else if(44082 == item.getType()){
                    //删除云摄
                    final CountDownLatch latch = new CountDownLatch(1);
                    // One-element array so the anonymous callback can set the flag. The countDown
                    // before await returns makes that write visible to this thread.
                    final boolean[] failed = new boolean[1];
                    FenrofenUser.getInstance().deleteDevice(MrCommonUtils.getCameraDid(item), 2, new IResultCallback() {
                        @Override
                        public void onError(int i, String s) {
                            failed[0] = true;
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // An interrupt is treated like a failed cloud delete, and the interrupt
                        // flag is restored.
                        failed[0] = true;
                        Thread.currentThread().interrupt();
                    }
                    // The local record is kept when the cloud deletion fails.
                    if (failed[0]) {
                        localDelList.remove(item);
                    }
                    // Pause before the next device, after each cloud delete whether it succeeded
                    // or not.
                    SystemClock.sleep(300);
                }

            }
            // Every selected device, except cameras whose cloud deletion failed, is removed from
            // storage in one call after the loop. Types with
            // no unbind or cloud step are removed from storage only.
            StorageHelper.devDelete(localDelList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                // Dismiss only while the activity is alive, since the task can finish after the
                // user has left.
                if (mActivity != null && !isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }
            // Reload from storage so deleted devices disappear and cameras whose cloud delete
            // failed stay listed.
            refreshSceneList();
        }
    }

    /**
     * Multi-select adapter with selection toggled on tap, and selection state queried by position.
     * Rows whose did is null render as title rows with a different layout.
     */
    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {

        public MyAdapter(List<DeviceInfo> mBeans) {
            super(mBeans, R.layout.item_single_text);
            setAutoSelect(true);
            setSingleSelectMode(false);
        }

        @Override
        protected int layoutId(int viewType) {
            switch (viewType) {
                case TYPE_DEV:
                    return R.layout.item_single_text;
                case TYPE_TITLE:
                    return R.layout.item_text;
            }
            return 0;
        }

        public static final int TYPE_DEV = 1;
        public static final int TYPE_TITLE = 2;

        @Override
        public int getItemViewType(int position) {
            DeviceInfo item = getItem(position);
            // A null did marks a title row (item_text); every other row is a device row
            // (item_single_text).
            if(item.did == null) {
                return TYPE_TITLE;
            }else{
                return TYPE_DEV;
            }
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int viewType = getItemViewType(position);
            if (viewType == TYPE_DEV) {
                holder.setText(R.id.tv_name, mBeans.get(position).name);
                holder.setTextViewDrawable(R.id.tv_name,mBeans.get(position).parseIcon(),0,0,0);
                // The right-hand drawable of the state view shows the tick state for this
                // position.
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position)?R.mipmap.icon_selected : R.mipmap.icon_select_nor, 0);
            } else {
                holder.setText(R.id.tv_name, mBeans.get(position).name);
            }
        }
    }
}
