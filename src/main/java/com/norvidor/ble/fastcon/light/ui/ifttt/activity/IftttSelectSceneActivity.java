/*
 * Lets the user pick one saved room scene as the target of an IFTTT scene action. initData takes
 * the scene-action bean and the cached scene room. initView loads that room's scenes into
 * mSceneList, which the adapter shows directly, and preselects the entry whose id matches the
 * bean. The room popup reloads the list for another room. Tapping a scene writes its id and name
 * into the bean, stores it through BLIftttCacheHelper and returns to IftttDetailActivity with
 * CLEAR_TOP.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionSceneBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class IftttSelectSceneActivity extends ETitleActivity {

    private RecyclerView mRvContent;

    /**
     * Backing list shared by the adapter and the divider decoration; StorageHelper fills it in
     * place for the current room.
     */
    private List<RoomSceneInfo> mSceneList = new ArrayList<>();

    private RoomInfo mCurRoom;

    public static final String FLAG_DEV_ACTION = "FLAG_DEV_ACTION";

    private IftttActionSceneBean mActionSceneBean;
    private TextView mTvRoom;
    private TextView mTvTip;
    private TextView mTvNext;
    private MyAdapter mAdapter;
    private LinearLayout mllTop;
    private LinearLayout mLlBottom;

    @Override
    protected void initData() {
        mCurRoom = RoomCacheHelper.getSceneRoomInfo();

        mActionSceneBean = getIntent().getParcelableExtra(FLAG_DEV_ACTION);
    }

    private void loadRoomData() {
        mTvRoom.setText(mCurRoom.getName());
        loadDev();
    }

    private void loadDev() {
        // Passes mSceneList itself to the query, then refreshes the adapter that renders that same
        // list.
        StorageHelper.queryRoomSceneByRoomId(mCurRoom.getId(), mSceneList);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvRoom = findViewById(R.id.tv_room);
        mTvTip = findViewById(R.id.tv_tip);
        mllTop = findViewById(R.id.ll_tab);
        mTvNext = findViewById(R.id.tv_next);
        mLlBottom = findViewById(R.id.ll_bottom);
        setTitle(getString(R.string.home_add_scene));

        mllTop.setVisibility(View.GONE);
        mLlBottom.setVisibility(View.GONE);

        mTvRoom.setText(mCurRoom.getName());

        // The adapter must be created before loadRoomData, because loadDev notifies it.
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSceneList
                , false, false, getResources().getColor(R.color.color_divide_line), 2, 0, 0
                , 0));
        mRvContent.setAdapter(mAdapter);

        loadRoomData();

        mTvNext.setText(R.string.common_save);
        mTvTip.setText(R.string.tip_scene_select_scene);

        // A sceneId above zero counts as an existing choice, and only the first matching scene in
        // the current room is highlighted; if none matches, nothing is selected.
        if (mActionSceneBean.sceneId > 0) {
            for (int i = 0; i < mSceneList.size(); i++) {
                if (mSceneList.get(i).sceneId == mActionSceneBean.sceneId) {
                    mAdapter.selectPosition(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void setListener() {
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomList;
                roomList = BLEControlHelper.getInstance().getRoomList();

                ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
                for (RoomInfo roomInfo : roomList) {
                    list.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }

                new TopMiddlePopup(mActivity, list, new EBaseRecyclerAdapter.OnClickListener() {

                    @Override
                    public void onClick(int position, int id) {
                        // Popup entries follow roomList order, so the position indexes it
                        // directly.
                        mCurRoom = roomList.get(position);
                        loadRoomData();

                    }
                }).show(mTvRoom);
            }
        });

        // The choice is saved at once on tap, with no separate save step.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                RoomSceneInfo scene = mAdapter.getItem(position);
                // The scene name is stored as the action's description text.
                mActionSceneBean.sceneId = scene.sceneId;
                mActionSceneBean.desc = scene.name;
                BLIftttCacheHelper.updateAction(mActionSceneBean);
                EActivityStartHelper.build(mActivity, IftttDetailActivity.class).addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
            }
        });
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomSceneInfo> {

        public MyAdapter() {
            super(IftttSelectSceneActivity.this.mSceneList);

            // Tapping a row selects it automatically, and single-select mode keeps at most one row
            // selected.
            setAutoSelect(true);
            setSingleSelectMode(true);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            RoomSceneInfo sceneBean = getItem(position);
            holder.setText(R.id.tv_name, sceneBean.name);
            // The selected icon sits in the end drawable slot; 0 clears it so recycled rows don't
            // keep a stale check.
            holder.setTextViewDrawable(R.id.tv_state, 0, 0
                    , isSelected(position) ? R.mipmap.icon_selected : 0, 0);
        }

        @Override
        protected int layoutId(int viewType) {
            return R.layout.item_single_text_simple;
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }
}
