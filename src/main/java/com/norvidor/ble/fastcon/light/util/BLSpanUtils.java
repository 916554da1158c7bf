/*
 * Collects every piece in one SpannableStringBuilder and styles ranges of it, with mStart marking
 * where the newest piece begins so each style call covers from there to the current end. create()
 * returns that same builder, so calls made after it still change the text already handed out. A
 * set call made before any append covers the empty range 0..0.
 */
package com.norvidor.ble.fastcon.light.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Builds styled text piece by piece: append(...) adds a piece, the setX() calls style the piece
 * last appended, create() gives the text.
 */
public class BLSpanUtils {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Start offset of the piece last appended; stays 0 until the first append.
     */
    private int mStart;

    public BLSpanUtils append(CharSequence text) {
        // Taken before appending so the range is exactly the new text: after "ab", appending "cd"
        // sets mStart to 2 and styles cover 2..4.
        mStart = mBuilder.length();
        mBuilder.append(text);
        return this;
    }

    /**
     * Adds a blank of size pixels.
     */
    public BLSpanUtils appendSpace(final int size) {
        // Goes through append so mStart points at this single space, which the span below then
        // replaces.
        append(" ");
        span(new ReplacementSpan() {
            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                // The reported width ignores the paint, so layout reserves exactly size pixels.
                return size;
            }

            // Draws nothing, leaving the reserved gap blank.
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            }
        });
        return this;
    }

    public BLSpanUtils setUnderline() {
        return span(new UnderlineSpan());
    }

    public BLSpanUtils setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public BLSpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public BLSpanUtils setClickSpan(ClickableSpan clickSpan) {
        return span(clickSpan);
    }

    private BLSpanUtils span(Object what) {
        // EXCLUSIVE_EXCLUSIVE keeps later appends out of this span, so each style stays on its own
        // piece; several set calls on one piece stack.
        mBuilder.setSpan(what, mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        return mBuilder;
    }
}
