/*
 * Runs a screen that finds nearby BLE devices, sends each new one its add request, and lists them
 * until heartbeats confirm them. The scan callback filters each result and puts it in mScanQueue.
 * A timer thread drains that queue about once a second, sends requests and moves the beans into
 * mSentList, which the adapter shows. Heartbeat callbacks, run on their own threads, mark matching
 * beans as succeeded and post a refresh to the main thread. The callbacks and the timer run
 * between onResume and onPause, and back() warns when any device is unfinished.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.interfaces.OnDevScanCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.BuildConfig;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.DevConvertHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.PidWhiteListHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAcHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.util.BLSpanUtils;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加要搜索的设备大概流程
 * 1  设置设备回调，每扫描到一个设备回调一次
 */
public class DevAddActivity extends ETitleActivity {

    /**
     * Intent extra key for the room id read in initData; the item click also uses the same key to
     * pass a DeviceInfo to the detail screen.
     */
    public static final String      FLAG_DATA = "FLAG_DATA";
    private             MyAdapter   mAdapter;
    private             TextView    mBtDone;
    private             RecyclerView mRvContent;
    /**
     * 已发送配网的设备列表
     */
    private final List<MyDevWrapperBean> mSentList = new CopyOnWriteArrayList<>();
    private Handler                mHandler;
    private ProgressBar            mProgressBar;
    private TextView               mTvHint;
    private LinearLayout           mLlScan;
    private LinearLayout           mLlTip;
    private TextView               mTvProgress;
    private TextView               mTvTip;
    /**
     * Room every found device is placed in; it is 0 when the intent carries no extra.
     */
    private int                    mRoomId;
    /**
     * 发送处理队列
     */
    private final Queue<MyDevWrapperBean> mScanQueue = new ConcurrentLinkedQueue<>();
    private       Timer                   mTimer;
    /**
     * Set in onPause and onDestroy, and cleared in onResume; mySleep checks it so a running timer
     * tick gives up.
     */
    private boolean mIsStop  = false;
    /**
     * Set for 2 seconds after an on/off tap in the list, so the timer stops sending while the user
     * controls a device.
     */
    private boolean mIsPause = false;

