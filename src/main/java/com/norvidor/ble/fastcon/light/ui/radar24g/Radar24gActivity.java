/*
 * Shows and edits the 2.4G radar settings for either one device or a fixed group, switching to
 * group mode when the device has its own group or when the user picks a containing sensor group.
 * initData reads the device and room id from the intent, initView decides the mode, and
 * refreshView, run on every resume, loads the radar parameters and title and shows or hides the
 * settings fragment from the power state. The power icon's tag holds the current on/off state, and
 * each toggle writes it into the shared mRadarParams before sending it over BLE to the device or
 * group. Leaving with unsaved fragment changes asks whether to save first.
 */
package com.norvidor.ble.fastcon.light.ui.radar24g;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VRadarSceneBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevFuncSettingActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.view.CommonPopup;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Radar24gActivity extends ETitleActivity {

    public final static String FLAG_ROOM_ID = "FLAG_ROOM_ID";
    public final static String FLAG_DEVICE  = "FLAG_DEVICE";

    private final static String TAB_SETTING = "TAB_SETTING";


    protected DeviceInfo       mDevInfo;
    protected FixedGroupInfo   mGroupInfo;
    /**
     * Member devices of mGroupInfo in group mode; the first member's radar scene stands in for the
     * whole group.
     */
    protected List<DeviceInfo> mContainDevList = new ArrayList<>();


    /**
     * Parameters shown and edited here; the power toggle changes its onoff field in place before
     * sending it.
     */
    protected VRadarSceneBean  mRadarParams;
    /**
     * Fixed id of the group to show when mDevInfo is null; also passed to a newly created settings
     * fragment.
     */
    private   int              mRoomId;
    private   Fragment         mCurFragment;
    private   ImageView        mIvState;
    private   LinearLayout     mLlTimeSpanSetting;
    private   LinearLayout     mLlSensorGroupEmpty;
    private   Button           mBtCommit;
    private   Radar24gSettingFragment mSettingFragment;

    /**
     * These capability flags are filled only in device mode, in refreshView, and decide whether
     * the title menu offers function settings.
     */
    private boolean mSupportConfigLock = false;
    private boolean mSupportSlowRise   = false;
    private boolean mSupportAtomSwitch = false;

    private boolean mSupportPwrCut        = false;
    private boolean mSupportDazzleMode    = false;//炫彩模式
    private boolean mSupportMic           = false;//Mic开关
    private boolean mSupportRemoteController = false;//遥控器开关
    private boolean mIsAllDazzleLight     = true;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_radar_24g_qlm;
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so the two change events below reach this
        // screen for its whole lifetime.
        EventBus.getDefault().register(this);

        mDevInfo = getIntent().getParcelableExtra(FLAG_DEVICE);
        mRoomId = getIntent().getIntExtra(FLAG_ROOM_ID,0);
    }

    @Override
    protected void initView() {

        mIvState = (ImageView) findViewById(R.id.iv_state);

        mLlTimeSpanSetting = (LinearLayout) findViewById(R.id.ll_time_setting);

        mLlSensorGroupEmpty = (LinearLayout) findViewById(R.id.ll_sensor_group_empty);

        mBtCommit = (Button) findViewById(R.id.bt_commit);

        // Picks the mode: a group found at the device address plus 1792 (address 5 gives id 1797)
        // turns the screen into group mode for that group.
        if(mDevInfo != null) {
            FixedGroupInfo solidGroup = StorageHelper.groupQueryById(mDevInfo.addr + 1792);

            // With no such group, the first group of kind 7 listing this device shows the
            // empty-state view and waits for the commit button. If no group matches, device mode
            // stays.
            if(solidGroup == null){
                List<FixedGroupInfo> groupList = StorageHelper.groupQueryAll();
                for(FixedGroupInfo group : groupList){
                    if(group.kind == 7 && group.containDidList.contains(mDevInfo.did)){
                        mLlSensorGroupEmpty.setVisibility(View.VISIBLE);
                        mBtCommit.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void doOnClick(View v) {
                                mLlSensorGroupEmpty.setVisibility(View.GONE);
                                // Switches to that group and clears the device so refreshView
                                // takes the group branch.
                                mRoomId = group.fixedId;
                                mDevInfo = null;
                                Fragment oldSetting = getSupportFragmentManager().findFragmentByTag(TAB_SETTING);
                                if (oldSetting != null) {
                                    // commitNow removes the old fragment at once, so the
                                    // findFragmentByTag call in switchFragment cannot return it
                                    // and a new fragment is built for the group instead of the
                                    // device.
                                    getSupportFragmentManager().beginTransaction().remove(oldSetting).commitNow();
                                }
                                mSettingFragment = null;
                                mCurFragment = null;
                                refreshView();
                            }
                        });
                        // Leaves initView so the commit button is bound to the first matching
                        // group only.
                        return;
                    }
                }
            }else{
                mRoomId = solidGroup.fixedId;
                mDevInfo = null;
            }
        }
    }

    /**
     * Called from onResume and after the empty-state commit, so it reloads the device or group
     * each time and rebuilds the title actions.
     */
    private void refreshView() {

        if(mDevInfo != null) {
            mRadarParams = mDevInfo.parseExtendInfo().radarScene;

            setTitle(mDevInfo.name);
            setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .navigation();
                }
            });
        }else{
            mGroupInfo = StorageHelper.groupQueryById(mRoomId);

            // The group may have been deleted while another screen was open; the screen closes
            // instead of showing stale data.
            if(mGroupInfo == null){
                back();
                return;
            }
            // An empty group has no member to read parameters from, so its detail screen is opened
            // and this one closes.
            if(mGroupInfo.containDidList == null || mGroupInfo.containDidList.isEmpty()){
                EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                        .withParcelable("FLAG_GROUP", mGroupInfo)
                        .navigation();
                back();
                return;
            }

            mContainDevList = NewFixedGroupHelper.getContainDevList(mGroupInfo);
            mRadarParams = mContainDevList.get(0).parseExtendInfo().radarScene;

            setTitle(mGroupInfo.name);
        }

        // onoff == 1 means on; this shows or hides the settings fragment to match.
        changeViewByPwr(mRadarParams.onoff == 1);
        if(mDevInfo == null){
            setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                            .withParcelable("FLAG_GROUP", mGroupInfo)
                            .navigation();
                }
            });
        }else {

            mSupportPwrCut = mDevInfo.supportPwrCut();
            mSupportSlowRise = mDevInfo.supportSlowRise();
            mSupportAtomSwitch = mDevInfo.supportAtomSwitch();
            mSupportConfigLock = mDevInfo.supportCfgLock();
            mSupportDazzleMode = mDevInfo.supportDazzle();
            mSupportMic        = mDevInfo.supportMicOpen();
            mSupportRemoteController        = mDevInfo.supportController();

            // The menu with function settings appears if at least one capability is supported;
            // otherwise the icon opens device details directly.
            boolean showFuncSetting = mSupportPwrCut || mSupportSlowRise || mSupportAtomSwitch
                    || mSupportConfigLock || mSupportDazzleMode || mSupportMic || mSupportRemoteController;
            setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    if (showFuncSetting) {
                        List<String> items = new ArrayList<>();
                        items.add(getString(R.string.device_detail));
                        items.add(getString(R.string.curtain_function_setting));

                        new CommonPopup(mActivity, items, new EBaseRecyclerAdapter.OnClickListener() {
                            @Override
                            public void onClick(int position, int type) {
                                // Position 0 is device details and position 1 is function
                                // settings, matching the order items were added.
                                switch (position) {
                                    case 0:
                                        EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                                                .withParcelable("FLAG_DATA", mDevInfo)
                                                .navigation();
                                        break;

                                    case 1:
                                        EActivityStartHelper.build(mActivity, DevFuncSettingActivity.class)
                                                .withParcelable("FLAG_DATA", mDevInfo)
                                                .navigation();
                                        break;
                                }
                            }
                        }).show(mTvRight);
                    } else {
                        EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                                .withParcelable("FLAG_DATA", mDevInfo)
                                .navigation();
                    }
                }
            });
        }
    }

    @Override
    protected void setListener() {
        mIvState.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The tag holds the state set by changeViewByPwr; if the tag is true, the view
                // turns off and onoff becomes 0, and a false tag gives onoff 1.
                Boolean on = true;
                try{
                    on = (Boolean) mIvState.getTag();
                }catch (Exception ignore){}

                changeViewByPwr(!on);

                mRadarParams.onoff = on? 0 : 1;
                // A single device gets the parameters directly; a group sends them with its member
                // list.
                if(mDevInfo != null){
                    BLEControlHelper.getInstance().controlSet24gRadarParam(mDevInfo,mRadarParams);
                }else{
                    BLEControlHelper.getInstance().controlSet24gRadarParam(mGroupInfo,mContainDevList,mRadarParams);
                }
            }
        });

        mLlTimeSpanSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The time-span screen takes one device: the current device, or in group mode the
                // first member. Nothing opens when neither exists.
                DeviceInfo firstDev = mDevInfo;
                if(firstDev == null && !mContainDevList.isEmpty()){
                    firstDev = mContainDevList.get(0);
                }
                if(firstDev != null) {
                    EActivityStartHelper.build(mActivity, Radar24gTimeSpanSettingActivity.class)
                            .withParcelable("FLAG_DEV", firstDev)
                            .navigation();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The icon tag records the state for the toggle handler; on shows the settings fragment and
     * off hides whatever fragment is current.
     */
    private void changeViewByPwr(boolean pwr) {
        if(pwr){
            mIvState.setTag(true);
            mIvState.setImageResource(R.mipmap.icon_switch_on);
            switchFragment(TAB_SETTING);
        }else{
            mIvState.setTag(false);
            mIvState.setImageResource(R.mipmap.icon_switch_off);
            switchFragment(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        // Only an update for the same did replaces the cached device; the next refreshView shows
        // it.
        if(event != null && event.mDevInfo != null && mDevInfo != null
                && Objects.equals(event.mDevInfo.did, mDevInfo.did)){
            mDevInfo = event.mDevInfo;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGroupChange event) {
        // Group updates are kept only for the group shown, matched by mRoomId.
        if(event != null && event.mGroupInfo != null && mGroupInfo != null
                && event.mGroupInfo.fixedId == mRoomId){
            mGroupInfo = event.mGroupInfo;
        }
    }

    /**
     * A null tag only hides the current fragment. TAB_SETTING reuses a fragment found by tag and
     * shows it, or creates and adds a new one for the current device or room, so a single settings
     * fragment exists.
     */
    private void switchFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(tag == null){
            if(mCurFragment != null){
                fragmentTransaction.hide(mCurFragment);
            }
            fragmentTransaction.commit();
            return;
        }

        Fragment fragment = null;

        if (tag.equals(TAB_SETTING)) {
            // The fragment manager may still hold the fragment, for example after the activity is
            // recreated, so the tag lookup comes before creating a new one.
            mSettingFragment = (Radar24gSettingFragment) fragmentManager.findFragmentByTag(tag);
            if (mSettingFragment == null) {
                mSettingFragment = Radar24gSettingFragment.newInstance(mDevInfo, mRoomId);
                fragmentTransaction.add(R.id.fl_content, mSettingFragment, tag);
            } else {
                fragment = mSettingFragment;
            }
        }

        if(mCurFragment != null){
            fragmentTransaction.hide(mCurFragment);
        }

        if(fragment != null){
            fragmentTransaction.show(fragment);
        }

        fragmentTransaction.commit();

        // Recorded after commit so the next switch or hide acts on this fragment.
        if (tag.equals(TAB_SETTING)) {
            mCurFragment = mSettingFragment;
        }
    }

    @Override
    protected void back() {
        // Unsaved changes prompt a dialog: save runs the fragment's save and closes once its
        // callback fires, while cancel closes without saving.
        if(mSettingFragment != null && mSettingFragment.isChangeAny()) {
            EAlertUtils.showSimpleDialog(getString(R.string.alert_exit_sensor_setting), R.string.common_save, R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSettingFragment.doSave(new SimpleCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean value) {
                            finish();
                        }
                    });
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }else{
            super.back();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the settings fragment so screens it started can return data to it.
        if(mSettingFragment != null){
            mSettingFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
