package com.norvidor.ble.fastcon.light.view;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs doOnClick only after a run of rapid clicks. Each counted click restarts a 500 ms Timer that
 * resets the count when it fires. Once the count has reached cnt, the next click triggers
 * doOnClick and starts the count again.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int mDelay = 500;
    private Timer mTimer;
    private int mCnt = 0;
    private int cnt;

    public OnMultiClickListener(int cnt) {
        this.cnt = cnt;
    }

    @Override
    public synchronized void onClick(View view) {
        // With cnt 3, clicks one to three raise mCnt to 3, each within 500 ms of the last, and the
        // fourth click fires. That makes cnt + 1 clicks in all.
        if (mCnt >= cnt) {
            doOnClick(view);
            mTimer.cancel();
            mTimer = null;
            mCnt = 0;
            return;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = new Timer();
        mTimer = timer;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Locks the listener because the reset runs on the Timer's thread while clicks
                // arrive on the UI thread.
                synchronized (OnMultiClickListener.this) {
                    mCnt = 0;
                }
                timer.cancel();
            }
        }, mDelay);
        mCnt++;
    }

    public abstract void doOnClick(View view);
}
