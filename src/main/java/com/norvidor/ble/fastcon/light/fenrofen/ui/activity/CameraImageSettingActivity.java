/*
 * Shows and changes a camera's mirror setting and its colour mode through the Fenrofen SDK.
 * refreshView runs on every resume: it reads device parameters, sets the mirror switch, then uses
 * the camera's dnm value to hide the mode list (0), fill it with three day/night options (1) or
 * three full-colour options (2), and select the row matching the stored mode. A row tap sends its
 * position as the mode to setDayNightMode or setFullColorMode, chosen by mIsDayNightMode. On
 * success nothing is reloaded, and on failure a toast is shown and refreshView reloads the
 * device's actual values. The mirror switch flips its flag and icon only after the SDK confirms.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.DeviceParams;
import com.fenrofen.sdk.callback.IGetDeviceParamsCallback;
import com.fenrofen.sdk.callback.ISetDeviceParamsCallback;

import java.util.ArrayList;
import java.util.List;

public class CameraImageSettingActivity extends ETitleActivity {

    public static final String FLAG_DATA = "FLAG_DATA";

    private LinearLayout mLlTypeWholeDay;
    /**
     * Drives the mirror setting on this screen, not a lens cover.
     */
    private ImageView    mIvLensSwitch;
    private RecyclerView mRvContent;
    private MyAdapter    mAdapter;

    /**
     * The same list instance is handed to the adapter and the divider decoration; refreshView
     * clears and refills it in place instead of assigning a new list.
     */
    private List<NameValueBean<String>> mColorModeList = new ArrayList<>();

    private DeviceInfo mDevInfo;
    private boolean    mIsMirrorEnable;
    /**
     * Picks which SDK setter a row tap calls; it is only assigned when dnm is 1 or 2, and stays
     * false until then.
     */
    private boolean    mIsDayNightMode;

    @Override
    protected void initData() {
        // Only the did of the passed DeviceInfo is used, to load the current record from
        // BLEControlHelper; a missing extra leaves mDevInfo null.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        if(mDevInfo != null) {
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_camera_image_setting;
    }

    @Override
    protected void initView() {
        setTitleBackgroundColorRes(R.color.white);
        setTitle(R.string.camera_setting_image_setting);

        mLlTypeWholeDay = findViewById(R.id.ll_type_whole_day);
        mIvLensSwitch = findViewById(R.id.iv_lens_switch);
        mRvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration is built over mColorModeList, the list the adapter shows.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mColorModeList, false, getResources().getColor(R.color.color_divide_line), 1, 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume brings the mirror state and the mode selection back in line
        // with the device.
        refreshView();
    }

    private void refreshView() {
        FenrofenUser.getInstance().getDeviceParams(new IGetDeviceParamsCallback() {
            @Override
            public void onSuccess(DeviceParams deviceParams) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 1 counts as mirrored; any other value shows the off icon.
                        mIsMirrorEnable = deviceParams.getMirrorEnable() == 1;
                        mIvLensSwitch.setImageResource(mIsMirrorEnable ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);

                        // The mode family comes from the camera info, not from deviceParams; a dnm
                        // other than 0, 1 or 2 leaves the list and mIsDayNightMode as they were.
                        int dnm = FenrofenUser.getInstance().getCameraInfo().getDnm();
                        switch (dnm) {
                            case 0:
                                mRvContent.setVisibility(View.GONE);
                                break;
                            case 1:
                                //昼夜模式
                                mIsDayNightMode = true;
                                mRvContent.setVisibility(View.VISIBLE);
                                // Clearing first keeps repeated refreshes from stacking duplicate
                                // rows.
                                mColorModeList.clear();
                                mColorModeList.add(new NameValueBean<>(getString(R.string.camera_night_vision_auto), getString(R.string.camera_night_vision_auto_msg)));
                                mColorModeList.add(new NameValueBean<>(getString(R.string.camera_night_vision_day), getString(R.string.camera_night_vision_day_msg)));
                                mColorModeList.add(new NameValueBean<>(getString(R.string.camera_night_vision_night), getString(R.string.camera_night_vision_night_msg)));
                                // The stored day/night value is used directly as the row index, so
                                // for example 2 selects the third row, night.
                                mAdapter.selectPosition(deviceParams.getDayNightMode());

                                break;
                            case 2:
                                //全彩
                                mIsDayNightMode = false;
                                mRvContent.setVisibility(View.VISIBLE);
                                mColorModeList.clear();
                                //fullColorMode 全彩模式，0-自动，1-彩色，2-夜间
                                mColorModeList.add(new NameValueBean<>(getString(R.string.camera_full_color_auto), getString(R.string.camera_full_color_auto_msg)));
                                mColorModeList.add(new NameValueBean<>(getString(R.string.camera_full_color_normal), getString(R.string.camera_full_color_normal_msg)));
                                mColorModeList.add(new NameValueBean<>(getString(R.string.camera_full_color_night), getString(R.string.camera_full_color_night_msg)));
                                // The stored full-colour value is the row index: 0 auto, 1 colour,
                                // 2 night.
                                mAdapter.selectPosition( deviceParams.getFullColorMode());

                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EToastUtils.show(errorMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void setListener() {

        mIvLensSwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Sends 1 when mirroring is currently off and 0 when it is on.
                FenrofenUser.getInstance().setMirror(!mIsMirrorEnable ? 1 : 0, new ISetDeviceParamsCallback() {
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EToastUtils.show(errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Flips the cached flag instead of re-reading, matching the value
                                // just sent.
                                mIsMirrorEnable = !mIsMirrorEnable;
                                mIvLensSwitch.setImageResource(mIsMirrorEnable ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
                            }
                        });
                    }
                });
            }
        });

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int vid) {
                // The tapped row position is sent as the mode value itself, so the row order built
                // in refreshView must match the SDK's numbering.
                if (mIsDayNightMode) {
                    FenrofenUser.getInstance().setDayNightMode(position,  new ISetDeviceParamsCallback() {
                        // Success does nothing, leaving the row selection as it is.
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EToastUtils.show(errorMsg);
                                    // Re-reading after a failure puts the selection back on the
                                    // mode the device still holds.
                                    refreshView();
                                }
                            });
                        }
                    });
                } else {
                    FenrofenUser.getInstance().setFullColorMode(position, new ISetDeviceParamsCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EToastUtils.show(errorMsg);
                                    refreshView();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Two-line single-select row adapter over mColorModeList: each bean's name goes to tv_name,
     * its description to tv_room, and tv_state gets a selected or unselected icon.
     */
    class MyAdapter extends EBaseRecyclerAdapter<NameValueBean<String>> {

        public MyAdapter() {
            super(mColorModeList, R.layout.item_2line_select);
            // Auto-select with single-select mode is configured in the base adapter; isSelected in
            // onBindViewHolder only picks the icon.
            setAutoSelect(true);
            setSingleSelectMode(true);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setText(R.id.tv_room, getItem(position).val);
            // Chooses the selected icon when isSelected(position) is true and the normal icon
            // otherwise.
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor, 0);
        }
    }
}
