/*
 * Shows a bottom-sheet dialog for editing one radar work-time span (start and end hour and minute)
 * and writes that span back into the full timer set. The start and stop tabs share one pair of
 * hour and minute wheels. The static isStart flag decides whether a wheel change goes to the start
 * or the end fields, and setState both sets that flag and restyles the tabs. Save and delete set
 * enable to 1 or 0 and run SendCmdTask, which copies the span onto the matching entry of
 * timerAllInfo and posts an EventBus event. Wheel changes are written straight into the passed
 * BLEWorkTimeInfo, so they stay in that object even when the dialog is closed without saving.
 */
package com.norvidor.ble.fastcon.light.ui.radar;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.broadlink.blelight.bean.BLEWorkTimeInfo;
import cn.com.broadlink.blelight.bean.BLEWorkTimerAllInfo;
import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RadarTimeSpanSettingHelper {

    /**
     * Static, so it is shared by every dialog this helper opens; show resets it to true so each
     * new dialog starts on the start tab.
     */
    private static boolean isStart = true;

    public static void show(Activity activity, final BLEWorkTimeInfo timeSetting, final BLEWorkTimerAllInfo timerAllInfo) {

        // With no span to edit, no dialog is shown.
        if (timeSetting == null) {
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.view_time_span_setting, null);
        TextView mTvVal = view.findViewById(R.id.tv_val);
        TextView mTvStart = view.findViewById(R.id.tv_start);
        TextView mTvStop = view.findViewById(R.id.tv_stop);
        TextView tvSave = view.findViewById(R.id.tv_save);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        NumberPicker mVWheelHour = view.findViewById(R.id.v_wheel_hour);
        NumberPicker mVWheelMin = view.findViewById(R.id.v_wheel_min);

        // Hours run 0 to 23 and minutes 0 to 59; blocking descendant focus keeps the picker's
        // inner text field from taking focus.
        mVWheelHour.setMaxValue(23);
        mVWheelHour.setMinValue(0);
        mVWheelHour.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mVWheelHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Plain digits without zero padding, so 5 shows as "5"; Locale.ENGLISH keeps
                // Western digits whatever the device locale.
                return String.format(Locale.ENGLISH, "%d", i);
            }
        });

        mVWheelMin.setMaxValue(59);
        mVWheelMin.setMinValue(0);
        mVWheelMin.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mVWheelMin.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format(Locale.ENGLISH, "%d", i);
            }
        });

        // The start tab is made active and its stored time is loaded into the wheels before any
        // listener is attached.
        isStart = true;
        setState(activity, mTvStart, mTvStop, true);
        mVWheelHour.setValue(timeSetting.hourStart);
        mVWheelMin.setValue(timeSetting.minStart);
        refreshView(timeSetting, mTvVal);

        mTvStart.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Each tab loads its own stored pair into the shared wheels, so switching tabs
                // shows that tab's last edited time.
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
                // For example, on the stop tab, turning the hour wheel to 18 sets hourEnd to 18,
                // and the summary text is refreshed.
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

        final Dialog alert = EBottomAlert.createAlert(activity, view);

        // The only action is closing the dialog; SendCmdTask receives it and invokes it through
        // the success toast, or directly on failure.
        final SimpleCallback callback = new SimpleCallback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                alert.dismiss();
            }
        };

        tvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Delete does not remove the entry; it sends the same span with enable set to 0.
                timeSetting.enable = 0;
                SendCmdTask task = new SendCmdTask(activity, timeSetting, callback, timerAllInfo);
                task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        tvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                timeSetting.enable = 1;
                SendCmdTask task = new SendCmdTask(activity, timeSetting, callback, timerAllInfo);
                task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });

        EBottomAlert.showFullBottom(alert);
    }

    /**
     * Redraws the summary with the span's parseTime text after each wheel change.
     */
    private static void refreshView(BLEWorkTimeInfo timeSetting, TextView mTvVal) {
        mTvVal.setText(timeSetting.parseTime());
    }

    /**
     * The active tab gets the theme color at 18sp and the other tab gray at 14sp; this also sets
     * isStart, which routes the wheel listeners.
     */
    private static void setState(Activity activity, TextView mTvStart, TextView mTvStop, boolean start) {
        isStart = start;
        mTvStart.setTextColor(activity.getResources().getColor(start ? R.color.theme_normal : R.color.text_gray_light));
        mTvStop.setTextColor(activity.getResources().getColor(start ? R.color.text_gray_light : R.color.theme_normal));
        mTvStart.setTextSize(TypedValue.COMPLEX_UNIT_SP, start ? 18 : 14);
        mTvStop.setTextSize(TypedValue.COMPLEX_UNIT_SP, start ? 14 : 18);
    }

    /**
     * Shows a progress dialog on the UI thread, applies the span to the shared timer set in the
     * background, then reports success on the UI thread.
     */
    private static class SendCmdTask extends AsyncTask<Void, Void, Boolean> {

        private Activity activity;
        private BLEWorkTimeInfo timeSetting;
        private SimpleCallback<Boolean> callback;
        private BLProgressDialog mProgressDialog;
        private BLEWorkTimerAllInfo timerAllInfo;

        public SendCmdTask(Activity activity, BLEWorkTimeInfo timeSetting, SimpleCallback<Boolean> callback, BLEWorkTimerAllInfo timerAllInfo) {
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
        protected Boolean doInBackground(Void... voids) {

            // Entries are matched by index, and every entry with an equal index is overwritten; if
            // none matches, the list stays unchanged but the event is still posted.
            for (BLEWorkTimeInfo info : timerAllInfo.schedInfoList) {
                if (info.index == timeSetting.index) {
                    info.enable = timeSetting.enable;
                    info.minStart = timeSetting.minStart;
                    info.hourStart = timeSetting.hourStart;
                    info.minEnd = timeSetting.minEnd;
                    info.hourEnd = timeSetting.hourEnd;
                }
            }

            // lcTime is reset and res is set to 1 before posting, and the event carries the whole
            // timerAllInfo, so subscribers receive every span rather than only the edited one.
            timerAllInfo.lcTime.init();
            timerAllInfo.lcTime.res = 1;
            EventBus.getDefault().post(new EventRadarTimeSpanSettingChanged(timerAllInfo));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                mProgressDialog.dismiss();
                if (callback != null) {
                    callback.onCallback(false);
                }
                return;
            }
            // The success toast is given the callback, which is how the editing dialog gets
            // closed.
            mProgressDialog.toastShow(activity.getString(R.string.common_exe_success), R.mipmap.icon_success, callback, 500);
        }
    }

}
