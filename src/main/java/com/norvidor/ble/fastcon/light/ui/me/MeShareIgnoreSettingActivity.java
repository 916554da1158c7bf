/*
 * Lets the user choose, for one room at a time, which scenes, fixed groups and non-gateway devices
 * are shared, by toggling an ignore flag on each record. getData loads the room's records into
 * three source lists. It then flattens them into mContentList as a header bean followed by that
 * header's items, in the order scenes, groups, devices, and MyAdapter renders that flat list. A
 * header folds or unfolds its section by removing or reinserting item beans, while a tap flips
 * ignore on the record and on its source-list entry. doSave writes the three source lists back
 * through StorageHelper and posts an EventDevChange, either before leaving or before opening the
 * template export screen.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeShareIgnoreSettingActivity extends ETitleActivity {

    private RecyclerView   mRvContent;
    private ClickTextView  mTvNext;
    private ClickTextView  mTvSaveAsTemp;

    //--------adapter-------------
    private MyAdapter      mAdapter;

    private TextView       mTvTip;
    private TextView       mTvRoom;
    /**
     * Non-gateway devices of mCurRoom. This list stays complete while its section is folded, so
     * unfolding rebuilds from it and doSave writes it.
     */
    private List<DeviceInfo>       mDevList      = new ArrayList<>();
    /**
     * Scenes of mCurRoom that are left after the filter in getData.
     */
    private List<RoomSceneInfo>    mSceneList    = new ArrayList<>();
    /**
     * getData replaces this with a new list from StorageHelper each time rather than refilling it.
     */
    private List<FixedGroupInfo>   mGroupList    = new ArrayList<>();
    /**
     * The flat list passed to MyAdapter's constructor. getData and fold change it in place, so the
     * adapter must be notified after each change.
     */
    private List<Bean>             mContentList   = new ArrayList<>();

    /**
     * The room whose records are listed. initData sets it and the room popup replaces it.
     */
    private RoomInfo mCurRoom;

    @Override
    protected void initData() {
        // initView reads mCurRoom's name, so it depends on this running first.
        mCurRoom = StorageHelper.roomQueryById(null, 0);
        getData();
    }

    private void getData(){
        mContentList.clear();
        //需要分享当前房间的设备、场景、群组
        List<DeviceInfo> devList = new ArrayList<>();
        // Gateways are filtered out of the queried devices, so they are never listed, toggled or
        // saved on this screen.
        StorageHelper.devQueryByRoom(mCurRoom.getId(), devList);
        mDevList.clear();
        for (DeviceInfo deviceInfo : devList) {
            if(!BLEControlHelper.isGateway(deviceInfo.getType())) {
                mDevList.add(deviceInfo);
            }
        }
        List<RoomSceneInfo> sceneList = new ArrayList<>();
        mSceneList.clear();
        StorageHelper.queryRoomSceneByRoomId(mCurRoom.getId(), sceneList);
        for (RoomSceneInfo roomSceneInfo : sceneList) {
            // Scenes whose type is 3 are dropped when the room has no non-gateway device. For
            // example, a room holding only a gateway keeps its other scenes but none of type 3.
            // This check needs mDevList to be filled above first.
            if(roomSceneInfo.type==3 && mDevList.isEmpty()) {
                continue;
            }
            mSceneList.add(roomSceneInfo);
        }
        mGroupList = StorageHelper.groupQueryByRoomId(mCurRoom.getId(), false);
        // A section is added only when it is non-empty, so a room with no scenes starts the list
        // with the group header. Each section is sorted before its beans are built.
        if(!mSceneList.isEmpty()) {
            mContentList.add(new Bean(MyAdapter.TYPE_SCENE));
            StorageHelper.sortScene(mSceneList);
            for (RoomSceneInfo sceneInfo : mSceneList) {
                mContentList.add(new Bean(sceneInfo));
            }
        }
        if(!mGroupList.isEmpty()) {
            mContentList.add(new Bean(MyAdapter.TYPE_GROUP));
            StorageHelper.sortGroup(mGroupList);
            for (FixedGroupInfo fixedGroupInfo : mGroupList) {
                mContentList.add(new Bean(fixedGroupInfo));
            }
        }
        if(!mDevList.isEmpty()) {
            mContentList.add(new Bean(MyAdapter.TYPE_DEV));
            StorageHelper.sortDevAll(mDevList);
            for (DeviceInfo device : mDevList) {
                mContentList.add(new Bean(device));
            }
        }
    }

    /**
     * Folding removes every bean whose type equals the section type and leaves the header in
     * place. Unfolding finds the header's index and reinserts fresh beans from the source list
     * right after it. Example: folding scenes in [scene header, s1, s2, group header, g1] gives
     * [scene header, group header, g1], and unfolding puts s1 and s2 back at indexes 1 and 2. An
     * empty source list does nothing, since getData never added a header for it.
     */
    private void fold(int type, boolean fold){
        switch (type) {
            case MyAdapter.TYPE_DEV:
                if(mDevList.isEmpty()) {
                    break;
                }
                if(fold) {
                    List<Bean> list = new ArrayList<>();
                    for (Bean bean : mContentList) {
                        // Item beans carry the section constant in type, while headers carry
                        // TYPE_TITLE, so this test keeps every header.
                        if(bean.type!=type) {
                            list.add(bean);
                        }
                    }
                    mContentList.clear();
                    mContentList.addAll(list);
                }else {
                    int foldIndex = 0;
                    for (int i = 0; i < mContentList.size(); i++) {
                        Bean bean = mContentList.get(i);
                        // Only headers set tipType; item beans leave it at 0 and never match.
                        // foldIndex ends at the last match, and getData adds one header per
                        // section.
                        if(bean.tipType==type) {
                            foldIndex = i;
                        }
                    }
                    for (int i = 0; i < mDevList.size(); i++) {
                        DeviceInfo deviceInfo = mDevList.get(i);
                        // The new beans wrap the same record objects held in the source list, so
                        // ignore flags set before folding appear again after unfolding.
                        mContentList.add(foldIndex+1+i, new Bean(deviceInfo));
                    }
                }
                break;
            case MyAdapter.TYPE_SCENE:
                if(mSceneList.isEmpty()) {
                    break;
                }
                if(fold) {
                    List<Bean> list = new ArrayList<>();
                    for (Bean bean : mContentList) {
                        if(bean.type!=type) {
                            list.add(bean);
                        }
                    }
                    mContentList.clear();
                    mContentList.addAll(list);
                }else {
                    int foldIndex = 0;
                    for (int i = 0; i < mContentList.size(); i++) {
                        Bean bean = mContentList.get(i);
                        if(bean.tipType==type) {
                            foldIndex = i;
                        }
                    }
                    for (int i = 0; i < mSceneList.size(); i++) {
                        RoomSceneInfo sceneInfo = mSceneList.get(i);
                        mContentList.add(foldIndex+1+i, new Bean(sceneInfo));
                    }
                }
                break;
            case MyAdapter.TYPE_GROUP:
                if(mGroupList.isEmpty()) {
                    break;
                }
                if(fold) {
                    List<Bean> list = new ArrayList<>();
                    for (Bean bean : mContentList) {
                        if(bean.type!=type) {
                            list.add(bean);
                        }
                    }
                    mContentList.clear();
                    mContentList.addAll(list);
                }else {
                    int foldIndex = 0;
                    for (int i = 0; i < mContentList.size(); i++) {
                        Bean bean = mContentList.get(i);
                        if(bean.tipType==type) {
                            foldIndex = i;
                        }
                    }
                    for (int i = 0; i < mGroupList.size(); i++) {
                        FixedGroupInfo fixedGroupInfo = mGroupList.get(i);
                        mContentList.add(foldIndex+1+i, new Bean(fixedGroupInfo));
                    }
                }
                break;
        }
        // This runs even when the section was empty, and the list is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_scene_fixed);
        mTvRoom = findViewById(R.id.tv_room);

        mTvNext = findViewById(R.id.tv_next);
        mTvSaveAsTemp = findViewById(R.id.tv_save_temp);

        mTvTip = findViewById(R.id.tv_tip);



        setTitle(R.string.voice_sync_title);

        mTvTip.setText(R.string.voice_sync_tip);

        // This uses mCurRoom, which initData must already have set.
        mTvRoom.setText(mCurRoom.getName());

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The divider helper receives mContentList itself, the same list that the adapter shows.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(
                mApplication,
                mContentList,
                false,
                false,
                getResources().getColor(R.color.color_divide_line),
                2,
                10,
                0, 0));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int action) {

            }
        });

    }

    /**
     * Renders mContentList with two layouts: a section header row, and a simple text row for
     * devices, scenes and groups. The view type is the bean's type field.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Bean> {
        public static final int TYPE_TITLE = 1;
        public static final int TYPE_DEV = 2;
        public static final int TYPE_SCENE = 3;
        public static final int TYPE_GROUP = 4;
        public MyAdapter() {
            super(mContentList);
        }
        @Override
        public int getItemViewType(int position) {
            Bean bean = getItem(position);
            return bean.type;
        }
        @Override
        protected int layoutId(int viewType) {
            switch (viewType) {
                case TYPE_TITLE:
                    return R.layout.item_share_setting_title;
                case TYPE_DEV:
                case TYPE_SCENE:
                case TYPE_GROUP:
                    return R.layout.item_single_text_simple;
            }
            // An unknown view type gives layout id 0. Every Bean constructor sets one of the four
            // types above.
            return 0;
        }
        @Override
        public void onBindViewHolder(final EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final Bean item = getItem(position);
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    // tipType picks the header's label, icon and count. The counts come from the
                    // source lists, so they stay the full section size while the section is
                    // folded.
                    int resId = 0;
                    int icon = 0;
                    String cntStr = "";
                    switch (item.tipType) {
                        case TYPE_DEV:
                            resId = R.string.common_dev;
                            icon = R.mipmap.icon_share_dev;
                            cntStr = getString(R.string.voice_sync_device_count, mDevList.size());
                            break;
                        case TYPE_SCENE:
                            resId = R.string.metapad_scene_title;
                            icon = R.mipmap.icon_share_scene;
                            cntStr = getString(R.string.voice_sync_scene_count, mSceneList.size());
                            break;
                        case TYPE_GROUP:
                            resId = R.string.device_type_name_group;
                            icon = R.mipmap.icon_share_group;
                            cntStr = getString(R.string.voice_sync_group_count, mGroupList.size());
                            break;
                    }
                    holder.setText(R.id.tv_name, getString(resId));
                    holder.setText(R.id.tv_cnt, cntStr);
                    holder.setImageResource(R.id.iv_icon, icon);
                    // The header shows the up arrow while item.fold is true. item.fold starts
                    // false on each header that getData builds.
                    holder.setImageResource(R.id.iv_arrow, item.fold?R.mipmap.icon_arrow_up_small:R.mipmap.icon_arrow_down_small);
                    holder.setOnClickListener(R.id.tv_select_all, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View view) {
                            //全部已选中时全部取消，否则全部选中
                            boolean allNotShare = false;
                            // allNotShare becomes true only when no record of this section in
                            // mBeans is ignored. Example: device A has ignore=false and device B
                            // has ignore=true, so allNotShare stays false and both end with
                            // ignore=false.
                            if(item.tipType==TYPE_DEV) {
                                allNotShare = true;
                                for (Bean bean : mBeans) {
                                    if(bean.deviceInfo!=null) {
                                        if(bean.deviceInfo.ignore) {
                                            allNotShare = false;
                                            break;
                                        }
                                    }
                                }
                                for (Bean bean : mBeans) {
                                    if(bean.deviceInfo!=null) {
                                        bean.deviceInfo.ignore = allNotShare;
                                    }
                                }
                                // The source list is set as well, so records missing from mBeans,
                                // such as those of a folded section, get the same flag.
                                for (DeviceInfo deviceInfo : mDevList) {
                                    deviceInfo.ignore = allNotShare;
                                }
                            }else if (item.tipType==TYPE_SCENE) {
                                allNotShare = true;
                                for (Bean bean : mBeans) {
                                    if(bean.sceneInfo!=null) {
                                        if(bean.sceneInfo.ignore) {
                                            allNotShare = false;
                                            break;
                                        }
                                    }
                                }
                                for (Bean bean : mBeans) {
                                    if(bean.sceneInfo!=null) {
                                        bean.sceneInfo.ignore = allNotShare;
                                    }
                                }
                                for (RoomSceneInfo roomSceneInfo : mSceneList) {
                                    roomSceneInfo.ignore = allNotShare;
                                }
                            }else if (item.tipType==TYPE_GROUP) {
                                allNotShare = true;
                                for (Bean bean : mBeans) {
                                    if(bean.groupInfo!=null) {
                                        if(bean.groupInfo.ignore) {
                                            allNotShare = false;
                                            break;
                                        }
                                    }
                                }
                                for (Bean bean : mBeans) {
                                    if(bean.groupInfo!=null) {
                                        bean.groupInfo.ignore = allNotShare;
                                    }
                                }
                                for (FixedGroupInfo fixedGroupInfo : mGroupList) {
                                    fixedGroupInfo.ignore = allNotShare;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    holder.setOnClickListener(R.id.iv_arrow, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View view) {
                            // The header's own state flips first, so fold receives the new value
                            // and the arrow redraws when fold notifies the adapter.
                            item.fold = !item.fold;
                            fold(item.tipType, item.fold);
                        }
                    });
                    break;
                case TYPE_DEV:
                    holder.setText(R.id.tv_name, item.deviceInfo.name);
                    // ignore=true shows the icon_select_nor image and ignore=false shows
                    // icon_selected.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, item.deviceInfo.ignore?R.mipmap.icon_select_nor:R.mipmap.icon_selected, 0);
                    // Only the last row of the whole list gets the rounded bottom background. The
                    // last row of an earlier section keeps the plain one.
                    holder.setBackgroundRes(R.id.rl_content, position==getItemCount()-1?
                            R.drawable.shape_bg_white_round_bottom:R.drawable.shape_white_pure);
                    break;
                case TYPE_SCENE:
                    holder.setText(R.id.tv_name, item.sceneInfo.name);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, item.sceneInfo.ignore?R.mipmap.icon_select_nor:R.mipmap.icon_selected, 0);
                    holder.setBackgroundRes(R.id.rl_content, position==getItemCount()-1?
                            R.drawable.shape_bg_white_round_bottom:R.drawable.shape_white_pure);
                    break;
                case TYPE_GROUP:
                    holder.setText(R.id.tv_name, item.groupInfo.name);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, item.groupInfo.ignore?R.mipmap.icon_select_nor:R.mipmap.icon_selected, 0);
                    holder.setBackgroundRes(R.id.rl_content, position==getItemCount()-1?
                            R.drawable.shape_bg_white_round_bottom:R.drawable.shape_white_pure);
                    break;
            }
        }
    }

    /**
     * One row of the flat list. Built with a section constant, it is a header; otherwise it wraps
     * exactly one record, and whichever field is non-null tells the click handler what kind of
     * record it holds.
     */
    static class Bean{
        public int type;
        /**
         * The section constant of a header, and 0 for item beans.
         */
        public int tipType;
        /**
         * The fold state of a header; item beans never use it.
         */
        public boolean fold = false;
        public DeviceInfo deviceInfo;
        public RoomSceneInfo sceneInfo;
        public FixedGroupInfo groupInfo;
        public Bean(int tipType) {
            this.type = MyAdapter.TYPE_TITLE;
            this.tipType = tipType;
        }
        public Bean(DeviceInfo deviceInfo) {
            this.type = MyAdapter.TYPE_DEV;
            this.deviceInfo = deviceInfo;
        }
        public Bean(FixedGroupInfo groupInfo) {
            this.type = MyAdapter.TYPE_GROUP;
            this.groupInfo = groupInfo;
        }
        public Bean(RoomSceneInfo sceneInfo) {
            this.type = MyAdapter.TYPE_SCENE;
            this.sceneInfo = sceneInfo;
        }
    }

    @Override
    protected void setListener() {
        // Saves first, then opens MeTempExportActivity.
        mTvSaveAsTemp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doSave();
                EActivityStartHelper.build(mActivity, MeTempExportActivity.class).navigation();
            }
        });
        // The title bar's right button saves, then closes the screen.
        setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                doSave();
                back();
            }
        });

        // A tap flips ignore on the tapped record and copies the new value to the matching entry
        // of its source list. Devices match on did using equals, scenes on sceneId, and groups on
        // fixedId. A header row holds no record, so tapping one changes nothing but still redraws.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int action) {
                Bean item = mAdapter.getItem(position);
                if(item.deviceInfo!=null) {
                    item.deviceInfo.ignore = !item.deviceInfo.ignore;
                    for (DeviceInfo deviceInfo : mDevList) {
                        if(deviceInfo.did.equals(item.deviceInfo.did)) {
                            deviceInfo.ignore = item.deviceInfo.ignore;
                        }
                    }
                }else if(item.sceneInfo!=null){
                    item.sceneInfo.ignore = !item.sceneInfo.ignore;
                    for (RoomSceneInfo roomSceneInfo : mSceneList) {
                        if(roomSceneInfo.sceneId == item.sceneInfo.sceneId) {
                            roomSceneInfo.ignore = item.sceneInfo.ignore;
                        }
                    }
                }else if(item.groupInfo!=null){
                    item.groupInfo.ignore = !item.groupInfo.ignore;
                    for (FixedGroupInfo fixedGroupInfo : mGroupList) {
                        if(fixedGroupInfo.fixedId == item.groupInfo.fixedId) {
                            fixedGroupInfo.ignore = item.groupInfo.ignore;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Lists every stored room in a popup. Picking a room saves the current room's flags before
        // switching, so changes made here survive when getData reloads.
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                List<RoomInfo> roomList = StorageHelper.roomQueryAll();
                ArrayList<TopMiddlePopup.Bean> popList = new ArrayList<>();
                for (RoomInfo roomInfo : roomList) {
                    popList.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }
                TopMiddlePopup topMiddlePopup = new TopMiddlePopup(mActivity, popList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int action) {
                        // position indexes roomList directly, because popList was built from it in
                        // the same order.
                        mCurRoom = roomList.get(position);
                        mTvRoom.setText(mCurRoom.getName());
                        StorageHelper.devCreateOrUpdate(mDevList);
                        StorageHelper.updateRoomScene(mSceneList);
                        StorageHelper.groupUpdateList(mGroupList);
                        // getData creates new header beans, so every section comes back unfolded.
                        getData();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                topMiddlePopup.show(mTvRoom);
            }
        });
    }

    /**
     * Writes the three source lists rather than mContentList, so records of folded sections are
     * saved too. It then posts a change event with a null payload on the default EventBus.
     */
    private void doSave() {
        StorageHelper.devCreateOrUpdate(mDevList);
        StorageHelper.updateRoomScene(mSceneList);
        StorageHelper.groupUpdateList(mGroupList);
        EventBus.getDefault().post(new EventDevChange(null));
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_share_ignore_setting;
    }
}
