/*
 * Shows one device's air-sensor thresholds as a list and lets the user change each value with a
 * number wheel. initData reloads the device by id from storage and parses it into mButtonList,
 * which MyAdapter shares by reference. Tapping a row opens showNumberDialog. Its confirm button
 * writes the picked value into that row's entry, redraws the row, sends the threshold to the
 * device's address and stores it. Rows 0–1 are temperatures and rows 2–3 humidity percentages,
 * both in the dialog and in the row text.
 */
package com.norvidor.ble.fastcon.light.ui.airsensor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAirSensorHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAirSensorHelper.AirSensorData;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AirSensorSetThresholdActivity extends ETitleActivity {


    /**
     * Intent extra key for the DeviceInfo whose thresholds are edited.
     */
    public static final String TAG_DEV     = "TAG_DEV";
    private List<AirSensorData> mButtonList = new ArrayList<>();
    private MyAdapter           mAdapter;
    private TextView            mTvTip;
    private RecyclerView        mRvContent;
    private DeviceInfo          mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.common_set_threshold);
    }

    @Override
    protected void initData() {
        // The parcelled device is used only for its did, and the copy read from storage replaces
        // it. With no extra, mDevice stays null and parseData receives null.
        mDevice = getIntent().getParcelableExtra(TAG_DEV);
        if (mDevice != null) {
            mDevice = StorageHelper.devQueryById(mDevice.did);
        }
        refreshData();
    }

    private void refreshData() {
        // Cleared and refilled in place rather than replaced, because MyAdapter was constructed on
        // this same list instance and would not see a new one.
        mButtonList.clear();
        mButtonList.addAll(BLEAirSensorHelper.parseData(mDevice));
    }

    @Override
    protected void initView() {
        mTvTip = findViewById(R.id.tv_tip);
        mRvContent = findViewById(R.id.rv_content);

        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText(R.string.common_set_sensor_threshold);
        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mButtonList, true, getResources().getColor(R.color.color_divide_line), 1, 10, 1, 1));
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        // Only the row position is used; subPos is ignored.
        mAdapter.setOnItemClickListener((currentPos, subPos) -> { showNumberDialog(currentPos); });
    }

    private void showNumberDialog(int currentPos) {
        View                   view  = getLayoutInflater().inflate(R.layout.view_wheel_dialog, null);
        NumberPicker           wheelResource   = view.findViewById(R.id.wheel_count);
        TextView               tvSave   = view.findViewById(R.id.tv_save);
        TextView               tvTitle  = view.findViewById(R.id.tv_title);
        TextView               tvUnit   = view.findViewById(R.id.tv_unit);
        tvSave.setText(R.string.common_sure);
        tvTitle.setVisibility(View.INVISIBLE);

        // Example: tapping row 1 gives a -10 to 50 wheel labelled ℃, while tapping row 3 gives 0
        // to 99 labelled %. Any other position sets neither a range nor a unit.
        if (currentPos==0 || currentPos==1) {
            wheelResource.setMaxValue(50);
            wheelResource.setMinValue(-10);
            tvUnit.setText("℃");
        } else if (currentPos==2 || currentPos==3) {
            wheelResource.setMaxValue(99);
            wheelResource.setMinValue(0);
            tvUnit.setText("%");
        }
        wheelResource.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //将选择器中的数字转换为英文
        wheelResource.setFormatter(value -> String.format(Locale.ENGLISH, "%d", value));
        // The row's own object is captured, so the confirm handler edits the list entry that the
        // adapter draws, in place.
        AirSensorData airSensorData = mButtonList.get(currentPos);
        wheelResource.setValue(airSensorData.val);
        Dialog alert = EBottomAlert.createAlert(mActivity, view);
        //点击确定时，把阈值发送到设备并保存
        tvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The value is read only when the user confirms, so closing the dialog any other
                // way leaves the entry and the device unchanged.
                airSensorData.val = wheelResource.getValue();
                mAdapter.notifyItemChanged(currentPos);
                alert.dismiss();
                // setThreshold receives the row position as the threshold index, so the row order
                // from parseData decides which threshold on the device is set.
                BLSBleLight.passThroughControlWithAddr(mDevice.addr, BLEAirSensorHelper.setThreshold(currentPos, wheelResource.getValue()), false, true);
                BLEAirSensorHelper.saveData(mDevice, airSensorData);
            }
        });
        EBottomAlert.showFullBottom(alert);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    class MyAdapter extends EBaseRecyclerAdapter<AirSensorData> {

        public MyAdapter() {
            super(mButtonList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white);
            holder.setText(R.id.tv_name, getItem(position).name);
            // The unit suffix follows the same split as the dialog: positions 0 and 1 show °C and
            // all others show %. For example, val 25 at position 0 reads "25°C".
            holder.setText(R.id.tv_state, String.valueOf(getItem(position).val) + (position < 2 ? "°C" : "%"));
            // Only position 2 gets a 30 top margin, which sets the rows from index 2 on apart from
            // the first two.
            holder.setViewGroupMargin(R.id.rl_content, 0, position == 2 ? 30 : 0, 0, 0);
        }
    }

}
