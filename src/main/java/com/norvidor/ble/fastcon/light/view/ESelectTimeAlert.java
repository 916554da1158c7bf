/*
 * Shows a bottom sheet with hour and minute wheels preset to the given time. On Save it returns
 * the chosen values in a Bundle under the keys "hour" and "min", then closes the sheet. The sheet
 * is built and shown through EBottomAlert.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.shawnlin.numberpicker.NumberPicker;

public class ESelectTimeAlert {

    public static void show(Activity activity, String title, int hour, int min, final SimpleCallback<Bundle> callback) {
        View view = activity.getLayoutInflater().inflate(R.layout.view_select_time_dialog, null);
        NumberPicker wheelHour = view.findViewById(R.id.wheel_hour);
        NumberPicker wheelMin = view.findViewById(R.id.wheel_min);
        TextView tvSave = view.findViewById(R.id.tv_save);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        tvTitle.setText(title);
        // Hours run from 0 to 23 and minutes from 0 to 59, and these ranges are set before the
        // preset values are applied.
        wheelHour.setMaxValue(23);
        wheelHour.setMinValue(0);
        wheelMin.setMaxValue(59);
        wheelMin.setMinValue(0);
        // Blocks focus on the pickers' child views, so values change by scrolling rather than by
        // typing.
        wheelHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheelHour.setValue(hour);
        wheelMin.setValue(min);

        Dialog alertDialog = EBottomAlert.createAlert(activity, view);
        tvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("hour", wheelHour.getValue());
                    bundle.putInt("min", wheelMin.getValue());
                    callback.onCallback(bundle);
                }
                // Closes the sheet even when no callback was given.
                alertDialog.dismiss();
            }
        });
        EBottomAlert.showFullBottom(alertDialog);
    }
}
