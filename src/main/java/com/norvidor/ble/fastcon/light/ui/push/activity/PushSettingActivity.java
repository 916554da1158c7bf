/*
 * Push settings screen with two fixed rows: one opens the system notification settings for this
 * app, the other opens PushDevSettingActivity. Each SettingBean pairs a label with a callback, and
 * the item click listener invokes the clicked row's callback with null, so a new row needs only a
 * new SettingBean in initData. goSystemSettingPage picks an intent by API level and falls back to
 * the app details page if starting it throws.
 */
package com.norvidor.ble.fastcon.light.ui.push.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.bean.SimpleCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class PushSettingActivity extends ETitleActivity {
    private MyAdapter mAdapter;
    private RecyclerView        mRvContent;
    private TextView            mTvTip;
    private List<SettingBean> mSettingList = new ArrayList<>();

    @Override
    protected void initData() {
        setTitle(R.string.common_message_push_setting);
        // Clearing first keeps the two rows from being added twice if initData runs again on the
        // same instance.
        mSettingList.clear();
        mSettingList.add(new SettingBean(getString(R.string.common_message_push_permission), new SimpleCallback<Void>() {
            @Override
            public void onCallback(Void aVoid) {
                goSystemSettingPage();
            }
        }));
        mSettingList.add(new SettingBean(getString(R.string.common_message_push_support), new SimpleCallback<Void>() {
            @Override
            public void onCallback(Void aVoid) {
                EActivityStartHelper.build(mActivity, PushDevSettingActivity.class).navigation();
            }
        }));
    }

    private void goSystemSettingPage() {
        try {
            Intent intent = new Intent();
            // From API 26 the app's notification settings page is opened directly; older versions
            // only get the general app details page, addressed by a package: URI.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the app details page
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_content);
        mTvTip = findViewById(R.id.tv_tip);
        // INVISIBLE hides the tip but keeps its space in the layout, unlike GONE.
        mTvTip.setVisibility(View.INVISIBLE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettingList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 7, 7));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int pos, int viewId) {
                // Each row's own callback decides what happens, and null is passed because the
                // type parameter is Void.
                mAdapter.getItem(pos).callback.onCallback(null);
            }
        });
    }

    @Override
    protected void setListener() {

    }
    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    class MyAdapter extends EBaseRecyclerAdapter<SettingBean> {

        public MyAdapter() {
            super(mSettingList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            // Every row shows the same go-to-settings label in tv_state; only tv_name differs.
            holder.setText(R.id.tv_state, getString(R.string.common_go_setting));
        }
    }

    /**
     * Links a row label to the action run when that row is tapped.
     */
    public static class SettingBean {
        public SettingBean(String name, SimpleCallback<Void> callback) {
            this.name = name;
            this.callback = callback;
        }

        public String name;
        public SimpleCallback<Void> callback;
    }
}
