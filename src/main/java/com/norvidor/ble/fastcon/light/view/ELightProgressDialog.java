/*
 * Builds one white, rounded card that holds two panels: a spinner with a loading text, and a fail
 * panel with a message and two equal-width buttons. Only one panel is visible at a time. show
 * always resets the card to the spinner. showFailView opens the dialog first when needed and then
 * picks the panel, so a caller can switch straight to the fail panel without calling show. The
 * button listeners come from the caller, and the dialog never dismisses itself on their taps.
 * Touches outside do not close it, but setCancelable is never called, so back press keeps the
 * Dialog default.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;

/**
 * Progress dialog of a command sent to a light. When the light gives no answer it turns into a
 * fail view that asks the user (failMsg) and offers two buttons: keep the change anyway, or retry.
 */
public class ELightProgressDialog extends Dialog {

    /**
     * These are the two panels; setFailVisible always makes exactly one of them visible and hides
     * the other.
     */
    private final View mProgressView;
    private final View mFailView;

    private ELightProgressDialog(Context context, int failMsg, View.OnClickListener sureListener,
                                 View.OnClickListener retryListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is 20 dp in pixels, for example 60 px at density 3. It pads the card, and its half
        // pads each text and sets the corner radius.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);

        LinearLayout progress = new LinearLayout(context);
        progress.setOrientation(LinearLayout.VERTICAL);
        progress.setGravity(Gravity.CENTER);
        progress.addView(new ProgressBar(context));
        progress.addView(text(context, context.getString(R.string.common_loading), Color.DKGRAY, pad));
        root.addView(progress);
        mProgressView = progress;

        // Both panels are built visible. Until setFailVisible first runs they would stack, and
        // both show and showFailView call it before the dialog appears.
        LinearLayout fail = new LinearLayout(context);
        fail.setOrientation(LinearLayout.VERTICAL);
        fail.setGravity(Gravity.CENTER);
        fail.addView(text(context, context.getString(failMsg), Color.BLACK, pad));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        TextView sure = text(context, context.getString(R.string.common_sure), 0xFF1E88E5, pad);
        sure.setOnClickListener(sureListener);
        TextView retry = text(context, context.getString(R.string.common_retry), 0xFF1E88E5, pad);
        retry.setOnClickListener(retryListener);
        // A zero width with weight 1 each splits the button row evenly between "sure" and "retry".
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(retry, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fail.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(fail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFailView = fail;

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets the card's rounded corners show in place of the
            // default dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shared builder for every text in the dialog: centred, in the given colour, and padded by
     * half the base padding on each side.
     */
    private static TextView text(Context context, String text, int color, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        return tv;
    }

    /**
     * The fail view says the device gave no answer in time.
     */
    public static ELightProgressDialog createDialog(Activity activity, OnSingleClickListener sureListener,
                                                    OnSingleClickListener retryListener) {
        // The OnSingleClickListener arguments are passed where View.OnClickListener is expected,
        // so that type must be a View.OnClickListener.
        return createDialog(activity, R.string.device_add_wifi_error_device_timeout, sureListener, retryListener);
    }

    public static ELightProgressDialog createDialog(Activity activity, int failMsg, OnSingleClickListener sureListener,
                                                    OnSingleClickListener retryListener) {
        return new ELightProgressDialog(activity, failMsg, sureListener, retryListener);
    }

    /**
     * Switches between the fail view (true) and the spinner (false); shows the dialog if needed.
     */
    public void showFailView(boolean show) {
        // A closed dialog is opened through show, which resets it to the spinner, and only then is
        // the wanted panel set. So showFailView(true) on a closed dialog ends on the fail panel.
        if (!isShowing()) {
            show();
        }
        setFailVisible(show);
    }

    private void setFailVisible(boolean show) {
        mProgressView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFailView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Always opens on the spinner; not shown over a finishing activity.
     */
    @Override
    public void show() {
        Context context = getContext();
        // Over a finishing activity this returns early, leaving the panels unchanged and the
        // dialog not shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The reset comes before showing, so a dialog reopened after a failure starts on the
        // spinner again.
        setFailVisible(false);
        super.show();
    }
}
