/*
 * Lists every stored family and opens one for details. The list is reread from StorageHelper on
 * each onResume, so families created or renamed in FamilyEditNameActivity appear on return.
 * Tapping a row first switches the database to that family and then opens FamilyDetailActivity
 * with its FamilyBean. The title-bar add icon opens FamilyEditNameActivity without data, which
 * puts that screen in create mode.
 */
package com.norvidor.ble.fastcon.light.ui.family;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyManageActivity extends ETitleActivity {

    private TextView mTvTip;
    private RecyclerView mRvContent;
    /**
     * Shared by the adapter and the divider decoration, so it is refilled in place rather than
     * replaced.
     */
    private List<FamilyBean> mFamilyList = new ArrayList<>();
    private MyAdapter mAdapter;
    private boolean mIsCurrentFamilyChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_family_manage));
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in initData keeps the list current after returning from child
        // screens; it uses mAdapter, so initView must have run first.
        reloadData();
    }

    private void reloadData() {
        // Clearing before addAll keeps repeated resumes from duplicating rows.
        mFamilyList.clear();
        mFamilyList.addAll(StorageHelper.readAllFamilyList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_content);
        mTvTip = findViewById(R.id.tv_tip);
        mTvTip.setText(R.string.family_list);
        mAdapter = new MyAdapter(mFamilyList);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mFamilyList,
                true,
                0,
                EConvertUtils.dip2px(EAppUtils.getApp(), 5),
                0,
                7,
                7));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int postion, int type) {
                // The database switch is done before navigation, so it is complete by the time the
                // detail screen is started with the tapped family.
                EDBHelperManger.getInstance().switchDatabase(mAdapter.getItem(postion), false, false, false);
                EActivityStartHelper.build(mActivity, FamilyDetailActivity.class)
                        .withParcelable("FLAG_DATA", mAdapter.getItem(postion))
                        .navigation();
            }
        });
    }

    @Override
    protected void setListener() {
        setRightImgOnClickListener(R.mipmap.icon_scene_add, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // No FLAG_DATA extra is passed, so FamilyEditNameActivity treats this as creating
                // a new family.
                EActivityStartHelper.build(mActivity, FamilyEditNameActivity.class)
                        .navigation();
            }
        });
    }

    class MyAdapter extends EBaseRecyclerAdapter<FamilyBean> {

        public MyAdapter(List<FamilyBean> data) {
            super(data, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Every row shows the family name with the same head icon on its left.
            holder.setText(R.id.tv_name, mBeans.get(position).name);
            holder.setTextViewDrawable(R.id.tv_name, R.mipmap.icon_center_head, 0, 0, 0);
        }
    }
}
