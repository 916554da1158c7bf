/*
 * Brightness and power panel shown inside RadarQlmActivity, driving either one device or every
 * device of a room group. It takes the device, group and member list straight from the host
 * activity and seeds a 0..127 seek bar and a 0..100 percent label from the stored lightness.
 * Button taps and seek-bar releases become BLE commands through doControlDev. Three values stay in
 * step: the bar position, mBrightnessProgress as a percent, and mBrightnessValue as the raw
 * lightness that is sent.
 */
package com.norvidor.ble.fastcon.light.ui.radar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevTimerListActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import org.greenrobot.eventbus.EventBus;

public class RadarCtrlFragment extends Fragment {

    private static final String ARG_DEVICE = "device";
    private static final String ARG_ROOM_ID = "roomId";
    /**
     * Raw lightness sent in commands; equals getBleLightnessMin() plus bar progress once initBri1
     * or any control has run.
     */
    private int                 mBrightnessValue    = 5;
    /**
     * Bar units per one percent, set in initBri1 as max/100, e.g. 127/100 = 1.27; the +/- buttons
     * multiply a percent by it to place the bar.
     */
    private float               mBrightnessStep     = 0;
    /**
     * Percent shown in the label, normally 0..100; the buttons step this value and derive the bar
     * position from it, rather than stepping the bar directly.
     */
    private int                 mBrightnessProgress = 0;
    private DeviceInfo          mDevInfo;
    private FixedGroupInfo      mGroupInfo;
    /**
     * Target of group commands when no single device is set; stays 0 without arguments.
     */
    private int                 mRoomId;

    private boolean mIsCtrlSupportTimer      = true;
    private boolean mIsCtrlSupportSlowChange = true;

    private ImageView    mIvMin;
    private ImageView    mIvPlus;
    private ImageView    mIvPwrOff;
    private ImageView    mIvPwrOn;
    private LinearLayout mRlContent;
    private SeekBar      mSkLightness;
    private TextView     mTvLightness;
    private TextView     mTvName;

    public RadarCtrlFragment() {

    }

    /**
     * Packs the device and room id into arguments so they survive re-creation; onCreate reads only
     * the room id back and takes the device from the host activity.
     */
    public static RadarCtrlFragment newInstance(DeviceInfo device, int roomId) {
        RadarCtrlFragment fragment = new RadarCtrlFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, device);
        args.putInt(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this fragment to be hosted by RadarQlmActivity; mDevInfo is null in
        // group mode, which sends refreshView and doControlDev down their group paths.
        mDevInfo = ((RadarQlmActivity)getActivity()).mDevInfo;
        mGroupInfo = ((RadarQlmActivity)getActivity()).mGroupInfo;
        if (getArguments() != null) {
            mRoomId = getArguments().getInt(ARG_ROOM_ID);
        }

        ELogUtils.d("jyq_ability", "mIsCtrlSupportTimer: " + mIsCtrlSupportTimer);
        ELogUtils.d("jyq_ability", "mIsCtrlSupportSlowChange: " + mIsCtrlSupportSlowChange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_ctrl, container, false);
        initView(view);
        return view;
    }


    private void initView(View rootView) {
        mSkLightness = rootView.findViewById(R.id.sk_lightness);
        mIvPwrOn = rootView.findViewById(R.id.iv_pwr_on);
        mIvPwrOff = rootView.findViewById(R.id.iv_pwr_off);
        mIvMin = rootView.findViewById(R.id.iv_min);
        mIvPlus = rootView.findViewById(R.id.iv_plus);
        mTvLightness = rootView.findViewById(R.id.tv_lightness);
        mRlContent = rootView.findViewById(R.id.rl_content);
        mTvName = rootView.findViewById(R.id.tv_name);
        // The content row gets the timer label and starts hidden; its click handler opens the
        // timer list for mDevInfo.
        mTvName.setText(R.string.device_fun_timer);
        mRlContent.setVisibility(View.GONE);
        // Runs before the listeners are attached, so the setProgress in initBri1 cannot trigger a
        // command.
        refreshView();

        setListener();
    }

    private void refreshView() {
        // In group mode the first member's lightness stands for the whole group, so the host's
        // member list must hold at least one device.
        if (mDevInfo != null) {
            initBri1(mDevInfo.lightness);
        } else {
            initBri1(((RadarQlmActivity)getActivity()).mContainDevList.get(0).lightness);
        }
    }

