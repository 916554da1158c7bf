/*
 * Loads a device's radar work-time setting over BLE, shows its switch state, time spans and output
 * brightness, and writes edits back. initView starts the BLE receive service and runs
 * GetTimerListTask, which keeps requesting the setting until mOnTimerCallback delivers it and
 * calls refreshView. If no reply arrives, initByCache rebuilds the setting from the device's
 * stored extend info. mTimeSpanSetting is the shared state: brightness and switch edits write into
 * it through doControl, EventRadarTimeSpanSettingChanged replaces it, and doSave sends it and
 * stores it. onDestroy clears the callback and the EventBus registration that initView set up.
 */
package com.norvidor.ble.fastcon.light.ui.radar;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLETimeLcInfo;
import cn.com.broadlink.blelight.bean.BLEWorkTimeInfo;
import cn.com.broadlink.blelight.bean.BLEWorkTimerAllInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnWorkTimeCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VRadarWorkTimeBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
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

public class DevTimeSpanSettingActivity extends ETitleActivity {

    /**
     * Intent extra key for the DeviceInfo parcelable read in initData.
     */
    public static final String FLAG_DEV = "FLAG_DEV";

    public static final String FLAG_GROUP = "FLAG_GROUP";

    /**
     * Rows shown by the adapter and its divider decoration; refreshView refills it sorted by
     * index.
     */
    public List<BLEWorkTimeInfo> mSchedInfoList = new ArrayList<>();

    private ImageView               mIvState;
    private RecyclerView            mRvContent;
    private TextView                mTvLightness;
    private ImageView               mIvMin;
    private ImageView               mIvPlus;
    private SeekBar                 mSkLightness;
    /**
     * mBrightnessValue is the raw level sent (minimum plus seek bar progress), mBrightnessStep is
     * seek bar units per percent, and mBrightnessProgress is the 0–100 percent shown in the text.
     */
    private int mBrightnessValue = 5;
    private float mBrightnessStep = 0;
    private int                     mBrightnessProgress = 0;
    private TextView                mTvOutBri;

    private MyAdapter               mAdapter;
    private TextView                mTvTip;
    private BLEWorkTimerAllInfo mTimeSpanSetting;
    /**
     * Replies for other device addresses are ignored; a match stores the setting and sets the flag
     * that the background loop polls.
     */
    private final OnWorkTimeCallback mOnTimerCallback = new OnWorkTimeCallback() {
        @Override
        public void onCallback(int status, BLEWorkTimerAllInfo bleWorkTimerAllInfo) {
            if(bleWorkTimerAllInfo != null && bleWorkTimerAllInfo.addr == mDevInfo.addr){
                mIsLoadSuccess = true;
                mTimeSpanSetting = bleWorkTimerAllInfo;
                refreshView();
            }
        }
    };
    /**
     * volatile so the polling loop in doInBackground sees the write made by the callback.
     */
    private volatile boolean mIsLoadSuccess  = false;
    private LinearLayout mLlOutBri;
    private LinearLayout mLlContent;
    private VRadarWorkTimeBean mRadarWorkTime;

    private DeviceInfo mDevInfo;

    @Override
    protected void initData() {
        setTitle(R.string.time_span_setting);

        // The extra is required: the next line and most methods dereference mDevInfo.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DEV);

        mRadarWorkTime = mDevInfo.parseExtendInfo().work_time;
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_time_span_setting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the callback stops later replies from reaching this finished activity.
        BLSBleLight.stopBleReceiveServiceDelay();
        BLSBleLight.setOnWorkTimeCallback(null);
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);

        mIvState = findViewById(R.id.iv_state);

        mRvContent = findViewById(R.id.rv_content);
        mTvTip = findViewById(R.id.tv_tip);


        mTvLightness = findViewById(R.id.tv_lightness);
        mIvMin = findViewById(R.id.iv_min);
        mIvPlus = findViewById(R.id.iv_plus);
        mSkLightness = findViewById(R.id.sk_lightness);
        mTvOutBri = findViewById(R.id.tv_out_bri);
        mLlOutBri = findViewById(R.id.ll_out_bri);
        mLlContent = findViewById(R.id.ll_content);

        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(
                EDividerUtil.getDefault(EAppUtils.getApp(), mSchedInfoList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 10), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);

