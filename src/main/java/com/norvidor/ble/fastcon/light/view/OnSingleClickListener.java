package com.norvidor.ble.fastcon.light.view;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes on only the first click in any 500 ms window. Later clicks are dropped until a Timer
 * thread turns mEnable back on.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final int mDelay = 500;
    private boolean mEnable = true;

    @Override
    public void onClick(View view) {
        if (mEnable) {
            mEnable = false;
            doOnClick(view);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mEnable = true;
                }
            }, mDelay);
        }
    }

    public abstract void doOnClick(View view);
}
