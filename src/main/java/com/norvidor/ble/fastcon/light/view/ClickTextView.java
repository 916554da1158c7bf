/*
 * Makes a TextView clickable and fades it by state: 0.4 alpha when disabled, 0.6 while pressed,
 * and full otherwise. The alpha is recomputed on each drawable-state change.
 */
package com.norvidor.ble.fastcon.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text button: clickable, and shown faded while pressed or disabled.
 */
public class ClickTextView extends TextView {

    public ClickTextView(Context context) {
        this(context, null);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        // Passes the platform text view style as the default, so the view styles like a plain
        // TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(!isEnabled() ? 0.4f : isPressed() ? 0.6f : 1f);
    }
}
