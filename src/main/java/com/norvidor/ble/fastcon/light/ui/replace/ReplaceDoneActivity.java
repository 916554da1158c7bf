/*
 * Shows a countdown back to the home page, then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP
 * and closes itself. initView starts a Timer whose ticks update the button label through a post to
 * the view. Tapping the button takes the same route at once, and onDestroy cancels the timer.
 */
package com.norvidor.ble.fastcon.light.ui.replace;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReplaceDoneActivity extends ETitleActivity {

    private TextView mTvNext;

    private Timer mTimer;
    private int   mCountDown = 0;

    /**
     * Any running timer is cancelled first. The first tick comes after 100 ms and then one every
     * 1000 ms, so the five ticks take about 4.1 s.
     */
    private void startTimer(){
        stopTimer();
        mCountDown = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCountDown ++;
                mTvNext.post(new Runnable() {
                    @Override
                    public void run() {
                        // The label shows the remaining count, e.g. "(4)" after the first tick and
                        // "(0)" on the fifth.
                        mTvNext.setText(String.format(Locale.ENGLISH, "%s(%d)", getString(R.string.common_back_homepage), 5 - mCountDown));
                    }
                });
                // The tick that reaches 5 cancels the timer before navigating, so the jump happens
                // only once.
                if(mCountDown >= 5){
                    stopTimer();
                    EActivityStartHelper.build(mActivity, MainActivity.class)
                            .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation();
                    back();
                }
            }
        }, 100, 1000);
    }

    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_replace_done;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    protected void initView() {
        mTvNext = (TextView) findViewById(R.id.tv_next);

        startTimer();
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, MainActivity.class)
                        .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation();
                back();
            }
        });
    }
}
