/*
 * Shows the About screen with a fixed version label, a one-row list whose row opens the app's page
 * in an app store, and a reset action. The list is backed by mItemList, which initData fills and
 * MyAdapter and the divider read directly. Reset asks for confirmation first. It then clears
 * stored data through StorageHelper and restarts from SplashActivity in a fresh task.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.SplashActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class MeAboutActivity extends ETitleActivity {
    private LinearLayout           mRlTop;
    private TextView               mTvVerName;
    private TextView               mTvReset;
    private RecyclerView           mRvContent;

    private MyAdapter mAdapter;

    /**
     * Shared by MyAdapter and the divider decoration; initData clears it first so a second call
     * does not add the row twice.
     */
    private List<String> mItemList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.me_about);
        setTitleBackgroundColorRes(R.color.white);
    }

    @Override
    protected void initData() {
        mItemList.clear();
        mItemList.add(getString(R.string.common_version_check));
    }

    @Override
    protected void initView() {
        mRlTop = findViewById(R.id.rl_top);
        mTvVerName = findViewById(R.id.tv_ver_name);
        mTvReset = findViewById(R.id.tv_reset);
        mRvContent = findViewById(R.id.rv_content);

        // The version label is a fixed literal rather than a value read from package info.
        mTvVerName.setText("4.2.4.4.0.165c4ad3b");

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The divider receives the same list instance as the adapter, so both see the same row
        // count.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mItemList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleDialog(getString(R.string.alert_me_clear_data), R.string.common_sure, R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Data is wiped before navigation, so the splash screen starts against the
                        // cleared storage.
                        StorageHelper.clearAll(true);
                        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so
                        // back cannot return to screens built on the cleared data.
                        EActivityStartHelper.build(mActivity, SplashActivity.class).addFlag(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                    }
                }, null);
            }
        });
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                try {
                    // If no installed app handles the market scheme, startActivity throws
                    // ActivityNotFoundException, and the catch below only logs it.
                    Uri uri = Uri.parse("market://details?id=" + EAppUtils.getAppPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_about;
    }

    @Override
    protected void setListener() {

    }

    class MyAdapter extends EBaseRecyclerAdapter<String> {

        public MyAdapter() {
            super(mItemList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Writes the row's string into tv_name of the shared single-text row layout.
            holder.setText(R.id.tv_name, getItem(position));
        }
    }

}
