/*
 * Lists one row per key of the device passed under TAG_DEV. Tapping a row opens
 * CommonSelectSceneActivity with that device, using the row's index as the key. initData builds
 * the key names once from the device's stored groups and pads them with numbered default names up
 * to the relay key count for the device's type. The adapter wraps that same list, so rows appear
 * in key order.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.radar24g.CommonSelectSceneActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of a device (TAG_DEV); a key opens the scene picker that binds a scene to it.
 */
public class CommonPanelSelectSceneActivity extends ETitleActivity {

    /**
     * This extra must hold a DeviceInfo, because initData reads the device's name at once.
     */
    public static final String TAG_DEV = "TAG_DEV";

    private DeviceInfo mDevInfo;
    /**
     * A row's position here is the key index that is sent to the scene picker.
     */
    private final List<String> mKeyNames = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int provideLayout() {
        return R.layout.activity_common_panel_select_scene;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(TAG_DEV);
        setTitle(mDevInfo.name);
        List<VGroupBean> keys = mDevInfo.parseVGroup();
        // Takes whichever is larger: the stored groups or the type's relay key count. For example,
        // 2 named groups on a type with 4 relay keys gives 4 rows, and the last two get default
        // names.
        int count = Math.max(keys.size(), BLEControlHelper.getRelayKeyCnt(mDevInfo.getType()));
        for (int i = 0; i < count; i++) {
            // Default names count from 1, so index 2 is shown as key 3 through
            // R.string.pannel_key_name.
            mKeyNames.add(i < keys.size() ? keys.get(i).name : getString(R.string.pannel_key_name, i + 1));
        }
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
                // viewId is not used, so a tap anywhere on the row picks the key at that position.
                EActivityStartHelper.build(mActivity, CommonSelectSceneActivity.class)
                        .withParcelable(CommonSelectSceneActivity.TAG_DEV, mDevInfo)
                        .withInt(CommonSelectSceneActivity.TAG_KEY, position)
                        .navigation();
            }
        });
    }

    class MyAdapter extends EBaseRecyclerAdapter<String> {
        MyAdapter() {
            super(mKeyNames, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position));
            // The second text is a fixed arrow on every row.
            holder.setText(R.id.tv_state, ">");
        }
    }
}
