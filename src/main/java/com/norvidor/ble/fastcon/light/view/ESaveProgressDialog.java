/*
 * Progress dialog that appears only after a 500 ms delay, so an operation that dismisses it within
 * that time never shows it. createDialog builds a non-cancelable, centered instance and, for
 * certain device type codes, swaps in a matching wake-up icon and tip text. show posts the delayed
 * display, and dismiss both closes the dialog and withdraws a display that is still pending.
 * toastShow turns an open dialog into a brief result notice that closes itself.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;

public class ESaveProgressDialog extends Dialog {

    private Handler mHandler;

    /**
     * Kept so the delayed display can check whether a host Activity is finishing.
     */
    private Context mContext;

    private ESaveProgressDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    private ESaveProgressDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public static ESaveProgressDialog createDialog(Context context) {

        // Passes device type 0, which falls to the default branch and keeps the layout's own icon
        // and tip.
        return createDialog(context, 0);
    }

    public static ESaveProgressDialog createDialog(Context context, int deviceType) {
        ESaveProgressDialog dialog = new ESaveProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.dialog_progress_save);
        // Gravity is written straight into the window's attributes object before the dialog is
        // shown.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ImageView imageView = dialog.findViewById(R.id.iv_icon);
        TextView tvTip = dialog.findViewById(R.id.tv_tip);
        // wake-up hint depends on the device type
        switch (deviceType) {
            // Icons and tips are chosen separately per group, and several groups with different
            // icons share the wakeup_tip_humiture text.
            case 43505:
            case 43516:
                imageView.setImageResource(R.mipmap.icon_wakeup_door);
                tvTip.setText(R.string.wakeup_tip_humiture);
                break;
            case 43500:
            case 45106:
                imageView.setImageResource(R.mipmap.icon_wakeup_gateway);
                tvTip.setText(R.string.wakeup_tip_gateway);
                break;
            case 43951:
                imageView.setImageResource(R.mipmap.icon_wakeup_mmc);
                tvTip.setText(R.string.wakeup_tip_humiture);
                break;
            case 43791:
                imageView.setImageResource(R.mipmap.icon_wakeup_water);
                tvTip.setText(R.string.wakeup_tip_humiture);
                break;
            case 43518:
            case 44199:
            case 44211:
                imageView.setImageResource(R.mipmap.icon_wakeup_meta_pad);
                tvTip.setText(R.string.wakeup_tip_meta_pad);
                break;
            default:
                break;
        }

        return dialog;
    }

    public void setMessage(int strId) {
        setMessage(getContext().getString(strId));
    }

    public void setMessage(String str) {
        // Null or empty text is ignored and leaves the message view as it was.
        if (!TextUtils.isEmpty(str)) {
            TextView mTextView = findViewById(R.id.message);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(str);
        }
    }

    @Override
    public void show() {
        // Handler() binds to the calling thread's Looper, so show must run on a thread that has
        // one, normally the main thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each call posts the runnable again. Two calls within the delay queue two displays, and
        // dismiss drops both because removeCallbacks removes every pending post of that runnable.
        mHandler.postDelayed(showProgressRunnable, 500);
    }

    private void showProgress() {
        // Skips the display when the host Activity is finishing, because adding a window to it can
        // fail.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mHandler != null) {
            // Withdraws a pending delayed show, so a dismiss within the 500 ms delay keeps the
            // dialog from ever appearing.
            mHandler.removeCallbacks(showProgressRunnable);
        }
    }

    Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            showProgress();
        }
    };

    public void toastShow(String message, int stateIcon) {
        setCanceledOnTouchOutside(true);
        TextView mTextView = findViewById(R.id.message);
        ImageView ivStateIcon = findViewById(R.id.state_icon);
        // Swaps the progress bar for the state icon. It does not show the dialog itself. Outside
        // touches can now close it, and a 1500 ms timer dismisses it in any case.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        ivStateIcon.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(message);
        ivStateIcon.setImageResource(stateIcon);
        // Bound to the calling thread's Looper, as in show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1500);
    }

}
