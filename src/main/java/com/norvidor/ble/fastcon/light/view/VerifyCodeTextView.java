package com.norvidor.ble.fastcon.light.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * "Send code" button: a click asks the listener to send; while the code is on its way it counts
 * down 60 s and can't be clicked, then shows its own text again.
 */
public class VerifyCodeTextView extends TextView {

    private static final int COUNT_SECONDS = 60;

    /**
     * Told when the user asks for a code.
     */
    public interface OnSendListener {
        void onSendClick();
    }

    private CharSequence mIdleText;
    private CountDownTimer mTimer;
    private OnSendListener mSendListener;

    public VerifyCodeTextView(Context context) {
        this(context, null);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIdleText = getText();
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mTimer == null && mSendListener != null) {
                    mSendListener.onSendClick();
                }
            }
        });
    }

    public void setSendListener(OnSendListener listener) {
        mSendListener = listener;
    }

    /**
     * Starts the countdown, e.g. "59s", "58s", ...
     */
    public void beginSendCount() {
        cancelTimer();
        setEnabled(false);
        mTimer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(String.format(Locale.ENGLISH, "%ds", (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                reInitSendState();
            }
        };
        mTimer.start();
    }

    /**
     * Stops any countdown and makes the button ready to send again.
     */
    public void reInitSendState() {
        cancelTimer();
        setText(mIdleText);
        setEnabled(true);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