    /**
     * Counts as started when the gateway remote debug mode is on without BLE sending, or when the
     * receive service starts. Otherwise it tries again every 3 seconds until one of them succeeds;
     * onDestroy removes the pending retry.
     */
    private final Runnable mStartScanRunnable = new Runnable() {
        @Override
        public void run() {
            boolean success = (BLEFastconHelper.getInstance().isGatewayRemoteDebugMode()
                    && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE());
            success = success || BLSBleLight.startBleReceiveService();
            ELogUtils.d("jyq_leScan", "startBleReceiveService return -> " + success);
            if (success) {
                mHandler.removeCallbacks(mStartScanRunnable);
            } else {
                mHandler.postDelayed(mStartScanRunnable, 3000);
            }
        }
    };
    /**
     * Posted 2 seconds after each on/off tap and removed before being posted again, so quick
     * repeated taps keep the pause going until 2 seconds after the last one.
     */
    private final Runnable mResumeAddDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            pauseAddDevice(false);
        }
    };
    /**
     * Runs on the main thread and redraws the whole list. It then writes "succeeded/sent"; for
     * example, with three sent beans of which two are STATE_SUCC, the text ends in "2/3".
     */
    private final Runnable mNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            ELogUtils.e("jyq_add", "mAdapter.notifyDataSetChanged()");
            mAdapter.notifyDataSetChanged();
            int count = 0;
            for (MyDevWrapperBean item : mSentList) {
                if (item.state == MyDevWrapperBean.STATE_SUCC)
                    count++;
            }
            mTvProgress.setText(String.format(Locale.ENGLISH, "%s%d/%d",
                                                     getString(R.string.device_searching_rate), count,
                                                     mSentList.size()));
        }
    };
    /**
     * Called once for each scanned device. Results are dropped when the did ends in ten 'f'
     * characters, when the type is not allowed by the white list, when the did is already in the
     * family or in the queue, or when the type name is "unknown".
     */
    private final OnDevScanCallback mOnDevScanCallback = new OnDevScanCallback() {
        @Override
        public void onCallback(BLEDeviceInfo data) {
            if (data.did.toLowerCase().endsWith("ffffffffff")) {
                return;
            }
            if (!PidWhiteListHelper.canAdd(data.type)) {
                ELogUtils.w("jyq_add", String.format(Locale.ENGLISH, "not in white list(%s), did=%s, type=%d",
                        BuildConfig.PID_WHITE_LIST, data.did, data.type));
                return;
            }
            boolean alreadyInFamily = isAlreadyInFamily(BLEControlHelper.getInstance().getDevList(), data.did);
            boolean alreadyInSendList = isContain(mScanQueue, data.did);
            ELogUtils.w("jyq_add", String.format(Locale.ENGLISH, "setOnDevScanCallback ---> did=%s, mScanQueue.size=%d, alreadyInFamily=%s, alreadyInSendList=%s",
                    data.did, mScanQueue.size(), alreadyInFamily, alreadyInSendList));
            // The check covers only the queue, not mSentList, so a device already polled and sent
            // can pass here again.
            if (alreadyInSendList || alreadyInFamily) {
                return;
            }
            DeviceInfo deviceInfo = DevConvertHelper.sdkDev2AppDev(data);
            String typeName = BLEControlHelper.getTypeName(deviceInfo);
            if (typeName.equalsIgnoreCase("unknown")) {
                ELogUtils.w("jyq_add", "found skip unknown device: " + data.did);
                return;
            }
            deviceInfo.name = BLEControlHelper.genDefaultName(deviceInfo);
            deviceInfo.roomId = mRoomId;

            MyDevWrapperBean wrapperBean = new MyDevWrapperBean(deviceInfo);
            // Beacon devices never go through the timer. One with an address above 0 is marked
            // succeeded at once and stored. One without an address is dropped.
            if (BLEFastconHelper.isBeaconDev(deviceInfo.getType())) {
                if (deviceInfo.addr > 0) {
                    wrapperBean.state = MyDevWrapperBean.STATE_SUCC;
                    mSentList.add(wrapperBean);
                    BLEControlHelper.getInstance().onAddSucc(deviceInfo, true);
                    mHandler.postDelayed(mNotifyRunnable, 100);
                }
            } else {
                // Every other device waits here in STATE_INIT until a timer tick sends it.
                mScanQueue.offer(wrapperBean);
            }
        }
    };
    /**
     * Each heartbeat gets its own thread, so the list scans and the add-success call stay off the
     * callback's thread.
     */
    final OnDevHeartBeatCallback mHeartbeatCallback = new OnDevHeartBeatCallback() {
        @Override
        public void onCallback(int address, int groupId, String version) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lock on mSentList makes the check and the save one step, so two
                    // heartbeats from the same device can't both call onAddSucc.
                    synchronized (mSentList) {
                        if (isSucceed(mSentList, address, groupId))
                            return;

                        ELogUtils.d("jyq_add", "setOnHeartBeatCallback ---> " + address + ", " + groupId + ", " + version);

                        saveDev(mSentList, address, groupId, version);
                    }

                    // A heartbeat can arrive before the timer has polled the bean. For a queued
                    // bean at this address, a matching group (or is4096) marks it STATE_SUCC, and
                    // the timer's poll loop then skips it. A different group marks it
                    // STATE_NEED_SEND_GROUP unless it has already succeeded.
                    for (MyDevWrapperBean bean : mScanQueue) {
                        if (bean.deviceInfo.addr == address) {
                            if (bean.deviceInfo.is4096() || bean.deviceInfo.roomId == groupId) {
                                bean.state = MyDevWrapperBean.STATE_SUCC;
                            } else if (!bean.deviceInfo.is4096() && bean.deviceInfo.roomId != groupId) {
                                if (bean.state != MyDevWrapperBean.STATE_SUCC)
                                    bean.state = MyDevWrapperBean.STATE_NEED_SEND_GROUP;
                            }
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * Linear search by did. It is used only on the scan queue, to avoid queueing the same device
     * twice.
     */
    private boolean isContain(Collection<MyDevWrapperBean> scanQueue, String did) {
        for (MyDevWrapperBean bean : scanQueue) {
            if (bean.deviceInfo.did.equals(did)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search of the family's stored devices by did. A match means the device was already
     * added in an earlier session.
     */
    private boolean isAlreadyInFamily(Collection<DeviceInfo> devList, String did) {
        for (DeviceInfo info : devList) {
            if (info.did.equals(did))
                return true;
        }
        return false;
    }

    /**
     * Returns the first bean with this did, or null. It is used for mSentList and for the timer's
     * per-tick list of resends.
     */
    private MyDevWrapperBean queryExisted(Collection<MyDevWrapperBean> sent, String did) {
        for (MyDevWrapperBean info : sent) {
            if (info.deviceInfo.did.equals(did)) {
                return info;
            }
        }
        return null;
    }

    /**
     * True only when a bean at this address and group has already reached STATE_SUCC. The
     * heartbeat handler uses it to ignore repeat heartbeats.
     */
    private boolean isSucceed(Collection<MyDevWrapperBean> sent, int address, int groupId) {
        for (MyDevWrapperBean bean : sent) {
            if (bean.deviceInfo.addr == address
                    && bean.deviceInfo.roomId == groupId
                    && bean.state == MyDevWrapperBean.STATE_SUCC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first bean whose address and room match the heartbeat. It stores the version,
     * marks the bean succeeded, reports it through onAddSucc and schedules a list refresh 100 ms
     * later. When there is no match it returns null and nothing is reported.
     */
    private MyDevWrapperBean saveDev(Collection<MyDevWrapperBean> sent, int address, int groupId, String version) {
        for (MyDevWrapperBean bean : sent) {
            if (bean.deviceInfo.addr == address && bean.deviceInfo.roomId == groupId) {
                bean.deviceInfo.version = version;
                bean.state = MyDevWrapperBean.STATE_SUCC;
                // Removing the refresh before posting it again folds a burst of heartbeats into
                // one redraw.
                mHandler.removeCallbacks(mNotifyRunnable);
                if (mSentList.isEmpty()) {
                    mHandler.post(mNotifyRunnable);
                } else {
                    mHandler.postDelayed(mNotifyRunnable, 100);
                }
                BLEControlHelper.getInstance().onAddSucc(bean.deviceInfo, true);
                return bean;
            }
            if (!bean.deviceInfo.is4096() && bean.deviceInfo.roomId != groupId) {
                if (bean.state != MyDevWrapperBean.STATE_SUCC)
                    bean.state = MyDevWrapperBean.STATE_NEED_SEND_GROUP;
            }
        }
        return null;
    }

    @Override
    protected void initData() {
        // The Handler is created on the main thread, so every runnable posted through it touches
        // views safely.
        mHandler = new Handler();
        EventBus.getDefault().register(this);
        // Room id 0 is used when the caller passed no room.
        mRoomId = getIntent().getIntExtra(FLAG_DATA, 0);
    }

    /**
     * 初始化回调监听
     *
     * @param bool true添加监听 false移除监听
     */
    protected void initCallback(boolean bool) {

        // Called with true in onResume and with false in onPause, so scan and heartbeat results
        // arrive only while the screen is in front.
        if (bool) {
            BLSBleLight.setOnDevScanCallback(mOnDevScanCallback);
            BLSBleLight.setOnHeartBeatCallback(mHeartbeatCallback);
        } else {
            BLSBleLight.setOnDevScanCallback(null);
            BLSBleLight.setOnHeartBeatCallback(null);
        }
    }

    /**
     * Starts from a clean state by cancelling any earlier timer. The task runs at once and then
     * again about 1 second after each run. A tick sleeps in 10 ms steps: either 300 ms plus 4 ×
     * 150 ms, or 6 × 150 ms, about 900 ms in both cases.
     */
    private void startTimer() {
        stopTimer();
        ELogUtils.d("jyq_add", "startTimer ---> ");
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Holds the beans resent during this tick only, so the resend branch picks a
                // different bean on each pass through the send loop.
                List<MyDevWrapperBean> sentList = new LinkedList<>();
                int failedCnt = 0;
                for (MyDevWrapperBean bean : mSentList) {
                    if (bean.state != MyDevWrapperBean.STATE_SUCC) {
                        failedCnt += 1;
                    }
                }
                // maxUnSendCnt is 1 when 6 to 9 beans are unfinished, otherwise 2. With fewer than
                // 5 unfinished, every tick sends a start-scan. With 7 unfinished, one tick skips
                // it and the next sends it. With 12 unfinished, two ticks skip it and the third
                // sends it.
                int maxUnSendCnt = (failedCnt > 5 && failedCnt < 10) ? 1 : 2;
                int sendLimit;
                if (failedCnt < 5 || unSendCnt >= maxUnSendCnt) {
                    unSendCnt = 0;
                    // After a start-scan the tick waits 300 ms and then sends at most 4 items. A
                    // tick that skips the start-scan sends up to 6 instead.
                    BLEControlHelper.getInstance().sendStartScan();
                    if (mySleep(30)) {
                        return;
                    }
                    sendLimit = 4;
                } else {
                    sendLimit = 6;
                    unSendCnt += 1;
                }
                for (int num = 0; num < sendLimit; num++) {
                    MyDevWrapperBean wrapperBean = null;
                    // Drops queued beans that a heartbeat has already marked SUCC or
                    // NEED_SEND_GROUP, so only STATE_INIT beans are sent as new.
                    do {
                        wrapperBean = mScanQueue.poll();
                    } while (wrapperBean != null && wrapperBean.state != MyDevWrapperBean.STATE_INIT);
                    // With nothing new queued, one pass resends to at most one sent bean. It is
                    // either an unconfirmed bean that already has an address and was not resent
                    // this tick, or a bean whose group must be set again, whichever comes first in
                    // the list.
                    if (wrapperBean == null) {
                        for (MyDevWrapperBean sendBean : mSentList) {
                            MyDevWrapperBean existedBean = queryExisted(sentList, sendBean.deviceInfo.did);
                            if (sendBean.state == MyDevWrapperBean.STATE_INIT && existedBean == null
                                    && sendBean.deviceInfo.addr > 0) {
                                int result = BLEControlHelper.getInstance().sendDiscRes(sendBean.deviceInfo, true);
                                ELogUtils.d("jyq_add", String.format(Locale.ENGLISH, "resend address: did[%s], addr[%d]",
                                                                            sendBean.deviceInfo.did, sendBean.deviceInfo.addr));
                                // A resend is recorded only when sendDiscRes did not return -1, so
                                // a failed bean can be picked again on the next pass of the same
                                // tick.
                                if (result != -1) {
                                    sendBean.reSendCnt = 0;
                                    sentList.add(sendBean);
                                }
                                break;
                            } else if (!sendBean.deviceInfo.is4096() && sendBean.state == MyDevWrapperBean.STATE_NEED_SEND_GROUP) {
                                BLEControlHelper.getInstance().controlSetGroupAddr(sendBean.deviceInfo.addr, sendBean.deviceInfo.roomId);
                                ELogUtils.d("jyq_add", String.format(Locale.ENGLISH, "resend groupId: did[%s], addr[%d], group[%d]",
                                                                            sendBean.deviceInfo.did, sendBean.deviceInfo.addr,
                                                                            sendBean.deviceInfo.roomId));
                                break;
                            }
                        }
                    } else {
                        DeviceInfo deviceInfo = wrapperBean.deviceInfo;
                        MyDevWrapperBean existedInfo = queryExisted(mSentList, deviceInfo.did);
                        // A did seen for the first time is sent and stored in mSentList, which
                        // makes it a row in the list. A did already stored and holding an address
                        // is sent again using the stored DeviceInfo, not the new scan result.
                        if (existedInfo == null) {
                            BLEControlHelper.getInstance().sendDiscRes(deviceInfo, false);
                            mSentList.add(wrapperBean);
                            ELogUtils.w("jyq_add", String.format(Locale.ENGLISH, "send new: did[%s], addr[%d], createTime[%s]",
                                                                        deviceInfo.did, deviceInfo.addr, deviceInfo.createTime));
                            mHandler.removeCallbacks(mNotifyRunnable);
                            if (mSentList.isEmpty()) {
                                mHandler.post(mNotifyRunnable);
                            } else {
                                mHandler.postDelayed(mNotifyRunnable, 100);
                            }
                        } else if (existedInfo.deviceInfo.addr > 0) {
                            deviceInfo = existedInfo.deviceInfo;
                            BLEControlHelper.getInstance().sendDiscRes(deviceInfo, true);
                            ELogUtils.w("jyq_add", String.format(Locale.ENGLISH, "send old : did[%s], addr[%d], createTime[%s]",
                                                                        deviceInfo.did, deviceInfo.addr, deviceInfo.createTime));
                        }
                    }
                    // Leaves 150 ms between sends, and ends the whole tick as soon as the screen
                    // stops or is paused.
                    if (mySleep(15)) {
                        return;
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Cancelling stops later runs but does not interrupt a tick already running; mIsStop, checked
     * in mySleep, ends that one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Waits steps of 10 ms each and checks the stop and pause flags after every step. Returns
     * true if the caller must abandon its work.
     */
    private boolean mySleep(int steps) {
        while (steps-- > 0) {
            SystemClock.sleep(10);
            if (mIsStop || mIsPause)
                return true;
        }
        return false;
    }

    /**
     * Called with true on an on/off tap and with false by mResumeAddDeviceRunnable 2 seconds
     * later.
     */
    private void pauseAddDevice(boolean bool) {
        mIsPause = bool;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 2 seconds before starting the receive service. The timer starts right away and
        // begins with a start-scan while fewer than 5 beans are unfinished.
        mHandler.postDelayed(mStartScanRunnable, 2 * 1000);
        initCallback(true);
        startTimer();
        mIsStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stop flag is set before the timer is cancelled, so a tick sleeping in mySleep also
        // returns early.
        mIsStop = true;
        stopTimer();
        initCallback(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsStop = true;
        mHandler.removeCallbacks(mStartScanRunnable);
        EventBus.getDefault().unregister(this);
        // The receive service is stopped only here, not in onPause, so it keeps running while
        // another screen opened from this list is on top.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mBtDone = (TextView) findViewById(R.id.bt_done);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mLlScan = (LinearLayout) findViewById(R.id.ll_scan);
        mLlTip = (LinearLayout) findViewById(R.id.ll_tip);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        // The divider decoration gets the same list as the adapter, so the dividers follow the
        // rows.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(this, mSentList, true, 0, EConvertUtils.dip2px(mApplication, 10), 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        setTitle(R.string.device_add_device);
        mTvProgress.setText(String.format("%s0/0", getString(R.string.device_searching_rate)));

        mTvTip = (TextView) findViewById(R.id.tv_tip);
        // The tip ends with an underlined, bold, colored link that opens the gateway help screen.
        // LinkMovementMethod makes that span clickable, and the transparent highlight hides the
        // press color.
        SpannableStringBuilder builder = new BLSpanUtils()
                .append(getString(R.string.tip_dev_pwr_off_on_when_not_found))
                .appendSpace(5)
                .append(getString(R.string.device_tip_add_faq)).setUnderline().setBold().setForegroundColor(getResources().getColor(R.color.color_btn_light_normal))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        EActivityStartHelper.build(mActivity, DevGatewayHelpActivity.class).navigation();
                    }
                }).create();
        mTvTip.setText(builder);
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTvTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void setListener() {
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
            }
        });

        // Only succeeded rows open the detail screen. Posting EventDevChange(null) right after is
        // skipped by this screen's own onEvent, because its device is null.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int type) {
                if (mAdapter.getItem(position).state == MyDevWrapperBean.STATE_SUCC) {
                    EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                            .withParcelable("FLAG_DATA", mAdapter.getItem(position).deviceInfo)
                            .withString("FLAG_FROM", "DevAddActivity")
                            .navigation();
                    EventBus.getDefault().post(new EventDevChange(null));
                }
            }
        });
    }

    /**
     * EventBus注册通知所有设备数据改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        // Runs on the main thread. It replaces the first succeeded bean with the same did with a
        // clone of the event's device and redraws only that row.
        ELogUtils.w("jyq_add", "onEvent ---> " + JSON.toJSONString(event));
        if (event == null || event.mDevInfo == null)
            return;
        try {
            MyDevWrapperBean bean;
            for (int i = 0; i < mSentList.size(); i++) {
                bean = mSentList.get(i);
                if ((bean.state == MyDevWrapperBean.STATE_SUCC) && bean.deviceInfo.did.equals(event.mDevInfo.did)) {
                    bean.deviceInfo = event.mDevInfo.clone();
                    mAdapter.notifyItemChanged(i);
                    ELogUtils.w("jyq_add", "notifyItemChanged ---> " + JSON.toJSONString(bean));
                    break;
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * At least one success posts a change event with the true flag and checks the room's default
     * group; otherwise a plain change event is posted. Then the dialogs are chosen in order:
     * unauthorized devices of type 10058 first, then any unfinished device, and only when every
     * bean succeeded does the normal back run. An empty list also takes the normal back.
     */
    @Override
    protected void back() {
        boolean hasSucc = false;
        boolean allSucc = true;
        boolean ihgAuthCompleted = true;
        List<DeviceInfo> deletes = new ArrayList<>();
        for (MyDevWrapperBean bean : mSentList) {
            if (bean.state == MyDevWrapperBean.STATE_SUCC) {
                hasSucc = true;
            } else {
                allSucc = false;
            }
            // A device of this type with an empty token is collected for deletion. The dialog's
            // listener deletes those devices from storage before finishing.
            if (bean.deviceInfo.getType() == 10058
                && TextUtils.isEmpty(bean.deviceInfo.token)) {
                deletes.add(bean.deviceInfo);
                ihgAuthCompleted = false;
            }
        }
        if (hasSucc) {
            EventBus.getDefault().post(new EventDevChange(null, true));
            NewFixedGroupHelper.checkRoomDefaultGroup(StorageHelper.roomQueryById(null, mRoomId), false);
        } else {
            EventBus.getDefault().post(new EventDevChange(null));
        }
        if (!ihgAuthCompleted) {
            EAlertUtils.showSimpleDialog(getString(R.string.ihg_device_not_auth_msg), R.string.common_auth, R.string.common_cancel, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StorageHelper.devDelete(deletes);
                    finish();
                }
            });
        } else if (!allSucc) {
            EAlertUtils.showSimpleCancelDialog(getString(R.string.alert_add_dev_not_completed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            super.back();
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_add_dev;
    }

    /**
     * RecyclerView 的Adapter
     */
    class MyAdapter extends EBaseRecyclerAdapter<MyDevWrapperBean> {

        /**
         * The adapter reads mSentList directly, so beans added by the timer thread show up only
         * when mNotifyRunnable or notifyItemChanged runs.
         */
        public MyAdapter() {
            super(mSentList, R.layout.item_dev_scan);
        }

        /**
         * Succeeded rows hide the spinner and show controls that depend on the type. Rows still
         * pending show the spinner and the pairing text and hide the light controls.
         */
        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final MyDevWrapperBean bean = getItem(position);
            final DeviceInfo deviceInfo = bean.deviceInfo;

            holder.setText(R.id.tv_name, deviceInfo.name);
            holder.setImageResource(R.id.iv_type, deviceInfo.parseIcon());
            holder.setVisible(R.id.tv_ihg_wifi, false);
            if (bean.state == MyDevWrapperBean.STATE_SUCC) {
                holder.setVisible(R.id.progress_bar, false);
                holder.setVisible(R.id.tv_pair, false);
                // An AC gateway row shows its sub-device count in place of the room and has no
                // on/off controls.
                if (BLEControlHelper.isGatewayAc(deviceInfo)) {
                    holder.setVisible(R.id.rl_light, false);
                    holder.setVisible(R.id.tv_room, true);
                    holder.setText(R.id.tv_room, getString(R.string.ac_gateway_sub_cnt, deviceInfo.cnt));
                } else if (deviceInfo.isIhgType()) {
                    holder.setVisible(R.id.rl_light, false);
                    // A device of this kind without a token shows a button that opens the auth
                    // screen. One kind sends an empty SSID and password; the other sends a
                    // configuration type. A device with a token hides the button.
                    if (TextUtils.isEmpty(deviceInfo.token)) {
                        holder.setVisible(R.id.tv_ihg_wifi, true);
                        if (deviceInfo.isLineIhg()) {
                            holder.setOnClickListener(R.id.tv_ihg_wifi, new OnSingleClickListener() {
                                @Override
                                public void doOnClick(View v) {
                                    EActivityStartHelper.build(mActivity, DevAddIhgAuthActivity.class)
                                            .withString("TAG_WIFI_SSID", "")
                                            .withString("TAG_WIFI_PWD", "")
                                            .withParcelable("FLAG_DEV", deviceInfo)
                                            .navigation();
                                }
                            });
                        } else {
                            holder.setOnClickListener(R.id.tv_ihg_wifi, new OnSingleClickListener() {
                                @Override
                                public void doOnClick(View v) {
                                    EActivityStartHelper.build(mActivity, DevAddIhgAuthActivity.class)
                                            .withParcelable("FLAG_DEV", deviceInfo)
                                            .withString("TAG_CFG_TYPE", "TAG_CFG_TYPE_IHG")
                                            .navigation();
                                }
                            });
                        }
                    } else {
                        holder.setVisible(R.id.tv_ihg_wifi, false);
                    }
                } else {
                    // The on/off block is shown for lights and for type 43919. The listeners below
                    // are attached for every device that reaches this branch.
                    boolean isUMesh = BLEControlHelper.isLight(deviceInfo.getType())
                            || deviceInfo.getType() == 43919;
                    if (isUMesh) {
                        holder.setVisible(R.id.rl_light, true);
                    } else {
                        holder.setVisible(R.id.rl_light, false);
                    }
                    // Room 0 hides the room label. Any exception from the room lookup is printed,
                    // and the label keeps whatever it showed before.
                    if (mAdapter.getItem(position).deviceInfo.roomId != 0) {
                        try {
                            holder.setText(R.id.tv_room, BLEControlHelper.getInstance().getRoomById(mAdapter.getItem(position).deviceInfo.roomId).getName());
                            holder.setVisible(R.id.tv_room, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.setVisible(R.id.tv_room, false);
                    }
                    holder.setOnClickListener(R.id.tv_on, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            // Each tap pauses the timer's sending for 2 seconds, so the control
                            // command is not mixed with add requests. A light gets
                            // controlLightSingle; any other device gets a command built with
                            // genCommandWithType(0, 1).
                            pauseAddDevice(true);
                            mHandler.removeCallbacks(mResumeAddDeviceRunnable);
                            mHandler.postDelayed(mResumeAddDeviceRunnable, 2 * 1000);
                            if (BLEControlHelper.isLight(deviceInfo.getType())) {
                                BLEControlHelper.getInstance().controlLightSingle(deviceInfo, true);
                            } else {
                                BLEControlHelper.getInstance().controlDevSingle(deviceInfo.addr, BLEAcHelper.genCommandWithType(0, 1));
                            }
                        }
                    });
                    holder.setOnClickListener(R.id.tv_off, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            // Same as the on button, but it sends false to lights and
                            // genCommandWithType(0, 0) to other devices.
                            pauseAddDevice(true);
                            mHandler.removeCallbacks(mResumeAddDeviceRunnable);
                            mHandler.postDelayed(mResumeAddDeviceRunnable, 2 * 1000);
                            if (BLEControlHelper.isLight(deviceInfo.getType())) {
                                BLEControlHelper.getInstance().controlLightSingle(deviceInfo, false);
                            } else {
                                BLEControlHelper.getInstance().controlDevSingle(deviceInfo.addr, BLEAcHelper.genCommandWithType(0, 0));
                            }
                        }
                    });
                }
            } else {
                holder.setVisible(R.id.progress_bar, true);
                holder.setVisible(R.id.rl_light, false);
                holder.setVisible(R.id.tv_pair, true);
            }
        }
    }

    /**
     * Number of timer ticks in a row that skipped the start-scan. Only the timer thread reads and
     * writes it, and a tick that sends a start-scan resets it to 0.
     */
    private int unSendCnt = 0;

    /**
     * Wraps a DeviceInfo with its progress. A bean moves from STATE_INIT to STATE_SUCC, or through
     * STATE_NEED_SEND_GROUP when a heartbeat reports another group. The timer sends only
     * STATE_INIT beans as new and resends group addresses for STATE_NEED_SEND_GROUP beans.
     */
    public static class MyDevWrapperBean implements Cloneable {
        public static final int STATE_NEED_SEND_GROUP = 3;
        public static final int STATE_INIT = 0;
        public static final int STATE_SUCC = 2;
        boolean pwrState = true;
        public  int state     = STATE_INIT;
        /**
         * Set to 0 each time the timer resends this bean.
         */
        public  int reSendCnt = 0;//重发计次
        public DeviceInfo deviceInfo;

        public MyDevWrapperBean(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        protected MyDevWrapperBean clone() throws CloneNotSupportedException {
            return (MyDevWrapperBean) super.clone();
        }
    }
}
