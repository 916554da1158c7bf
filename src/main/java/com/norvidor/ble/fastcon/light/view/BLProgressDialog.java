package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;

import cn.com.broadlink.blelight.interfaces.SimpleCallback;

/**
 * Busy dialog: a spinner over a short message. Only a cancel callback makes it cancelable. It can
 * end by showing a result (icon and message) for a moment before it closes.
 */
public class BLProgressDialog extends Dialog {

    /** How long the result stays up before the dialog closes. */
    private static final long TOAST_SHOW_MS = 1500;

    private final ProgressBar mProgressBar;
    private final ImageView mIvState;
    private final TextView mTvMessage;

    private BLProgressDialog(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);
        mProgressBar = new ProgressBar(context);
        root.addView(mProgressBar);
        mIvState = new ImageView(context);
        mIvState.setVisibility(View.GONE);
        root.addView(mIvState);
        mTvMessage = new TextView(context);
        mTvMessage.setTextColor(Color.WHITE);
        mTvMessage.setGravity(Gravity.CENTER);
        mTvMessage.setPadding(0, pad / 2, 0, 0);
        root.addView(mTvMessage);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setMessage(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows "Loading…" until another message is set.
     */
    public static BLProgressDialog createDialog(Context context) {
        return new BLProgressDialog(context, context.getString(R.string.common_loading));
    }

    public static BLProgressDialog createDialog(Context context, int messageId) {
        return new BLProgressDialog(context, context.getString(messageId));
    }

    public void setMessage(CharSequence message) {
        mTvMessage.setText(message);
    }

    /**
     * Back press may then close the dialog, and the listener hears of it.
     */
    public void setCancelCallback(OnCancelListener listener) {
        setCancelable(true);
        setOnCancelListener(listener);
    }

    public void show(CharSequence message) {
        setMessage(message);
        show();
    }

    /**
     * Not shown over a finishing activity.
     */
    @Override
    public void show() {
        Context context = getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    public void toastShow(String message, int stateIcon, SimpleCallback<Boolean> callback) {
        toastShow(message, stateIcon, callback, 0);
    }

    /**
     * After delayMs, swaps the spinner for the icon (0 for none) and the message (null keeps the
     * current one); 1.5 s later the dialog closes and the callback gets true.
     */
    public void toastShow(String message, int stateIcon, SimpleCallback<Boolean> callback, int delayMs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                if (stateIcon != 0) {
                    mIvState.setImageResource(stateIcon);
                    mIvState.setVisibility(View.VISIBLE);
                }
                if (message != null) {
                    setMessage(message);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (callback != null) {
                            callback.onCallback(true);
                        }
                    }
                }, TOAST_SHOW_MS);
            }
        }, delayMs);
    }
}
