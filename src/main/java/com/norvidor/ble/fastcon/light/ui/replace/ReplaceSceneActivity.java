/*
 * Lists the scenes that a device being replaced belongs to, and passes them to the next step of
 * the replacement. Both devices come in through the intent. On every resume mSceneList is rebuilt
 * inside a heartbeat-helper callback: the original device's scene links are read, reduced to
 * distinct scene ids, and each id is resolved to a RoomSceneInfo before the adapter is refreshed.
 * Next forwards both devices and the list to ReplaceSceneDetailActivity. The adapter and the
 * divider decoration hold the same list object, so it is only ever cleared and refilled, never
 * reassigned.
 */
package com.norvidor.ble.fastcon.light.ui.replace;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.TreeSet;

public class ReplaceSceneActivity extends ETitleActivity {

    public static final String   FLAG_DEV_ORG           = "FLAG_DEV_ORG";    //原绑定设备
    public static final String   FLAG_DEV_NEW           = "FLAG_DEV_NEW";    //新绑定设备

    private RecyclerView         mRvContent;
    private TextView             mTvNext;
    private TextView             mTvTipTitle;
    private TextView             mTvTip;
    private MyAdapter            mAdapter;

    /**
     * Shared by reference with MyAdapter and the divider decoration; reassigning it would leave
     * both showing the old list.
     */
    private final ArrayList<RoomSceneInfo>      mSceneList       = new ArrayList<>();
    private DeviceInfo           mDevOrg;
    private DeviceInfo           mDevNew;

    @Override
    protected void initData() {
        // FLAG_DEV_ORG must be supplied: loadSceneList and the adapter read mDevOrg fields without
        // a null check.
        mDevOrg = getIntent().getParcelableExtra(FLAG_DEV_ORG);
        mDevNew = getIntent().getParcelableExtra(FLAG_DEV_NEW);
    }

    private void loadSceneList() {
        // A progress dialog is created for this call; onExe fills mSceneList and onResult redraws
        // the list.
        BLEHeartBeatTaskHelper.sendNorHeartbeat(BLProgressDialog.createDialog(mActivity), new BLEHeartBeatTaskHelper.Callback() {

            @Override
            public boolean onExe() {
                // Cleared first because onResume runs this again each time the screen returns;
                // otherwise scenes would be appended twice.
                mSceneList.clear();
                ArrayList<DeviceSceneInfo> deviceSceneInfoList = new ArrayList<>();
                // The query fills deviceSceneInfoList, which is passed in as an output list.
                StorageHelper.queryDevScene(mDevOrg.did, deviceSceneInfoList);
                // Distinct scene ids in ascending order
                final TreeSet<Integer> sceneIds = new TreeSet<>();
                // Example: links with scene ids 5, 2 and 5 give the set {2, 5}, so each scene
                // appears once, in ascending order.
                for (DeviceSceneInfo deviceSceneInfo : deviceSceneInfoList) {
                    sceneIds.add(deviceSceneInfo.sceneId);
                }
                for (Integer sceneId : sceneIds) {
                    RoomSceneInfo roomSceneInfo = StorageHelper.queryRoomSceneById(sceneId);
                    // Ids that no longer resolve to a scene are skipped, so the list can be
                    // shorter than the id set.
                    if (roomSceneInfo != null) {
                        mSceneList.add(roomSceneInfo);
                    }
                }
                return false;
            }

            @Override
            public void onResult(boolean isStop) {
                // The list is redrawn whatever isStop says.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSceneList();
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvNext = findViewById(R.id.tv_next);
        mTvTipTitle = findViewById(R.id.tv_tip_title);
        mTvTip = findViewById(R.id.tv_tip);

        setTitle(getString(R.string.device_replace_title));
        mTvTipTitle.setText(R.string.device_replace_scene_title);
        mTvTip.setText(R.string.device_replace_scene_tips);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));

        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSceneList, false, false, getResources().getColor(R.color.transparent), 30, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                gotoContentActivity();
            }
        });
    }


    private void gotoContentActivity() {
        // The scene list goes under a literal key rather than a constant, so the detail screen
        // must read "FLAG_SCENE_INFO_LIST" exactly; it receives whatever mSceneList holds at the
        // moment Next is tapped.
        EActivityStartHelper.build(mActivity, ReplaceSceneDetailActivity.class)
                .withParcelable(ReplaceSceneActivity.FLAG_DEV_ORG, mDevOrg)
                .withParcelable(ReplaceSceneActivity.FLAG_DEV_NEW, mDevNew)
                .withParcelableArrayList("FLAG_SCENE_INFO_LIST", mSceneList)
                .navigation();
    }


    @Override
    protected int provideLayout() {
        return R.layout.activity_replace_detail;
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomSceneInfo> {

        public MyAdapter() {
            super(mSceneList, R.layout.item_room_scene);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            RoomSceneInfo info =  getItem(position);
            // This screen only lists scenes, so the per-row execute control is hidden.
            holder.setVisible(R.id.tv_exe, false);
            // The background drawable is found by a name built from backColor; a backColor of 3
            // looks up shape_circle_scene_3.
            holder.setBackgroundRes(R.id.iv_icon, EAppUtils.getDrawableResId("shape_circle_scene_" + getItem(position).backColor));
            holder.setImageResource(R.id.iv_icon, EAppUtils.getMipmapResId(getItem(position).image));
            holder.setText(R.id.tv_name, info.name);
            // The room label uses the original device's room, not the scene's, so every row shows
            // the same room, or none when that room is not found.
            RoomInfo roomInfo = StorageHelper.roomQueryById(mActivity, mDevOrg.roomId);
            if (roomInfo != null) {
                holder.setVisible(R.id.tv_room, true);
                holder.setText(R.id.tv_room, roomInfo.getName());
            } else {
                holder.setVisible(R.id.tv_room, false);
            }

        }
    }
}
