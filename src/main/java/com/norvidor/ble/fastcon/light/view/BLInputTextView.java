/*
 * Wraps one borderless, single-line EditText that fills the row's width and takes its first text,
 * hint and input type from the layout attributes. The other methods pass through to that field.
 * getText never returns null, setText moves the cursor to the end, and setEnabled switches the row
 * and the field together. TextChangedListener gives empty before and during callbacks, so callers
 * write only afterTextChanged.
 */
package com.norvidor.ble.fastcon.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input row holding one text field; takes android:hint, android:inputType and android:text from
 * its layout. getText gives the text as a String.
 */
public class BLInputTextView extends LinearLayout {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    /**
     * Text watcher where only afterTextChanged needs to be written.
     */
    public abstract static class TextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private final EditText mEditText;

    public BLInputTextView(Context context) {
        this(context, null);
    }

    public BLInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setBackground(null);
        // Indices 0, 1 and 2 follow the order of ATTRS. A missing text or hint gives null, and a
        // missing inputType falls back to plain text.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mEditText.setText(a.getText(0));
        mEditText.setHint(a.getText(1));
        mEditText.setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        // A zero width with weight 1 gives the field all the row's remaining width.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public String getText() {
        Editable text = mEditText.getText();
        return text == null ? "" : text.toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
        if (text != null) {
            // This runs only for non-null text and places the cursor after the last character.
            mEditText.setSelection(mEditText.length());
        }
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The field is a separate child, and a LinearLayout does not pass its enabled state down,
        // so without this line the field would stay editable.
        mEditText.setEnabled(enabled);
    }
}
