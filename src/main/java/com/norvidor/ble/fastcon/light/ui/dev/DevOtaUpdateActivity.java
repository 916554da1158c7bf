/*
 * Runs a firmware OTA update on a device and shows its progress as a list of up to six steps.
 * startOta clears the steps, shows step 0 as loading and hands DevOtaHelper a callback. Each
 * reported OtaStepStatus goes through refreshStep, which updates a map keyed by step index, copies
 * its values into the list that backs the adapter, and posts the view update to mHandler. A
 * negative step marks the last shown step failed and offers retry, and a successful step 5 offers
 * done. Leaving the screen stops the update.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.ota.helper.DevOtaHelper;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.ble.Logger;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DevOtaUpdateActivity extends ETitleActivity {

    public static final String  FLAG_DATA        = "FLAG_DATA";

    private TextView                mTvTip;
    private RecyclerView            mRvPanel;
    private ClickTextView           mTvSuccess;

    private DeviceInfo       mDevInfo;
    private List<BaseResult> mStepList           = new ArrayList<>();
    /**
     * The TreeMap keeps step keys in ascending order, so mStepList, rebuilt from its values, lists
     * the steps in order.
     */
    private Map<Integer, BaseResult> mStepMap    = new TreeMap<>();
    private String[]           mStepArr;
    private MyAdapter        mAdapter;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_ota_update;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        if (mDevInfo == null) {
            finish();
        }
        // Step labels indexed by step number 0 to 5; a success on step 5 ends the update.
        mStepArr = new String[6];
        mStepArr[0] = getString(R.string.ota_image_step_1);
        mStepArr[1] = getString(R.string.ota_image_step_2);
        mStepArr[2] = getString(R.string.ota_image_step_3);
        mStepArr[3] = getString(R.string.ota_image_step_4);
        mStepArr[4] = getString(R.string.ota_image_step_5);
        mStepArr[5] = getString(R.string.ota_image_step_6);
    }

    @Override
    protected void initView() {
        setTitle(R.string.gateway_set_sync);
        mTvTip = (TextView) findViewById(R.id.tv_tip);

        mRvPanel = (RecyclerView) findViewById(R.id.rv_panel);
        mTvSuccess = (ClickTextView) findViewById(R.id.tv_success);

        mAdapter = new MyAdapter(mStepList);
        mRvPanel.setLayoutManager(new LinearLayoutManager(this));
        mRvPanel.setAdapter(mAdapter);

        // The update starts as soon as the views are set up.
        startOta();
    }

    private void startOta() {
        mStepMap.clear();
        mTvSuccess.setVisibility(View.GONE);
        // Seeds step 0 as loading (status -1) before the helper reports anything.
        refreshStep(new DevOtaHelper.OtaStepStatus(0, new BaseResult(-1, null)));

        DevOtaHelper.startOtaUpdate(mDevInfo, new SimpleCallback<DevOtaHelper.OtaStepStatus>() {
            @Override
            public boolean onCallback(DevOtaHelper.OtaStepStatus otaStepStatus) {
                if (otaStepStatus != null) {
                    refreshStep(otaStepStatus);
                }
                return false;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the running update when the screen is destroyed.
        DevOtaHelper.stopOtaUpdate();
    }

    @Override
    protected void setListener() {
        mTvSuccess.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The button text chooses the action: done closes the screen, and otherwise
                // (retry) the update restarts from step 0.
                if (mTvSuccess.getText().toString().equals(getString(R.string.common_done))) {
                    finish();
                } else {
                    startOta();
                }
            }
        });
    }

    // status: -1 loading, 0 success, 1 failed
    private void refreshStep(final DevOtaHelper.OtaStepStatus step) {
        Logger.d(Logger.BLE_TAG,
			     getClass().getName() + " : refreshStep:" + JSON.toJSONString(step));
        if (step.step >= 0) {
            // A known step only gets its status updated; a new step gets an entry labelled from
            // mStepArr.
            if (mStepMap.containsKey(step.step)) {
                mStepMap.get(step.step).status = step.result.status;
            } else {
                mStepMap.put(step.step, new BaseResult(step.result.status, mStepArr[step.step]));
            }
            // Marks every earlier step successful; the loop reads keys 0 up to size - 2 and so
            // needs the keys to run from 0 without gaps; e.g. with steps 0 to 3 present and step 3
            // reported, steps 0, 1 and 2 are set to 0.
            for (int i = 0; i < mStepMap.values().size() - 1; i++) {
                if (i < step.step) {
                    mStepMap.get(i).status = 0;
                }
            }
            // A success before the last step adds the next step as loading; e.g. step 2 succeeding
            // adds step 3 with status -1.
            if (step.result.status == 0 && step.step < mStepArr.length - 1) {
                mStepMap.put(step.step + 1,
                             new BaseResult(-1, mStepArr[step.step + 1]));
            } else if (step.step == 3 && step.result.status == -1) {
                mStepMap.get(step.step).msg = getString(R.string.ota_image_step_4) + step.result.msg;
            }
        } else {
            // mStepList holds the same BaseResult objects as the map, so marking its last item
            // failed also changes the map entry that the rebuild below copies back.
            mStepList.get(mStepList.size()-1).status = 1;
        }

        // The list is rebuilt here, and the adapter is told of the change in the posted runnable.
        mStepList.clear();
        mStepList.addAll(mStepMap.values());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A successful final step shows Done and a negative step shows Retry; otherwise
                // the button stays hidden as startOta left it.
                if (step.step == 5 && step.result.status == 0) {
                    mTvSuccess.setVisibility(View.VISIBLE);
                    mTvSuccess.setText(R.string.common_done);
                } else if (step.step < 0) {
                    mTvSuccess.setVisibility(View.VISIBLE);
                    mTvSuccess.setText(R.string.common_retry);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rows show a spinner while status is -1; otherwise they show an icon, the success icon for 0
     * and the fail icon for any other status.
     */
    private static class MyAdapter extends EBaseRecyclerAdapter<BaseResult> {

        public MyAdapter(List<BaseResult> itemBeans) {
            super(itemBeans, R.layout.item_dev_ota_update_step);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int i) {
            super.onBindViewHolder(holder, i);
            final BaseResult baseResult = getItem(i);
            holder.setText(R.id.tv_tip, baseResult.msg);
            holder.setVisible(R.id.step_loading, baseResult.status == -1);
            holder.setVisible(R.id.step_success, baseResult.status != -1);
            holder.setImageResource(R.id.step_success, baseResult.status == 0
                    ? R.mipmap.icon_add_succcess : R.mipmap.icon_ota_fail);
            // The connector line is hidden on the first row only.
            holder.setVisible(R.id.v_line, holder.getAdapterPosition() != 0);

        }
    }
}
