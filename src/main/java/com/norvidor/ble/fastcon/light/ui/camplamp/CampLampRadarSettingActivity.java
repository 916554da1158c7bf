/*
 * Configures a camp lamp's radar: on/off, mode, sensing distance and night-light off delay. It
 * works either for one device passed in the intent or for a batch given as short addresses.
 * initData loads the current VCampBean from the device's stored extended info, from the first
 * resolved batch device, or from defaults, and refreshView builds the settings rows from it. Each
 * row's callback updates mCampBean, sends a command through control, then rebuilds the rows.
 * control sends to the single device or to the group, then writes mCampBean back into storage.
 * MyAdapter draws rows without a callback as headers and the rest as tappable rows.
 */
package com.norvidor.ble.fastcon.light.ui.camplamp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.VCampBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.SelectTimeHmsDialogHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECampLampHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 露营灯雷达设置
 */
public class CampLampRadarSettingActivity extends ETitleActivity {

    /**
     * Intent extra keys: FLAG_DATA holds one DeviceInfo, FLAG_ROOM_ID holds the group id used for
     * batch control, and FLAG_BATCH holds an int array of device short addresses.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_ROOM_ID = "FLAG_ROOM_ID";
    public static final String FLAG_BATCH = "FLAG_BATCH";

    private DeviceInfo mDeviceInfo;
    private Dialog mProgressDialog;
    private int mTempGroupId;
    private String[] mRadarRange;
    /**
     * How refreshView reads it: radarDistance 0 means radar off, 1 means on with no range chosen,
     * and 2 to 4 select a mRadarRange entry. radarMode 1, 2 and 3 match the night-light,
     * safety-alert and alert-disarm rows, and 0 means none of them.
     */
    private VCampBean mCampBean;
    private int[] mShortAddArray;
    private MyAdapter mAdapter;
    private RecyclerView mRvContent;
    private List<SettingItemBean> mSettings = new ArrayList<>();
    private ArrayList<DeviceInfo> mDevList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initData and initView by this point.
        setTitle(R.string.radar_setting);
    }

    @Override
    protected void initData() {
        mDeviceInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // mTempGroupId is -1 when the extra is absent.
        mTempGroupId = getIntent().getIntExtra(FLAG_ROOM_ID, -1);
        mShortAddArray = getIntent().getIntArrayExtra(FLAG_BATCH);
        // The single-device path wins, and the batch array is only read when no DeviceInfo was
        // passed.
        if (mDeviceInfo != null) {
            mCampBean = mDeviceInfo.parseExtendInfo().camp;
        } else {
            mDevList.clear();
            if (mShortAddArray != null) {
                // The helper's device list is reloaded from storage so getDevByAddr can resolve
                // addresses. Addresses with no match are skipped.
                BLEControlHelper.getInstance().setDevList(StorageHelper.devQueryAll());
                for (int shortAdd : mShortAddArray) {
                    DeviceInfo devByAddr = BLEControlHelper.getInstance().getDevByAddr(shortAdd);
                    if (devByAddr != null) {
                        mDevList.add(devByAddr);
                    }
                }
                if (!mDevList.isEmpty()) {
                    // The first device's settings stand for the whole batch, and after the next
                    // command every batch device is overwritten with them.
                    mCampBean = mDevList.get(0).parseExtendInfo().camp;
                }
            }
        }
        // Defaults are used when no device was passed or no batch address resolved.
        if (mCampBean == null) {
            mCampBean = new VCampBean();
        }

        // The order matters: index 0 is far, 1 is middle and 2 is near. They map to radarDistance
        // 2, 3 and 4.
        mRadarRange = new String[3];
        mRadarRange[0] = getString(R.string.radar_inductive_distance_far);
        mRadarRange[1] = getString(R.string.radar_inductive_distance_middle);
        mRadarRange[2] = getString(R.string.radar_inductive_distance_near);

        mProgressDialog = BLProgressDialog.createDialog(mActivity);

        // mAdapter is still null here because initData runs before initView, so this call only
        // fills mSettings.
        refreshView();
    }

    private void refreshView() {
        // The whole list is rebuilt from mCampBean on each call, and the rows are new objects. All
        // state therefore lives in mCampBean.
        mSettings.clear();

        // The power switch shows on whenever radarDistance is above 0. Turning it on sets distance
        // 1, which shows no range label. Turning it off sets 0, which hides every other row.
        mSettings.add(new SettingItemBean(getString(R.string.radar_pwr), mCampBean.radarDistance > 0, false, new SimpleCallback<Boolean>() {
            @Override
            public boolean onCallback(Boolean aBoolean) {
                mCampBean.radarDistance = aBoolean ? 1 : 0;
                control(BLECampLampHelper.radarRangeDistance(mCampBean.radarDistance));
                refreshView();
                return true;
            }
        }));

        if (mCampBean.radarDistance > 0) {
            mSettings.add(new SettingItemBean(getString(R.string.common_choose_mode)));
            // The three mode rows act as a radio group. Switching one on stores its number,
            // switching it off stores 0, and the rebuild shows the other two as off. For example,
            // with mode 2 active, turning on night light stores 1 and the alert row redraws as
            // off.
            mSettings.add(new SettingItemBean(getString(R.string.radar_night_light), mCampBean.radarMode == 1, false, new SimpleCallback<Boolean>() {
                @Override
                public boolean onCallback(Boolean aBoolean) {
                    mCampBean.radarMode = aBoolean ? 1 : 0;
                    control(BLECampLampHelper.radarMode(mCampBean.radarMode));
                    refreshView();
                    return true;
                }
            }));
            mSettings.add(new SettingItemBean(getString(R.string.radar_safe_alert), mCampBean.radarMode == 2, false, new SimpleCallback<Boolean>() {
                @Override
                public boolean onCallback(Boolean aBoolean) {
                    mCampBean.radarMode = aBoolean ? 2 : 0;
                    control(BLECampLampHelper.radarMode(mCampBean.radarMode));
                    refreshView();
                    return true;
                }
            }));
            mSettings.add(new SettingItemBean(getString(R.string.radar_safe_alert_disarm), mCampBean.radarMode == 3, false, new SimpleCallback<Boolean>() {
                @Override
                public boolean onCallback(Boolean aBoolean) {
                    mCampBean.radarMode = aBoolean ? 3 : 0;
                    control(BLECampLampHelper.radarMode(mCampBean.radarMode));
                    refreshView();
                    return true;
                }
            }));
            mSettings.add(new SettingItemBean(getString(R.string.radar_inductive_distance),
                    mCampBean.radarDistance > 1 ? mRadarRange[mCampBean.radarDistance - 2] : null, true, new SimpleCallback<Boolean>() {
                @Override
                public boolean onCallback(Boolean aBoolean) {
                    BLListAlert.showAlert(mActivity, mRadarRange, new BLListAlert.OnItemClickLister() {
                        @Override
                        public void onClick(int position) {
                            // The picked position p is stored as p + 2, so choosing "near" at
                            // position 2 gives radarDistance 4.
                            mCampBean.radarDistance = position + 2;
                            control(BLECampLampHelper.radarRangeDistance(mCampBean.radarDistance));
                            refreshView();
                        }
                    });
                    return true;
                }
            }));

            // The delay row appears only in night-light mode.
            if(mCampBean.radarMode == 1){

                mSettings.add(new SettingItemBean(getString(R.string.radar_delay_light_off),
                        EDateUtils.getHms(mCampBean.radarDelayOff), false, new SimpleCallback<Boolean>() {
                    @Override
                    public boolean onCallback(Boolean aBoolean) {
                        SelectTimeHmsDialogHelper.show(mActivity, mCampBean.radarDelayOff, new cn.com.broadlink.blelight.interfaces.SimpleCallback<Integer>() {
                            @Override
                            public void onCallback(Integer integer) {
                                mCampBean.radarDelayOff = integer;
                                control(BLECampLampHelper.radarNightLightDelayOff(mCampBean.radarDelayOff));
                                refreshView();
                            }
                        });
                        return true;
                    }
                }));
            }

        }


        // mAdapter is null until initView runs. After that the adapter shares the mSettings list,
        // so a full notify picks up the rebuilt rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        mRvContent = findViewById(R.id.rv_content);

        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The divider helper gets mSettings itself, so it sees the later rebuilds.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettings, true, 0, 1, 5,0,0));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                SettingItemBean item = mAdapter.getItem(position);
                // Header rows have no callback and ignore clicks.
                if (item.callback != null) {
                    if (item.isSwitch) {
                        // A switch callback receives the proposed new state, and the row flips
                        // locally only if it returns true. The callbacks here also rebuild the
                        // list, so the redrawn row matches mCampBean.
                        if (item.callback.onCallback(!item.switchVal)) {
                            item.switchVal = !item.switchVal;
                            mAdapter.notifyItemChanged(position);
                        }
                    } else {
                        // Value rows receive null and open their own picker.
                        item.callback.onCallback(null);
                    }
                }
            }
        });

    }

    @Override
    protected void setListener() {

    }

    private void control(final String cmd) {
        // mDeviceInfo is null in batch mode. Both onExe and onResult branch on it.
        BLEHeartBeatTaskHelper.send(mDeviceInfo, mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
            @Override
            public boolean onExe() {
                if(mDeviceInfo!=null){
                    return BLSBleLight.controlWithDevice(mDeviceInfo.addr, cmd);
                }else {
                    // Batch mode sends a single group command to mTempGroupId instead of one per
                    // device.
                    return BLSBleLight.groupControlWithType(43050,mTempGroupId,cmd);
                }

            }

            @Override
            public void onResult(boolean result) {
                // Storage is updated whatever result is, so the stored settings follow the screen.
                if(mDeviceInfo!=null){
                    DevExtendInfoBean dev = mDeviceInfo.parseExtendInfo();
                    dev.camp = mCampBean;
                    mDeviceInfo.modifyExtend(dev);
                    StorageHelper.devUpdate(mDeviceInfo, true);
                }else {
                    // Each resolved batch device gets the same mCampBean object, and all of them
                    // are saved in one list update.
                    for (DeviceInfo deviceInfo : mDevList) {
                        DevExtendInfoBean dev = deviceInfo.parseExtendInfo();
                        dev.camp = mCampBean;
                        deviceInfo.modifyExtend(dev);
                    }
                    StorageHelper.devUpdateList(mDevList,true);
                }
            }
        }, 2);

    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    /**
     * The one-argument constructor makes a header row with no callback. The boolean constructor
     * makes a switch row. The String constructor makes a value row.
     */
    private static class SettingItemBean {
        public String name;
        public String val;
        public boolean marginTop = false;
        public SimpleCallback callback = null;
        public boolean isSwitch = false;
        public boolean switchVal = false;

        public SettingItemBean(String name) {
            this.name = name;
        }

        public SettingItemBean(String name, boolean switchVal, boolean marginTop, SimpleCallback<Boolean> callback) {
            this.name = name;
            this.marginTop = marginTop;
            this.callback = callback;
            this.isSwitch = true;
            this.switchVal = switchVal;
        }

        public SettingItemBean(String name, String val, boolean marginTop, SimpleCallback<Boolean> callback) {
            this.name = name;
            this.marginTop = marginTop;
            this.callback = callback;
            this.isSwitch = false;
            this.val = val;
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<SettingItemBean> {
        public MyAdapter() {
            super(mSettings);
        }

        @Override
        public int getItemViewType(int position) {
            SettingItemBean item = getItem(position);
            // A row without a callback is type 0 and uses the header layout. Every other row uses
            // the single-text layout.
            if (item.callback == null) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            SettingItemBean item = getItem(position);
            if (getItemViewType(position) == 0) {
                holder.setText(R.id.tv_hint, item.name);
            } else {
                holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white);
                holder.setText(R.id.tv_name, item.name);
                holder.setText(R.id.tv_state, item.val);
                if (item.isSwitch) {
                    // Switch rows show the on/off icon next to the state text. Value rows show an
                    // arrow only when they have a callback.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, item.switchVal ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off, 0);
                } else {
                    if (item.callback != null) {
                        holder.setTextViewDrawable(R.id.tv_state, 0, 0, R.mipmap.icon_arrow_right_gray, 0);
                    } else {
                        holder.setTextViewDrawable(R.id.tv_state, 0, 0, 0, 0);
                    }
                }
                // Both branches set the margin because holders are recycled between rows. Only the
                // distance row passes marginTop as true.
                if (item.marginTop) {
                    holder.setViewGroupMargin(R.id.rl_content, 0, 30, 0, 0);
                } else {
                    holder.setViewGroupMargin(R.id.rl_content, 0, 0, 0, 0);
                }
            }
        }

        @Override
        protected int layoutId(int viewType) {
            if (viewType == 0) {
                return R.layout.item_room_detail_title;
            }
            return R.layout.item_single_text;
        }
    }
}
