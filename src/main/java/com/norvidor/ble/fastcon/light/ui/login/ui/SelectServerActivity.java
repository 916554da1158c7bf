/*
 * Lets the user pick the cloud server from the list AccountServerHelper provides. The adapter,
 * divider and preselection all work on the same mSettingList filled in initData. The next button
 * saves the selected server's host as the account region and closes the screen. When the screen
 * was not opened from login, it opens LoginActivity first. The FLAG_FROM_LOGIN extra decides this
 * and defaults to true when absent.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectServerActivity extends ETitleActivity {

    public static final  String FLAG_FROM_LOGIN = "FLAG_FROM_LOGIN";
    private              TextView                mTvTip;
    private              RecyclerView            mRvContent;
    private              ClickTextView           mTvNext;

    /**
     * Holds the server entries. The adapter and the divider decoration are both handed this list
     * object, so it must be filled before initView builds them.
     */
    private List<ServerInfo> mSettingList = new ArrayList<>();
    private        MyAdapter        mAdapter;
    private        boolean          mIsFromLogin    = true;

    @Override
    protected void initData() {
        // A missing extra counts as coming from login, so only an explicit false leads to
        // LoginActivity being opened on confirm.
        mIsFromLogin = getIntent().getBooleanExtra(FLAG_FROM_LOGIN, true);

        mSettingList.addAll(AccountServerHelper.getInstance().getList());
    }

    @Override
    protected void initView() {

        setTitle(R.string.cloud_server);

        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvTip.setText(R.string.common_account_select_server_choice_before_login_server);
        mTvNext = (ClickTextView) findViewById(R.id.tv_next);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettingList, true, 0, 30, 0, 5, 5));
        mRvContent.setAdapter(mAdapter);
        // Preselects the entry whose hostId equals the current server's. If there is no current
        // server or none matches, nothing starts selected.
        ServerInfo currentServerInfo = AccountServerHelper.getInstance().getCurrent();
        for (int i = 0; currentServerInfo != null && i < mSettingList.size(); i++) {
            if (mSettingList.get(i).hostId == currentServerInfo.hostId) {
                mAdapter.selectPosition(i);
                break;
            }
        }
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // With nothing selected the tap is ignored and no region is saved. Single-select
                // mode means index 0 is the only selected entry.
                if (mAdapter.getSelection().isEmpty()) {
                    return;
                }
                StorageHelper.saveAccountRegion(mAdapter.getSelection().get(0).host);
                // When the flag is true the screen just closes. When it is false, LoginActivity is
                // started before this screen closes.
                if (!mIsFromLogin) {
                    EActivityStartHelper.build(mActivity, LoginActivity.class).navigation();
                }
                back();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_select_server;
    }

    /**
     * Presents the servers in single-select mode. Each bind shows an entry's name, shows its tip
     * text when tip is non-null, and marks the selected row with a yellow stroke background.
     */
    class MyAdapter extends EBaseRecyclerAdapter<ServerInfo> {

        public MyAdapter() {
            super(mSettingList, R.layout.item_select_server);
            setSingleSelectMode(true);
            setAutoSelect(true);
            setCanAntiSelect(false);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            holder.setText(R.id.tv_title, getItem(position).name);
            if (getItem(position).tip != null) {
                // The tip is a string resource id, resolved to text through EAppUtils.
                holder.setText(R.id.tv_tip, EAppUtils.getStringByResId(getItem(position).tip));
            }
            holder.setBackgroundRes(R.id.rl_content, isSelected(position) ? R.drawable.shape_btn_stroke_yellow : R.drawable.shape_bg_white_round);
        }
    }
}
