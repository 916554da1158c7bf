/*
 * Draws the scanner overlay from the camera manager's framing rect: translucent black bands around
 * the square, a white border, and a green line that moves 6 px down each frame and wraps back to
 * the top. It redraws the square about every 20 ms, so the line keeps moving. On the first full
 * draw it reports the square's top to the listener once.
 */
package com.norvidor.ble.fastcon.light.ui.scan.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.norvidor.ble.fastcon.light.ui.scan.camera.CameraManager;

/**
 * Darkens the preview outside the framing square, frames the square and runs a scan line
 * down it. After the first drawing it tells the listener where the square starts; scannerEnd
 * is the square's bottom edge.
 */
public final class ViewfinderView extends View {

    /** Told once the square has been laid out. */
    public interface OnViewfinderDrawListenr {
        void onDrawComplete(int top);
    }

    private static final long FRAME_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private OnViewfinderDrawListenr drawListenr;
    private boolean drawReported;
    private int lineTop;
    /**
     * Public so other code can read the square's bottom; it stays 0 until the first draw with a
     * camera manager.
     */
    public int scannerEnd;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setOnDrawListenr(OnViewfinderDrawListenr listenr) {
        this.drawListenr = listenr;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setCameraManager is called, so the listener is not told either.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // The four bands cover above the square, left and right of it, and below it, leaving the
        // square clear; 0x60000000 is black at alpha 96 of 255.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
        // Puts the line back at the top on the first draw or once it passes the bottom. With top
        // 400 and bottom 1000, it is drawn at 400, 406, … 1000, then 1006 wraps to 400.
        if (lineTop < frame.top || lineTop > frame.bottom) {
            lineTop = frame.top;
        }
        paint.setColor(Color.GREEN);
        canvas.drawLine(frame.left, lineTop, frame.right, lineTop, paint);
        lineTop += 6;
        scannerEnd = frame.bottom;
        // Reported once per view; later draws only update scannerEnd.
        if (!drawReported && drawListenr != null) {
            drawReported = true;
            drawListenr.onDrawComplete(frame.top);
        }
        // Only the square is invalidated, because the bands and border don't change between
        // frames.
        postInvalidateDelayed(FRAME_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
