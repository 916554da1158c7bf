/*
 * Draws a 270° dial in the largest square that fits the view, centred in it. It draws a light grey
 * full track first, then an orange arc over the progress share of it, then the percent text.
 * setProgress clamps the value and redraws, and onDraw recomputes all geometry on each pass, so a
 * size change needs no extra handling.
 */
package com.norvidor.ble.fastcon.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial showing a progress of 0 to 100: a grey track, the done part in colour, and the percent
 * in the middle.
 */
public class BLDialProgressView extends View {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public BLDialProgressView(Context context) {
        this(context, null);
    }

    public BLDialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
    }

    /**
     * Kept within 0 to 100.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        // The stroke width is inset on every side so the thick arc, which is centred on the rect
        // edge, stays inside the square. For example, a 240 px square gives a 20 px stroke and a
        // 200 px rect.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        mRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(Color.LTGRAY);
        // Angles run clockwise from 3 o'clock, so a start of 135° is the lower left and the sweep
        // ends at 45°, the lower right, leaving a gap at the bottom.
        canvas.drawArc(mRect, 135, 270, false, mArcPaint);
        mArcPaint.setColor(0xFFFFA000);
        // The sweep scales with progress: at 50 the arc covers 135° of the 270° track.
        canvas.drawArc(mRect, 135, 270 * mProgress / 100f, false, mArcPaint);
        mTextPaint.setTextSize(size / 5f);
        canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f + size / 15f, mTextPaint);
    }
}
