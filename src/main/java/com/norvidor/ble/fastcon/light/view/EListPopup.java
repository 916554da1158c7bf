/*
 * Shows a ListView of strings in a focusable, outside-touchable PopupWindow with a width given in
 * dp. show dims the activity window to 0.6 alpha before opening. The dismiss listener set in the
 * constructor restores full alpha however the popup closes: by a row tap, an outside touch or
 * back. A row tap dismisses first and only then reports the position.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.List;

/**
 * Drop-down list of texts, widthDp wide, that dims the activity window while open. A tap closes
 * it and tells the listener the row's position (second value 0). The checked row, when not -1,
 * is shown as chosen.
 */
class EListPopup extends PopupWindow {

    /**
     * Kept so the popup can reach the activity's window to dim and restore it.
     */
    private final Activity mActivity;

    EListPopup(Activity activity, List<String> items, int checked, int widthDp,
               EBaseRecyclerAdapter.OnClickListener listener) {
        super(activity);
        mActivity = activity;
        ListView listView = new ListView(activity);
        // A checked index of 0 or more picks the single-choice row layout with a radio mark;
        // otherwise plain text rows are used.
        listView.setAdapter(new ArrayAdapter<>(activity, checked >= 0
                ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
        if (checked >= 0) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first fires the dismiss listener, so the window is back to full alpha
                // before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onClick(position, 0);
                }
            }
        });
        setContentView(listView);
        setWidth((int) (widthDp * activity.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable lets the popup take back presses and close on them. Together with
        // outside touch and a set background, a tap outside also closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private void setWindowAlpha(float alpha) {
        // The alpha is written into the window's layout params and set back, which fades or
        // restores the whole activity window.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Opens below the anchor, centred on it.
     */
    public void show(View anchor) {
        setWindowAlpha(0.6f);
        // The x offset centres the popup on the anchor. For example, a 300 px anchor and a 540 px
        // popup (180 dp at density 3) give −120, so the popup starts 120 px left of the anchor.
        showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, 0);
    }
}
