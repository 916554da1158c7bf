/*
 * Lets the user edit a radar sensor's three brightness levels and two timeouts, reading and
 * writing them in the radar params object held by the hosting RadarQlmActivity, so the host must
 * be that activity. When the view is created, refreshView loads the stored values into three
 * seekbar rows and two delay labels, and setListener then wires the controls. Each brightness row
 * keeps a raw value, a percentage and a step in sync across its seekbar and its minus and plus
 * buttons. Each committed change is previewed through doControlDev on the single device, if one is
 * set, and marks the fragment as changed. Delay picks are written straight into the shared params,
 * while doSave copies the brightness values in and sends the whole set to the device or group.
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

import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.Locale;

public class RadarSettingFragment extends Fragment {

    private static final String ARG_DEVICE = "device";
    private static final String ARG_ROOM_ID = "roomId";

    private TextView mTvLightness;
    private TextView mTvLightness2;
    private TextView mTvLightness3;
    private ImageView mIvMin;
    private ImageView mIvPlus;
    private ImageView mIvMin2;
    private ImageView mIvPlus2;
    private ImageView mIvMin3;
    private ImageView mIvPlus3;
    private SeekBar mSkLightness;
    private SeekBar mSkLightness2;
    private SeekBar mSkLightness3;
    /**
     * Raw device brightness for the high level, 0 to 127 here since the minimum is 0; initBri1
     * replaces the starting value before any control can be used.
     */
    private int mBrightnessValue = 0x4C;
    /**
     * Seekbar units per displayed percentage point: a max of 127 divided by 100 gives 1.27, so 40%
     * maps to round(40 × 1.27) = 51.
     */
    private float mBrightnessStep = 0;
    /**
     * Percentage shown in the label, 0 to 100. The buttons move it by one and derive the seekbar
     * position from it, while drags derive it from the position.
     */
    private int mBrightnessProgress = 0;
    /**
     * The mid level keeps the same trio of value, step and percentage, and the low level below it
     * does likewise; each trio is set by its own initBri method.
     */
    private int mBrightnessValue2 = 1;
    private float mBrightnessStep2 = 0;
    private int mBrightnessProgress2 = 0;
    private int mBrightnessValue3 = 1;
    private float mBrightnessStep3 = 0;
    private int mBrightnessProgress3 = 0;
    private TextView mTvSave;
    private LinearLayout mLlDelayHigh;
    private TextView mTvDelayHigh;
    private LinearLayout mLlDelayMid;
    private TextView mTvDelayMid;
    /**
     * Set by every brightness preview and cleared by doSave; timeout edits leave it untouched.
     * Callers read it through isChangeAny.
     */
    private boolean mIsChangeAny = false;

    public boolean isChangeAny() {
        return mIsChangeAny;
    }

    public static RadarSettingFragment newInstance(DeviceInfo deviceInfo, int roomId) {
        RadarSettingFragment fragment = new RadarSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, deviceInfo);
        args.putInt(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sensor_setting, container, false);

        // initView must run first: it looks up every view and loads the stored values, and
        // setListener then uses those same views.
        initView(rootView);

        setListener();
        return rootView;
    }

    private void initView(View rootView) {
        mTvLightness = (TextView) rootView.findViewById(R.id.tv_lightness);
        mIvMin = (ImageView) rootView.findViewById(R.id.iv_min);
        mIvPlus = (ImageView) rootView.findViewById(R.id.iv_plus);

        mSkLightness = (SeekBar) rootView.findViewById(R.id.sk_lightness);

        mTvLightness2 = (TextView) rootView.findViewById(R.id.tv_lightness_2);
        mIvMin2 = (ImageView) rootView.findViewById(R.id.iv_min_2);
        mIvPlus2 = (ImageView) rootView.findViewById(R.id.iv_plus_2);

        mSkLightness2 = (SeekBar) rootView.findViewById(R.id.sk_lightness_2);

        mTvLightness3 = (TextView) rootView.findViewById(R.id.tv_lightness_3);
        mIvMin3 = (ImageView) rootView.findViewById(R.id.iv_min_3);
        mIvPlus3 = (ImageView) rootView.findViewById(R.id.iv_plus_3);

        mSkLightness3 = (SeekBar) rootView.findViewById(R.id.sk_lightness_3);

        mTvSave = (TextView) rootView.findViewById(R.id.tv_next);
        mLlDelayHigh = rootView.findViewById(R.id.ll_delay_high);
        mTvDelayHigh = rootView.findViewById(R.id.tv_delay_high);
        mLlDelayMid = rootView.findViewById(R.id.ll_delay_mid);
        mTvDelayMid = rootView.findViewById(R.id.tv_delay_mid);

        // Runs after every lookup above, because it writes to the seekbars and to both delay
        // labels.
        refreshView();
    }

    /**
     * Reads the host activity's params, so the fragment must be attached to a RadarQlmActivity;
     * any other host makes the cast throw.
     */
    private void refreshView() {
        initBri1(((RadarQlmActivity)getActivity()).mRadarParams.bri_high);
        initBri2(((RadarQlmActivity)getActivity()).mRadarParams.bri_mid);
        initBri3(((RadarQlmActivity)getActivity()).mRadarParams.bri_low);
        mTvDelayHigh.setText(formatDelayTime(((RadarQlmActivity)getActivity()).mRadarParams.nobody_keep_time));
        mTvDelayMid.setText(formatDelayTime(((RadarQlmActivity)getActivity()).mRadarParams.bri_mid_timeout));
    }

    /**
     * Puts a stored low-level brightness into its row. With a minimum of 0 the bar runs from 0 to
     * 127. A stored 64 gives progress 64 and a label of ceil(64 × 100 / 127) = ceil(50.4) = 51%.
     * Values below the minimum clamp to progress 0. The raw value is kept as given, so a row left
     * untouched is saved back unchanged.
     */
    private void initBri3(int brightness) {
        mSkLightness3.setMax(0x7f - getBleLightnessMin());
        mBrightnessStep3 = mSkLightness3.getMax() / 100f;
        int progress = Math.max(0, brightness - getBleLightnessMin());
        mSkLightness3.setProgress(progress);
        mBrightnessProgress3 = (int) Math.max(0, Math.ceil(progress * 100f / mSkLightness3.getMax()));
        mTvLightness3.setText(getString(R.string.fmt_tiny_lightness, mBrightnessProgress3));
        mBrightnessValue3 = brightness;
    }

    /**
     * Same mapping as initBri3, applied to the mid row with its own label format.
     */
    private void initBri2(int brightness) {
        mSkLightness2.setMax(0x7f - getBleLightnessMin());
        mBrightnessStep2 = mSkLightness2.getMax() / 100f;
        int progress = Math.max(0, brightness - getBleLightnessMin());
        mSkLightness2.setProgress(progress);
        mBrightnessProgress2 = (int) Math.max(0, Math.ceil(progress * 100f / mSkLightness2.getMax()));
        mTvLightness2.setText(getString(R.string.fmt_mid_lightness, mBrightnessProgress2));
        mBrightnessValue2 = brightness;
    }

    /**
     * Same mapping as initBri3, applied to the high row with its own label format.
     */
    private void initBri1(int brightness) {
        mSkLightness.setMax(0x7f - getBleLightnessMin());
        mBrightnessStep = mSkLightness.getMax() / 100f;
        int progress = Math.max(0, brightness - getBleLightnessMin());
        mSkLightness.setProgress(progress);
        mBrightnessProgress = (int) Math.max(0, Math.ceil(progress * 100f / mSkLightness.getMax()));
        mTvLightness.setText(getString(R.string.fmt_full_lightness, mBrightnessProgress));
        mBrightnessValue = brightness;
    }


    /**
     * Wires the save button, the two delay rows and the three brightness rows. The listeners are
     * attached after initView has filled the bars, so the initial setProgress calls never reach
     * them.
     */
    protected void setListener() {
        mTvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Passing null means nothing runs after the success toast.
                doSave(null);
            }
        });

        mLlDelayHigh.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                int timeLong = ((RadarQlmActivity)getActivity()).mRadarParams.nobody_keep_time;
                // The stored seconds are split for the picker, so 125 seconds opens it at 2
                // minutes and 5 seconds.
                RadarDelayTimeSelectorHelper.show(getActivity(), timeLong/60, timeLong%60, new SimpleCallback<Integer>() {
                    @Override
                    public void onCallback(Integer delayTime) {
                        // Only 1 to 600 seconds are accepted. A result of 0 or anything longer
                        // shows an error toast and keeps the old value.
                        if (delayTime==0 || delayTime>600){
                            EToastUtils.show(getString(R.string.toast_err_time_1_600));
                        }else {
                            ((RadarQlmActivity)getActivity()).mRadarParams.nobody_keep_time = delayTime;
                            // The new timeout is already in the shared params at this point, so
                            // doSave later sends it without copying it.
                            mTvDelayHigh.setText(formatDelayTime(delayTime));
                        }
                    }
                });
            }
        });

        mLlDelayMid.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                int timeLong = ((RadarQlmActivity)getActivity()).mRadarParams.bri_mid_timeout;
                // Same split, range check and direct write as the high delay row, applied to the
                // mid-brightness timeout.
                RadarDelayTimeSelectorHelper.show(getActivity(), timeLong/60, timeLong%60, new SimpleCallback<Integer>() {
                    @Override
                    public void onCallback(Integer delayTime) {
                        if (delayTime==0 || delayTime>600){
                            EToastUtils.show(getString(R.string.toast_err_time_1_600));
                        }else {
                            ((RadarQlmActivity)getActivity()).mRadarParams.bri_mid_timeout = delayTime;
                            mTvDelayMid.setText(formatDelayTime(delayTime));
                        }
                    }
                });
            }
        });


        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                // At the bottom the percentage is left alone and the minimum brightness is sent
                // again. Otherwise the percentage drops by one and the bar is repositioned from
                // it: 40% becomes 39%, and round(39 × 1.27) = round(49.53) = 50.
                if (mSkLightness.getProgress() > 0) {
                    mBrightnessProgress--;
                    mSkLightness.setProgress(Math.max(0, Math.round(mBrightnessProgress * mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_full_lightness, Math.max(0, mBrightnessProgress)));
                    // The raw value is taken from the rounded bar position rather than from the
                    // percentage, so it matches what the bar shows.
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                } else {
                    mBrightnessValue = getBleLightnessMin();
                }
                doControlDev(mBrightnessValue);
            }
        });

        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                // At the top nothing changes, but the current value is still sent. Below the top,
                // the percentage rises by one, capped at 100, and the bar position is capped at
                // its max.
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mBrightnessProgress = Math.min(100, mBrightnessProgress + 1);
                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), Math.round(mBrightnessProgress * mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_full_lightness, mBrightnessProgress));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                }
                doControlDev(mBrightnessValue);
            }
        });

        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Dragging only updates fields; the device is commanded once, when the finger lifts.
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                doControlDev(mBrightnessValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean positive) {
                // The third parameter is the SeekBar fromUser flag. Positions set by the buttons
                // arrive with it false and are skipped, since the buttons have already updated the
                // fields.
                if (positive) {
                    mBrightnessValue = getBleLightnessMin() + progress;
                    // The percentage rounds up, so any nonzero position shows at least 1%:
                    // position 1 gives ceil(0.79) = 1.
                    mBrightnessProgress = (int) Math.max(0, Math.ceil(progress * 100f / mSkLightness.getMax()));
                    mTvLightness.setText(getString(R.string.fmt_full_lightness, mBrightnessProgress));
                }
            }
        });


        mIvMin2.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                // Same as the high row's minus button, applied to the mid row, including sending
                // the minimum again at the bottom.
                if (mSkLightness2.getProgress() > 0) {
                    mBrightnessProgress2--;
                    mSkLightness2.setProgress(Math.max(0, Math.round(mBrightnessProgress2 * mBrightnessStep2)));
                    mTvLightness2.setText(getString(R.string.fmt_mid_lightness, Math.max(0, mBrightnessProgress2)));
                    mBrightnessValue2 = getBleLightnessMin() + mSkLightness2.getProgress();
                } else {
                    mBrightnessValue2 = getBleLightnessMin();
                }
                doControlDev(mBrightnessValue2);
            }
        });

        mIvPlus2.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                // Unlike the high row, this row commands the device only when the bar was below
                // its max before the press.
                if (mSkLightness2.getProgress() < mSkLightness2.getMax()) {
                    mBrightnessProgress2 = Math.min(100, mBrightnessProgress2 + 1);
                    mSkLightness2.setProgress(Math.min(mSkLightness2.getMax(), Math.round(mBrightnessProgress2 * mBrightnessStep2)));
                    mTvLightness2.setText(getString(R.string.fmt_mid_lightness, mBrightnessProgress2));
                    mBrightnessValue2 = getBleLightnessMin() + mSkLightness2.getProgress();
                    doControlDev(mBrightnessValue2);
                }
            }
        });

        // Same drag handling as the high row: fields update while the bar moves, and the device is
        // commanded on release.
        mSkLightness2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                doControlDev(mBrightnessValue2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean positive) {
                if (positive) {
                    mBrightnessValue2 = getBleLightnessMin() + progress;
                    mBrightnessProgress2 = (int) Math.max(0, Math.ceil(progress * 100f / mSkLightness2.getMax()));
                    mTvLightness2.setText(getString(R.string.fmt_mid_lightness, mBrightnessProgress2));
                }
            }
        });


        // Same as the high row's minus button, applied to the low row.
        mIvMin3.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                if (mSkLightness3.getProgress() > 0) {
                    mBrightnessProgress3--;
                    mSkLightness3.setProgress(Math.max(0, Math.round(mBrightnessProgress3 * mBrightnessStep3)));
                    mTvLightness3.setText(getString(R.string.fmt_tiny_lightness, Math.max(0, mBrightnessProgress3)));
                    mBrightnessValue3 = getBleLightnessMin() + mSkLightness3.getProgress();
                } else {
                    mBrightnessValue3 = getBleLightnessMin();
                }
                doControlDev(mBrightnessValue3);
            }
        });

        // As with the mid row, the device is commanded only when the bar was below its max.
        mIvPlus3.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                if (mSkLightness3.getProgress() < mSkLightness3.getMax()) {
                    mBrightnessProgress3 = Math.min(100, mBrightnessProgress3 + 1);
                    mSkLightness3.setProgress(Math.min(mSkLightness3.getMax(), Math.round(mBrightnessProgress3 * mBrightnessStep3)));
                    mTvLightness3.setText(getString(R.string.fmt_tiny_lightness, mBrightnessProgress3));
                    mBrightnessValue3 = getBleLightnessMin() + mSkLightness3.getProgress();
                    doControlDev(mBrightnessValue3);
                }
            }
        });

        // Same drag handling as the other rows, applied to the low level.
        mSkLightness3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                doControlDev(mBrightnessValue3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean positive) {
                if (positive) {
                    mBrightnessValue3 = getBleLightnessMin() + progress;
                    mBrightnessProgress3 = (int) Math.max(0, Math.ceil(progress * 100f / mSkLightness3.getMax()));
                    mTvLightness3.setText(getString(R.string.fmt_tiny_lightness, mBrightnessProgress3));
                }
            }
        });
    }

    /**
     * Shows seconds as zero-padded minutes and seconds with localized unit strings, so 125 becomes
     * 02, the minute string, 05, then the second string. Locale.ENGLISH keeps the digits ASCII
     * whatever the device locale is.
     */
    private String formatDelayTime(Integer time) {
        return String.format(Locale.ENGLISH, "%02d%s%02d%s", time/60, getString(R.string.common_time_min), time%60, getString(R.string.common_time_sec));
    }

    /**
     * Commits the current settings. It sets onoff to 1 and copies the three raw brightness values
     * into the shared params, where the timeouts already sit. A non-null device selects the
     * single-device send; otherwise the params go to the group along with its member list. The
     * success message is then shown right away, with no result from the send, and the callback and
     * 1000 are passed to the dialog. The change flag is cleared at the end.
     */
    public void doSave(SimpleCallback<Boolean> callback) {
        ((RadarQlmActivity)getActivity()).mRadarParams.onoff = 1;
        ((RadarQlmActivity)getActivity()).mRadarParams.bri_high = mBrightnessValue;
        ((RadarQlmActivity)getActivity()).mRadarParams.bri_mid = mBrightnessValue2;
        ((RadarQlmActivity)getActivity()).mRadarParams.bri_low = mBrightnessValue3;
        if(((RadarQlmActivity)getActivity()).mDevInfo != null){
            BLEControlHelper.getInstance().controlSetCarPartRadarParam(((RadarQlmActivity)getActivity()).mDevInfo, ((RadarQlmActivity)getActivity()).mRadarParams);
        }else {
            BLEControlHelper.getInstance().controlSetCarPartRadarParam(((RadarQlmActivity)getActivity()).mGroupInfo, ((RadarQlmActivity)getActivity()).mContainDevList, ((RadarQlmActivity)getActivity()).mRadarParams);
        }
        BLProgressDialog dialog = BLProgressDialog.createDialog(getActivity(), R.string.common_save);
        dialog.show();
        dialog.toastShow(getString(R.string.common_error_0),
                R.mipmap.icon_success, callback, 1000);
        mIsChangeAny = false;
    }

    /**
     * Previews a brightness on the light at once and marks the settings as changed. Only the
     * single-device case sends anything; for a group, only the flag is set. The device object
     * comes from the host, and its lightness and power fields are written in place before the
     * command is built from it.
     */
    private void doControlDev(int brightness) {
        mIsChangeAny = true;
        DeviceInfo deviceInfo = ((RadarQlmActivity)getActivity()).mDevInfo;
        if (deviceInfo != null) {
            deviceInfo.lightness = brightness;
            deviceInfo.pwr = 1;
            BLEControlHelper.getInstance().controlLightSingle(deviceInfo, 16, 100);
        }
    }

    /**
     * Lowest raw brightness a row can reach. Every bar max, step and raw value is offset by it,
     * and with 0 the raw value equals the bar position.
     */
    private int getBleLightnessMin() {
        return 0;
    }
}
