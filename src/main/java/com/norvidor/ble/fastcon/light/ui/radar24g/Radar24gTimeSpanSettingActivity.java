/*
 * Lets the user view and edit a 24G radar device's two work-time spans, its on/off switch and the
 * scene used when a span ends. On start it registers with EventBus, starts the BLE receive service
 * and runs GetTimerListTask, which polls the device; a matching reply arrives through
 * mOnTimerCallback, replaces mTimeSpanSetting and redraws the screen. If no reply comes in time,
 * initByCache rebuilds the settings from the device's stored extend info. Tapping a span opens
 * Radar24gTimeSpanSettingHelper, which edits the shared settings object and posts an event back to
 * onEvent. Save sends the whole setting to the device, writes the cache and closes the screen.
 */
package com.norvidor.ble.fastcon.light.ui.radar24g;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLERadar24GAllInfo;
import cn.com.broadlink.blelight.bean.BLEWorkTimeInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.On24gWorkTimeCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VRadarWorkTimeBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Radar24gTimeSpanSettingActivity extends ETitleActivity {

    private ImageView           mIvState;
    private RecyclerView        mRvContent;
    private TextView            mTvTip;
    private TextView            mTvOutTip;
    private TextView            mTvOutScene;
    private LinearLayout        mLlOutScene;
    private MyAdapter           mAdapter;
    private DeviceInfo          mDevInfo;
    /**
     * Settings shared with the edit dialog; it is null until a device reply or initByCache sets
     * it, and the click and save handlers dereference it.
     */
    private BLERadar24GAllInfo mTimeSpanSetting;

    /**
     * Backs both the adapter and the divider decoration; refreshView refills it in place so both
     * keep the same list reference.
     */
    public List<BLEWorkTimeInfo> mSchedInfoList = new ArrayList<>();

    /**
     * Scene chosen for when a span ends; it is copied into outSceneId only when the user saves.
     */
    private int mScene = 1;

    private LinearLayout mLlContent;
    /**
     * Cached work-time values; saveCache writes into this object and initByCache reads from it.
     */
    private VRadarWorkTimeBean mRadarWorkTime;

    public static final String FLAG_DEV  = "FLAG_DEV";
    public static final String FLAG_GROUP  = "FLAG_GROUP";

    @Override
    protected int provideLayout() {
        return R.layout.activity_radar_24g_time_span_setting;
    }

    @Override
    protected void initData() {
        setTitle(R.string.time_span_setting);
        mDevInfo = getIntent().getParcelableExtra(FLAG_DEV);
        // Requires a DeviceInfo in the FLAG_DEV extra, otherwise this line throws.
        mRadarWorkTime = mDevInfo.parseExtendInfo().work_time;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BLSBleLight.stopBleReceiveServiceDelay();
        // Clearing the callback keeps late BLE replies from reaching this destroyed activity.
        BLEFastconHelper.getInstance().setOn24gTimeCallback(null);
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);

        mIvState = findViewById(R.id.iv_state);
        mRvContent = findViewById(R.id.rv_content);
        mTvTip = findViewById(R.id.tv_tip);
        mTvOutTip = findViewById(R.id.tv_out_bri);
        mTvOutScene = findViewById(R.id.tv_scene);
        mLlOutScene = findViewById(R.id.ll_scene);
        mLlContent = findViewById(R.id.ll_content);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSchedInfoList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 10.0f), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);

        // The receive service must be running before the query task starts waiting for replies;
        // onDestroy stops it after a delay.
        BLSBleLight.startBleReceiveService();
        new GetTimerListTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);

    }

    /**
     * Mirrors mTimeSpanSetting into the cache, formatting each span as zero-padded HH:MM-HH:MM;
     * for example, start 7:5 and end 18:30 give "07:05-18:30", the form initByCache parses back.
     * It needs at least two entries in schedInfoList and uses list position, not the index field.
     */
    private void saveCache(){
        mRadarWorkTime.enable = mTimeSpanSetting.onOff == 1;
        mRadarWorkTime.out = mTimeSpanSetting.outSceneId;
        BLEWorkTimeInfo bleWorkTimeInfo = mTimeSpanSetting.schedInfoList.get(0);
        mRadarWorkTime.time1 = String.format(Locale.ENGLISH, "%02d:%02d-%02d:%02d", bleWorkTimeInfo.hourStart, bleWorkTimeInfo.minStart, bleWorkTimeInfo.hourEnd, bleWorkTimeInfo.minEnd);
        BLEWorkTimeInfo bleWorkTimeInfo1 = mTimeSpanSetting.schedInfoList.get(1);
        mRadarWorkTime.time2 = String.format(Locale.ENGLISH, "%02d:%02d-%02d:%02d", bleWorkTimeInfo1.hourStart, bleWorkTimeInfo1.minStart, bleWorkTimeInfo1.hourEnd, bleWorkTimeInfo1.minEnd);

        // Re-parses the extend info so that only work_time is replaced before the device record is
        // updated and stored.
        DevExtendInfoBean devExtendInfoBean = mDevInfo.parseExtendInfo();
        devExtendInfoBean.work_time = mRadarWorkTime;
        mDevInfo.modifyExtend(devExtendInfoBean);
        StorageHelper.devUpdate(mDevInfo);
    }

    /**
     * Ids of zero or below leave the label as it is but are still stored in mScene; a failed
     * lookup is only logged, and mScene is set anyway.
     */
    private void initScene(final int id) {
        if (id > 0) {
            try {
                RoomSceneInfo roomSceneInfo = StorageHelper.queryRoomSceneById(id);
                mTvOutScene.setText(roomSceneInfo.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mScene = id;
    }

    @Override
    protected void setListener() {

        setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                doSave();
            }
        });

        mIvState.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                boolean isPlay = true;
                try {
                    // Before changeViewByPwr has set a tag, the cast throws and is caught, so
                    // isPlay stays true and the first tap switches the view off.
                    isPlay = (boolean) mIvState.getTag();
                } catch (Exception e) {
                    //ignore
                }
                changeViewByPwr(! isPlay, true);
            }
        });

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                BLEWorkTimeInfo timeSetting = mAdapter.getItem(position);
                // The item is the same object that sits in mTimeSpanSetting.schedInfoList, because
                // addAll copies references, so the dialog's edits reach the shared settings.
                Radar24gTimeSpanSettingHelper.show(mActivity, timeSetting, mTimeSpanSetting);
            }
        });

        mLlOutScene.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // 111 is the request code; onActivityResult does not check it and acts on any
                // returned data.
                EActivityStartHelper.build(mActivity, CommonSelectSceneActivity.class)
                        .withBoolean("TAG_MULTI_SELECT", false)
                        .navigation(111);
            }
        });
    }

    /**
     * The tag records the shown state for the switch's click handler; every detail view is shown
     * or hidden together.
     */
    private void changeViewByPwr(boolean isPlay, boolean isShowToast) {
        if (isPlay) {
            mIvState.setTag(true);
            mIvState.setImageResource(R.mipmap.icon_switch_on);
            mTvTip.setVisibility(View.VISIBLE);
            mRvContent.setVisibility(View.VISIBLE);
            mLlOutScene.setVisibility(View.VISIBLE);
            mTvOutTip.setVisibility(View.VISIBLE);
        } else {
            mIvState.setTag(false);
            mIvState.setImageResource(R.mipmap.icon_switch_off);
            mTvTip.setVisibility(View.GONE);
            mRvContent.setVisibility(View.GONE);
            mLlOutScene.setVisibility(View.GONE);
            mTvOutTip.setVisibility(View.GONE);
        }
    }

    private void doSave() {
        if (mDevInfo != null) {
            // The device address and address type are set again before sending, so the command
            // targets this device whatever the settings object held.
            mTimeSpanSetting.addr = mDevInfo.addr;
            mTimeSpanSetting.addrType = 0;
        }
        mTimeSpanSetting.outSceneId = mScene;
        // Sends the full setting, both spans included, in one command; the cache is then written
        // and the screen closes.
        BLEFastconHelper.getInstance().control24gWorkTimerSet(mTimeSpanSetting);

        saveCache();
        back();
    }

    /**
     * The helper's SendCmdTask posts this event from a background thread, and MAIN mode delivers
     * it on the UI thread. The cache is written at once, so dialog edits persist even if Save is
     * never tapped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRadar24gTimeSpanSettingChanged event) {
        if (event.timerAllInfo == null) {
            return;
        }
        mTimeSpanSetting = event.timerAllInfo;

        saveCache();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the settings when the device did not answer. A cached "07:05-18:30" becomes
     * "07:05:18:30", which splits into 07, 05, 18 and 30; a string without exactly four parts
     * leaves that span's times at their defaults. Both spans take their enable flag from the
     * single cached switch value.
     */
    private void initByCache(){
        BLEWorkTimeInfo bleWorkTimeInfo = new BLEWorkTimeInfo();
        BLEWorkTimeInfo bleWorkTimeInfo1 = new BLEWorkTimeInfo();

        mTimeSpanSetting = new BLERadar24GAllInfo();
        mTimeSpanSetting.outSceneId = mRadarWorkTime.out;
        try {
            bleWorkTimeInfo.index = 0;
            bleWorkTimeInfo.enable = mRadarWorkTime.enable ? 1 : 0;
            if (!TextUtils.isEmpty(mRadarWorkTime.time1)) {
                String[] s = mRadarWorkTime.time1.replace("-", ":").split(":");
                if (s.length == 4) {
                    bleWorkTimeInfo.hourStart = Integer.parseInt(s[0]);
                    bleWorkTimeInfo.minStart = Integer.parseInt(s[1]);
                    bleWorkTimeInfo.hourEnd = Integer.parseInt(s[2]);
                    bleWorkTimeInfo.minEnd = Integer.parseInt(s[3]);
                }
            }

            bleWorkTimeInfo1.index = 1;
            bleWorkTimeInfo1.enable = mRadarWorkTime.enable ? 1 : 0;
            if (!TextUtils.isEmpty(mRadarWorkTime.time2)) {
                String[] s = mRadarWorkTime.time2.replace("-", ":").split(":");
                if (s.length == 4) {
                    bleWorkTimeInfo1.hourStart = Integer.parseInt(s[0]);
                    bleWorkTimeInfo1.minStart = Integer.parseInt(s[1]);
                    bleWorkTimeInfo1.hourEnd = Integer.parseInt(s[2]);
                    bleWorkTimeInfo1.minEnd = Integer.parseInt(s[3]);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        mTimeSpanSetting.onOff = mRadarWorkTime.enable ? 1 : 0;
        mTimeSpanSetting.schedInfoList.add(bleWorkTimeInfo);
        mTimeSpanSetting.schedInfoList.add(bleWorkTimeInfo1);
        refreshView();
    }

    /**
     * Rows are sorted by index so the spans show in device order, for example index 0 as span 1
     * above index 1 as span 2.
     */
    private void refreshView() {
        mLlContent.setVisibility(View.VISIBLE);
        mTimeSpanSetting.addr = mDevInfo.addr;
        mTimeSpanSetting.addrType = 0;
        changeViewByPwr(mTimeSpanSetting.onOff == 1, false);
        initScene(mTimeSpanSetting.outSceneId);
        mSchedInfoList.clear();
        mSchedInfoList.addAll(mTimeSpanSetting.schedInfoList);
        try {
            Collections.sort(mSchedInfoList, new Comparator<BLEWorkTimeInfo>() {
                @Override
                public int compare(BLEWorkTimeInfo o1, BLEWorkTimeInfo o2) {
                    return o1.index - o2.index;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned data that carries a scene updates the selection; any other returned data shows
        // the content and writes the cache.
        if (data != null) {
            RoomSceneInfo roomSceneInfo = data.getParcelableExtra("TAG_SCENE");
            if (roomSceneInfo != null) {
                initScene(roomSceneInfo.sceneId);
            }else {
                mLlContent.setVisibility(View.VISIBLE);
                saveCache();
            }
        }
    }

    /**
     * Asks the device for its current work-time settings while a progress dialog is shown, then
     * falls back to the cache on failure.
     */
    class GetTimerListTask extends AsyncTask<Void, Void, Boolean> {

        private BLProgressDialog mProgressDialog;

        public GetTimerListTask() {
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is reset before querying so that a reply from an earlier run does not end
            // this wait early.
            mIsLoadSuccess = false;
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The callback is registered before the first query so that a fast reply is not
            // missed.
            BLEFastconHelper.getInstance().setOn24gTimeCallback(mOnTimerCallback);
            // Query up to 15 times, waiting up to 500 ms for the callback after each query
            for (int j = 0; j < 15; j++) {
                // A query that cannot be sent ends the polling at once; otherwise the worst case
                // is 15 rounds of 10 × 50 ms, about 7.5 s.
                if (BLEFastconHelper.getInstance().control24gWorkTimerGet(mDevInfo.addr)) {
                    for (int i = 0; i < 10; i++) {
                        SystemClock.sleep(50);
                        if (mIsLoadSuccess) {
                            return mIsLoadSuccess;
                        }
                    }
                } else {
                    break;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            if (! aBoolean) {
                // Without a device reply the screen is built from the cached values instead.
                initByCache();
            }
        }
    }

    /**
     * Written by the reply callback and read by the polling loop on the background thread;
     * volatile makes the write visible across threads.
     */
    private volatile boolean mIsLoadSuccess = false;
    private final On24gWorkTimeCallback mOnTimerCallback = new On24gWorkTimeCallback() {
        @Override
        public void onCallback(int code, BLERadar24GAllInfo bleTimerAllInfo) {
            // Replies for other device addresses are ignored, so only this device's settings can
            // replace mTimeSpanSetting.
            if (bleTimerAllInfo == null || bleTimerAllInfo.addr != mDevInfo.addr) {
                return;
            }
            mIsLoadSuccess = true;
            mTimeSpanSetting = bleTimerAllInfo;
            refreshView();
        }
    };

    class MyAdapter extends EBaseRecyclerAdapter<BLEWorkTimeInfo> {

        public MyAdapter() {
            super(mSchedInfoList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            BLEWorkTimeInfo timeSetting = getItem(position);
            // The stored index is 0-based, so 1 is added to label the spans as 1 and 2.
            holder.setText(R.id.tv_name, String.format(getString(R.string.fmt_time_span), timeSetting.index + 1));
            // Disabled spans show the not-set label instead of their times.
            if (timeSetting.enable == 1) {
                holder.setText(R.id.tv_state, timeSetting.parseTime());
            } else {
                holder.setText(R.id.tv_state, getString(R.string.group_not_settled_short));
            }
        }
    }

}
