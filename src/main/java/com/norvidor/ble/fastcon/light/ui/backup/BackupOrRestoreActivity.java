/*
 * Lets the user back up the current data to a server slot or restore it from a saved backup, with
 * the mode chosen by the FLAG_IS_BACKUP intent extra. Every visit starts with DownloadTask, which
 * fetches the existing backups into mFamilyList, the list shared with MyAdapter and the divider
 * decoration. In backup mode a successful download chains straight into BackupTask, so the tag
 * choice sees the current backups. In restore mode the sorted list is shown and RestoreTask
 * applies the selected entry. The text of mTvNext records which action its next click runs, and
 * mCanBack blocks leaving while a task is running.
 */
package com.norvidor.ble.fastcon.light.ui.backup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.helper.BackupHelper;
import com.norvidor.ble.fastcon.light.helper.BackupHelper.UploadResult;
import com.norvidor.ble.fastcon.light.helper.BackupHelper.UploadResult.DataBean;
import com.norvidor.ble.fastcon.light.helper.FamilySwitchHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.view.BLDialProgressView;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BackupOrRestoreActivity extends ETitleActivity {

    /**
     * Intent extra key read in initData; when it is absent the screen runs in restore mode.
     */
    public static final String                       FLAG_IS_BACKUP    = "FLAG_IS_BACKUP";
    private             RelativeLayout               mRlData;
    private             RecyclerView                 mRvContent;
    private             ClickTextView                mTvNext;
    private             MyAdapter                    mAdapter;
    private             LinearLayout                 mLlLoading;
    private             TextView                     mTvHint;
    private             BLDialProgressView           mVProgress;
    /**
     * Number of timer ticks since startProgressTimer, fed to the dial view; reaching 100 is
     * treated as a timeout.
     */
    private             int                          mProgressVal      = 0;
    private             Timer                        mTimer;
    private             TextView                     mTvUpdateTime;
    private             TextView                     mTvFail;
    private             LinearLayout                 mLlFail;
    /**
     * Last download response, kept so onPostExecute can read its status code for the 1012 check.
     */
    private             UploadResult                 mDownloadResult;
    /**
     * The one data list shared by the adapter and the divider decoration, so refilling it in
     * DownloadTask changes what both draw. It is ordered newest to oldest after each download.
     */
    private             ArrayList<DataBean>          mFamilyList       = new ArrayList<>();
    private             boolean                      mIsBackup;
    private             DownloadTask                 mDownloadTask;

    @Override
    protected void initData() {
        mIsBackup = getIntent().getBooleanExtra(FLAG_IS_BACKUP, false);
        setTitle(R.string.backup_restore_title);
    }

    @Override
    protected void initView() {
        mRlData = (RelativeLayout) findViewById(R.id.rl_data);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvNext = (ClickTextView) findViewById(R.id.tv_next);

        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
        mVProgress = (BLDialProgressView) findViewById(R.id.v_progress);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mTvUpdateTime = (TextView) findViewById(R.id.tv_time);

        mLlFail = (LinearLayout) findViewById(R.id.ll_fail);
        mTvFail = (TextView) findViewById(R.id.tv_fail);

        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration receives the same mFamilyList, so dividers follow the adapter's items.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mFamilyList, true, true,
                getResources().getColor(R.color.color_divide_line),
                2, 0, 5, 5));

        mRvContent.setAdapter(mAdapter);

        // The download runs on every open in both modes, because backup needs the existing tags
        // and restore needs the list to choose from.
        doDownload();
    }

    @Override
    protected void setListener() {
        // The button's label stands in for state. Close goes back, the backup label starts a
        // backup, restore starts a restore, and any other label (retry) downloads again. Changing
        // one of these strings changes which branch runs.
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mTvNext.getText().toString().equalsIgnoreCase(getString(R.string.common_pop_root))) {
                    back();
                } else if (mTvNext.getText().toString().equalsIgnoreCase(getString(R.string.backup_update))) {
                    doBackup();
                } else if (mTvNext.getText().toString().equalsIgnoreCase(getString(R.string.restore_now))) {
                    doRestore();
                } else {
                    doDownload();
                }
            }
        });
    }

    /**
     * Drives a fake progress dial for backup and restore. After a 100 ms delay it ticks once a
     * second, so about 100 s without stopProgressTimer being called shows the failure view with
     * Retry and allows back again.
     */
    private void startProgressTimer() {
        // Resetting the count and cancelling any earlier timer keep two timers from both advancing
        // the same dial.
        mProgressVal = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so view updates and mProgressVal changes
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressVal++;
                        mVProgress.setProgress(mProgressVal);
                        if (mProgressVal >= 100) {
                            stopProgressTimer();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRlData.setVisibility(View.GONE);
                                    mLlLoading.setVisibility(View.GONE);
                                    mLlFail.setVisibility(View.VISIBLE);
                                    mTvNext.setText(R.string.common_retry);
                                    mTvNext.setVisibility(View.VISIBLE);
                                    mCanBack = true;
                                }
                            });
                        }
                    }
                });
            }
        }, 100, 1000);
    }

    /**
     * Cancels without clearing mTimer; startProgressTimer always makes a fresh Timer, so a
     * cancelled one is never rescheduled.
     */
    private void stopProgressTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void doBackup() {
        new BackupTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    private void doDownload() {
        mDownloadTask = new DownloadTask();
        mDownloadTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    /**
     * Relies on at least one item being selected. DownloadTask selects position 0 before it shows
     * the restore label, and single-select mode keeps exactly one.
     */
    private void doRestore() {
        new RestoreTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR, mAdapter.getSelection().get(0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and cancels the download so their callbacks don't drive views after
        // destruction; the download dialog is dismissed here because its onPostExecute won't run
        // after cancel.
        stopProgressTimer();
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            if (mDownloadTask.mProgressDialog != null && mDownloadTask.mProgressDialog.isShowing()) {
                mDownloadTask.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Falls back to the raw server string when it can't be parsed. Otherwise it treats the parsed
     * time as UTC+8, subtracting 8 hours and then adding the device's current zone and DST
     * offsets. For example, 12:00 on a device at UTC+2 with no DST gives 12:00 − 8 h + 2 h =
     * 06:00.
     */
    private String getTimeStr(DataBean dataBean) {
        String updateTime = dataBean.updatetime;
        Date date = EDateUtils.strToYearDate(updateTime);
        if (date == null) {
            return updateTime;
        }
        Calendar gregorianCalendar = Calendar.getInstance();
        // The offsets are read before setTime, so they belong to the current moment, not to the
        // backup's date.
        int zoneOffset = gregorianCalendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = gregorianCalendar.get(Calendar.DST_OFFSET);
        gregorianCalendar.setTime(date);
        gregorianCalendar.add(Calendar.HOUR_OF_DAY, -8);
        // 加上时区即可
        gregorianCalendar.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
        return EDateUtils.getStringByFormat(gregorianCalendar.getTimeInMillis(), null);
    }

    /**
     * Case-insensitive match of a server tag against the downloaded backups, used to find a free
     * tag.
     */
    private boolean isContain(String tag) {
        for (DataBean bean : mFamilyList) {
            if (bean.mtag.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Backed directly by mFamilyList; single-select with auto-select means a tap moves the one
     * selection used by doRestore.
     */
    class MyAdapter extends EBaseRecyclerAdapter<DataBean> {

        public MyAdapter() {
            super(mFamilyList, R.layout.item_single_text_simple);
            setSingleSelectMode(true);
            setAutoSelect(true);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Items are labelled by their 1-based position in the sorted list, so the newest
            // backup is number 1.
            holder.setText(R.id.tv_name, getString(R.string.backup_show_name, (position + 1)));
            holder.setVisible(R.id.tv_room, true);
            holder.setText(R.id.tv_room, getTimeStr(getItem(position)));
            // The state icon shows whether this row is the current selection.
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor, 0);
        }
    }

    /**
     * Checked by both back() and onBackPressed, so system back and in-app back are both blocked
     * while a task holds it false.
     */
    private boolean mCanBack = true;

    class BackupTask extends AsyncTask<String, Void, UploadResult> {

        String mTag = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRlData.setVisibility(View.GONE);
            mLlFail.setVisibility(View.GONE);
            mTvNext.setVisibility(View.GONE);
            mLlLoading.setVisibility(View.VISIBLE);
            mTvHint.setText(R.string.backup_update_tips);
            mVProgress.setProgress(0);
            startProgressTimer();
            // Set last so the loading view is already visible when back is blocked.
            mCanBack = false;
        }

        @Override
        protected UploadResult doInBackground(String... strings) {
            // The loop doesn't stop at the first match, so the last unused tag in M_TAG_LIST order
            // wins. For tags A, B, C with only B in use, mTag ends as C.
            for (String tag : BackupHelper.M_TAG_LIST) {
                if (!isContain(tag)) {
                    mTag = tag;
                }
            }
            if (mTag == null) {
                // 所有标签已用，直接覆盖最后一个
                mTag = mFamilyList.get(mFamilyList.size() - 1).mtag;
            }
            return BackupHelper.getInstance().upload(mTag);
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            super.onPostExecute(result);

            stopProgressTimer();
            mCanBack = true;

            mLlLoading.setVisibility(View.GONE);
            mRlData.setVisibility(View.GONE);
            mLlFail.setVisibility(View.VISIBLE);
            mTvNext.setVisibility(View.VISIBLE);

            // Status 0 is success. Either way the result shows in the fail layout with the button
            // visible, so the user always has an action.
            if (result.status == 0) {
                mTvFail.setText(R.string.backup_upload_success);
                mTvFail.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_update_success, 0, 0);
                // This label makes the next click call back() instead of starting another task.
                mTvNext.setText(R.string.common_pop_root);

                for (int i = 0; i < BackupHelper.M_TAG_LIST.length; i++) {
                    if (mTag.equalsIgnoreCase(BackupHelper.M_TAG_LIST[i])) {
                        break;
                    }
                }
                // The shown time is the device's current date, not a time returned by the server.
                String label = String.format(getString(R.string.backup_success_tip), EDateUtils.getCurrentDate());
                mTvUpdateTime.setText(label);
            } else {
                mTvFail.setText(R.string.gateway_timer_error_get_data_fail);
                mTvFail.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_update_fail, 0, 0);
                // With Retry as the label, the click handler's fallthrough runs doDownload, which
                // in backup mode chains into a new backup.
                mTvNext.setText(R.string.common_retry);
            }
        }
    }

    class RestoreTask extends AsyncTask<DataBean, Void, FamilyBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRlData.setVisibility(View.GONE);
            mLlFail.setVisibility(View.GONE);
            mTvNext.setVisibility(View.GONE);
            mLlLoading.setVisibility(View.VISIBLE);
            mTvHint.setText(R.string.restore_update_tips);
            mVProgress.setProgress(0);
            startProgressTimer();
            mCanBack = false;
        }

        @Override
        protected FamilyBean doInBackground(DataBean... strings) {
            // Only a single selected backup is restored; any other argument count returns null,
            // and no family switch happens.
            if (strings != null && strings.length == 1) {
                DataBean bean = strings[0];
                // Writes the backup to the local database before parsing, so the family returned
                // below comes from the saved backup.
                BackupHelper.save2Database(bean);
                return BackupHelper.parseFirstRestoreFamily(bean);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FamilyBean family) {
            super.onPostExecute(family);
            stopProgressTimer();

            mLlLoading.setVisibility(View.GONE);
            mRlData.setVisibility(View.GONE);
            mLlFail.setVisibility(View.GONE);
            mTvNext.setVisibility(View.VISIBLE);

            if (family != null) {
                FamilySwitchHelper.switchFamily(mActivity, family);
            }

            // mCanBack must be true before back(), because back() is ignored while it is false;
            // the screen closes whether or not the restore returned a family.
            mCanBack = true;
            back();
        }
    }

    class DownloadTask extends AsyncTask<String, Void, UploadResult> {

        /**
         * Kept as a field so onDestroy can dismiss it if the task is cancelled.
         */
        private BLProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRlData.setVisibility(View.GONE);
            mLlFail.setVisibility(View.GONE);
            mTvNext.setVisibility(View.GONE);
            // The loading dial is hidden here; only the modal dialog marks the download.
            mLlLoading.setVisibility(View.GONE);
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
            mCanBack = false;
        }

        @Override
        protected UploadResult doInBackground(String... strings) {

            mDownloadResult = BackupHelper.getInstance().download();

            // Cleared even on failure, so a failed download leaves an empty list instead of stale
            // entries.
            mFamilyList.clear();
            if (mDownloadResult.data != null) {
                mFamilyList.addAll(mDownloadResult.data);

                // 时间 新的 to 老的
                Collections.sort(mFamilyList, new Comparator<DataBean>() {
                    @Override
                    public int compare(DataBean o1, DataBean o2) {
                        // Compares the raw time strings in descending order, so newest comes first
                        // only when the server format sorts as text.
                        return o2.updatetime.compareTo(o1.updatetime);
                    }
                });
            }

            return mDownloadResult;
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            super.onPostExecute(result);

            mProgressDialog.dismiss();
            mCanBack = true;

            // A success status with a null data list takes the failure branch, not the empty-list
            // branch.
            if (result.status == 0 && result.data != null) {
                if (mIsBackup) {
                    // Backup mode skips the list entirely, and the new backup's tag is chosen from
                    // the list just downloaded.
                    doBackup();
                } else {
                    mTvNext.setVisibility(View.VISIBLE);
                    if (mFamilyList.isEmpty()) {
                        mRlData.setVisibility(View.GONE);
                        mLlLoading.setVisibility(View.GONE);
                        mLlFail.setVisibility(View.VISIBLE);
                        mTvFail.setText(R.string.backup_empty);
                        mTvFail.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.pic_default_empty, 0, 0);
                        // With no backups there is nothing to restore, so the button offers to
                        // create a backup.
                        mTvNext.setText(R.string.backup_update);
                    } else {
                        mRlData.setVisibility(View.VISIBLE);
                        mLlFail.setVisibility(View.GONE);
                        mLlLoading.setVisibility(View.GONE);
                        // Selecting the first, newest item guarantees that doRestore finds a
                        // selection.
                        mAdapter.selectPosition(0);
                        mTvNext.setText(R.string.restore_now);
                    }
                }
            } else {
                mRlData.setVisibility(View.GONE);
                mLlLoading.setVisibility(View.GONE);
                mLlFail.setVisibility(View.VISIBLE);
                mTvNext.setVisibility(View.VISIBLE);
                // Math.abs lets either sign of 1012 trigger the dialog. Its OK button unregisters
                // the cached account, returns to MainActivity with clear-top and single-top flags,
                // and finishes this screen.
                if (Math.abs(mDownloadResult.status) == 1012) {
                    EAlertUtils.showSimpleDialog(getString(R.string.common_error_1012), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BLAccountCacheHelper.userInfo().unregister();
                            EActivityStartHelper.build(mActivity, MainActivity.class)
                                    .addFlag(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .navigation();
                            finish();
                        }
                    });
                } else {
                    mTvFail.setText(R.string.gateway_timer_error_get_data_fail);
                    mTvNext.setText(R.string.common_retry);
                }
            }
        }
    }

    /**
     * Wraps the base back() so in-app navigation is also blocked while mCanBack is false.
     */
    @Override
    protected void back() {
        if (mCanBack) {
            super.back();
        }
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_backup_or_restore;
    }
}
