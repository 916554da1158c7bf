/*
 * Shows a bottom dialog with three wheels for hours, minutes and seconds. The wheels start from a
 * total number of seconds, and on save the chosen total is handed back to the callback. The wheels
 * are set up first, then the dialog is created so the button listeners can close it, and finally
 * the dialog is shown.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

public class SelectTimeHmsDialogHelper {

    public static void show(Activity context, int val, final SimpleCallback<Integer> callback) {
        View view = context.getLayoutInflater().inflate(R.layout.view_select_time_hms, null);
        TextView tvOK = view.findViewById(R.id.tv_save);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        // The layout ids are used as they stand: wheel_day holds hours, wheel_hour holds minutes
        // and wheel_min holds seconds.
        final NumberPicker mWheelHour = view.findViewById(R.id.wheel_day);
        final NumberPicker mWheelMin = view.findViewById(R.id.wheel_hour);
        final NumberPicker mWheelSec = view.findViewById(R.id.wheel_min);

        //小时
        mWheelHour.setMaxValue(23);
        mWheelHour.setMinValue(0);
        mWheelHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);  //不可编辑
        mWheelHour.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        //分钟
        mWheelMin.setMaxValue(59);
        mWheelMin.setMinValue(0);
        mWheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);  //不可编辑
        mWheelMin.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        //秒
        mWheelSec.setMaxValue(59);
        mWheelSec.setMinValue(0);
        mWheelSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);  //不可编辑
        mWheelSec.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        // Splits the total seconds into the wheels. For example, 3725 gives 3725 / 3600 = 1 hour,
        // 125 / 60 = 2 minutes and 3725 % 60 = 5 seconds. The hour wheel only spans 0 to 23.
        mWheelHour.setValue(val / 3600);
        mWheelMin.setValue((val % 3600) / 60);
        mWheelSec.setValue(val % 60);

        // Created after the wheels are configured, because both click listeners capture this
        // dialog.
        final Dialog alert = EBottomAlert.createAlert(context, view);

        tvCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Cancel only closes the dialog, and the callback is never invoked.
                alert.dismiss();
            }
        });

        tvOK.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The dialog is closed before the callback runs, and a null callback just closes
                // it.
                alert.dismiss();
                if (callback != null) {
                    // Recombines the wheels into seconds: 1, 2, 5 gives 3600 + 120 + 5 = 3725. The
                    // largest possible result is 23:59:59, which is 86399.
                    callback.onCallback(mWheelHour.getValue() * 60 * 60 + mWheelMin.getValue() * 60 + mWheelSec.getValue());
                }
            }
        });

        EBottomAlert.showFullBottom(alert);
    }
}
