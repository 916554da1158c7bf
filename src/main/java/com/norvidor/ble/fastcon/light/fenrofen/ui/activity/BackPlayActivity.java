/*
 * Shows one camera's SD-card recordings for a chosen day and plays the one the user picks. If the
 * device controller is connected at start, initData runs checkSdCardState, then
 * getVideoRecordByDay, then splitByHour, then notifyRecordListData; picking a date in the calendar
 * dialog reruns the query from getVideoRecordByDay. Playback starts when an OnPlayRecordEvent
 * arrives through EventBus, which is registered in initView and unregistered in onDestroy. The
 * orientation watcher is enabled only while records are shown, and doOrientationChanged switches
 * the screen between its portrait layout and fullscreen. UI changes made from SDK callbacks are
 * posted through runOnUiThread.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.base.BLDateUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnPlayRecordEvent;
import com.norvidor.ble.fastcon.light.fenrofen.logic.OpenSDKUtil;
import com.norvidor.ble.fastcon.light.fenrofen.logic.RecordItemData;
import com.norvidor.ble.fastcon.light.fenrofen.player.BackPlayView;
import com.norvidor.ble.fastcon.light.fenrofen.player.OnPlaybackListener;
import com.norvidor.ble.fastcon.light.fenrofen.player.OnRecordListener;
import com.norvidor.ble.fastcon.light.fenrofen.ui.adapter.HistoryRecordAdapter;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.calendar.bean.DateBean;
import com.norvidor.ble.fastcon.light.view.calendar.dialog.BLCalendarViewDialog;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.SDCardInfo;
import com.fenrofen.sdk.bean.VideoTimeRecord;
import com.fenrofen.sdk.callback.ISDCardFormatCallback;
import com.fenrofen.sdk.callback.ISDCardInfoCallback;
import com.fenrofen.sdk.listener.FenrofenDeviceListener;
import com.fenrofen.sdk.utils.FenrofenDeviceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**已存在的视频查看
 *
 */
public class BackPlayActivity extends BaseCameraActivity {

    /**
     * Backing list given to HistoryRecordAdapter; it is cleared and refilled in place so the
     * adapter keeps the same list reference.
     */
    private final List<RecordItemData> mDataList = new ArrayList<>();
    /**
     * Flat records from the last day query; splitByHour reverses this list in place.
     */
    private final List<VideoTimeRecord> mRecordList = new ArrayList<>();

    private ViewGroup mGroupTitleBar;
    private ImageView mIvBack;
    private ImageView mIvRight;
    private TextView mTvTitle;
    private BackPlayView mPlayerView;

    private ViewGroup mGroupCamera;
    private ViewGroup mGroupPlayerTop;
    private ViewGroup mGroupPlayerBottom;
    private ViewGroup mGroupEmpty;
    private ConstraintLayout mGroupNoHistory;
    private LinearLayout mGroupHasHistory;
    private ImageView mIvFullscreen;
    private ImageView mIvCalendar;
    private RecyclerView mRvHistory;

    private BLProgressDialog mProgressDialog;
    private HistoryRecordAdapter mRecordAdapter;

    /**
     * Date of the current query, shown preselected when the calendar dialog opens.
     */
    private Date mQueryHistoryDate;
    /**
     * Holds the queried year, month and day; getVideoRecordByDay reads those fields and
     * startBackPlay hands the whole calendar to the player.
     */
    private Calendar mHistoryCalendar;
    /**
     * Record now playing, kept so that a repeated event for the same record is ignored.
     */
    private VideoTimeRecord mCurrentRecord;


