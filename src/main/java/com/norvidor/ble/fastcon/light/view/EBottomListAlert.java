/*
 * Builds a vertical layout with a bold, centred title over a RecyclerView and puts it in an
 * EBottomAlert dialog. It then sets the caller's adapter to one-choice mode with automatic
 * selection and attaches it to the list. The item click listener set here only closes the dialog.
 * It does not pass the position on, so what a tap selects is left to the adapter's select modes.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.List;

/**
 * Bottom dialog with a title over a one-choice list drawn by the caller's adapter; the row at
 * selected starts chosen, and choosing a row closes the dialog.
 */
public class EBottomListAlert {

    public static <T> Dialog showAlert(Activity activity, String title, List<T> list, int selected,
                                      EBaseRecyclerAdapter<T> adapter) {
        // This is 16 dp in pixels, for example 48 px at density 3, and it is used as the title's
        // padding on all sides.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(pad, pad, pad, pad);
        root.addView(tvTitle);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        root.addView(rv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Dialog dialog = EBottomAlert.createAlert(activity, root);
        adapter.setSingleSelectMode(true);
        adapter.setAutoSelect(true);
        // An out-of-range selected, such as -1, leaves no row preset.
        if (selected >= 0 && selected < list.size()) {
            adapter.selectPosition(selected);
        }
        // Any tap on a row closes the dialog. The position and viewType are not used here.
        adapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                dialog.dismiss();
            }
        });
        rv.setAdapter(adapter);
        // showFullBottom shows the dialog before it is returned, so the caller gets a dialog that
        // is already open at full width.
        EBottomAlert.showFullBottom(dialog);
        return dialog;
    }
}
