/*
 * Shows which devices cannot join a scene and offers a button that opens the scene's detail
 * screen. initData flattens the two device lists from the intent into one list, putting a header
 * entry before each non-empty group. The adapter picks a title layout or a device layout for each
 * entry by whether its did is null. The button opens the detail screen and closes this one.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 默认场景不支持
 * </pre>
 */
public class SceneDefaultNotSupportActivity extends ETitleActivity {

    /**
     * Intent extra keys: the scene itself, devices without default-scene support, and devices
     * without scene support.
     */
    public static final String TAG_SCENE                = "TAG_SCENE";
    public static final String TAG_NOT_SUPPORT_DEFAULT  = "TAG_NOT_SUPPORT_DEFAULT";
    public static final String TAG_NOT_SUPPORT_SCENE    = "TAG_NOT_SUPPORT_SCENE";

    private RecyclerView mRvContent;
    private Button       mBtGoSetting;

    private MyAdapter mAdapter;

    /**
     * A single flat list mixing header entries and devices. The adapter and the divider decoration
     * both use this same instance.
     */
    private ArrayList<DeviceInfo> mDevList = new ArrayList<>();
    private RoomSceneInfo mRoomScene;

    @Override
    protected int provideLayout() {
        return R.layout.activity_default_scene_not_support;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_default_scene_not_support);
    }

    @Override
    protected void initData() {
        mRoomScene = getIntent().getParcelableExtra(TAG_SCENE);
        ArrayList<DeviceInfo>  notSupportList = getIntent().getParcelableArrayListExtra(TAG_NOT_SUPPORT_SCENE);
        ArrayList<DeviceInfo>  notSupportDefaultList = getIntent().getParcelableArrayListExtra(TAG_NOT_SUPPORT_DEFAULT);

        // The default-scene group comes first, then the scene group. A null or empty list adds
        // neither its header nor its devices, so if both are empty the list stays empty.
        if (notSupportDefaultList != null && !notSupportDefaultList.isEmpty()) {
            // The header is a DeviceInfo built from the tip text. getItemViewType treats any entry
            // whose did is null as a title.
            mDevList.add(new DeviceInfo(getString(R.string.tip_default_scene_not_support)));
            mDevList.addAll(notSupportDefaultList);
        }

        if (notSupportList != null && !notSupportList.isEmpty()) {
            mDevList.add(new DeviceInfo(getString(R.string.tip_scene_not_support)));
            mDevList.addAll(notSupportList);
        }
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_content);
        mBtGoSetting = findViewById(R.id.bt_go_setting);

        mAdapter = new MyAdapter(mDevList);

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(
                EAppUtils.getApp(),
                mDevList, true, 0,
                EConvertUtils.dip2px(EAppUtils.getApp(), 3f),
                0, 5, 5));
        mRvContent.setAdapter(mAdapter);

        mBtGoSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Opens the scene detail screen for the same scene, then closes this screen so
                // Back does not return here.
                EActivityStartHelper.build(mActivity, SceneDetailActivity.class)
                        .withParcelable(SceneDetailActivity.TAG_SCENE_INFO, mRoomScene)
                        .navigation();
                back();
            }
        });

    }

    @Override
    protected void setListener() {

    }

    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {

        public static final int TYPE_DEV   = 1;
        public static final int TYPE_TITLE = 2;

        @Override
        public int getItemViewType(int position) {
            // An entry with no did is a group header and any other entry is a device. For example,
            // the list [header, devA, header, devB] gives types 2,1,2,1.
            return ((DeviceInfo) getItem(position)).did == null ? TYPE_TITLE : TYPE_DEV;
        }

        public MyAdapter(List<DeviceInfo> datas) {
            super(datas);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Device rows show their name and type icon with the room label hidden. Title rows
            // show the header text with a warning icon on the left.
            if (getItemViewType(position) == TYPE_DEV) {
                holder.setText(R.id.tv_name, mBeans.get(position).name);
                holder.setImageResource(R.id.iv_type, mBeans.get(position).parseIcon());
                holder.setVisible(R.id.tv_room, false);
            } else {
                holder.setText(R.id.tv_name, mBeans.get(position).name);
                holder.setTextViewDrawable(R.id.tv_name, R.mipmap.icon_warning_gray,0,0,0);
            }
        }

        @Override
        protected int layoutId(int viewType) {
            switch (viewType) {
                case TYPE_DEV:
                    return R.layout.item_dev_homepage;
                case TYPE_TITLE:
                    return R.layout.item_text;
                default:
                    // Not reached, because getItemViewType only returns the two types above.
                    return 0;
            }
        }
    }

}