    @Override
    protected void initView() {
        mGroupTitleBar = findViewById(R.id.rl_title_bar);
        mIvBack = findViewById(R.id.iv_back);
        mIvRight = findViewById(R.id.iv_right);
        mTvTitle = findViewById(R.id.tv_title);
        mGroupCamera = findViewById(R.id.ll_group_camera);
        mGroupPlayerTop = findViewById(R.id.group_player_top);
        mIvCalendar = findViewById(R.id.iv_calendar);
        mPlayerView = findViewById(R.id.player_view);
        mGroupPlayerBottom = findViewById(R.id.group_player_bottom);
        mGroupNoHistory = findViewById(R.id.group_no_history);
        mGroupHasHistory = findViewById(R.id.group_has_history);
        mIvFullscreen = findViewById(R.id.cb_fullscreen);
        mRvHistory = findViewById(R.id.rp_bottom);
        mGroupEmpty = findViewById(R.id.group_empty);

        // The player spans the full width, and its height comes from getRatioHeight.
        ViewGroup.LayoutParams layoutParams = mPlayerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = getRatioHeight();
        mPlayerView.setLayoutParams(layoutParams);
        // The player view gets the same orientation watcher that the fullscreen button and the
        // show methods use.
        mPlayerView.setOrientationWatcher(mOrientationWatcher);

        mRvHistory.setLayoutManager(new LinearLayoutManager(this));
        mProgressDialog = BLProgressDialog.createDialog(this);
        // Paired with the unregister in onDestroy; onEventReceive only gets events between these
        // two calls.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initData() {
        super.initData();
        mTvTitle.setText(mDeviceInfo.name);

        // The calendar starts at the current time, so the first query is for today.
        mHistoryCalendar = Calendar.getInstance();
        mQueryHistoryDate = mHistoryCalendar.getTime();
        // When not connected, no SD-card check or query runs here, and the list stays unloaded
        // until a date is picked.
        if(mDeviceController.isConnected()){
            checkSdCardState();
        }
    }

