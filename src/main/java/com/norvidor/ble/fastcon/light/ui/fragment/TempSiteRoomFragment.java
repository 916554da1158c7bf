/*
 * Lists one room's temperature sites from local storage as numbered rows: first the room's fixed
 * groups, then its devices. reloadData refills the shared list in place, notifies the adapter and
 * then toggles between the empty panel and the content. The layout's add button is hidden, so the
 * empty state offers no action.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.TempInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TempSiteRoomFragment extends Fragment {
    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String ARG_ROOM_ID = "roomId";

    /**
     * Stays 0 when the fragment was built without arguments.
     */
    private int mRoomId;
    private RecyclerView mRvContent;
    private RelativeLayout mRlContent;
    private RelativeLayout mRvEmpty;
    private Button mBtAdd;

    /**
     * Handed to both the adapter and the divider, and refilled in place by reloadData.
     */
    private List<TempInfo.RoomListBean.SiteListBean> mSiteList = new ArrayList<>();
    private MyAdapter                mAdapter;

    public TempSiteRoomFragment() {
    }

    public static TempSiteRoomFragment newInstance(int roomId) {
        TempSiteRoomFragment fragment = new TempSiteRoomFragment();
        Bundle               args     = new Bundle();
        args.putInt(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRoomId = getArguments().getInt(ARG_ROOM_ID);
        }
        ELogUtils.d("jyq_temp", "TempSiteRoomFragment" + "--onCreate---> roomId=" + mRoomId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_room, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        mRlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        mRvEmpty = (RelativeLayout) view.findViewById(R.id.rv_empty);
        mBtAdd = (Button) view.findViewById(R.id.bt_add);

        // The shared room layout has an add button, but this screen hides it.
        mBtAdd.setVisibility(View.GONE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSiteList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 10), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
        // The recycled view pool keeps no views of view type 3, so holders of that type are never
        // reused from the pool.
        mRvContent.getRecycledViewPool().setMaxRecycledViews(3, 0);

        reloadData();
    }

    /**
     * Exactly one of the empty panel and the content container is visible after each call.
     */
    private void refreshEmptyView() {
        if (mSiteList.isEmpty()) {
            mRvEmpty.setVisibility(View.VISIBLE);
            mRlContent.setVisibility(View.GONE);
        } else {
            mRvEmpty.setVisibility(View.GONE);
            mRlContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears mSiteList and fills it again.
     */
    private void reloadData() {
        ELogUtils.d("jyq_temp", "TempSiteRoomFragment" + "--reloadData---> roomId=" + mRoomId);
        mSiteList.clear();
        // A group is kept only when isFixGroup accepts its fixedId and it is not ignored. Groups
        // are added before devices, so they always head the list.
        final List<FixedGroupInfo> fixedGroupInfos = StorageHelper.groupQueryByRoomId(mRoomId, true);
        for (FixedGroupInfo info : fixedGroupInfos) {
            if (NewFixedGroupHelper.isFixGroup(info.fixedId)) {
                if (!info.ignore) {
                    mSiteList.add(new TempInfo.RoomListBean.SiteListBean(info));
                }
            }
        }

        ArrayList<DeviceInfo> devs = new ArrayList<>();
        // A device is kept unless it is ignored or its type is excluded by
        // BLEControlHelper.isTempExclude.
        StorageHelper.devQueryByRoom(mRoomId, devs, true);
        for (DeviceInfo dev : devs) {
            if (!dev.ignore && !BLEControlHelper.isTempExclude(dev.getType())) {
                mSiteList.add(new TempInfo.RoomListBean.SiteListBean(dev));
            }
        }
        // The adapter is notified first, and then the empty panel or the content is shown to match
        // the new count.
        mAdapter.notifyDataSetChanged();
        refreshEmptyView();
    }

    class MyAdapter extends EBaseRecyclerAdapter<TempInfo.RoomListBean.SiteListBean> {
        public MyAdapter() {
            super(mSiteList, R.layout.item_temp_site);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            TempInfo.RoomListBean.SiteListBean item = getItem(position);
            holder.setText(R.id.tv_name, item.name);
            // Shows the row number, position + 1, padded to two digits: position 0 gives "01" and
            // position 11 gives "12", and rows past 99 get three digits. Locale.ENGLISH keeps the
            // digits ASCII.
            holder.setText(R.id.tv_order, String.format(Locale.ENGLISH, "%02d", position + 1));
            // A sitetype of 0 shows only the kind name; any other sitetype adds the device count,
            // formatted as "kind | count text".
            if (item.sitetype == 0) {
                holder.setText(R.id.tv_state1, BLEControlHelper.getGroupKindNameFromKind(item.sitekind));
            } else {
                holder.setText(R.id.tv_state1, String.format(Locale.ENGLISH, "%s | %s", BLEControlHelper.getGroupKindNameFromKind(item.sitekind), EAppUtils.getString(R.string.temp_fmt_dev_cnt, item.devcnt)));
            }
        }
    }
}
