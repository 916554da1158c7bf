/*
 * Radar sensor screen for either one device passed as FLAG_DEVICE or a room group found by
 * FLAG_ROOM_ID. Each resume reloads the radar parameters from the device, or from the group's
 * first member, sets the title and picks the child fragment: power on shows RadarSettingFragment,
 * power off shows RadarCtrlFragment. The power icon keeps the current state in its view tag; a tap
 * flips it, swaps the fragment and sends the whole parameter set over BLE. The fragments read
 * mDevInfo, mGroupInfo and mContainDevList from this activity directly, and EventBus updates keep
 * the cached device or group current.
 */
package com.norvidor.ble.fastcon.light.ui.radar;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VRadarBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadarQlmActivity extends ETitleActivity {

    public static final String FLAG_DEVICE  = "FLAG_DEVICE";
    public static final String FLAG_ROOM_ID = "FLAG_ROOM_ID";
    private static final String TAB_CTRL    = "TAB_CTRL";
    private static final String TAB_SETTING = "TAB_SETTING";

    private Fragment                mCurFragment;
    private RadarCtrlFragment       mCtrlFragment;
    private RadarSettingFragment    mSettingFragment;

    /**
     * Group members; stays empty in single-device mode and is read directly by RadarCtrlFragment.
     */
    protected List<DeviceInfo> mContainDevList = new ArrayList<>();
    /**
     * Null means group mode; the branches in this screen and its control fragment test this field.
     */
    protected DeviceInfo mDevInfo;
    protected FixedGroupInfo mGroupInfo;
    /**
     * Parsed from the device's or first member's extended info; the power switch edits its onoff
     * field in place and sends the whole object.
     */
    protected VRadarBean       mRadarParams;

    private ImageView       mIvState;
    private LinearLayout    mLlTimeSpanSetting;
    private int             mRoomId;


    @Override
    protected void initData() {
        // Balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);

        mDevInfo = getIntent().getParcelableExtra(FLAG_DEVICE);
        // Defaults to 0 when the extra is absent.
        mRoomId = getIntent().getIntExtra(FLAG_ROOM_ID, 0);
    }

    @Override
    protected void initView() {
        mIvState = findViewById(R.id.iv_state);
        mLlTimeSpanSetting = findViewById(R.id.ll_time_setting);
        // The time-span row is hidden for groups because its screen is opened with mDevInfo.
        if (mDevInfo == null) {
            mLlTimeSpanSetting.setVisibility(View.GONE);
        }
    }

    private void refreshView() {
        if (mDevInfo != null) {
            // Re-parsed on every resume, so changes made on other screens show up here.
            mRadarParams = mDevInfo.parseExtendInfo().radar;
            setTitle(mDevInfo.name);

            // Replaces the title button handler set in setListener with one that opens the device
            // detail.
            setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, DevDetailActivity.class).withParcelable("FLAG_DATA", mDevInfo).navigation();
                }
            });
        } else {
            mGroupInfo = StorageHelper.groupQueryById(mRoomId);
            // A group that can no longer be found closes this screen.
            if (mGroupInfo == null) {
                back();
                return;
            }
            // A group with no member ids opens its detail screen instead and closes this one
            // before member 0 is read below.
            if (mGroupInfo.containDidList == null || mGroupInfo.containDidList.isEmpty()) {
                EActivityStartHelper.build(mActivity, DevDetailActivity.class).withParcelable("FLAG_GROUP", mGroupInfo).navigation();
                back();
                return;
            }
            mContainDevList = NewFixedGroupHelper.getContainDevList(mGroupInfo);
            mRadarParams = mContainDevList.get(0).parseExtendInfo().radar;
            setTitle(mGroupInfo.name);
        }

        // Runs on every resume, so the visible fragment follows the stored power state.
        changeViewByPwr(mRadarParams.onoff == 1);
    }

    @Override
    protected void setListener() {
        setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mDevInfo == null) {
                    EActivityStartHelper.build(mActivity, DevDetailActivity.class).withParcelable("FLAG_GROUP", mGroupInfo).navigation();
                } else {
                    EActivityStartHelper.build(mActivity, DevDetailActivity.class).withParcelable("FLAG_DATA", mDevInfo).navigation();
                }
            }
        });

        mIvState.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // the tag holds the current power state; treated as on if it can't be read
                Boolean lastState = true;
                try {
                    lastState = (Boolean) mIvState.getTag();
                } catch (Exception e) {
                }
                boolean currentState = !lastState;
                changeViewByPwr(currentState);
                // Written into the shared parameter object before sending, so the command carries
                // the new state together with the other radar settings.
                mRadarParams.onoff = currentState ? 1 : 0;
                if (mDevInfo != null) {
                    BLEControlHelper.getInstance().controlSetCarPartRadarParam(mDevInfo, mRadarParams);
                } else {
                    // Group mode sends to the group and its member list in one call.
                    BLEControlHelper.getInstance().controlSetCarPartRadarParam(mGroupInfo, mContainDevList, mRadarParams);
                }
            }
        });

        mLlTimeSpanSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Opens with mDevInfo; the row is hidden in group mode, where it would be null.
                EActivityStartHelper.build(mActivity, DevTimeSpanSettingActivity.class).withParcelable("FLAG_DEV", mDevInfo).navigation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * The tag written here is what the power click handler reads back as the last state.
     */
    private void changeViewByPwr(boolean open) {
        if (open) {
            mIvState.setTag(true);
            mIvState.setImageResource(R.mipmap.icon_switch_on);
            switchFragment(TAB_SETTING);
        } else {
            mIvState.setTag(false);
            mIvState.setImageResource(R.mipmap.icon_switch_off);
            switchFragment(TAB_CTRL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange devChange) {
        // Only a single-device screen takes the update, and only for its own device. In group mode
        // mDevInfo stays null and the event is ignored.
        if (devChange != null && devChange.mDevInfo != null && mDevInfo != null
                && mDevInfo.did.equalsIgnoreCase(devChange.mDevInfo.did)) {
            mDevInfo = devChange.mDevInfo;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGroupChange groupChange) {
        // Reloads the group from storage by mRoomId instead of using the event's copy, and keeps
        // the old one if the lookup fails; only the cache changes, the view refreshes on the next
        // resume.
        if (groupChange != null && groupChange.mGroupInfo != null && mGroupInfo != null) {
            FixedGroupInfo latest = StorageHelper.groupQueryById(mRoomId);
            if (latest != null) {
                mGroupInfo = latest;
            }
        }
    }

    /**
     * Shows the fragment for the given tab and hides the current one in a single transaction.
     * Looking up by tag reuses a fragment the manager already holds, e.g. after re-creation; a new
     * one is added instead, and since adding makes it visible, show is skipped for it.
     */
    private void switchFragment(String type) {
        Fragment to = null;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (type.equals(TAB_CTRL)) {
            mCtrlFragment = (RadarCtrlFragment) fm.findFragmentByTag(type);
            to = mCtrlFragment;
            if (to == null) {
                mCtrlFragment = RadarCtrlFragment.newInstance(mDevInfo, mRoomId);
                transaction.add(R.id.fl_content, mCtrlFragment, type);
            }
        } else if (type.equals(TAB_SETTING)) {
            mSettingFragment = (RadarSettingFragment) fm.findFragmentByTag(type);
            to = mSettingFragment;
            if (to == null) {
                mSettingFragment = RadarSettingFragment.newInstance(mDevInfo, mRoomId);
                transaction.add(R.id.fl_content, mSettingFragment, type);
            }
        }

        if (mCurFragment != null) {
            transaction.hide(mCurFragment);
        }
        if (to != null) {
            transaction.show(to);
        }
        // commit is asynchronous, so a newly added fragment attaches later; mCurFragment is set
        // right away for the next switch.
        transaction.commit();

        if (type.equals(TAB_CTRL)) {
            mCurFragment = mCtrlFragment;
        } else if (type.equals(TAB_SETTING)) {
            mCurFragment = mSettingFragment;
        }
    }

    @Override
    protected void back() {
        // Only unsaved changes in the settings fragment bring up the prompt; otherwise the base
        // back behaviour runs.
        if (mSettingFragment != null && mSettingFragment.isChangeAny()) {
            EAlertUtils.showSimpleDialog(getString(R.string.alert_exit_sensor_setting), R.string.common_save, R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSettingFragment.doSave(new SimpleCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean isSuccess) {
                            // Finishes whatever doSave reports, so a failed save also closes the
                            // screen.
                            finish();
                        }
                    });
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel leaves without saving.
                    finish();
                }
            });
        } else {
            super.back();
        }

    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_radar_24g_qlm;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
