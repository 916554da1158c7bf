package com.norvidor.ble.fastcon.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spectrum of the microphone sound: one bar per frequency band of the last FFT data, as high as
 * the band is loud.
 */
public class AudioView extends View {

    private static final int BARS = 32;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mLevels = new float[BARS];

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFA000);
    }

    /**
     * FFT data as real and imaginary byte pairs; the bands are spread evenly over the pairs.
     */
    public void setWaveData(byte[] fft) {
        if (fft == null || fft.length < 2) {
            return;
        }
        int pairs = fft.length / 2;
        for (int i = 0; i < BARS; i++) {
            int p = i * pairs / BARS;
            float magnitude = (float) Math.hypot(fft[2 * p], fft[2 * p + 1]);
            mLevels[i] = Math.min(1f, magnitude / 128f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        float height = getHeight();
        for (int i = 0; i < BARS; i++) {
            float barHeight = Math.max(2f, mLevels[i] * height);
            canvas.drawRect(i * slot + slot * 0.2f, height - barHeight, (i + 1) * slot - slot * 0.2f, height, mPaint);
        }
    }
}
