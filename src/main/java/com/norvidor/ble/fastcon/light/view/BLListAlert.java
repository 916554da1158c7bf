package com.norvidor.ble.fastcon.light.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * List dialog: a tap on an item closes it and reports the item's index; an optional cancel
 * button only closes it.
 */
public class BLListAlert {

    /**
     * Told the index of the tapped item.
     */
    public interface OnItemClickLister {
        void onClick(int position);
    }

    public static AlertDialog showAlert(Context context, String[] items, OnItemClickLister listener) {
        return showAlert(context, null, items, -1, null, listener, null);
    }

    public static AlertDialog showAlert(Context context, String[] items, String cancel, OnItemClickLister listener) {
        return showAlert(context, null, items, -1, cancel, listener, null);
    }

    /**
     * The item at checked (when in range) is shown as chosen.
     */
    public static AlertDialog showAlert(Context context, String[] items, int checked, String cancel, OnItemClickLister listener) {
        return showAlert(context, null, items, checked, cancel, listener, null);
    }

    /**
     * With a title; cancelListener hears the cancel button.
     */
    public static AlertDialog showAlert(Context context, String title, String[] items, String cancel,
                                        OnItemClickLister listener, DialogInterface.OnClickListener cancelListener) {
        return showAlert(context, title, items, -1, cancel, listener, cancelListener);
    }

    private static AlertDialog showAlert(Context context, String title, String[] items, int checked, String cancel,
                                         OnItemClickLister listener, DialogInterface.OnClickListener cancelListener) {
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (checked >= 0 && checked < items.length) {
            builder.setSingleChoiceItems(items, checked, itemListener);
        } else {
            builder.setItems(items, itemListener);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, cancelListener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
