/*
 * Every public method funnels into the private show, which finds the top activity, builds an
 * AlertDialog with an optional title, a message and up to three buttons, shows it and returns it.
 * The overloads differ only in which button slots they fill, whether the texts come from the
 * common_sure and common_cancel resources or from the caller, and whether the dialog can be
 * cancelled. Since nothing here keeps the dialog, the caller holds the returned reference if it
 * must dismiss the dialog itself.
 */
package com.norvidor.ble.fastcon.light.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvidor.ble.fastcon.light.R;

/**
 * Simple alert dialogs over the top activity; each button runs the caller's listener (a null
 * listener just closes the dialog). Each method returns the dialog shown, or null when no
 * activity is on screen.
 */
public class EAlertUtils {

    /**
     * A button is added only when its text is non-null, so a null text drops that button even when
     * a listener is given. Positive, neutral and negative are the builder's three button slots.
     */
    private static AlertDialog show(String title, String msg, boolean cancelable,
                                    String positive, DialogInterface.OnClickListener positiveListener,
                                    String neutral, DialogInterface.OnClickListener neutralListener,
                                    String negative, DialogInterface.OnClickListener negativeListener) {
        // The dialog needs an activity window, so the application context is never used as a
        // fallback here.
        Activity activity = EAppUtils.getTopActivity();
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, neutralListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        AlertDialog dialog = builder.create();
        // Shown at once; the same object is returned for later dismissal.
        dialog.show();
        return dialog;
    }

    /**
     * A message with one OK button.
     */
    public static AlertDialog showSimpleDialog(String msg, DialogInterface.OnClickListener okListener) {
        // A null title leaves the dialog without a title.
        return show(null, msg, true, EAppUtils.getString(R.string.common_sure), okListener, null, null, null, null);
    }

    /**
     * A titled message with one OK button.
     */
    public static AlertDialog showSimpleDialog(String title, String msg, DialogInterface.OnClickListener okListener) {
        return show(title, msg, true, EAppUtils.getString(R.string.common_sure), okListener, null, null, null, null);
    }

    /**
     * A message with OK and Cancel.
     */
    public static AlertDialog showSimpleDialog(String msg, DialogInterface.OnClickListener okListener,
                                               DialogInterface.OnClickListener cancelListener) {
        // OK goes in the positive slot and Cancel in the negative slot; the neutral slot stays
        // empty.
        return show(null, msg, true, EAppUtils.getString(R.string.common_sure), okListener,
                null, null, EAppUtils.getString(R.string.common_cancel), cancelListener);
    }

    /**
     * Caller texts are used as given, so a null okText or cancelText leaves that button out.
     */
    public static AlertDialog showSimpleDialog(String msg, String okText, String cancelText,
                                               DialogInterface.OnClickListener okListener,
                                               DialogInterface.OnClickListener cancelListener) {
        return show(null, msg, true, okText, okListener, null, null, cancelText, cancelListener);
    }

    public static AlertDialog showSimpleDialog(String msg, int okText, int cancelText,
                                               DialogInterface.OnClickListener okListener,
                                               DialogInterface.OnClickListener cancelListener) {
        // Both ids are turned into strings through the application's resources before the call.
        return showSimpleDialog(msg, EAppUtils.getString(okText), EAppUtils.getString(cancelText), okListener, cancelListener);
    }

    /**
     * A message with OK and Cancel; Cancel only closes.
     */
    public static AlertDialog showSimpleCancelDialog(String msg, DialogInterface.OnClickListener okListener) {
        // Both shorter overloads pass a null cancel listener.
        return showSimpleCancelDialog(null, msg, okListener, null);
    }

    public static AlertDialog showSimpleCancelDialog(String title, String msg, DialogInterface.OnClickListener okListener) {
        return showSimpleCancelDialog(title, msg, okListener, null);
    }

    public static AlertDialog showSimpleCancelDialog(String title, String msg, DialogInterface.OnClickListener okListener,
                                                     DialogInterface.OnClickListener cancelListener) {
        // The same buttons as the three-argument showSimpleDialog, plus an optional title.
        return show(title, msg, true, EAppUtils.getString(R.string.common_sure), okListener,
                null, null, EAppUtils.getString(R.string.common_cancel), cancelListener);
    }

    /**
     * Three buttons: first, second and third in that order, each with its own listener.
     */
    public static AlertDialog showSimpleTriDialog(String title, String msg, String first, String second, String third,
                                                  DialogInterface.OnClickListener firstListener,
                                                  DialogInterface.OnClickListener secondListener,
                                                  DialogInterface.OnClickListener thirdListener) {
        // first fills the positive slot, second the neutral slot and third the negative slot; a
        // null text leaves its slot empty.
        return show(title, msg, true, first, firstListener, second, secondListener, third, thirdListener);
    }

    /**
     * A message that must be acknowledged: one OK button, not closed by back or outside touch.
     */
    public static AlertDialog showToastDialog(String msg, DialogInterface.OnClickListener okListener) {
        // The only caller that passes cancelable false.
        return show(null, msg, false, EAppUtils.getString(R.string.common_sure), okListener, null, null, null, null);
    }
}
