/*
 * Lists the stored floors and lets the user add, rename or delete them. initData loads mFloorList
 * before initView builds the adapter on that same list, and onResume reloads it so a name saved in
 * FloorEditNameActivity appears on return. Adding offers the unused ids from
 * FloorManageHelper.GROUP_ID_ARRAY with default names, then creates the chosen floor on a worker
 * thread and swaps the refreshed list in on the UI thread. Deleting is handled in the adapter: a
 * floor that still has devices is refused, and deleting the last floor restarts the app. When
 * StorageHelper.isPhoneB() is true, both the add button and the delete icons are withheld.
 */
package com.norvidor.ble.fastcon.light.ui.floor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.SplashActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class FloorManageActivity extends ETitleActivity {

    /**
     * Shared backing list: MyAdapter wraps this exact instance, so it must be changed in place and
     * never reassigned.
     */
    private List<RoomInfo> mFloorList = new ArrayList<>();
    private MyAdapter mAdapter;
    private TextView mTvTip;
    private RecyclerView mRvContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.floor_manage_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from storage each time the screen returns, then redraws, so changes made on
        // other screens are shown.
        StorageHelper.floorQueryAll(mFloorList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        StorageHelper.floorQueryAll(mFloorList);
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvTip = (TextView) findViewById(R.id.tv_tip);

        mTvTip.setText(R.string.family_list);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mFloorList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 7, 7));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int viewType, int position) {
                //重命名
                EActivityStartHelper.build(mActivity, FloorEditNameActivity.class)
                        .withParcelable(FloorEditNameActivity.FLAG_DATA, mAdapter.getItem(viewType))
                        .navigation();

            }
        });

    }

    @Override
    protected void setListener() {
        // The add button is only installed when isPhoneB() is false.
        if(!StorageHelper.isPhoneB()){
            setRightImgOnClickListener(R.mipmap.icon_scene_add, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {

                    List<String> floorNameList = StorageHelper.getDefaultFloorNameList();
                    List<RoomInfo> addFloorList = new ArrayList<>();
                    List<RoomInfo> allRoom = new ArrayList<>();
                    StorageHelper.floorQueryAll(allRoom);

                    // Index 0 of GROUP_ID_ARRAY is never offered, and id i is paired with default
                    // name i-1. The default name list therefore needs at least
                    // GROUP_ID_ARRAY.length - 1 entries. For example, i = 1 gives the first
                    // default name. Ids already used by a stored floor are left out.
                    for(int i =1;i< FloorManageHelper.GROUP_ID_ARRAY.length;i++){
                        if(!FloorManageHelper.isRoomIdUsed(FloorManageHelper.GROUP_ID_ARRAY[i], allRoom)){
                            addFloorList.add(new RoomInfo(FloorManageHelper.GROUP_ID_ARRAY[i], floorNameList.get(i-1)));
                        }
                    }

                    String[] itemList = new String[addFloorList.size()];
                    for (int i = 0; i < addFloorList.size(); i++) {
                        itemList[i] = addFloorList.get(i).getName();
                    }

                    // When every id is taken, only a notice is shown and no picker opens.
                    if(addFloorList.isEmpty()){
                        //当前没有可以添加的楼层
                        EAlertUtils.showSimpleDialog(getString(R.string.floor_manage_add_full), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        return;
                    }

                    BLListAlert.showAlert(mActivity, itemList, getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                        @Override
                        public void onClick(int viewType) {

                            // The picker index maps directly into addFloorList, because itemList
                            // was built from it in the same order.
                            RoomInfo floor = addFloorList.get(viewType);
                            // Appends "(1)" when a stored floor already uses this name, ignoring
                            // case. The check runs against each stored floor in order, so later
                            // floors are compared with the already extended name. For example,
                            // "2F" becomes "2F(1)" if "2F" exists, and "2F(1)(1)" if a later floor
                            // is named "2F(1)".
                            for (RoomInfo info : allRoom) {
                                if(floor.getName().equalsIgnoreCase(info.getName())){
                                    floor.setName(floor.getName() + "(1)");
                                }
                            }
                            doCreateFloor(floor);

                        }
                    });
                }
            });
        }
    }


    /**
     * Creates the floor on a background thread, then re-reads all floors and replaces the list
     * contents on the UI thread.
     */
    public void doCreateFloor(final RoomInfo floorInfo){

        final BLProgressDialog dialog = BLProgressDialog.createDialog(mActivity);

        new Thread(){
            @Override
            public void run() {
                super.run();
                FloorManageHelper.createFloor(floorInfo, false, true);
                final List<RoomInfo> newFloorList = new ArrayList<>();
                StorageHelper.floorQueryAll(newFloorList);
                // The list is refreshed only while the activity is still alive. Otherwise the new
                // floor is stored but no view is touched.
                if (dialog != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    dialog.dismiss();

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling keeps the same list instance that the adapter
                            // and the divider decoration hold.
                            mFloorList.clear();
                            mFloorList.addAll(newFloorList);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        }.start();


    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    /**
     * Binds each floor name with an edit pencil, hides the drag handle, and wires the delete icon.
     */
    class MyAdapter extends EBaseRecyclerAdapter<RoomInfo> {

        public MyAdapter() {
            super(mFloorList, R.layout.item_room_scene_edit);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).getName());
            holder.setTextViewDrawable(R.id.tv_name, 0, 0, R.mipmap.icon_edit_gray, 0);
            holder.setVisible(R.id.iv_drag, false);
            // On isPhoneB() the delete icon is hidden, although its click listener below is still
            // attached.
            if (StorageHelper.isPhoneB()) {
                holder.setVisible(R.id.iv_icon, false);
            }
            holder.setOnClickListener(R.id.iv_icon, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // With only one floor left, confirming the delete clears it, stores 32 as the
                    // current floor id, and restarts at SplashActivity in a new task. The list
                    // entry is not removed here.
                    if (mFloorList.size() == 1) {
                        //如果是最后一个楼层
                        EAlertUtils.showSimpleCancelDialog(getString(R.string.floor_manage_delete_title),
                                getString(R.string.floor_manage_delete_last_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FloorManageHelper.clearFloorByRoomId(mFloorList.get(0).getId());

                                        StorageHelper.saveCurrentFloorRoomId(32);
                                        EActivityStartHelper.build(mActivity, SplashActivity.class)
                                                .addFlag(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                .navigation();
                                    }
                                });
                        return;
                    }

                    // Uses the position captured when this row was bound.
                    final RoomInfo toDeleteFloor = mFloorList.get(position);

                    // A floor can only be deleted when devQueryByRoom returns no devices for it;
                    // otherwise a tip explains why.
                    if(StorageHelper.devQueryByRoom(toDeleteFloor.getId()).isEmpty()){
                        EAlertUtils.showSimpleCancelDialog(getString(R.string.floor_manage_delete_title),
                                getString(R.string.floor_manage_delete_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The current floor moves to the first floor in the list
                                        // whose id differs from the deleted one. RoomInfo(32,
                                        // "1F") is kept only if no floor has a different id.
                                        RoomInfo defaultFloor = new RoomInfo(32,"1F");
                                        for (RoomInfo floorInfo : mFloorList) {
                                            if (floorInfo.getId() != toDeleteFloor.getId()) {
                                                defaultFloor = floorInfo;
                                                break;
                                            }

                                        }
                                        FloorManageHelper.clearFloorByRoomId(toDeleteFloor.getId());

                                        StorageHelper.saveCurrentFloorRoomId(defaultFloor.getId());
                                        // Removes the row locally after clearing storage, so the
                                        // list matches without another query.
                                        mFloorList.remove(position);
                                        notifyDataSetChanged();
                                    }
                                });
                    }else{
                        EAlertUtils.showSimpleDialog(getString(R.string.floor_delete_tips_has_dev), null);
                    }


                }
            });
        }
    }
}
