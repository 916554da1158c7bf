/*
 * Shows a function-setting screen for either one device or a fixed group, picked from the intent
 * extras, and lets the user change the features that target supports. initData loads the target,
 * fills the label arrays and computes the support flags in initFuncSupport. initView binds the
 * views and builds the relay-key list, and setListener reveals the supported rows and wires their
 * handlers, reading the flags and the group member list that initData produced. Each handler sends
 * a BLE command, writes the new value into the target's extend info and saves it through
 * StorageHelper, then updates the row label. A Timer polls the Alexa state between onResume and
 * onPause, and replies come back through a callback registered in initData.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnAlexaStateCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.bean.VLightBean;
import com.norvidor.ble.fastcon.light.bean.VLightDazzleBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.NewSyncBindHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLELightDazzleHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLERelayPanelHelper;
import com.norvidor.ble.fastcon.light.ui.airsensor.AirSensorSetThresholdActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Rows start hidden and are shown only when the matching support flag or device type allows it;
 * for a group only the config-lock, slow-rise and power-cut rows are wired.
 */
public class DevFuncSettingActivity extends ETitleActivity {

    private TextView                     mTvAlexaState;
    private TextView                     mTvMicState;
    private TextView                     mTvBacklight;
    private TextView                     mTvNumber;
    private TextView                     mTvIcType;
    private TextView                     mTvRgbSort;
    /**
     * Repeating query timer; it is null whenever no polling is running.
     */
    private Timer                        mTimer;
    private DeviceInfo                   mDevInfo;
    private FixedGroupInfo               mGroup;
    /**
     * Order is significant: index 0 is off, 1 is on and 2 is clear, and both the dialog position
     * sent to the device and the state reported back index into this array.
     */
    private String[]                     mAlexaOptions        = null;
    private String[]                     mIcTypeArray         = null;
    private String[]                     mRgbSortArray        = null;
    /**
     * The support flags are written only by initFuncSupport; for a group each one is true when at
     * least one member device reports that feature.
     */
    private boolean                      mSupportAlexa        = false;
    private boolean                      mSupportMic          = false;
    private boolean                      mSupportBackLight    = false;
    private boolean                      mSupportGwAuth       = false;
    private boolean                      mSupportRemoteController       = false;
    private boolean                      mSupportConfigLock   = false;
    private boolean                      mSupportSlowRise     = false;
    private boolean                      mSupportAtomSwitch   = false;
    private boolean                      mSupportPwrCut       = false;
    private boolean                      mSupportPwrCutFull   = false;
    private boolean                      mSupportDazzleMode   = false;
    public  static final String          FLAG_DATA            = "FLAG_DATA";
    public  static final String          FLAG_GROUP           = "FLAG_GROUP";
    /**
     * Maps a stored slow-rise index to the seconds shown to the user, for example index 4 shows 6
     * and index 2 shows 2; the device and extend info always hold the index, never the seconds.
     */
    private Map<Integer, Integer>        mSlowRiseTimeMap     = new HashMap<>();
    /**
     * Member devices of a kind-1 group; stays empty for a single device or any other group kind.
     */
    private ArrayList<DeviceInfo>        mGroupContainDevList = new ArrayList<>();
    private TextView                     mTvPwrCut;
    private TextView                     mTvTipParamSet;
    private TextView                     mTvConfigLock;
    private TextView                     mTvGwAuth;
    private TextView                     mTvSlowRise;
    private TextView                     mTvLdSwitch;
    private String[]                     mPwrCutFullArray     = null;
    private String[]                     mPwrCutArray         = null;
    private LinearLayout                 mLlMicEnable;
    private LinearLayout                 mLlAlexaEnable;
    private LinearLayout                 mLlDazzleMode;
    private LinearLayout                 mLlClearRm;
    private LinearLayout                 mLlBacklight;
    private LinearLayout                 mLlGwAuth;
    private LinearLayout                 mLlRgbSort;
    private LinearLayout                 mLlConfigLock;
    private LinearLayout                 mLlAtomSwitch;
    private LinearLayout                 mLlPwrCut;
    private LinearLayout                 mLlSlowRise;
    private LinearLayout                 mLlNumber;
    private LinearLayout                 mLlIcType;
    private LinearLayout                 mLlCloudAir;
    private LinearLayout                 mLlCloudAirScene;
    private LinearLayout                 mLlCloudAirParam;
    /**
     * Working copy of the dazzle parameters that the dazzle dialogs edit in place and
     * saveDazzleParam writes back.
     */
    private VLightDazzleBean             mLightDazzleBean;
    private LinearLayout                 mLlRelayPanel;
    private RecyclerView                 mRvContent;
    private LinearLayout                 mLlRelayPanelSyncBind;
    private MyAdapter                    mAdapter;
    /**
     * Backing list of MyAdapter, one entry per relay key; MyAdapter keeps a reference to this same
     * list.
     */
    private List<BLERelayPanelHelper.RelayState> mCmdList    = new ArrayList<>();

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_func_setting;
    }

    @Override
    protected void initData() {
        // Either extra may be absent; at least one of the two is needed, otherwise the screen
        // closes below.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mGroup = getIntent().getParcelableExtra(FLAG_GROUP);
        // Keys must stay contiguous from 0 because showWheelDialog looks up display values by
        // position with get(i).
        mSlowRiseTimeMap.clear();
        mSlowRiseTimeMap.put(0, 0);
        mSlowRiseTimeMap.put(1, 1);
        mSlowRiseTimeMap.put(2, 2);
        mSlowRiseTimeMap.put(3, 3);
        mSlowRiseTimeMap.put(4, 6);
        // With neither a device nor a group there is nothing to configure.
        if (null == mGroup && null == mDevInfo) {
            finish();
            return;
        }
        if (null != mDevInfo) {
            // Replaces the intent's copy with the device that BLEControlHelper returns for the
            // same did, so the edits below start from its extend info.
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        }
        mIcTypeArray = getResources().getStringArray(R.array.light_dazzle_ic_list);
        mRgbSortArray = getResources().getStringArray(R.array.light_dazzle_rgb_list);
        // The three labels follow the state values 0, 1 and 2 used by the Alexa commands and
        // replies.
        mAlexaOptions = new String[]{
                getString(R.string.common_off),
                getString(R.string.common_on),
                getString(R.string.common_clear)
        };
        // The short array is the first two entries of the full one, so an index picked from either
        // list reads the right label from mPwrCutFullArray, which is the array the rows always use
        // for display.
        mPwrCutFullArray = new String[]{
                getString(R.string.light_pwr_cut_disable),
                getString(R.string.light_pwr_cut_enable),
                getString(R.string.light_pwr_cut_on),
                getString(R.string.light_pwr_cut_off)
        };
        mPwrCutArray = new String[]{
                getString(R.string.light_pwr_cut_disable),
                getString(R.string.light_pwr_cut_enable)
        };
        // Must run before setListener and onResume, which only read the flags it sets.
        initFuncSupport();
        // isAlexaShow also requires !StorageHelper.isPhoneB(), so the callback and receive service
        // are only set up for that case.
        if (isAlexaShow()) {
            BLEFastconHelper.getInstance().setOnAlexaStateCallback(new OnAlexaStateCallback() {
                @Override
                public void onCallback(int addr, int state) {
                    // The callback is shared through the BLEFastconHelper singleton, so replies
                    // are filtered to this device's address; mDevInfo is non-null here because
                    // isAlexaShow checked it.
                    if (addr == mDevInfo.addr) {
                        // A reported state outside 0 to 2 throws here and is only logged, leaving
                        // the label as it was.
                        try {
                            mTvAlexaState.setText(mAlexaOptions[state]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The receive service delivers the state replies; onDestroy stops it under the same
            // isAlexaShow condition.
            BLSBleLight.startBleReceiveService();
        }
    }

    /**
     * Fills the support flags. For a single device the general flags are copied directly, and the
     * light-only ones (power cut, slow rise, atom switch, dazzle) only when its type is a light.
     * For a kind-1 group the member list is loaded and each flag is OR-ed across members. Alexa
     * and backlight are never set for a group.
     */
    private void initFuncSupport() {
        if (null != mDevInfo) {
            mSupportAlexa = mDevInfo.supportAlexaEnable();
            mSupportBackLight = mDevInfo.supportBackLight();
            mSupportRemoteController = mDevInfo.supportController();
            mSupportMic = mDevInfo.supportMicOpen();
            mSupportConfigLock = mDevInfo.supportCfgLock();
            if (BLEControlHelper.isLight(mDevInfo.getType())) {
                mSupportPwrCut = mDevInfo.supportPwrCut();
                mSupportPwrCutFull = mDevInfo.supportPwrCutFull();
                mSupportSlowRise = mDevInfo.supportSlowRise();
                mSupportAtomSwitch = mDevInfo.supportAtomSwitch();
                mSupportDazzleMode = mDevInfo.supportDazzle();
            }
        } else if (null != mGroup && mGroup.kind == 1) {
            // Stored in the field because the group branch of setListener reads the same list to
            // pick initial values and to update every member.
            mGroupContainDevList = NewFixedGroupHelper.getContainDevList(mGroup);
            for (DeviceInfo info : mGroupContainDevList) {
                if (info.supportPwrCut()) {
                    mSupportPwrCut = true;
                }
                if (info.supportPwrCutFull()) {
                    mSupportPwrCutFull = true;
                }
                if (info.supportSlowRise()) {
                    mSupportSlowRise = true;
                }
                if (info.supportAtomSwitch()) {
                    mSupportAtomSwitch = true;
                }
                if (info.supportCfgLock()) {
                    mSupportConfigLock = true;
                }
                if (info.supportDazzle()) {
                    mSupportDazzleMode = true;
                }
                if (info.supportMicOpen()) {
                    mSupportMic = true;
                }
                if (info.supportController()) {
                    mSupportRemoteController = true;
                }
            }
        }
    }

    /**
     * True only for a single device that supports the Alexa switch and only when
     * StorageHelper.isPhoneB() is false.
     */
    private boolean isAlexaShow() {
        if (!StorageHelper.isPhoneB() && null != mDevInfo && mDevInfo.supportAlexaEnable()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only while the screen is in the foreground; onPause stops it under the same
        // flag.
        if (mSupportAlexa) {
            startQueryAlexaStateTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSupportAlexa) {
            stopTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what initData set up: stops polling, clears the shared callback so it no longer
        // refers to this screen, and asks the receive service to stop after a delay.
        if (isAlexaShow()) {
            stopTimer();
            BLEFastconHelper.getInstance().setOnAlexaStateCallback(null);
            BLSBleLight.stopBleReceiveServiceDelay();
        }
    }

    /**
     * Cancels any earlier timer first so only one polling loop runs. The first query goes out
     * after 500 ms and then every 3000 ms on the timer's own thread; results arrive through the
     * OnAlexaStateCallback set in initData, not from this method.
     */
    private void startQueryAlexaStateTimer() {
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BLSBleLight.controlQueryAlexaState(mDevInfo.addr);
            }
        }, 500, 3000);
    }

    /**
     * Safe to call repeatedly; nulling the field lets startQueryAlexaStateTimer create a fresh
     * Timer, since a cancelled Timer cannot be reused.
     */
    private void stopTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Binds all row views, then shows the cloud-air and relay-panel sections, which depend only on
     * the device type and not on the support flags.
     */
    @Override
    protected void initView() {
        setTitleBackgroundColorRes(R.color.white);
        setTitle(R.string.curtain_function_setting);
        mLlClearRm = (LinearLayout) findViewById(R.id.ll_clear_rm);
        mLlAlexaEnable = (LinearLayout) findViewById(R.id.ll_alexa_enable);
        mLlMicEnable = (LinearLayout) findViewById(R.id.ll_mic);
        mTvAlexaState = (TextView) findViewById(R.id.tv_alexa_state);
        mLlBacklight = (LinearLayout) findViewById(R.id.ll_backlight);
        mTvBacklight = (TextView) findViewById(R.id.tv_backlight);
        mLlGwAuth = (LinearLayout) findViewById(R.id.ll_gw_auth);
        mTvGwAuth = (TextView) findViewById(R.id.tv_gw_auth);
        mLlConfigLock = (LinearLayout) findViewById(R.id.ll_config_lock);
        mTvConfigLock = (TextView) findViewById(R.id.tv_config_lock);
        mLlPwrCut = (LinearLayout) findViewById(R.id.ll_pwr_cut);
        mTvPwrCut = (TextView) findViewById(R.id.tv_pwr_cut);
        mLlAtomSwitch = (LinearLayout) findViewById(R.id.ll_ld_switch);
        mTvLdSwitch = (TextView) findViewById(R.id.tv_ld_switch);
        mLlSlowRise = (LinearLayout) findViewById(R.id.ll_slow_rise);
        mTvSlowRise = (TextView) findViewById(R.id.tv_slow_rise);
        mTvTipParamSet = (TextView) findViewById(R.id.tv_param_setting);
        mLlDazzleMode = (LinearLayout) findViewById(R.id.ll_dazzle_param);
        mLlNumber = (LinearLayout) findViewById(R.id.ll_number);
        mLlIcType = (LinearLayout) findViewById(R.id.ll_ic);
        mLlRgbSort = (LinearLayout) findViewById(R.id.ll_rgb_sort);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mTvIcType = (TextView) findViewById(R.id.tv_ic);
        mTvRgbSort = (TextView) findViewById(R.id.tv_rgb_sort);
        mTvMicState = (TextView) findViewById(R.id.tv_mic);
        mLlCloudAir = (LinearLayout) findViewById(R.id.ll_cloud_air);
        mLlCloudAirScene = (LinearLayout) findViewById(R.id.ll_cloud_air_scene);
        mLlCloudAirParam = (LinearLayout) findViewById(R.id.ll_cloud_air_param);
        mLlRelayPanel = (LinearLayout) findViewById(R.id.ll_relay_panel);
        mLlRelayPanelSyncBind = (LinearLayout) findViewById(R.id.ll_sync_bind);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);

        // Only device type 0xAE3B shows the cloud-air rows; their click handlers are set in
        // setListener.
        if (null != mDevInfo && mDevInfo.getType() == 0xAE3B) {
            mLlCloudAir.setVisibility(View.VISIBLE);
        }
        // For a relay panel the key list is built once here from the stored key names, and tapping
        // a row renames that key.
        if (null != mDevInfo && BLEControlHelper.isRelayPanel(mDevInfo.getType())) {
            mLlRelayPanel.setVisibility(View.VISIBLE);
            mAdapter = new MyAdapter();
            mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
            mRvContent.setAdapter(mAdapter);

            // Stored names are used only when there are at least keyCount of them; otherwise every
            // key gets the default numbered name. For example, with keyCount 3 and two stored
            // names, all three rows show defaults.
            List<VGroupBean> list = mDevInfo.parseVGroup();
            int keyCount = BLEControlHelper.getRelayKeyCnt(mDevInfo.getType());
            if (null != list && list.size() >= keyCount) {
                for (int i = 0; i < keyCount; i++) {
                    // Each entry built from stored names passes its key index i as the third
                    // argument.
                    mCmdList.add(new BLERelayPanelHelper.RelayState(list.get(i).name, false, i));
                }
            } else {
                for (int i = 0; i < keyCount; i++) {
                    // Each default entry passes 0 as the third argument; the name uses the 1-based
                    // key number, so index 0 shows key 1.
                    mCmdList.add(new BLERelayPanelHelper.RelayState(getString(R.string.pannel_key_name, (i + 1)), false, 0));
                }
            }
            // The clicked position is both the adapter row and the key index in the stored vGroups
            // list.
            mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, int viewType) {
                    BLERelayPanelHelper.RelayState info = mAdapter.getItem(position);
                    EEditAlert.show(mActivity, getString(R.string.common_change_name), info.name, "", new SimpleCallback<String>() {
                        @Override
                        public boolean onCallback(String name) {
                            // An empty name shows a toast and returns false, so nothing is saved.
                            if (TextUtils.isEmpty(name)) {
                                EToastUtils.show(getString(R.string.toast_name_null));
                                return false;
                            }
                            List<VGroupBean> groups;
                            // Re-parses the extend info so the rename works on the currently
                            // stored key names, not on the list built when the screen opened.
                            DevExtendInfoBean bean = mDevInfo.parseExtendInfo();
                            groups = bean.vGroups;
                            int keyCount = BLEControlHelper.getRelayKeyCnt(mDevInfo.getType());
                            // With enough stored names only the clicked one changes. Otherwise a
                            // full list is rebuilt, for example keyCount 3 and position 1 gives
                            // default key 1, the new name, then default key 3.
                            if (null != groups && groups.size() >= keyCount) {
                                groups.get(position).name = name;
                            } else {
                                groups = new ArrayList<>();
                                for (int i = 0; i < keyCount; i++) {
                                    if (i == position) {
                                        groups.add(new VGroupBean(name));
                                    } else {
                                        groups.add(new VGroupBean(getString(R.string.pannel_key_name, i + 1)));
                                    }
                                }
                                bean.vGroups = groups;
                            }
                            mDevInfo.modifyExtend(bean);
                            // The row label changes only if the database update reports success,
                            // but the callback returns true either way.
                            if (StorageHelper.devUpdate(mDevInfo)) {
                                mCmdList.get(position).name = name;
                                mAdapter.notifyItemChanged(position);
                                EToastUtils.showSuccess();
                            }
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Wires handlers for the single-device case first and the group case second. Each handler
     * keeps one order: send the command, update the stored extend info, persist, then refresh the
     * label.
     */
    @Override
    protected void setListener() {
        // Final copy so the anonymous handlers below can capture the device.
        final DeviceInfo devInfo = mDevInfo;
        if (null != devInfo) {
            mLlRelayPanelSyncBind.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    NewSyncBindHelper.createAndGoNext();
                }
            });

            // Both cloud-air screens receive the device under the key "TAG_DEV".
            mLlCloudAirScene.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, CommonPanelSelectSceneActivity.class)
                            .withParcelable("TAG_DEV", mDevInfo)
                            .navigation();
                }
            });
            mLlCloudAirParam.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, AirSensorSetThresholdActivity.class)
                            .withParcelable("TAG_DEV", mDevInfo)
                            .navigation();
                }
            });
            // Choosing an option sends it and sets the label at once without waiting for a reply;
            // the next polled state reported through the callback overwrites the label.
            if (mSupportAlexa) {
                mLlAlexaEnable.setVisibility(View.VISIBLE);
                mLlAlexaEnable.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        BLListAlert.showAlert(mActivity, mAlexaOptions, getString(R.string.voice_alexa_connect_title), new BLListAlert.OnItemClickLister() {
                            @Override
                            public void onClick(int position) {
                                BLSBleLight.controlSetAlexaState(mDevInfo.addr, position);
                                mTvAlexaState.setText(mAlexaOptions[position]);
                            }
                        });
                    }
                });
            }
            // The backlight screen receives the device under the "FLAG_DATA" key.
            if (mSupportBackLight) {
                mLlBacklight.setVisibility(View.VISIBLE);
                mLlBacklight.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        EActivityStartHelper.build(mActivity, DevFuncBackLightSettingActivity.class)
                                .withParcelable("FLAG_DATA", mDevInfo).navigation();
                    }
                });
            }
            // The clear command goes out only after the user confirms the dialog.
            if (mSupportRemoteController) {
                mLlClearRm.setVisibility(View.VISIBLE);
                mLlClearRm.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_clean_rm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BLEControlHelper.getInstance().controlClearRm(mDevInfo.addr);
                            }
                        });

                    }
                });
            }
            // Parsed once and captured by the config-lock, slow-rise and power-cut handlers, so
            // each save writes this shared bean including any values the other handlers changed on
            // this screen.
            final DevExtendInfoBean devExtendInfoBean = devInfo.parseExtendInfo();
            if (mSupportConfigLock) {
                mLlConfigLock.setVisibility(View.VISIBLE);
                mTvTipParamSet.setVisibility(View.VISIBLE);
                // Without a stored light section the label keeps its layout text.
                if (null != devExtendInfoBean.light) {
                    mTvConfigLock.setText(devExtendInfoBean.light.config_lock > 0 ? R.string.common_on : R.string.common_off);
                }
                mLlConfigLock.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        showEnableDialog(new SimpleCallback<Boolean>() {
                            @Override
                            public boolean onCallback(Boolean enable) {
                                // The single-device form passes 0 as the first argument and the
                                // device address; the group branch passes 1 and the group id
                                // instead.
                                BLEFastconHelper.getInstance().controlLightCfgLock(0, devInfo.addr, enable, false, true);
                                // The light section is created on first write so the new value has
                                // somewhere to go.
                                if (null == devExtendInfoBean.light) {
                                    devExtendInfoBean.light = new VLightBean();
                                }
                                devExtendInfoBean.light.config_lock = enable ? 1 : 0;
                                devInfo.modifyExtend(devExtendInfoBean);
                                // Saved before the label changes, so the label reflects what was
                                // stored.
                                StorageHelper.devCreateOrUpdate(devInfo, true);
                                mTvConfigLock.setText(devExtendInfoBean.light.config_lock > 0 ? R.string.common_on : R.string.common_off);
                                return true;
                            }
                        });
                    }
                });
            }
            if (mSupportSlowRise) {
                mLlSlowRise.setVisibility(View.VISIBLE);
                mTvTipParamSet.setVisibility(View.VISIBLE);
                if (null != devExtendInfoBean.light) {
                    // The stored value is a wheel index, so it is shown through mSlowRiseTimeMap;
                    // for example, stored 3 shows 3 and stored 4 shows 6.
                    mTvSlowRise.setText(String.valueOf(mSlowRiseTimeMap.get(devExtendInfoBean.light.slow_rise)));
                }
                mLlSlowRise.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        // The wheel opens at the stored index, or at index 1 when nothing is
                        // stored.
                        int current = null != devExtendInfoBean.light ? devExtendInfoBean.light.slow_rise : 1;
                        showWheelDialog(null, getString(R.string.common_time_sec), current, new SimpleCallback<Integer>() {
                            @Override
                            public boolean onCallback(Integer count) {
                                // The count sent and stored is the wheel index, not seconds.
                                BLEFastconHelper.getInstance().controlLightSlowRise(0, 0, devInfo.addr, count, false, true);
                                if (null == devExtendInfoBean.light) {
                                    devExtendInfoBean.light = new VLightBean();
                                }
                                devExtendInfoBean.light.slow_rise = count;
                                devInfo.modifyExtend(devExtendInfoBean);
                                StorageHelper.devCreateOrUpdate(devInfo, true);
                                mTvSlowRise.setText(String.valueOf(mSlowRiseTimeMap.get(devExtendInfoBean.light.slow_rise)));
                                return true;
                            }
                        });
                    }
                });
            }
            if (mSupportPwrCut) {
                mLlPwrCut.setVisibility(View.VISIBLE);
                mTvTipParamSet.setVisibility(View.VISIBLE);
                if (null != devExtendInfoBean.light) {
                    // Reads the full label array even when the dialog offers only two options;
                    // indices 0 and 1 mean the same in both.
                    mTvPwrCut.setText(mPwrCutFullArray[devExtendInfoBean.light.pwr_cut]);
                }
                mLlPwrCut.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        showPwrDialog(new SimpleCallback<Integer>() {
                            @Override
                            public boolean onCallback(Integer index) {
                                BLEFastconHelper.getInstance().controlLightPwrCut(0, devInfo.addr, index, false, true);
                                if (null == devExtendInfoBean.light) {
                                    devExtendInfoBean.light = new VLightBean();
                                }
                                devExtendInfoBean.light.pwr_cut = index;
                                devInfo.modifyExtend(devExtendInfoBean);
                                StorageHelper.devCreateOrUpdate(devInfo, true);
                                mTvPwrCut.setText(mPwrCutFullArray[devExtendInfoBean.light.pwr_cut]);
                                return true;
                            }
                        });
                    }
                });
            }
            if (mSupportDazzleMode) {
                mLlDazzleMode.setVisibility(View.VISIBLE);
                // Parsed separately from devExtendInfoBean; saveDazzleParam parses again before
                // writing, so the two copies are not mixed.
                mLightDazzleBean = devInfo.parseExtendInfo().lightDazzle;
                if (null != mLightDazzleBean) {
                    // An ic_type or beads_sort outside its array throws and is only logged; labels
                    // not yet set by then keep their layout text.
                    try {
                        mTvNumber.setText(String.valueOf(mLightDazzleBean.beads_number));
                        mTvIcType.setText(mIcTypeArray[mLightDazzleBean.ic_type]);
                        mTvRgbSort.setText(mRgbSortArray[mLightDazzleBean.beads_sort]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Guarantees a bean for the handlers below to edit, even when nothing was stored.
                if (null == mLightDazzleBean) {
                    mLightDazzleBean = new VLightDazzleBean();
                }

                mLlIcType.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        BLListAlert.showAlert(mActivity, mIcTypeArray, new BLListAlert.OnItemClickLister() {
                            @Override
                            public void onClick(int position) {
                                // Each dazzle change is saved and sent immediately, with the other
                                // fields taken from the working bean.
                                mLightDazzleBean.ic_type = position;
                                mTvIcType.setText(mIcTypeArray[position]);
                                saveDazzleParam();
                            }
                        });
                    }
                });
                mLlRgbSort.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        BLListAlert.showAlert(mActivity, mRgbSortArray, new BLListAlert.OnItemClickLister() {
                            @Override
                            public void onClick(int position) {
                                mLightDazzleBean.beads_sort = position;
                                mTvRgbSort.setText(mRgbSortArray[position]);
                                saveDazzleParam();
                            }
                        });
                    }
                });
                mLlNumber.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        EEditAlert.show(mActivity, getString(R.string.light_beads_number_chose), String.valueOf(mLightDazzleBean.beads_number), 0,
                                getString(R.string.light_dazzle_lamp_count_input), true, new SimpleCallback<String>() {
                                    @Override
                                    public boolean onCallback(String number) {
                                        if (TextUtils.isEmpty(number)) {
                                            EToastUtils.show(getString(R.string.light_dazzle_lamp_count_input));
                                            return false;
                                        } else {
                                            int pixel = Integer.parseInt(number);
                                            // Accepts 10 to 1000 inclusive: 9 or 1001 shows the
                                            // hint and returns false, while 10 and 1000 are stored
                                            // and sent.
                                            if (pixel < 10 || pixel > 1000) {
                                                EToastUtils.show(getString(R.string.light_dazzle_lamp_count_input));
                                                return false;
                                            } else {
                                                mLightDazzleBean.beads_number = pixel;
                                                mTvNumber.setText(String.valueOf(mLightDazzleBean.beads_number));
                                                saveDazzleParam();
                                                return true;
                                            }
                                        }
                                    }
                                });
                    }
                });
            }
        } else if (null != mGroup) {
            // Chooses which member's extend info supplies the initial labels: the first member
            // whose group.main equals this group's fixedId. If none matches and the list is not
            // empty, the first member is used. With an empty list bean stays null and the labels
            // keep their layout text.
            DevExtendInfoBean bean = null;
            DeviceInfo informer = null;
            for (DeviceInfo info : mGroupContainDevList) {
                bean = info.parseExtendInfo();
                if (null != bean.group && mGroup.fixedId == bean.group.main) {
                    informer = info;
                    break;
                }
            }
            if (null == informer && !mGroupContainDevList.isEmpty()) {
                bean = mGroupContainDevList.get(0).parseExtendInfo();
            }

            if (mSupportConfigLock) {
                mLlConfigLock.setVisibility(View.VISIBLE);
                mTvTipParamSet.setVisibility(View.VISIBLE);
                if (null != bean && null != bean.light) {
                    mTvConfigLock.setText(bean.light.config_lock > 0 ? R.string.common_on : R.string.common_off);
                }
                mLlConfigLock.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        showEnableDialog(new SimpleCallback<Boolean>() {
                            @Override
                            public boolean onCallback(Boolean enable) {
                                // The group command targets fixedId % 256, so for example fixedId
                                // 300 sends 44. All members then get the same value in their
                                // extend info and are saved in one devUpdateList call.
                                BLEFastconHelper.getInstance().controlLightCfgLock(1, mGroup.fixedId % 256, enable, false, true);
                                for (DeviceInfo info : mGroupContainDevList) {
                                    DevExtendInfoBean extendInfoBean = info.parseExtendInfo();
                                    if (null == extendInfoBean.light) {
                                        extendInfoBean.light = new VLightBean();
                                    }
                                    extendInfoBean.light.config_lock = enable ? 1 : 0;
                                    info.modifyExtend(extendInfoBean);
                                }
                                StorageHelper.devUpdateList(mGroupContainDevList, true);
                                // Sets the label straight from the choice, since no single
                                // member's bean is re-read here.
                                mTvConfigLock.setText(enable ? R.string.common_on : R.string.common_off);
                                return true;
                            }
                        });
                    }
                });
            }

            if (mSupportSlowRise) {
                mLlSlowRise.setVisibility(View.VISIBLE);
                mTvTipParamSet.setVisibility(View.VISIBLE);
                // Falls back to wheel index 1 when the chosen member has no light section.
                int slowRise = 1;
                if (null != bean && null != bean.light) {
                    slowRise = bean.light.slow_rise;
                    mTvSlowRise.setText(String.valueOf(mSlowRiseTimeMap.get(slowRise)));
                }
                final int finalValue = slowRise;
                mLlSlowRise.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        showWheelDialog(null, getString(R.string.common_time_sec), finalValue, new SimpleCallback<Integer>() {
                            @Override
                            public boolean onCallback(Integer value) {
                                // Passes 43050 as the second argument where the single-device call
                                // passes 0; the value stored for each member is the wheel index,
                                // as for a single device.
                                BLEFastconHelper.getInstance().controlLightSlowRise(1, 43050, mGroup.fixedId % 256, value, false, true);
                                for (DeviceInfo info : mGroupContainDevList) {
                                    DevExtendInfoBean extendInfoBean = info.parseExtendInfo();
                                    if (null == extendInfoBean.light) {
                                        extendInfoBean.light = new VLightBean();
                                    }
                                    extendInfoBean.light.slow_rise = value;
                                    info.modifyExtend(extendInfoBean);
                                }
                                StorageHelper.devUpdateList(mGroupContainDevList, true);
                                mTvSlowRise.setText(String.valueOf(mSlowRiseTimeMap.get(value)));
                                return true;
                            }
                        });
                    }
                });

            }

            if (mSupportPwrCut) {
                mLlPwrCut.setVisibility(View.VISIBLE);
                mTvTipParamSet.setVisibility(View.VISIBLE);
                if (null != bean && null != bean.light) {
                    mTvPwrCut.setText(mPwrCutFullArray[bean.light.pwr_cut]);
                }
                mLlPwrCut.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        showPwrDialog(new SimpleCallback<Integer>() {
                            @Override
                            public boolean onCallback(Integer value) {
                                // The picked index is stored unchanged in every member, and the
                                // label reads the full array as in the single-device case.
                                BLEFastconHelper.getInstance().controlLightPwrCut(1, mGroup.fixedId % 256, value, false, true);
                                for (DeviceInfo info : mGroupContainDevList) {
                                    DevExtendInfoBean extendInfoBean = info.parseExtendInfo();
                                    if (null == extendInfoBean.light) {
                                        extendInfoBean.light = new VLightBean();
                                    }
                                    extendInfoBean.light.pwr_cut = value;
                                    info.modifyExtend(extendInfoBean);
                                }
                                StorageHelper.devUpdateList(mGroupContainDevList, true);
                                mTvPwrCut.setText(mPwrCutFullArray[value]);
                                return true;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Re-parses the stored extend info, swaps in the working dazzle bean, saves it, and then sends
     * the new parameters. With no device it does nothing, which is the group case.
     */
    public void saveDazzleParam() {
        if (null != mDevInfo) {
            DevExtendInfoBean devExtendInfoBean = mDevInfo.parseExtendInfo();
            devExtendInfoBean.lightDazzle = mLightDazzleBean;
            mDevInfo.modifyExtend(devExtendInfoBean);
            StorageHelper.devCreateOrUpdate(mDevInfo);
            doControl();
        }
    }

    /**
     * Builds one command from the dazzle type, speed, bead count, IC type and bead order of the
     * working bean, with false as the first argument, and sends it to the device address.
     */
    private void doControl() {
        String cmd = BLELightDazzleHelper.dazzleMode(false, mLightDazzleBean.beads_type, mLightDazzleBean.beads_speed,
                mLightDazzleBean.beads_number, mLightDazzleBean.ic_type, mLightDazzleBean.beads_sort);
        BLSBleLight.controlWithDevice(mDevInfo.addr, cmd);
    }

    /**
     * 是否启用
     */
    private void showEnableDialog(final SimpleCallback<Boolean> callback) {
        String[] lists = new String[]{getString(R.string.common_on), getString(R.string.common_off)};
        BLListAlert.showAlert(mActivity, lists, new BLListAlert.OnItemClickLister() {
            @Override
            public void onClick(int position) {
                if (null != callback) {
                    callback.onCallback(position == 0);
                }
            }
        });
    }

    /**
     * 通电断电
     */
    private void showPwrDialog(final SimpleCallback<Integer> callback) {
        // Offers four options only when the full power-cut feature is supported, otherwise the
        // first two. The chosen position goes to the callback unchanged.
        BLListAlert.showAlert(mActivity, mSupportPwrCutFull ? mPwrCutFullArray : mPwrCutArray, new BLListAlert.OnItemClickLister() {
            @Override
            public void onClick(int position) {
                if (null != callback) {
                    callback.onCallback(position);
                }
            }
        });
    }

    /**
     * 数字选项列表
     */
    private void showNumberDialog(final int[] list, final SimpleCallback<Integer> callback) {
        // Shows each number as a list item and returns the number at the chosen position, not the
        // position itself; for example, list {5, 10} and a tap on the second item returns 10.
        String[] items = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            items[i] = String.valueOf(list[i]);
        }
        BLListAlert.showAlert(mActivity, items, new BLListAlert.OnItemClickLister() {
            @Override
            public void onClick(int position) {
                if (null != callback) {
                    callback.onCallback(list[position]);
                }
            }
        });
    }

    /**
     * Displays seconds but works in indices. The wheel range is 0 to map size minus 1, the row at
     * index i shows mSlowRiseTimeMap.get(i), and value and the callback result are both indices.
     * For example, picking the row showing 6 returns 4.
     */
    private void showWheelDialog(String title, String unit, int value, final SimpleCallback<Integer> callback) {
        View view = getLayoutInflater().inflate(R.layout.view_wheel_dialog, null);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.wheel_count);
        final TextView tvSure = (TextView) view.findViewById(R.id.tv_save);
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        final TextView tvUnit = view.findViewById(R.id.tv_unit);
        tvTitle.setText(title);
        tvUnit.setText(unit);
        String[] mDisplayedValues = new String[mSlowRiseTimeMap.keySet().size()];
        for (int i = 0; i < mSlowRiseTimeMap.values().size(); i++) {
            mDisplayedValues[i] = String.valueOf(mSlowRiseTimeMap.get(i));
        }
        numberPicker.setDisplayedValues(mDisplayedValues);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(mDisplayedValues.length - 1);
        numberPicker.setValue(value);
        // Keeps the picker's text field from taking focus, so values change only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final Dialog alert = EBottomAlert.createAlert(mActivity, view);

        // The callback runs before the dialog is dismissed; its boolean result is ignored here.
        tvSure.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (null != callback) {
                    callback.onCallback(numberPicker.getValue());
                }
                alert.dismiss();
            }
        });
        EBottomAlert.showFullBottom(alert);
    }


    /**
     * Lists the relay keys from mCmdList: the left label is always the 1-based key number from the
     * row position, and the right label is the entry's current name.
     */
    class MyAdapter extends EBaseRecyclerAdapter<BLERelayPanelHelper.RelayState> {

        public MyAdapter() {
            super(mCmdList, R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setBackgroundRes(R.id.rl_content, R.drawable.shape_divide_line_white);
            holder.setText(R.id.tv_name, getString(R.string.pannel_key_name, (position + 1)));
            // Uses the holder's adapter position to fetch the entry, while the key label above
            // uses the position argument.
            BLERelayPanelHelper.RelayState info = getItem(holder.getAdapterPosition());
            holder.setText(R.id.tv_state, info.name);
        }
    }
}
