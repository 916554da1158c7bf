/*
 * Lists the scenes of a room so the user can pick one or more. Depending on the intent, the picks
 * are either returned to the caller or a scene is bound to, or unbound from, one key of a BLE
 * device. With TAG_DEV set, Next binds the first selected scene to key TAG_KEY, and an unbind
 * button appears when the TAG_SCENE id is among the listed scenes. Without a device, Next returns
 * the selection under TAG_SCENE. The adapter shares mRoomSceneList with the activity, and the
 * title-bar room picker refills that list in place. Heartbeat receiving is started only in device
 * mode and is stopped in onDestroy.
 */
package com.norvidor.ble.fastcon.light.ui.radar24g;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ESaveProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonSelectSceneActivity extends ETitleActivity {

    /**
     * TAG_SCENE is read as an int (the scene already bound to the key) and written back as the
     * selected scene or scenes.
     */
    public static final String TAG_KEY = "TAG_KEY";
    public static final String TAG_DEV = "TAG_DEV";
    public static final String TAG_SCENE = "TAG_SCENE";
    public static final String TAG_MULTI_SELECT = "TAG_MULTI_SELECT";

    private TextView mTvNextStep, mTvUnbind;
    private TextView mTvTip;
    private RecyclerView mRvContent;
    private TextView mTvSelectAll;

    private MyAdapter mAdapter;
    /**
     * The same list instance is given to the adapter and the divider; it is refilled in place,
     * never replaced, so both see the new rows after notifyDataSetChanged.
     */
    private ArrayList<RoomSceneInfo> mRoomSceneList = new ArrayList<>();

    private RoomInfo mCurRoom;
    private DeviceInfo mDevice;
    private int mKey;

    /**
     * A value of 0 means no scene is bound; the preselect loop then selects nothing.
     */
    private int mBoundSceneId;
    private Dialog mProgressDialog;
    private boolean mIsMultiSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_scene);
    }

    @Override
    protected void initData() {
        mCurRoom = RoomCacheHelper.getSceneRoomInfo();
        // Fills the shared list with the scenes of the room taken from RoomCacheHelper.
        StorageHelper.queryRoomSceneByRoomId(mCurRoom.getId(), mRoomSceneList);
        mIsMultiSelect = getIntent().getBooleanExtra(TAG_MULTI_SELECT, false);
        mDevice = getIntent().getParcelableExtra(TAG_DEV);
        mKey = getIntent().getIntExtra(TAG_KEY, 0);
        mBoundSceneId = getIntent().getIntExtra(TAG_SCENE, 0);

        // Heartbeats are needed only when commands will be sent to a device; onDestroy calls
        // stopReceive in every case.
        if (mDevice != null) {
            BLEHeartBeatTaskHelper.startReceive();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLEHeartBeatTaskHelper.stopReceive();
    }

    @Override
    protected void initView() {
        mTvTip = findViewById(R.id.tv_tip);
        mRvContent = findViewById(R.id.rv_content);
        mTvNextStep = findViewById(R.id.tv_next_step);
        mTvUnbind = findViewById(R.id.tv_delete);
        mTvSelectAll = findViewById(R.id.tv_select_all);

        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText(R.string.select_scene);

        mRvContent.setBackgroundResource(R.drawable.shape_bg_white_round);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(this.mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mRoomSceneList, true, getResources().getColor(R.color.color_divide_line), 1, 10, 1, 1));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setAutoSelect(true);

        // Multi-select allows several rows and offers select-all; single mode keeps at most one
        // row selected and hides select-all.
        if (mIsMultiSelect) {
            mAdapter.setSingleSelectMode(false);
            mTvSelectAll.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setSingleSelectMode(true);
            mTvSelectAll.setVisibility(View.GONE);
        }

        // Preselects the first scene whose id matches the bound one and reveals unbind; if that
        // scene is not in this room, nothing is selected and unbind keeps its layout visibility.
        for (int i = 0; i < mRoomSceneList.size(); i++) {
            if (mBoundSceneId != 0 && mRoomSceneList.get(i).sceneId == mBoundSceneId) {
                mAdapter.selectPosition(i);
                mTvUnbind.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    @Override
    protected void setListener() {
        // The right title text is styled as a room dropdown showing the current room name.
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setTextColor(getResources().getColor(R.color.black));
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvRight.setTypeface(null, Typeface.BOLD);
        mTvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);
        mTvRight.setText(mCurRoom.getName());

        mTvRight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                final List<RoomInfo> list = BLEControlHelper.getInstance().getRoomList();

                ArrayList<TopMiddlePopup.Bean> dataList = new ArrayList<>();
                for (RoomInfo info : list) {
                    dataList.add(new TopMiddlePopup.Bean(info.getName(), info.getId(), 2));
                }
                TopMiddlePopup popup = new TopMiddlePopup(mActivity, dataList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int viewId) {
                        // Picking a room updates the title and refills the shared list for that
                        // room before the list is redrawn.
                        mCurRoom = list.get(position);
                        mTvRight.setText(mCurRoom.getName());
                        StorageHelper.queryRoomSceneByRoomId(mCurRoom.getId(), mRoomSceneList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                popup.show(mTvRight);
            }
        });

        mTvSelectAll.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Works as a toggle: with all 5 of 5 rows selected it clears them all; with 3 of 5
                // it selects all 5.
                if (mAdapter.getSelection().size() == mAdapter.getItemCount()) {
                    mAdapter.selectAll(false);
                } else {
                    mAdapter.selectAll(true);
                }
            }
        });

        mTvNextStep.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomSceneInfo> selections = mAdapter.getSelection();
                // With nothing selected, Next does nothing.
                if (selections == null || selections.isEmpty()) {
                    return;
                }

                // In device mode only the first selected scene is bound, even when several are
                // selected.
                if (mDevice != null) {
                    bindScene(selections.get(0).sceneId, true);
                } else {
                    Intent intent = new Intent();
                    if (mIsMultiSelect) {
                        // Multi-select returns the selection as a parcelable list, and single mode
                        // returns one parcelable item, both under TAG_SCENE.
                        intent.putParcelableArrayListExtra(TAG_SCENE, (ArrayList<RoomSceneInfo>) selections);
                    } else {
                        intent.putExtra(TAG_SCENE, (Parcelable) selections.get(0));
                    }
                    setResult(Activity.RESULT_OK, intent);
                    back();
                }
            }
        });

        mTvUnbind.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mDevice != null) {
                    // Unbind always uses the scene id from the intent, not the current selection.
                    bindScene(mBoundSceneId, false);
                }
            }
        });
    }

    private void bindScene(final int sceneId, final boolean isBind) {

        // A device that needs waking gets a save dialog built for its type, and other devices get
        // a plain progress dialog; BLEHeartBeatTaskHelper.send receives whichever dialog is built.
        if (BLEControlHelper.isNeedWakeUp(mDevice)) {
            mProgressDialog = ESaveProgressDialog.createDialog(mActivity, mDevice.getType());
        } else {
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
        }

        BLEHeartBeatTaskHelper.send(mDevice, mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
            @Override
            public boolean onExe() {
                if (isBind) {
                    if (BLEControlHelper.isSupperPanel(mDevice)) {
                        return BLSBleLight.supperPanelBindWithAddr(mDevice.addr, mKey, sceneId);
                    } else {
                        return BLSBleLight.roomSceneAddWithPannelAddr(mDevice.addr, mKey, sceneId);
                    }
                } else {
                    if (BLEControlHelper.isSupperPanel(mDevice)) {
                        return BLSBleLight.pannelSceneDeleteWithShortAddr(mDevice.addr, sceneId, mKey);
                    } else {
                        return BLSBleLight.roomSceneDeleteWithDeviceAddr(mDevice.addr, sceneId);
                    }
                }
            }

            @Override
            public void onResult(boolean success) {
                // After the device succeeds, the local store is updated to match. Binding reuses
                // the row for this device and key, clearing its command, or creates a new row;
                // unbinding deletes by device and scene id. The activity then returns OK with an
                // empty intent. On failure an alert is shown and the screen stays open.
                if (success) {
                    if (isBind) {
                        DeviceSceneInfo deviceSceneInfo = StorageHelper.queryForDidAndNum(mDevice.did, mKey);
                        if (deviceSceneInfo != null) {
                            deviceSceneInfo.sceneId = sceneId;
                            deviceSceneInfo.command = null;
                        } else {
                            deviceSceneInfo = new DeviceSceneInfo(sceneId, mDevice.did, null, mKey);
                        }
                        StorageHelper.createOrUpdateDevScene(deviceSceneInfo);
                    } else {
                        StorageHelper.deleteDevSceneByDid(mDevice.did, sceneId);
                    }

                    EToastUtils.showSuccess();

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    back();
                } else {
                    BLEControlHelper.getInstance().showOprFailAlert(mActivity);
                }
            }
        });

    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_common_select_scene;
    }

    /**
     * Binds each row to a scene name and shows a check icon for selected rows; selection state and
     * click handling come from EBaseRecyclerAdapter.
     */
    class MyAdapter extends EBaseRecyclerAdapter<RoomSceneInfo> {

        public MyAdapter() {
            super(mRoomSceneList, R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            RoomSceneInfo item = getItem(position);
            holder.setText(R.id.tv_name, item.name);
            boolean selected = isSelected(position);
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, selected ? R.mipmap.icon_selected : 0, 0);
        }
    }
}
