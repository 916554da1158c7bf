/*
 * Lets the user pick the main light of one group, passed under FLAG_DATA, from its member devices,
 * which are loaded once in initData. A tap runs SetMainTask on a background thread behind a
 * progress dialog. The task first releases each other member now marked as main, then sets the
 * tapped one. For each device, setMain sends the command to the light and then rewrites and stores
 * the group part of that device's extend info. Marks in the list come from isMain, which parses
 * that stored info again, so they match what was saved.
 */
package com.norvidor.ble.fastcon.light.ui.group;

import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VLightMainBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the main light of a group (FLAG_DATA): the chosen light is told it leads the group,
 * the former main light is released, and both records are saved.
 */
public class GroupMainDevActivity extends ETitleActivity {

    public static final String FLAG_DATA = "FLAG_DATA";

    private FixedGroupInfo mGroup;
    private final List<DeviceInfo> mDevList = new ArrayList<>();
    private MyAdapter mAdapter;
    private BLProgressDialog mProgressDialog;

    @Override
    protected int provideLayout() {
        return R.layout.activity_group_main_dev;
    }

    @Override
    protected void initData() {
        mGroup = getIntent().getParcelableExtra(FLAG_DATA);
        mDevList.addAll(NewFixedGroupHelper.getContainDevList(mGroup));
        setTitle(mGroup.name);
    }

    @Override
    protected void initView() {
        RecyclerView rvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(mAdapter);
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                new SetMainTask(mAdapter.getItem(position)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
    }

    private boolean isMain(DeviceInfo dev) {
        DevExtendInfoBean bean = dev.parseExtendInfo();
        // A device is main when its extend info has group data whose main equals this group's
        // fixedId. A device with no group data is not main.
        return bean.group != null && bean.group.main == mGroup.fixedId;
    }

    private void setMain(DeviceInfo dev, boolean main) {
        // The command is sent five times, 400 ms apart, so each device takes at least 2 s. This is
        // why it runs only inside SetMainTask.
        for (int i = 0; i < 5; i++) {
            // Only the low byte of fixedId is passed. For example, fixedId 300 gives 44.
            BLEFastconHelper.getInstance().controlSetGroupMainDev(dev.addr, mGroup.fixedId % 256, main, false, true);
            SystemClock.sleep(400);
        }
        DevExtendInfoBean bean = dev.parseExtendInfo();
        if (main) {
            bean.group = new VLightMainBean();
            bean.group.main = mGroup.fixedId;
        } else {
            // Releasing removes the whole group entry from the extend info, not just the main
            // value.
            bean.group = null;
        }
        dev.modifyExtend(bean);
        // The stored record is updated only after the commands have been sent.
        StorageHelper.devUpdate(dev, true);
    }

    class SetMainTask extends AsyncTask<Void, Void, Void> {
        private final DeviceInfo mTarget;

        SetMainTask(DeviceInfo target) {
            mTarget = target;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (DeviceInfo dev : mDevList) {
                // Several former mains are each released. Tapping the device that is already main
                // skips the release and sends and stores it as main again.
                if (dev != mTarget && isMain(dev)) {
                    setMain(dev, false);
                }
            }
            // With one former main, this task sleeps 2 × 5 × 400 ms = 4 s before the dialog
            // closes.
            setMain(mTarget, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            // The list is not reloaded. Rebinding calls isMain again, which reads the extend info
            // just modified.
            mAdapter.notifyDataSetChanged();
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {
        MyAdapter() {
            super(mDevList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            // The current main device shows a check mark, and the others show nothing.
            holder.setText(R.id.tv_state, isMain(getItem(position)) ? "\u2713" : "");
        }
    }
}
