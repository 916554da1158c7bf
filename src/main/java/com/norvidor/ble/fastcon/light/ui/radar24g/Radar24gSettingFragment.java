/*
 * Edits a 2.4G radar's three scene assignments and two delay times, working on the parameter
 * object owned by the host Radar24gActivity, which every method casts getActivity() to.
 * onCreateView binds the views and fills them from the activity's mRadarParams. Scene rows open a
 * single-select scene picker with request codes 111, 222 and 333, and onActivityResult routes the
 * chosen scene back by that code. Delay rows open a time picker that writes straight into
 * mRadarParams. Scene ids stay in local fields until doSave copies them into the params and sends
 * them over BLE.
 */
package com.norvidor.ble.fastcon.light.ui.radar24g;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.radar.RadarDelayTimeSelectorHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.Locale;

public class Radar24gSettingFragment extends Fragment {

    private static final String ARG_PARAM1 = "device";
    private static final String ARG_PARAM2 = "roomId";

    private TextView mTvScene1, mTvScene2, mTvScene3;
    private LinearLayout mLlScene1, mLlScene2, mLlScene3;
    private LinearLayout mLlDelayHigh, mLlDelayMid;
    private TextView mTvDelayHigh, mTvDelayMid;
    private TextView mTvSave;
    /**
     * Scene ids for the high, mid and low slots; refreshView overwrites the default 1, and they
     * reach mRadarParams only when doSave runs.
     */
    private int mSceneValue1 = 1, mSceneValue2 = 1, mSceneValue3 = 1;

    private boolean mIsChangeAny = false;

    /**
     * Reports the change flag, which doSave resets to false after sending.
     */
    public boolean isChangeAny() {
        return mIsChangeAny;
    }