    @Override
    protected void doOrientationChanged() {
        // Portrait restores the title bar and player panels; any other value, landscape or reverse
        // landscape, hides them for fullscreen.
        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mGroupTitleBar.setVisibility(View.VISIBLE);
            mGroupPlayerTop.setVisibility(View.VISIBLE);
            mGroupPlayerBottom.setVisibility(View.VISIBLE);
            syncViewState();

            fullScreen(false);
            mPlayerView.smallScreen();
        } else {
            mGroupTitleBar.setVisibility(View.GONE);
            mGroupPlayerTop.setVisibility(View.GONE);
            mGroupPlayerBottom.setVisibility(View.GONE);

            fullScreen(true);
            mPlayerView.fullScreen();
        }
        // The surface is resized after either branch, because the player's container has just
        // changed size.
        resizeSurface(mPlayerView);
    }


    @Override
    protected void setListener() {
        initCameraListener();

        mIvBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                onBackPressed();
            }
        });

        mIvRight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Playback is paused before the device detail screen opens.
                mPlayerView.pausePlay();
                EActivityStartHelper.build(BackPlayActivity.this, DevDetailActivity.class)
                        .withParcelable(DevDetailActivity.FLAG_DATA, mDeviceInfo)
                        .navigation();
            }
        });

        mIvFullscreen.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // setLandscape has an effect only while the watcher's current orientation is
                // portrait or unspecified.
                mOrientationWatcher.setLandscape();
            }
        });

        mIvCalendar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The dialog limits selection to the range from the fixed start date to today,
                // with all dates passed as "yyyy.MM.dd" strings.
                BLCalendarViewDialog calendarDialog = new BLCalendarViewDialog.Builder()
                        .setTitle(BackPlayActivity.this.getString(R.string.camera_select_date))
                        .setYearMonthFormat(BackPlayActivity.this.getString(R.string.date_select_content))
                        .setWeekDay(new String[]{
                                BackPlayActivity.this.getString(R.string.date_sunday),
                                BackPlayActivity.this.getString(R.string.date_monday),
                                BackPlayActivity.this.getString(R.string.date_tuesday),
                                BackPlayActivity.this.getString(R.string.date_wednesday),
                                BackPlayActivity.this.getString(R.string.date_thursday),
                                BackPlayActivity.this.getString(R.string.date_friday),
                                BackPlayActivity.this.getString(R.string.date_saturday)})
                        //日期格式"yyyy.MM.dd"
                        .setSelectTime(BLDateUtils.getStringByFormat(mQueryHistoryDate, "yyyy.MM.dd"))
                        //日期格式"yyyy.MM.dd"
                        .setStartEndDate(new String[]{"2022.1.1", BLDateUtils.getStringByFormat(new Date(), "yyyy.MM.dd")})
                        .setConfirmText(BackPlayActivity.this.getString(R.string.common_sure))
                        .setOnCalendarDataChooseListener(new BLCalendarViewDialog.OnCalendarDataChooseListener() {
                            @Override
                            public void onChoose(DateBean date) {
                                // getSolar() is read as year, 1-based month and day; the month is
                                // reduced by one for Calendar, so March arrives as 3 and is stored
                                // as 2. The time-of-day fields keep their earlier values.
                                mHistoryCalendar.set(Calendar.YEAR, date.getSolar()[0]);
                                mHistoryCalendar.set(Calendar.MONTH, date.getSolar()[1] - 1);
                                mHistoryCalendar.set(Calendar.DATE, date.getSolar()[2]);
                                mQueryHistoryDate = mHistoryCalendar.getTime();
                                // The new day is queried directly, without checking the SD card
                                // again.
                                getVideoRecordByDay();
                            }
                        }).builder();
                calendarDialog.showDialog(getSupportFragmentManager());
            }
        });
    }

    private void initCameraListener() {
        mPlayerView.setPlaybackListener(new OnPlaybackListener() {
            @Override
            public void onPlaybackChanged(boolean isPlaying) {

            }
        });

        mPlayerView.setRecordListener(new OnRecordListener() {
            @Override
            public void onRecord(boolean isRecording) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean autoConnectCamera() {
        return false;
    }

    @Override
    public int provideLayout() {
        return R.layout.activity_backplay;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(OnPlayRecordEvent event){
        // The first event, or an event whose record compares unequal to the current one, replaces
        // mCurrentRecord and starts playback; a record that compares equal is only logged.
        boolean checkSame = true;
        if(mCurrentRecord==null){
            mCurrentRecord = event.mRecordFile;
            checkSame = false;
        } else if(mCurrentRecord.compareTo(event.mRecordFile) == 0){
            checkSame = true;
        } else{
            mCurrentRecord = event.mRecordFile;
            checkSame = false;
        }

        if(!checkSame){
            startBackPlay(mCurrentRecord);
            // The adapter is told which record is now playing.
            mRecordAdapter.notifyPlayChanged(mCurrentRecord);
        } else{
            ELogUtils.e(TAG, "点击同个录像文件");
        }

    }

    private void checkSdCardState() {
        FenrofenUser.getInstance().getSDCardInfo(new ISDCardInfoCallback() {
            @Override
            public void onSuccess(SDCardInfo sdCardInfo) {
                final int sdStatus = sdCardInfo.getSdStatus();
                // Only status 1 is treated as card present; any other value is shown in a toast,
                // and the empty view is displayed.
                if (sdStatus == 1) {
                    ELogUtils.d(TAG, "checkSdCardState -> sd已插入");
                    // This is called directly from the SDK callback; getVideoRecordByDay posts its
                    // own UI work.
                    getVideoRecordByDay();
                } else {
                    ELogUtils.d(TAG, "checkSdCardState -> sd未插入");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EToastUtils.show("Sdcard error:" + sdStatus);
                            showNoSdcard();
                        }
                    });
                }

            }

            @Override
            public void onFailed(int errorcode, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EToastUtils.show("errorCode:" + errorcode);
                        showNoSdcard();
                    }
                });
            }
        });
    }

    private void getVideoRecordByDay(){
        int year = mHistoryCalendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so January (0) is sent as 1; splitByHour gets this same
        // 1-based month and subtracts one again.
        int month = mHistoryCalendar.get(Calendar.MONTH) + 1;
        int day = mHistoryCalendar.get(Calendar.DAY_OF_MONTH);
        ELogUtils.d(TAG, "getVideoRecordByDay -> 查询录像日期:" + year + ","+month + ","+day);
        //正在查询
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });

        mDeviceController.getPlaybackVideoTimesInDay(year, month, day, 0, new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is dismissed first, on success and on failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });

                ArrayList<VideoTimeRecord> sdCardVideoRecords = FenrofenDeviceUtil.getSDCardVideoRecords(response);
                // The list is cleared and refilled on the callback's thread; an empty result shows
                // the no-history view instead of a list.
                mRecordList.clear();
                mRecordList.addAll(sdCardVideoRecords);
                if (!mRecordList.isEmpty()) {
                    splitByHour(mRecordList, year, month, day);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoHistory();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String ret) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        showNoHistory();
                    }
                });
            }
        });
    }

    /**
     * 按照回放时间片段进行时间聚合分组
     */
    private void splitByHour(List<VideoTimeRecord> videoList, int year, int month, int day) {
        ELogUtils.d(TAG, "createListData -> video size:" + videoList.size());
        final List<RecordItemData> recordList = new ArrayList<>();
        RecordItemData hourGroup = null;

        int lastStartHour = -1;
        Collections.reverse(videoList);
        for (VideoTimeRecord videoTimeRecord : videoList) {
            Calendar calendar = Calendar.getInstance();
            // Each record's start time is placed on the queried date, to compare against now in
            // getGapCount and to format the title.
            calendar.set(year, month - 1, day, videoTimeRecord.StartHour, videoTimeRecord.StartMinute, videoTimeRecord.StartSecond);
            int startHour = videoTimeRecord.StartHour;
            if (lastStartHour != startHour) {
                hourGroup = new RecordItemData();
                hourGroup.dataList = new ArrayList<>();
                hourGroup.dataList.add(videoTimeRecord);
                // When getGapCount returns 0 the title is only the hour, not zero-padded, so hour
                // 9 gives "9:00"; otherwise the date is put in front, as in "yyyy-MM-dd 9:00".
                int gapCount = OpenSDKUtil.getGapCount(Calendar.getInstance(), calendar);
                if(gapCount == 0){
                    hourGroup.titleTime = startHour + ":00";
                } else{
                    String dateTime = BLDateUtils.getStringByFormat(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
                    // The formatted text is split at the space between date and time; if it does
                    // not give exactly two parts, the hour-only title is used.
                    String[] parts = dateTime.split(" ");//0:日期,1:时间
                    if(parts.length==2){
                        hourGroup.titleTime = parts[0] + " " + startHour + ":00";
                    } else{
                        hourGroup.titleTime = startHour + ":00";
                    }
                }
                recordList.add(hourGroup);
                lastStartHour = startHour;
            } else {
                // hourGroup is set on the first record, because lastStartHour starts at -1 and no
                // hour matches it. This guard only covers that invariant.
                if(hourGroup!=null){
                    hourGroup.dataList.add(videoTimeRecord);
                }
            }
        }

        // Posted to the UI thread, since this runs inside the SDK success callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlayerUI();
                notifyRecordListData(recordList);
            }
        });
    }

    /**
     * The adapter is created with the first result; later results reuse it and only call
     * notifyDataSetChanged.
     */
    private void notifyRecordListData(List<RecordItemData> recordList) {
        mDataList.clear();
        mDataList.addAll(recordList);
        if (mRecordAdapter == null) {
            mRecordAdapter = new HistoryRecordAdapter(mDataList);
            mRvHistory.setAdapter(mRecordAdapter);
        } else {
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    private void syncViewState() {

    }

    private void startBackPlay(VideoTimeRecord recordFile) {
        // Passes the calendar holding the queried day; its time-of-day fields are whatever it
        // currently holds.
        mPlayerView.startPlay(recordFile, mHistoryCalendar);
    }

    private void formatSdcard() {
        //SD卡格式化
        FenrofenUser.getInstance().startSDCardFormat(new ISDCardFormatCallback() {
            @Override
            public void onSuccess() {
                ELogUtils.d(TAG, "formatSdcard -> onSuccess");

            }

            @Override
            public void onFailed(int errorcode, String error) {
                ELogUtils.d(TAG, "formatSdcard -> onFailed ：" + error);
            }
        });
    }


    private void showPlayerUI() {
        // Rotation is enabled only here, so fullscreen by tilting is possible only while there are
        // records to play.
        mOrientationWatcher.enable();
        mGroupEmpty.setVisibility(View.GONE);
        mGroupCamera.setVisibility(View.VISIBLE);
        mGroupNoHistory.setVisibility(View.GONE);
        mGroupHasHistory.setVisibility(View.VISIBLE);
    }

    private void showNoSdcard(){
        // The watcher is disabled and the whole camera area is hidden in favour of the empty view.
        mOrientationWatcher.disable();
        mGroupCamera.setVisibility(View.GONE);
        mGroupEmpty.setVisibility(View.VISIBLE);
    }

    private void showNoHistory(){
        // The camera area stays visible, but the history list is swapped for the no-history panel,
        // and rotation is disabled.
        mOrientationWatcher.disable();
        mGroupEmpty.setVisibility(View.GONE);
        mGroupCamera.setVisibility(View.VISIBLE);
        mGroupHasHistory.setVisibility(View.GONE);
        mGroupNoHistory.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy(), so no event is delivered to the activity while it
        // is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
