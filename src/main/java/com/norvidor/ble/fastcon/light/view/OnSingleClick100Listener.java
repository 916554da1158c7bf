package com.norvidor.ble.fastcon.light.view;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles a click, then ignores further clicks for 100 ms until a Timer thread turns the flag back
 * on.
 */
public abstract class OnSingleClick100Listener implements View.OnClickListener {

    private static final int mDelay = 100;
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