    /**
     * Puts the device and room id in the arguments bundle so they survive when the system
     * re-creates the fragment.
     */
    public static Radar24gSettingFragment newInstance(DeviceInfo deviceInfo, int roomId) {
        Radar24gSettingFragment fragment = new Radar24gSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, deviceInfo);
        args.putInt(ARG_PARAM2, roomId);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_radar_24g_setting, container, false);
        initView(view);
        setListener();
        return view;
    }

    private void initView(View view) {
        mTvScene1 = (TextView) view.findViewById(R.id.tv_scene_1);
        mTvScene2 = (TextView) view.findViewById(R.id.tv_scene_2);
        mTvScene3 = (TextView) view.findViewById(R.id.tv_scene_3);
        mTvSave = (TextView) view.findViewById(R.id.tv_next);
        mLlScene1 = (LinearLayout) view.findViewById(R.id.ll_scene_1);
        mLlScene2 = (LinearLayout) view.findViewById(R.id.ll_scene_2);
        mLlScene3 = (LinearLayout) view.findViewById(R.id.ll_scene_3);
        mLlDelayHigh = (LinearLayout) view.findViewById(R.id.ll_delay_high);
        mTvDelayHigh = (TextView) view.findViewById(R.id.tv_delay_high);
        mLlDelayMid = (LinearLayout) view.findViewById(R.id.ll_delay_mid);
        mTvDelayMid = (TextView) view.findViewById(R.id.tv_delay_mid);
        // Reads from the activity's mRadarParams, so the host must have its params set before this
        // fragment's view is created.
        refreshView();
    }

    /**
     * Slot mapping: high_sceneId goes to scene 1, mid to scene 2 and low to scene 3, while
     * delay_time1 belongs to the high row and delay_time2 to the mid row.
     */
    private void refreshView() {
        initScene1(((Radar24gActivity) getActivity()).mRadarParams.high_sceneId);
        initScene2(((Radar24gActivity) getActivity()).mRadarParams.mid_sceneId);
        initScene3(((Radar24gActivity) getActivity()).mRadarParams.low_sceneId);
        mTvDelayHigh.setText(formatDelayTime(((Radar24gActivity) getActivity()).mRadarParams.delay_time1));
        mTvDelayMid.setText(formatDelayTime(((Radar24gActivity) getActivity()).mRadarParams.delay_time2));
    }

    private void initScene3(int sceneId) {
        // If the lookup returns null or throws, the exception is caught and the label keeps its
        // old text, but the id below is still stored and would be saved.
        try {
            mTvScene3.setText(StorageHelper.queryRoomSceneById(sceneId).name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSceneValue3 = sceneId;
    }

    private void initScene2(int sceneId) {
        try {
            mTvScene2.setText(StorageHelper.queryRoomSceneById(sceneId).name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSceneValue2 = sceneId;
    }

    private void initScene1(int sceneId) {
        try {
            mTvScene1.setText(StorageHelper.queryRoomSceneById(sceneId).name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSceneValue1 = sceneId;
    }

    /**
     * Scene 1 uses request code 111, scene 2 uses 222 and scene 3 uses 333, and each must match a
     * case in onActivityResult or the picked scene is dropped.
     */
    protected void setListener() {
        mTvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                doSave(null);
            }
        });
        mLlScene1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(getActivity(), CommonSelectSceneActivity.class)
                        .withBoolean("TAG_MULTI_SELECT", false)
                        .navigation(111);
            }
        });

        mLlScene2.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(getActivity(), CommonSelectSceneActivity.class)
                        .withBoolean("TAG_MULTI_SELECT", false)
                        .navigation(222);
            }
        });
        mLlScene3.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(getActivity(), CommonSelectSceneActivity.class)
                        .withBoolean("TAG_MULTI_SELECT", false)
                        .navigation(333);
            }
        });

        mLlDelayHigh.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                int delay_time1 = ((Radar24gActivity) getActivity()).mRadarParams.delay_time1;
                // Seconds are split into the picker's minutes and seconds, for example 125 becomes
                // 2 and 5.
                RadarDelayTimeSelectorHelper.show(getActivity(), delay_time1 / 60, delay_time1 % 60, new SimpleCallback<Integer>() {
                    @Override
                    public void onCallback(Integer integer) {
                        // Only 1 to 600 seconds is accepted; 0 or more than 10 minutes shows a
                        // toast and leaves the stored value unchanged.
                        if (integer == 0 || integer > 10 * 60) {
                            EToastUtils.show(getString(R.string.toast_err_time_1_600));
                        } else {
                            ((Radar24gActivity) getActivity()).mRadarParams.delay_time1 = integer;
                            // Unlike scene ids, a valid delay goes straight into the shared
                            // params, so the next doSave sends it.
                            mTvDelayHigh.setText(formatDelayTime(integer));
                        }
                    }
                });
            }
        });
        mLlDelayMid.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                int delay_time2 = ((Radar24gActivity) getActivity()).mRadarParams.delay_time2;
                RadarDelayTimeSelectorHelper.show(getActivity(), delay_time2 / 60, delay_time2 % 60, new SimpleCallback<Integer>() {
                    @Override
                    public void onCallback(Integer integer) {
                        // Same 0 and 600-second check as the high-delay row, here applied to
                        // delay_time2.
                        if (integer == 0 || integer > 10 * 60) {
                            EToastUtils.show(getString(R.string.toast_err_time_1_600));
                        } else {
                            ((Radar24gActivity) getActivity()).mRadarParams.delay_time2 = integer;
                            mTvDelayMid.setText(formatDelayTime(integer));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds zero-padded minutes and seconds with the localized unit labels, for example 125 gives
     * "02", min, "05", sec. Locale.ENGLISH keeps the digits in ASCII.
     */
    private String formatDelayTime(Integer integer) {
        return String.format(Locale.ENGLISH, "%02d%s%02d%s", integer / 60, getString(R.string.common_time_min),
                integer % 60, getString(R.string.common_time_sec));
    }

    private int getBleLightnessMin() {
        return 0;
    }

    /**
     * Forces onoff to 1 and copies the three local scene ids into mRadarParams before sending.
     * successCallback may be null, as it is from the save button, and is passed to the dialog's
     * toast.
     */
    public void doSave(final SimpleCallback<Boolean> successCallback) {
        ((Radar24gActivity) getActivity()).mRadarParams.onoff = 1;
        ((Radar24gActivity) getActivity()).mRadarParams.high_sceneId = mSceneValue1;
        ((Radar24gActivity) getActivity()).mRadarParams.mid_sceneId = mSceneValue2;
        ((Radar24gActivity) getActivity()).mRadarParams.low_sceneId = mSceneValue3;
        // A non-null mDevInfo means one device is configured; otherwise the group info and its
        // contained device list are sent with the same params.
        if (((Radar24gActivity) getActivity()).mDevInfo != null) {
            BLEControlHelper.getInstance().controlSet24gRadarParam(
                    ((Radar24gActivity) getActivity()).mDevInfo,
                    ((Radar24gActivity) getActivity()).mRadarParams
            );
        } else {    //分组
            BLEControlHelper.getInstance().controlSet24gRadarParam(((Radar24gActivity) getActivity()).mGroupInfo,
                    ((Radar24gActivity) getActivity()).mContainDevList,
                    ((Radar24gActivity) getActivity()).mRadarParams
            );
        }
        // The dialog is created after the send call returns and at once shows the success message
        // with a 1000 delay argument and the caller's callback.
        BLProgressDialog progressDialog = BLProgressDialog.createDialog(getActivity(), R.string.common_save);
        progressDialog.show();
        progressDialog.toastShow(getString(R.string.common_error_0), R.mipmap.icon_success,
                successCallback, 1000);
        // Reset after each save, so isChangeAny reads false until something sets the flag again.
        mIsChangeAny = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as from a cancelled picker, or a missing TAG_SCENE extra leaves
        // every slot unchanged. An unknown request code is ignored by the switch.
        if (data != null) {
            RoomSceneInfo roomSceneInfo = data.getParcelableExtra("TAG_SCENE");
            if (roomSceneInfo != null) {
                switch (requestCode) {
                    case 111:
                        initScene1(roomSceneInfo.sceneId);
                        break;
                    case 222:
                        initScene2(roomSceneInfo.sceneId);
                        break;
                    case 333:
                        initScene3(roomSceneInfo.sceneId);
                        break;
                }
            }
        }
    }
}
