/*
 * Shows a bottom dialog for editing one work-time span's start and end with hour and minute
 * wheels. The Start and Stop tabs choose which end the wheels edit through the static isStart, and
 * each wheel change writes straight into the given BLEWorkTimeInfo and updates the preview text.
 * Save or Delete sets the span's enable flag and runs SendCmdTask, which copies the span into the
 * matching entry of the shared BLERadar24GAllInfo, sets its switch on and posts
 * EventRadar24gTimeSpanSettingChanged. No device command is sent here; the activity's save button
 * sends it.
 */
package com.norvidor.ble.fastcon.light.ui.radar24g;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.com.broadlink.blelight.bean.BLERadar24GAllInfo;
import cn.com.broadlink.blelight.bean.BLEWorkTimeInfo;
import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class Radar24gTimeSpanSettingHelper {

    /**
     * Static, so all dialogs share it; show resets it to true so that each dialog opens on the
     * start time.
     */
    private static boolean isStart = true;

    /**
     * A null span returns without showing a dialog. Wheel changes write into timeSetting at once,
     * before Save or Delete is tapped.
     */
    public static void show(final Activity activity, final BLEWorkTimeInfo timeSetting, final BLERadar24GAllInfo timerAllInfo) {
        if (null == timeSetting) {
            return;
        }
        View contentView = activity.getLayoutInflater().inflate(R.layout.view_time_span_setting, null);
        final TextView mTvVal = contentView.findViewById(R.id.tv_val);
        final TextView mTvStart = contentView.findViewById(R.id.tv_start);
        final TextView mTvStop = contentView.findViewById(R.id.tv_stop);
        final TextView tvSave = contentView.findViewById(R.id.tv_save);
        final TextView tvDelete = contentView.findViewById(R.id.tv_delete);
        final NumberPicker mVWheelHour = contentView.findViewById(R.id.v_wheel_hour);
        final NumberPicker mVWheelMin = contentView.findViewById(R.id.v_wheel_min);

        // Hours range from 0 to 23 and minutes from 0 to 59, matching the stored span fields.
        mVWheelHour.setMaxValue(23);
        mVWheelHour.setMinValue(0);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        mVWheelHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mVWheelHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        mVWheelMin.setMaxValue(59);
        mVWheelMin.setMinValue(0);
        mVWheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mVWheelMin.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        isStart = true;
        setState(activity, mTvStart, mTvStop, true);
        mVWheelHour.setValue(timeSetting.hourStart);
        mVWheelMin.setValue(timeSetting.minStart);
        refreshView(timeSetting, mTvVal);
        mTvStart.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The wheels load the stored start values before the start mode is selected.
                mVWheelHour.setValue(timeSetting.hourStart);
                mVWheelMin.setValue(timeSetting.minStart);
                setState(activity, mTvStart, mTvStop, true);
            }
        });

        mTvStop.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mVWheelHour.setValue(timeSetting.hourEnd);
                mVWheelMin.setValue(timeSetting.minEnd);
                setState(activity, mTvStart, mTvStop, false);
            }
        });

        mVWheelHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // In stop mode, turning the hour wheel to 18 sets hourEnd to 18; in start mode it
                // sets hourStart.
                if (isStart) {
                    timeSetting.hourStart = newVal;
                } else {
                    timeSetting.hourEnd = newVal;
                }
                refreshView(timeSetting, mTvVal);
            }
        });

        mVWheelMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (isStart) {
                    timeSetting.minStart = newVal;
                } else {
                    timeSetting.minEnd = newVal;
                }
                refreshView(timeSetting, mTvVal);
            }
        });

        final Dialog alert = EBottomAlert.createAlert(activity, contentView);

        // Dismisses the dialog; the success toast is handed this callback, and the failure branch
        // calls it directly.
        final SimpleCallback<Boolean> callback = new SimpleCallback<Boolean>() {
            @Override
            public void onCallback(Boolean param) {
                alert.dismiss();
            }
        };

        tvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Delete only marks the span disabled and keeps its times, so the activity then
                // shows the not-set label.
                timeSetting.enable = 0;
                new SendCmdTask(activity, timeSetting, callback, timerAllInfo).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        tvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                timeSetting.enable = 1;
                new SendCmdTask(activity, timeSetting, callback, timerAllInfo).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        EBottomAlert.showFullBottom(alert);
    }

    private static void refreshView(BLEWorkTimeInfo bean, TextView tvVal) {
        tvVal.setText(bean.parseTime());
    }

    /**
     * The active tab is drawn in the theme colour at 18 sp and the other tab in light grey at 14
     * sp.
     */
    private static void setState(Activity activity, TextView mTvStart, TextView mTvStop, boolean isStart) {
        Radar24gTimeSpanSettingHelper.isStart = isStart;

        mTvStart.setTextColor(activity.getResources().getColor(isStart ? R.color.theme_normal : R.color.text_gray_light));
        mTvStop.setTextColor(activity.getResources().getColor(isStart ? R.color.text_gray_light : R.color.theme_normal));

        mTvStart.setTextSize(TypedValue.COMPLEX_UNIT_SP, isStart ? 18 : 14);
        mTvStop.setTextSize(TypedValue.COMPLEX_UNIT_SP, isStart ? 14 : 18);
    }

    /**
     * Merges one edited span into the shared settings and notifies the activity through EventBus.
     */
    private static class SendCmdTask extends AsyncTask<Void, Void, Boolean> {

        private Activity                activity;
        private BLEWorkTimeInfo        timeSetting;
        private SimpleCallback<Boolean> callback;
        private BLERadar24GAllInfo timerAllInfo;
        private BLProgressDialog        mProgressDialog;

        public SendCmdTask(Activity activity, BLEWorkTimeInfo timeSetting, SimpleCallback<Boolean> callback, BLERadar24GAllInfo timerAllInfo) {
            this.activity = activity;
            this.timeSetting = timeSetting;
            this.callback = callback;
            this.timerAllInfo = timerAllInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(activity);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            for(BLEWorkTimeInfo bleWorkTimeInfo : timerAllInfo.schedInfoList){
                // Entries are matched by their index field, not by list position; when timeSetting
                // is itself that entry, the copy leaves it unchanged.
                if(bleWorkTimeInfo.index  == timeSetting.index){
                    bleWorkTimeInfo.enable = timeSetting.enable;
                    bleWorkTimeInfo.minStart = timeSetting.minStart;
                    bleWorkTimeInfo.hourStart = timeSetting.hourStart;
                    bleWorkTimeInfo.minEnd = timeSetting.minEnd;
                    bleWorkTimeInfo.hourEnd = timeSetting.hourEnd;
                }
            }
            // Any save or delete turns the overall switch on.
            timerAllInfo.onOff = 1;
            // This is posted from the background thread; the activity's MAIN-mode subscriber
            // receives it on the UI thread.
            EventBus.getDefault().post(new EventRadar24gTimeSpanSettingChanged(timerAllInfo));

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (! aBoolean) {
                mProgressDialog.dismiss();
                if (null != callback) {
                    callback.onCallback(false);
                }
            } else {
                // On success the progress dialog shows a success toast and is handed the callback
                // that dismisses the edit dialog, with 500 as the delay value.
                mProgressDialog.toastShow(activity.getString(R.string.common_exe_success), R.mipmap.icon_success, callback, 500);
            }
        }
    }

}
