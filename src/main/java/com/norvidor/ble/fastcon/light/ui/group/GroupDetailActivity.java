/*
 * Shows one group, passed under FLAG_DATA, as a list of rows: two action rows followed by the
 * member devices. The rows are plain Objects. The action rows are Strings and the members are
 * DeviceInfo, and binding tells them apart with instanceof. Tapping row 0 or 1 opens
 * GroupSelectDevActivity to append or remove devices. Member rows do nothing when tapped. onResume
 * reloads the group and rebuilds every row, so changes made in the picker show on return.
 */
package com.norvidor.ble.fastcon.light.ui.group;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of a group (FLAG_DATA): the first two rows add or remove devices, the rest are
 * the members. FLAG_FROM names the screen that opened it.
 */
public class GroupDetailActivity extends ETitleActivity {

    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_FROM = "FLAG_FROM";

    private FixedGroupInfo mGroup;
    private final List<Object> mRows = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int provideLayout() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initData() {
        // The intent must carry the group, because initView and onResume read it without a null
        // check.
        mGroup = getIntent().getParcelableExtra(FLAG_DATA);
        setTitle(R.string.common_group_detail);
    }

    @Override
    protected void initView() {
        TextView tvTip = findViewById(R.id.tv_tip);
        tvTip.setText(mGroup.name);
        tvTip.setVisibility(android.view.View.VISIBLE);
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
                // Positions 0 and 1 are the action rows, so the rows built in onResume must keep
                // that order for this mapping to hold.
                if (position > 1) {
                    return;
                }
                EActivityStartHelper.build(mActivity, GroupSelectDevActivity.class)
                        .withParcelable(GroupSelectDevActivity.FLAG_DATA, mGroup)
                        .withInt(GroupSelectDevActivity.FLAG_ACTION, position == 0 ? GroupSelectDevActivity.ACTION_APPEND : GroupSelectDevActivity.ACTION_DELETE)
                        .navigation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Membership changes are saved by the device picker; the stored group is read again.
        FixedGroupInfo stored = StorageHelper.groupQueryById(mGroup.fixedId);
        // If the group is no longer stored, the copy already held is kept and its members are
        // listed from it.
        if (stored != null) {
            mGroup = stored;
        }
        // The list is rebuilt from scratch on every resume, so no rows are duplicated.
        mRows.clear();
        mRows.add(getString(R.string.common_add_group_device));
        mRows.add(getString(R.string.common_edit_group_device));
        mRows.addAll(NewFixedGroupHelper.getContainDevList(mGroup));
        mAdapter.notifyDataSetChanged();
    }

    class MyAdapter extends EBaseRecyclerAdapter<Object> {
        MyAdapter() {
            super(mRows, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Object row = getItem(position);
            holder.setText(R.id.tv_name, row instanceof DeviceInfo ? ((DeviceInfo) row).name : String.valueOf(row));
            // Action rows get a ">" marker, and device rows get an empty state text.
            holder.setText(R.id.tv_state, row instanceof DeviceInfo ? "" : ">");
        }
    }
}
