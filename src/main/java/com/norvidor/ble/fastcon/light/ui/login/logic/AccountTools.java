package com.norvidor.ble.fastcon.light.ui.login.logic;

import android.text.TextUtils;
import android.util.Patterns;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.util.EToastUtils;

/**
 * Checks of account names and passwords typed on the login and register screens.
 */
public class AccountTools {

    /**
     * An account is an e-mail address; a wrong one is told to the user.
     */
    public static boolean checkAccount(String account) {
        if (TextUtils.isEmpty(account) || !Patterns.EMAIL_ADDRESS.matcher(account.trim()).matches()) {
            EToastUtils.show(R.string.user_input_email);
            return false;
        }
        return true;
    }

    /**
     * A password has 6 to 20 characters, without spaces.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 20 && !pwd.contains(" ");
    }
}
