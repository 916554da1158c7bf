/*
 * Shows the scenes of the room that RoomCacheHelper marks as the scene room, one line each.
 * Tapping a scene opens SceneDetailActivity, and the title bar's plus button starts scene
 * creation. The list is reloaded from storage in onResume rather than once at start, so scenes
 * created or changed on those screens appear when the user comes back.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.NewSceneHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the scenes of the scene page's room for editing; a scene opens its detail, the title
 * button adds one.
 */
public class SceneManageActivity extends ETitleActivity {

    /**
     * The adapter is built on this same list, so refilling it and notifying the adapter is how the
     * screen refreshes.
     */
    private final List<RoomSceneInfo> mSceneList = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_manage;
    }

    @Override
    protected void initData() {
        setTitle(R.string.common_edit);
    }

    @Override
    protected void initView() {
        RecyclerView rvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // The tapped scene goes to the detail screen as a Parcelable under TAG_SCENE_INFO.
                EActivityStartHelper.build(mActivity, SceneDetailActivity.class)
                        .withParcelable(SceneDetailActivity.TAG_SCENE_INFO, mAdapter.getItem(position))
                        .navigation();
            }
        });
        setRightOnClickListener("+", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewSceneHelper.createSceneAndGoNext(mActivity);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. The room id is read fresh each time from
        // RoomCacheHelper, and the query is given mSceneList, the list the adapter shows, before
        // the adapter is told to rebind.
        StorageHelper.queryRoomSceneByRoomId(RoomCacheHelper.getSceneRoomInfo().getId(), mSceneList);
        mAdapter.notifyDataSetChanged();
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomSceneInfo> {
        MyAdapter() {
            super(mSceneList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
        }
    }
}
