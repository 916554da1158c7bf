/*
 * Item-click counterpart of the single-click guard. It passes on the first list item click and
 * drops any further item clicks for 500 ms, whatever position is tapped, until a Timer thread
 * turns mEnable back on.
 */
package com.norvidor.ble.fastcon.light.view;

import android.view.View;
import android.widget.AdapterView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class OnSingleItemClickListener implements AdapterView.OnItemClickListener {

    private static final int mDelay = 500;
    private boolean mEnable = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEnable) {
            mEnable = false;
            doOnClick(parent, view, position, id);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mEnable = true;
                }
            }, mDelay);
        }
    }

    public abstract void doOnClick(AdapterView<?> parent, View view, int position, long id);
}
