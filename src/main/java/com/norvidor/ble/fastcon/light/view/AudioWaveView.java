/*
 * Animates a small row of bars only while a flag is on. startAnim records a start time and posts a
 * runnable that redraws every 80 ms and reposts itself, and onDraw works out each bar's height
 * from the time since that start. stopAnim clears the flag, drops the pending runnable and
 * redraws, so the bars drop to the rest level. Attaching to a window restarts the loop if the flag
 * is still on, and detaching removes the pending post.
 */
package com.norvidor.ble.fastcon.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Playing sign: a few bars that rise and fall while the music plays, and rest low when stopped.
 */
public class AudioWaveView extends View {

    private static final int BARS = 5;
    private static final long FRAME_MS = 80;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAnimating;
    private long mStartTime;

    /**
     * The runnable reposts itself only while mAnimating is true, so clearing the flag ends the
     * loop even when a frame is already queued.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mAnimating) {
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFA000);
    }

    public void startAnim() {
        // This guard keeps a second call from starting another self-reposting chain, which would
        // make the view redraw twice per frame.
        if (!mAnimating) {
            mAnimating = true;
            mStartTime = System.currentTimeMillis();
            post(mFrame);
        }
    }

    public void stopAnim() {
        mAnimating = false;
        removeCallbacks(mFrame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        float height = getHeight();
        double t = (System.currentTimeMillis() - mStartTime) / 1000.0;
        for (int i = 0; i < BARS; i++) {
            // Each bar swings at its own pace; at rest all bars are a fifth high.
            float level = mAnimating ? (float) (0.55 + 0.45 * Math.sin(t * (4 + i * 1.3) + i)) : 0.2f;
            // The bar top sits at height × (1 − level), so a level of 0.55 in a 100 px view puts
            // it at 45 px. Because sin stays between −1 and 1, the level stays between 0.1 and
            // 1.0.
            canvas.drawRect(i * slot + slot * 0.2f, height * (1 - level), (i + 1) * slot - slot * 0.2f, height, mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimating) {
            post(mFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }
}