    private void initBri1(int lightness) {
        // With a minimum of 0 the bar spans 0..127.
        mSkLightness.setMax(0x7F - getBleLightnessMin());
        mBrightnessStep = mSkLightness.getMax() / 100F;
        // Lightness below the minimum clamps to progress 0.
        int progress = Math.max(0, lightness - getBleLightnessMin());
        mSkLightness.setProgress(progress);
        // Converts bar units to a rounded-up percent, e.g. lightness 64: progress 64,
        // ceil(6400/127) = ceil(50.39) = 51%.
        mBrightnessProgress = (int)Math.max(0D, Math.ceil((progress * 100F) / mSkLightness.getMax()));
        mTvLightness.setText(getString(R.string.fmt_full_lightness, mBrightnessProgress));
        // Kept as given rather than recomputed from progress, so an out-of-range lightness is sent
        // unchanged until the user moves the bar.
        mBrightnessValue = lightness;
    }

    protected void setListener() {
        mRlContent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The timer screen opens only when the location permission check passes.
                if (BLEControlHelper.getInstance().checkLocationPerm()) {
                    EActivityStartHelper.build(getActivity(), DevTimerListActivity.class).withParcelable("FLAG_DATA", mDevInfo).navigation();
                }
            }
        });

        mIvPwrOn.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // Power taps send command 4 with the current mBrightnessValue; only single-device
                // mode also stores the power state.
                doControlDev(true, 4);
            }
        });
        mIvPwrOff.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                doControlDev(false, 4);
            }
        });

        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // At progress 0 the percent is not decremented and the lightness pins to the
                // minimum, but a command is still sent.
                if (mSkLightness.getProgress() > 0) {
                    mBrightnessProgress--;
                    // Maps the new percent back to bar units, e.g. 51% gives round(51 * 1.27) =
                    // 65, so the lightness becomes 65.
                    mSkLightness.setProgress(Math.max(0, Math.round(mBrightnessProgress * mBrightnessStep)));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                } else {
                    mBrightnessValue = getBleLightnessMin();
                }
                mTvLightness.setText(getString(R.string.fmt_full_lightness, Math.max(0, mBrightnessProgress)));
                doControlDev(true, 3);
            }
        });

        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // At the bar maximum the tap does nothing, not even a command.
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    // Percent is capped at 100; e.g. 51 becomes 52 and the bar moves to round(52 *
                    // 1.27) = 66, also clamped to the bar maximum.
                    mBrightnessProgress = Math.min(100, mBrightnessProgress + 1);
                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), Math.round(mBrightnessProgress * mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_full_lightness, mBrightnessProgress));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    doControlDev(true, 3);
                }
            }
        });

        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from initBri1 and the buttons arrive with fromUser false and
                // are ignored, so they don't overwrite the values those callers set.
                if (fromUser) {
                    mBrightnessValue = getBleLightnessMin() + progress;
                    mBrightnessProgress = (int)Math.max(0D, Math.ceil((progress * 100F) / mSkLightness.getMax()));
                    mTvLightness.setText(getString(R.string.fmt_full_lightness, mBrightnessProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release sends a command, so one drag produces one transmission instead
                // of one per step.
                doControlDev(true, 3);
            }
        });
    }

    /**
     * Sends cmd with on as the power flag; every caller passes 3 or 4, so the last argument is 100
     * in all calls from this class. A single device gets its lightness and power saved and a
     * direct command; in group mode each member's lightness is saved, but not its power, and one
     * command built by getCmd goes to mRoomId.
     */
    private void doControlDev(boolean on, int cmd) {
        StringBuilder sb = new StringBuilder();
        sb.append("##----> ");
        sb.append("groupId: ");
        sb.append(mRoomId);
        ELogUtils.d("jyq_new_batch", sb.toString());
        if (mDevInfo != null) {
            mDevInfo.lightness = mBrightnessValue;
            mDevInfo.pwr = on ? 1 : 0;
            StorageHelper.devUpdate(mDevInfo);
            BLEControlHelper.getInstance().controlLightSingle(mDevInfo, cmd, 1 == cmd ? 0 : 100);
        } else {
            for (DeviceInfo deviceInfo : ((RadarQlmActivity)getActivity()).mContainDevList) {
                deviceInfo.lightness = mBrightnessValue;
                StorageHelper.devUpdate(deviceInfo);
            }
            BLEControlHelper.getInstance().controlLightGroupWithRemote(mRoomId, BLEControlHelper.getCmd(on, mBrightnessValue, cmd, false), 1 == cmd ? 0 : 100);
        }
    }


    /**
     * Returns 0, so bar progress and raw lightness are equal throughout this class.
     */
    private int getBleLightnessMin() {
        return 0;
    }
 }
