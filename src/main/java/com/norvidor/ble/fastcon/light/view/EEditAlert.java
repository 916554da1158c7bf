/*
 * Builds and shows a modal text-entry dialog and reports the entered text through a callback when
 * the positive button is pressed. The two shorter show overloads fill in defaults (no length
 * limit, normal text input) and delegate to the full one. The full one inflates the layout,
 * configures the EditText and wires a clear button whose visibility follows whether the field
 * holds text. It then creates, shows and restyles the dialog, so the returned dialog is already on
 * screen.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;

public class EEditAlert {

    public static AlertDialog show(final Activity activity, String title, String content, String hint, SimpleCallback<String> callback) {
        // Passes max 0, which the full overload treats as no length limit.
        return show(activity, title, content, 0, hint, callback);
    }

    public static AlertDialog show(final Activity activity, String title, String content, int max, String hint, SimpleCallback<String> callback) {
        return show(activity, title, content, max, hint, false, callback);
    }

    public static AlertDialog show(final Activity activity, String title, String content, int max, String hint, boolean isNumPwd, SimpleCallback<String> callback) {
        View view = activity.getLayoutInflater().inflate(R.layout.view_alert_edit_text, null);
        EditText editText = view.findViewById(R.id.et_pwd);
        ImageButton imageButton = view.findViewById(R.id.iv_eye);

        editText.setText(content);
        editText.setHint(hint);
        // Number class alone with no variation flag, so digits are typed from a numeric keyboard
        // and shown unmasked.
        if (isNumPwd) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // setFilters replaces any filters from the layout. For example, max 20 cuts typed or
        // pasted input at 20 characters, while max 0 or less keeps the layout's own filters.
        if (max > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
        // The watcher below only reacts to later edits, and setText already ran before it was
        // attached, so the clear button's starting visibility is set here.
        if (!TextUtils.isEmpty(content)) {
            imageButton.setVisibility(View.VISIBLE);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imageButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        imageButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Clearing fires afterTextChanged with length 0, which hides this button again.
                editText.setText(null);
            }
        });

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(activity.getString(R.string.common_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The keyboard is hidden on both buttons, since either click also closes
                        // the dialog.
                        EKeyboardUtils.hideSoftInput(view);
                        if (callback != null) {
                            Editable editable = editText.getText();
                            // The callback gets an empty string, never null, when the field has no
                            // text.
                            callback.onCallback(editable == null ? "" : editable.toString());
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EKeyboardUtils.hideSoftInput(view);
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
        // getButton only returns the buttons once show() has built the dialog's views, so this
        // restyling must come after show().
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.selector_trans);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.selector_trans);
        return alertDialog;
    }
}
