package com.norvidor.ble.fastcon.light.view.ringcolorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour ring: the hues around a circle, with a knob at the chosen angle (degrees, 0 at the
 * right, counting clockwise). The colour is the full-strength hue of the angle.
 */
public class RingColorView extends View {

    /**
     * Told the colour and angle picked; isSendNow is false for moves while the finger still
     * drags (with slow change on), true for a final choice.
     */
    public interface OnMultiChangeListener {
        void colorChanged(int color, float angle, boolean isSendNow);
    }

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngle;
    private boolean mSlowChange = true;
    private OnMultiChangeListener mListener;

    public RingColorView(Context context) {
        this(context, null);
    }

    public RingColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mKnobPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnMultiChangeListener(OnMultiChangeListener listener) {
        mListener = listener;
    }

    /**
     * With slow change the listener hears every move of a drag; without, only where it ends.
     */
    public void setSlowChange(boolean slowChange) {
        mSlowChange = slowChange;
    }

    /**
     * Moves the knob; notify tells the listener (as a final choice).
     */
    public void setAngle(float angle, boolean notify) {
        mAngle = ((angle % 360) + 360) % 360;
        invalidate();
        if (notify) {
            notifyChange(true);
        }
    }

    /**
     * Turns the knob one degree, anticlockwise or clockwise, and tells the listener.
     */
    public void rotateOneDegree(boolean anticlockwise) {
        setAngle(mAngle + (anticlockwise ? -1 : 1), true);
    }

    public static int angleToColor(float angle) {
        return Color.HSVToColor(new float[]{angle, 1f, 1f});
    }

    private void notifyChange(boolean isSendNow) {
        if (mListener != null) {
            mListener.colorChanged(angleToColor(mAngle), mAngle, isSendNow);
        }
    }

    private float ringWidth() {
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float width = ringWidth();
        float radius = Math.min(cx, cy) - width / 2;
        int[] colors = new int[13];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = angleToColor(i * 30 % 360);
        }
        mRingPaint.setStrokeWidth(width);
        mRingPaint.setShader(new SweepGradient(cx, cy, colors, null));
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        double rad = Math.toRadians(mAngle);
        float kx = cx + (float) (radius * Math.cos(rad));
        float ky = cy + (float) (radius * Math.sin(rad));
        mKnobPaint.setColor(Color.WHITE);
        canvas.drawCircle(kx, ky, width * 0.6f, mKnobPaint);
        mKnobPaint.setColor(angleToColor(mAngle));
        canvas.drawCircle(kx, ky, width * 0.45f, mKnobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setAngle(angle, false);
                if (mSlowChange) {
                    notifyChange(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setAngle(angle, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
