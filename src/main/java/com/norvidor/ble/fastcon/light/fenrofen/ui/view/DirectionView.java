/*
 * Draws a pad circle and a knob a third of its radius, and moves the knob with the finger inside
 * two thirds of the pad radius. Each touch down or move works out angle, power and direction and
 * tells the listener. Release or cancel re-centres the knob and reports DIRECTION_NONE. Angle and
 * power are kept in fields, so the release report carries the values of the last move.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round PTZ pad: dragging the knob reports the angle (0 to the right, counter-clockwise), the
 * power (0..100, distance from the centre) and the direction (0 right, 1 up, 2 left, 4 down).
 * Letting go reports DIRECTION_NONE with the last power.
 */
public class DirectionView extends View {
    public static final int DIRECTION_RIGHT = 0;
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_DOWN = 4;
    public static final int DIRECTION_NONE = -1;

    /** Told on each move of the knob and when it is let go. */
    public interface DirectionListener {
        void onStatusChanged(DirectionView directionView, int angle, int power, int direction);
    }

    private final Paint mPadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DirectionListener mListener;
    private float mKnobX, mKnobY;
    private int mAngle, mPower;

    public DirectionView(Context context) {
        this(context, null);
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadPaint.setColor(Color.parseColor("#33000000"));
        mKnobPaint.setColor(Color.parseColor("#2F6FD6"));
    }

    public void listener(DirectionListener listener) {
        mListener = listener;
    }

    /**
     * Radius of the largest circle that fits the view.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Puts the knob back in the centre whenever the size changes.
        mKnobX = w / 2f;
        mKnobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), mPadPaint);
        canvas.drawCircle(mKnobX, mKnobY, radius() / 3f, mKnobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Y is flipped so up is positive, which makes angles run counter-clockwise from
                // the right.
                float dx = event.getX() - cx, dy = cy - event.getY();
                double distance = Math.hypot(dx, dy);
                float max = radius() * 2f / 3f;
                // Only the knob position is clamped; power below still uses the raw distance. In a
                // 300 by 300 view max is 100, so a touch 150 px out puts the knob 100 px out with
                // power min(100, 150) = 100, and a touch 50 px out gives power 50.
                if (distance > max) {
                    dx *= max / distance;
                    dy *= max / distance;
                }
                mKnobX = cx + dx;
                mKnobY = cy - dy;
                // atan2 gives -180..180; adding 360 and taking the remainder maps it to 0..359,
                // e.g. straight down is -90, giving 270.
                mAngle = (int) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                // A view with no size gives max 0, reported as power 0.
                mPower = max <= 0 ? 0 : (int) Math.min(100, distance * 100 / max);
                notifyListener(directionOf(mAngle));
                invalidate();
                // Returning true on down keeps the later move and up events coming to this view.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mKnobX = cx;
                mKnobY = cy;
                // Sent before power is cleared, so it carries the last move's power.
                notifyListener(DIRECTION_NONE);
                mPower = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static int directionOf(int angle) {
        // Bands centred on the axes: 315..44 right, 45..134 up, 135..224 left, 225..314 down.
        if (angle >= 315 || angle < 45) {
            return DIRECTION_RIGHT;
        } else if (angle < 135) {
            return DIRECTION_UP;
        } else if (angle < 225) {
            return DIRECTION_LEFT;
        }
        return DIRECTION_DOWN;
    }

    private void notifyListener(int direction) {
        if (mListener != null) {
            mListener.onStatusChanged(this, mAngle, mPower, direction);
        }
    }
}
