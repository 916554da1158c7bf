/*
 * Lists the scenes of one room and lets the user switch rooms, run a scene, and open the add,
 * manage or detail screens. mCurRoom starts from RoomCacheHelper.getRoomInfo(). refreshSceneList
 * reloads mRoomSceneList for that room, updates the title count and notifies the adapter. It runs
 * at start, after a room is picked in the popup, and on each EventRoomSceneChange posted through
 * EventBus. When StorageHelper.isPhoneB() is true, the add button and row clicks are not set up
 * and the manage link is hidden, so rows can only be run.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneAllActivity extends ETitleActivity {

    private TextView mTvRoom;
    private TextView mTvManage;
    private RelativeLayout mRlContent;
    private TextView mTvSceneFixed;
    private TextView mTvSceneCustom;
    private RecyclerView mRvSceneFixed;
    private MyAdapter mAdapter;
    /**
     * Room whose scenes are shown; replaced when the user picks another room, and then also
     * written back to RoomCacheHelper.
     */
    private RoomInfo mCurRoom;
    /**
     * The one list instance given to both the adapter and the divider decoration; refreshSceneList
     * passes this same reference to the query, so both keep seeing the reloaded data.
     */
    private ArrayList<RoomSceneInfo> mRoomSceneList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life and unregistered in onDestroy, so scene changes
        // made on screens opened from here reach onEvent even while this screen is in the
        // background.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        mCurRoom = RoomCacheHelper.getRoomInfo();
        refreshSceneList();
    }

    private void refreshSceneList() {
        // The list reference never changes, which is why a plain notifyDataSetChanged is enough to
        // show the new rows.
        StorageHelper.queryRoomSceneByRoomId(mCurRoom.getId(), mRoomSceneList);
        // The title shows the count; for example, a room with 3 scenes gets the
        // scene_header_all_scene string formatted with 3.
        setTitle(getString(R.string.scene_header_all_scene, mRoomSceneList.size()));
        // The adapter is null when this runs before initView has created it; the list is already
        // filled by then, so the adapter shows it once created.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        mTvRoom = (TextView) findViewById(R.id.tv_room);
        mTvManage = (TextView) findViewById(R.id.tv_manage);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        mTvSceneFixed = (TextView) findViewById(R.id.tv_scene_fixed);
        mTvSceneCustom = (TextView) findViewById(R.id.tv_scene_custom);
        mRvSceneFixed = (RecyclerView) findViewById(R.id.rv_scene_fixed);
        mAdapter = new MyAdapter(mRoomSceneList);
        mRvSceneFixed.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvSceneFixed.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mRoomSceneList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 3), 0, 1, 1));
        mRvSceneFixed.setAdapter(mAdapter);
        // The label comes from the cache rather than mCurRoom; both hold the same room until a
        // pick in the popup, which updates both.
        mTvRoom.setText(RoomCacheHelper.getRoomInfo().getName());
        if (!StorageHelper.isPhoneB()) {
            mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, int viewType) {
                    // Opens the detail screen with the tapped row's scene passed as a Parcelable
                    // under SceneDetailActivity.TAG_SCENE_INFO.
                    EActivityStartHelper.build(mActivity, SceneDetailActivity.class).withParcelable(SceneDetailActivity.TAG_SCENE_INFO, mAdapter.getItem(position)).navigation();
                }
            });
        }
    }

    @Override
    protected void setListener() {
        if (!StorageHelper.isPhoneB()) {
            setRightImgOnClickListener(R.mipmap.icon_title_right_add, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, SceneAddActivity.class).navigation();
                }
            });
        }
        // This only hides the manage link; the click listener below is still set but cannot be
        // reached while the view is gone.
        if (StorageHelper.isPhoneB()) {
            mTvManage.setVisibility(View.GONE);
        }
        mTvManage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, SceneManageActivity.class).navigation();
            }
        });
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // roomList is captured by the popup callback, so the picked position indexes the
                // same list the beans were built from, one bean per room in the same order.
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> beans = new ArrayList<>();
                for (RoomInfo roomInfo : roomList) {
                    beans.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }
                new TopMiddlePopup(mActivity, beans, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int viewType) {
                        mCurRoom = roomList.get(position);
                        mTvRoom.setText(mCurRoom.getName());
                        // Writes the pick back to RoomCacheHelper, with this activity's hashCode
                        // as the second argument, before reloading the list.
                        RoomCacheHelper.setRoomInfo(mCurRoom, SceneAllActivity.this.hashCode());
                        refreshSceneList();
                    }
                }).show(mTvRoom);
            }
        });
    }

    /**
     * Delivered on the main thread because refreshSceneList updates the title and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomSceneChange event) {
        refreshSceneList();
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_all;
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomSceneInfo> {

        public MyAdapter(List<RoomSceneInfo> beans) {
            super(beans, R.layout.item_room_scene);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, mBeans.get(position).name);
            String typeDesc;
            // Type 0 shows a description built from the stored command, 1 and 2 show the same
            // labels SceneAddActivity offers, and any other value shows an empty string.
            switch (mBeans.get(position).type) {
                case 0:
                    // scene made of a stored command: show the command's description
                    typeDesc = BLEControlHelper.parseDesc(43050, mBeans.get(position).command);
                    break;
                case 1:
                    typeDesc = SceneAllActivity.this.getString(R.string.scene_type_custom);
                    break;
                case 2:
                    typeDesc = SceneAllActivity.this.getString(R.string.scene_type_current_device);
                    break;
                default:
                    typeDesc = "";
                    break;
            }
            holder.setText(R.id.tv_room, typeDesc);
            // The background drawable is looked up by name from backColor, so 7 gives
            // shape_circle_scene_7; the image is likewise a mipmap name such as icon_scene_custom.
            holder.setBackgroundRes(R.id.iv_icon, EAppUtils.getDrawableResId("shape_circle_scene_" + getItem(position).backColor));
            holder.setImageResource(R.id.iv_icon, EAppUtils.getMipmapResId(getItem(position).image));
            // The run button executes the row's scene directly without opening any screen, using
            // the position captured when the row was bound.
            holder.setOnClickListener(R.id.tv_exe, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    BLEControlHelper.exeScene(getItem(position));
                }
            });
        }

    }
}