        // With a minimum of 0 the bar runs 0–127.
        mSkLightness.setMax(127 - getBleLightnessMin());
        // 127 / 100 gives 1.27 seek bar units per percent.
        mBrightnessStep = (float)mSkLightness.getMax() / 100f;

        BLSBleLight.startBleReceiveService();
        new GetTimerListTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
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
            public void doOnClick(View view) {
                // The tag holds the switch state written by changeViewByPwr; toggling it updates
                // the views and also sends control.
                Boolean tag = true;
                try {
                    tag = (Boolean) mIvState.getTag();
                } catch (Exception e) {

                }
                changeViewByPwr(!tag, true);
            }
        });

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // The editor gets the tapped row and the whole shared setting object.
                RadarTimeSpanSettingHelper.show(mActivity, mAdapter.getItem(position), mTimeSpanSetting);
            }
        });

        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // Steps down one percent and maps it back to bar units, e.g. 50% becomes 49%,
                // round(49 × 1.27) = 62, so 62 is sent. At progress 0 the level stays at the
                // minimum and the text is clamped to 0.
                if(mSkLightness.getProgress() > 0){
                    mBrightnessProgress--;
                    mSkLightness.setProgress(Math.max(0, Math.round(mBrightnessProgress *mBrightnessStep)));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                } else {
                    mBrightnessValue = getBleLightnessMin();
                }
                mTvLightness.setText(getString(R.string.fmt_out_lightness, Math.max(0, mBrightnessProgress)));

                doControl(true);
            }
        });
        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                if(mSkLightness.getProgress() < mSkLightness.getMax()){
                    // Capped at 100%, which maps to round(100 × 1.27) = 127, the bar maximum.
                    mBrightnessProgress = Math.min(100, mBrightnessProgress + 1);
                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), Math.round(mBrightnessProgress *mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_out_lightness, mBrightnessProgress));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    doControl(true);
                }
            }
        });
        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    mBrightnessValue = getBleLightnessMin() + progress;
                    // Maps raw progress to percent with ceil, e.g. 64 × 100 / 127 = 50.39, shown
                    // as 51%.
                    mBrightnessProgress = (int)Math.max(0 , Math.ceil(progress * 100f / mSkLightness.getMax()));
                    mTvLightness.setText(getString(R.string.fmt_out_lightness, mBrightnessProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Control is sent once when the drag ends, not on every progress change.
                doControl(true);
            }
        });
    }

    /**
     * Always 0, so raw brightness values equal seek bar progress.
     */
    private int getBleLightnessMin() {
        return 0;
    }

    /**
     * Shows or hides the tip, the span list and the brightness rows together; refreshView passes
     * toControl false so showing loaded state sends nothing.
     */
    private void changeViewByPwr(boolean isOpen, boolean toControl) {
        if(isOpen){
            mIvState.setTag(true);
            mIvState.setImageResource(R.mipmap.icon_switch_on);

            mTvTip.setVisibility(View.VISIBLE);
            mRvContent.setVisibility(View.VISIBLE);
            mLlOutBri.setVisibility(View.VISIBLE);
            mTvOutBri.setVisibility(View.VISIBLE);
        } else{
            mIvState.setTag(false);
            mIvState.setImageResource(R.mipmap.icon_switch_off);

            mTvTip.setVisibility(View.GONE);
            mRvContent.setVisibility(View.GONE);
            mLlOutBri.setVisibility(View.GONE);
            mTvOutBri.setVisibility(View.GONE);
        }

        if(toControl) {
            doControl(isOpen);
        }
    }

    /**
     * mTimeSpanSetting must already be set by the callback or initByCache; the address is set to
     * this device with addrType 0 before the whole setting is sent.
     */
    private void doSave() {
        if (mDevInfo != null) {
            mTimeSpanSetting.addr = mDevInfo.addr;
            mTimeSpanSetting.addrType = 0;
        }
        BLEFastconHelper.getInstance().controlParkWorkTimerSet(mTimeSpanSetting);

        saveCache();
        back();
    }

    private void doControl(boolean isOpen) {
        // Writes the switch and brightness into the shared setting and the device's lightness,
        // then sends a light command; the setting itself reaches the device only through doSave.
        mTimeSpanSetting.lcTime.res = isOpen ? 0x01 : 0x00;
        mTimeSpanSetting.outBri = mBrightnessValue;
        mDevInfo.lightness = mBrightnessValue;

        BLEControlHelper.getInstance().controlLightSingle(mDevInfo, 16, 100);
    }

    /**
     * Requests the setting in the background, waits for the callback, and falls back to the cache
     * when no reply comes.
     */
    class GetTimerListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created with the task, so on the thread that constructs it.
         */
        private       BLProgressDialog mProgressDialog = BLProgressDialog.createDialog(mActivity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before polling so a flag left from an earlier load cannot end the wait at
            // once.
            mIsLoadSuccess = false;
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            // Registered before the first request so a quick reply is not missed.
            BLSBleLight.setOnWorkTimeCallback(mOnTimerCallback);

            // Up to 15 requests, each followed by 10 waits of 50 ms, about 7.5 s in all; a request
            // that fails to send ends the task with false at once.
            for (int i = 0; i < 15; i++) {
                boolean controlResult = BLEFastconHelper.getInstance().controlParkWorkTimerGet(mDevInfo.addr);
                if(!controlResult){
                    return false;
                }

                for (int timeout = 0; timeout < 10; timeout++) {
                    SystemClock.sleep(50);
                    if(mIsLoadSuccess){
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            mProgressDialog.dismiss();

            // On success refreshView has already filled mTimeSpanSetting, so it is stored as the
            // new cache.
            if(!isSuccess){
                initByCache();
            } else {
                mLlContent.setVisibility(View.VISIBLE);

                saveCache();
            }
        }

    }

    /**
     * Needs at least two entries in schedInfoList, read by position; a span of 7:05 to 22:00 is
     * stored as "07:05-22:00", and Locale.ENGLISH keeps the digits ASCII.
     */
    private void saveCache() {
        mRadarWorkTime.enable = mTimeSpanSetting.lcTime.res == 0x01;
        mRadarWorkTime.out = mTimeSpanSetting.outBri;

        BLEWorkTimeInfo timeSpanInfo = mTimeSpanSetting.schedInfoList.get(0);
        mRadarWorkTime.time1 = String.format(Locale.ENGLISH, "%02d:%02d-%02d:%02d", timeSpanInfo.hourStart,
                timeSpanInfo.minStart, timeSpanInfo.hourEnd, timeSpanInfo.minEnd);

        timeSpanInfo = mTimeSpanSetting.schedInfoList.get(1);
        mRadarWorkTime.time2 = String.format(Locale.ENGLISH, "%02d:%02d-%02d:%02d", timeSpanInfo.hourStart,
                timeSpanInfo.minStart, timeSpanInfo.hourEnd, timeSpanInfo.minEnd);

        // Re-parses the extend info so its other fields are kept, replaces only work_time, then
        // persists the device.
        DevExtendInfoBean extendInfoBean = mDevInfo.parseExtendInfo();
        extendInfoBean.work_time = mRadarWorkTime;
        mDevInfo.modifyExtend(extendInfoBean);
        StorageHelper.devUpdate(mDevInfo);
    }

    /**
     * Delivered on the main thread; the new setting replaces the shared one and is cached at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRadarTimeSpanSettingChanged changed) {
        if (changed.timerAllInfo != null) {
            mTimeSpanSetting = changed.timerAllInfo;

            saveCache();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the loaded setting into the views without sending control.
     */
    private void refreshView() {
        mLlContent.setVisibility(View.VISIBLE);

        // Pins the setting to this device so a later save targets it.
        mTimeSpanSetting.addr = mDevInfo.addr;
        mTimeSpanSetting.addrType = 0;

        changeViewByPwr(mTimeSpanSetting.lcTime.res == 0x01, false);
        int outBri = mTimeSpanSetting.outBri;

        // E.g. outBri 64 gives progress 64 and a shown value of ceil(50.39) = 51%.
        int progress = Math.max(0, outBri - getBleLightnessMin());
        mSkLightness.setProgress(progress);

        mBrightnessProgress = (int)Math.max(0 , Math.ceil(progress * 100f / mSkLightness.getMax()));
        mTvLightness.setText(getString(R.string.fmt_out_lightness, mBrightnessProgress));

        // Kept raw so the next doControl resends the loaded level unless the user changes it.
        mBrightnessValue = outBri;


        // Copied and sorted so rows follow index, not the order received; a sort error is only
        // logged.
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

    /**
     * One cached enable flag feeds both spans and the switch; "07:05-22:00" becomes "07:05:22:00"
     * and splits into four parts. Any other shape leaves that span's times at their defaults, and
     * a bad number stops parsing but both spans are still added.
     */
    private void initByCache() {
        BLEWorkTimeInfo timeSpanInfo = new BLEWorkTimeInfo();
        BLEWorkTimeInfo timeSpanInfo2 = new BLEWorkTimeInfo();
        mTimeSpanSetting = new BLEWorkTimerAllInfo();
        mTimeSpanSetting.outBri = mRadarWorkTime.out;

        try {
            timeSpanInfo.index = 0;
            timeSpanInfo.enable = mRadarWorkTime.enable ? 1 : 0;
            if(!TextUtils.isEmpty(mRadarWorkTime.time1)){
                String[] timeStr = mRadarWorkTime.time1.replace("-", ":").split(":");
                if (timeStr.length == 4) {
                    timeSpanInfo.hourStart = Integer.parseInt(timeStr[0]);
                    timeSpanInfo.minStart = Integer.parseInt(timeStr[1]);
                    timeSpanInfo.hourEnd = Integer.parseInt(timeStr[2]);
                    timeSpanInfo.minEnd = Integer.parseInt(timeStr[3]);
                }
            }


            timeSpanInfo2.index = 1;
            timeSpanInfo2.enable = mRadarWorkTime.enable ? 1 : 0;
            if(!TextUtils.isEmpty(mRadarWorkTime.time2)){
                String[] timeStr = mRadarWorkTime.time2.replace("-", ":").split(":");
                if (timeStr.length == 4) {
                    timeSpanInfo2.hourStart = Integer.parseInt(timeStr[0]);
                    timeSpanInfo2.minStart = Integer.parseInt(timeStr[1]);
                    timeSpanInfo2.hourEnd = Integer.parseInt(timeStr[2]);
                    timeSpanInfo2.minEnd = Integer.parseInt(timeStr[3]);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        mTimeSpanSetting.lcTime = new BLETimeLcInfo();
        mTimeSpanSetting.lcTime.res = mRadarWorkTime.enable ? 1 : 0;

        // Added in index order 0 then 1, which saveCache reads by position.
        mTimeSpanSetting.schedInfoList.add(timeSpanInfo);
        mTimeSpanSetting.schedInfoList.add(timeSpanInfo2);

        refreshView();
    }

    /**
     * Binds the rows of mSchedInfoList.
     */
    class MyAdapter extends EBaseRecyclerAdapter<BLEWorkTimeInfo> {

        public MyAdapter() {
            super(mSchedInfoList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            BLEWorkTimeInfo item = getItem(position);
            // Stored index is 0-based; the label shows it 1-based.
            int index = item.index + 1;
            holder.setText(R.id.tv_name, String.format(getString(R.string.fmt_time_span), index));

            // Enabled spans show their parsed time; disabled ones show the not-set text.
            if(item.enable == 1) {
                holder.setText(R.id.tv_state, item.parseTime());
            } else{
                holder.setText(R.id.tv_state, getString(R.string.group_not_settled_short));
            }
        }

    }
}
