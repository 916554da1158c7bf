/*
 * Shows a bottom dialog for picking a delay of up to 10 hours 59 minutes and hands it to the
 * caller in minutes. One layout supplies three number wheels: a single-entry label wheel, an hour
 * wheel 0..10 and a minute wheel 0..59. Save reads the two numeric wheels, calls back and closes
 * the dialog.
 */
package com.norvidor.ble.fastcon.light.ui.radar;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Locale;

public class RadarDelayTimeSelectorHelper {

    /**
     * hourValue and minValue only set the starting wheel positions; callback may be null, in which
     * case Save just closes the dialog.
     */
    public static void show(Activity context, int hourValue, int minValue, SimpleCallback<Integer> callback) {
        View dialogView = context.getLayoutInflater().inflate(R.layout.view_select_delay_time, null);
        TextView tvSave = dialogView.findViewById(R.id.tv_save);
        NumberPicker mVWheelKind = dialogView.findViewById(R.id.v_wheel_kind);
        NumberPicker mVWheelHour = dialogView.findViewById(R.id.v_wheel_hour);
        NumberPicker mVWheelMin = dialogView.findViewById(R.id.v_wheel_min);

        ArrayList mListSpeed = new ArrayList<>();
        mListSpeed.add(context.getString(R.string.common_delay_setting));

        // The label wheel holds one string, so its range is set to 1..1 to match that single
        // entry.
        mVWheelKind.setDisplayedValues((String[])mListSpeed.toArray(new String[0]));
        mVWheelKind.setMaxValue(mListSpeed.size());
        mVWheelKind.setMinValue(1);
        mVWheelKind.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mVWheelKind.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        mVWheelHour.setMaxValue(10);
        mVWheelHour.setMinValue(0);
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


        // Modulo keeps the start values inside the wheel ranges, e.g. hour 13 shows as 2 and
        // minute 75 as 15.
        mVWheelHour.setValue(hourValue % 11);
        mVWheelMin.setValue(minValue % 60);


        Dialog alert = EBottomAlert.createAlert(context, dialogView);

        tvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (callback != null) {
                    // Total minutes, e.g. 2 h 15 min gives 135; the largest possible value is 10 *
                    // 60 + 59 = 659.
                    int ui_time = 60 * mVWheelHour.getValue() + mVWheelMin.getValue();
                    callback.onCallback(ui_time);
                }
                alert.dismiss();
            }
        });

        EBottomAlert.showFullBottom(alert);
    }
}
