/*
 * Shows the agreement dialog and records that the user accepted it. The message text gets two
 * tappable phrases, and each opens a page in H5Activity with that phrase as its title. The dialog
 * cannot be cancelled. Its agree button writes a flag to shared preferences, which isHasShowDialog
 * later reads, and then forwards to confirmListener. The exit button passes exitListener through
 * directly. Both methods must use the same preference file and key.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.h5.H5Activity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

public class PrivacyDialogHelper {

    /**
     * Preference file and key are shared by the read in isHasShowDialog and the write in the agree
     * handler.
     */
    public static final String PREFERENCE_NAME = "pref_privacy";
    public static final String  SHOW_PRIVACY_DIALOG = "show_privacy_dialog";

    /**
     * 是否已经显示隐私协议弹窗
     */
    public static boolean isHasShowDialog(){
        // Defaults to false, so this stays false until the agree button has been tapped at least
        // once.
        return EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(SHOW_PRIVACY_DIALOG, false);
    }

    public static void showPrivacyDialog(final Activity context, final DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener exitListener) {
        final String fullText = EAppUtils.getString(R.string.welcome_private_and_use_term);
        final String targetTextUserAgree = EAppUtils.getString(R.string.me_term_of_use);
        SpannableString spannable = new SpannableString(fullText);
        // If the localised phrase is not found in the full text, no span is added and the text
        // still shows, just without that link.
        int startIndexUserAgree = fullText.indexOf(targetTextUserAgree);
        if (startIndexUserAgree > -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Colours the linked phrase and removes the default underline that
                    // ClickableSpan would otherwise draw.
                    ds.setColor(context.getResources().getColor(R.color.color_common_3));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    // Opens the bundled asset page for the terms of use, titled with the matched
                    // phrase.
                    EActivityStartHelper.build(context, H5Activity.class)
                            .withString("FLAG_URL", "file:///android_asset/config/app-h5-privacy_policy_term_of_use/index.html")
                            .withString("FLAG_TITLE", targetTextUserAgree)
                            .navigation();
                }
            }, startIndexUserAgree, startIndexUserAgree + targetTextUserAgree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        final String targetTextPrivacy = EAppUtils.getString(R.string.me_privacy_notice);
        // The search starts at the terms phrase position, so the privacy phrase is only linked if
        // it occurs at or after that point. When the first search returned -1, String.indexOf
        // treats the negative start as 0.
        int startIndexPrivacy = fullText.indexOf(targetTextPrivacy, startIndexUserAgree);
        if (startIndexPrivacy > -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_common_3));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    EActivityStartHelper.build(context, H5Activity.class)
                            .withString("FLAG_URL", "https://privacy.example/privacy")
                            .withString("FLAG_TITLE", targetTextPrivacy)
                            .navigation();
                }
            }, startIndexPrivacy, startIndexPrivacy + targetTextPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        View view = context.getLayoutInflater().inflate(R.layout.view_alert_dialog, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so neither
        // link would respond.
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        tvMsg.setText(spannable);
        // Because setCancelable(false) is used, back and outside taps do nothing, and only the two
        // buttons close the dialog.
        new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(R.string.welcome_private_and_use_term_title)
                .setPositiveButton(R.string.common_pop_up_first_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before confirmListener runs, and apply updates the
                        // in-memory preferences at once, so the listener already sees
                        // isHasShowDialog return true.
                        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
                        editor.putBoolean(SHOW_PRIVACY_DIALOG, true);
                        editor.apply();
                        if (confirmListener != null) {
                            confirmListener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(R.string.common_pop_up_exit, exitListener)
                .setCancelable(false)
                .show();
    }
}
