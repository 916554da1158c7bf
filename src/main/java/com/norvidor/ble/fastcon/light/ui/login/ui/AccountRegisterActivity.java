/*
 * Lets a new user register with an account address, a verification code and a password typed
 * twice. A self-reposting runnable on mHandler checks the four inputs every 300 ms to enable the
 * submit button; onResume starts that loop and onPause stops it. The send control asks the account
 * service for a code, and submit checks the passwords locally before registering with a random
 * nickname. Each network call is an Rx Single passed through RxThreadSwitcher and registered with
 * addDisposable, with the progress dialog shown until its callback dismisses it; a successful
 * registration returns to the main screen.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.AccountTools;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountService;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.util.rxjava.RxThreadSwitcher;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.VerifyCodeTextView;

import io.reactivex.Single;
import io.reactivex.functions.BiConsumer;

import java.util.Random;
import java.util.concurrent.Callable;

public class AccountRegisterActivity extends ETitleActivity {
    /**
     * Delay in milliseconds between input checks, so about three checks per second.
     */
    private static final int    CHECK_LOGIN_ENABLE_GAP = 300;
    /**
     * Extra key for an account to prefill into the email field.
     */
    public static final  String INTENT_KEY_ACCOUNT     = "INTENT_KEY_ACCOUNT";
    private BLInputTextView  mInputEmailView;
    private EditText         mEtCode;
    private VerifyCodeTextView mTvSend;
    private BLInputTextView  mInputPwdView;
    private BLInputTextView  mInputPwdView2;
    private Button           mBtnLogin;
    private String   mAccountFromIntent;
    private BLProgressDialog  mProgressDialog;
    private BLAccountService  mAccountService;
    /**
     * Enables the button only when all four fields are non-empty; their contents are validated
     * later, on click. Each run posts itself again, so a single post from onResume keeps the loop
     * alive until its callbacks are removed.
     */
    private final Runnable mCheckInputRunnable = new Runnable() {
        @Override
        public void run() {
            String account = mInputEmailView.getText();
            String pwd     = mInputPwdView.getText();
            boolean isLoginEnable = !TextUtils.isEmpty(account)
                    && !TextUtils.isEmpty(pwd)
                    && !TextUtils.isEmpty(mInputPwdView2.getText())
                    && !TextUtils.isEmpty(mEtCode.getText());
            mBtnLogin.setEnabled(isLoginEnable);
            mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);
        }
    };

    @Override
    protected int provideLayout() {
        return R.layout.activity_account_register;
    }

    @Override
    protected void initData() {
        mAccountService = new BLAccountService();
        // Null when the caller sent no account extra.
        mAccountFromIntent = getIntent().getStringExtra(INTENT_KEY_ACCOUNT);

    }

    @Override
    protected void initView() {
        setTitle(R.string.user_login_sign_up_title);
        mProgressDialog = BLProgressDialog.createDialog(this);
        mInputEmailView = findViewById(R.id.input_view_email);
        mEtCode = findViewById(R.id.et_code);
        mTvSend = findViewById(R.id.tv_send);
        mInputPwdView = findViewById(R.id.input_view_pwd);
        mInputPwdView2 = findViewById(R.id.input_view_pwd2);
        mBtnLogin = findViewById(R.id.btn_login);
        mInputEmailView.setText(mAccountFromIntent);
    }

    @Override
    protected void setListener() {
        mTvSend.setSendListener(new VerifyCodeTextView.OnSendListener() {
            @Override
            public void onSendClick() {
                String email = mInputEmailView.getText();
                // Only an account that passes checkAccount starts the countdown and the request;
                // otherwise the send control is reset so it can be tapped again.
                if (AccountTools.checkAccount(email)) {
                    mTvSend.beginSendCount();
                    sendEmailVCode(email);
                } else {
                    mTvSend.reInitSendState();
                }
            }
        });

        mBtnLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                String pwd = mInputPwdView.getText();
                String pwd2 = mInputPwdView2.getText();
                // Format is checked before the match, so a malformed password reports the format
                // error even when the two fields also differ.
                if (!AccountTools.isPassword(pwd)) {
                    EToastUtils.show(R.string.user_login_error_check_password2);
                } else if (!pwd.equals(pwd2)) {
                    EToastUtils.show(R.string.user_login_error_check_password);
                } else {
                    String email = mInputEmailView.getText();
                    // Registration is reached only when the password format, the password match
                    // and the account check all pass.
                    if (AccountTools.checkAccount(email)) {
                        registerAccount(email, mEtCode.getText().toString(), mInputPwdView.getText());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing pending posts first keeps one polling chain, even if onResume runs again.
        mHandler.removeCallbacks(mCheckInputRunnable);
        mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);

        // The hint follows the current server: when isChn holds it asks for email or phone,
        // otherwise email only.
        if (AccountServerHelper.isChn()) {
            mInputEmailView.setHint(getString(R.string.user_input_email_phone));
        } else {
            mInputEmailView.setHint(getString(R.string.user_input_email));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is not in the foreground.
        mHandler.removeCallbacks(mCheckInputRunnable);
    }

    private void sendEmailVCode(String email) {
        mProgressDialog.show();
        // The countdown is already running when this is called; only a thrown error resets it,
        // while a failed result leaves it counting.
        addDisposable(mAccountService.sendRegVCode(email)
                .compose(RxThreadSwitcher.<BLBaseResult>switchSingle())
                .subscribe(new BiConsumer<BLBaseResult, Throwable>() {
                    @Override
                    public void accept(BLBaseResult result, Throwable throwable) throws Exception {
                        // The dialog is dismissed before any branch so it never stays up. A thrown
                        // error is printed, reported as a send failure and resets the countdown.
                        mProgressDialog.dismiss();
                        if (throwable != null) {
                            throwable.printStackTrace();
                            mTvSend.reInitSendState();
                            EToastUtils.show(R.string.common_send_code_fail);
                        } else if (result != null && result.succeed()) {
                            EToastUtils.show(R.string.common_send_code_ok);
                        } else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                            EToastUtils.show(result.getMsg());
                        } else {
                            EToastUtils.show(R.string.common_send_code_fail);
                        }
                    }
                }));
    }

    private void checkAccountExit(final String email) {
        mProgressDialog.show();
        addDisposable(Single.fromCallable(new Callable<BLBaseResult>() {
            @Override
            public BLBaseResult call() throws Exception {
                ServerInfo info = AccountServerHelper.getInstance().getCurrent();
                if (info == null) {
                    return null;
                }
                BLBaseResult result = mAccountService.accountExist(info.host, info.companyId, email);
                if ((result != null && result.getStatus() == -1008)) {
                    // -1008 is user not exist
                    result.setStatus(0);
                }
                return result;
            }
        }).compose(RxThreadSwitcher.<BLBaseResult>switchSingle())
                .subscribe(new BiConsumer<BLBaseResult, Throwable>() {
                    @Override
                    public void accept(BLBaseResult result, Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        if (result != null) {
                            if (result.succeed()) {
                                registerAccount(email, mEtCode.getText().toString(), mInputPwdView.getText());
                            } else {
                                EToastUtils.show(R.string.user_login_error_3);
                            }
                        }
                    }
                }));
    }

    /**
     * Builds the registration request from the three inputs, a generated nickname and a fixed
     * country code, then sends it. On success it shows a toast and returns to the main screen with
     * CLEAR_TOP and SINGLE_TOP. On failure it prefers the server's message over the generic one.
     * The throwable is not read, so an error leaves the result null and falls into the generic
     * failure branch.
     */
    public void registerAccount(String account, String vCode, String pwd) {
        mProgressDialog.show();
        BLRegistParam param = new BLRegistParam();
        param.setPhoneOrEmail(account);
        param.setNickname(getRandomNickName());
        param.setPassword(pwd);
        param.setCode(vCode);
        param.setCountrycode("86");

        addDisposable(mAccountService.regist(param, null)
                .compose(RxThreadSwitcher.<BLLoginResult>switchSingle())
                .subscribe(new BiConsumer<BLLoginResult, Throwable>() {
                    @Override
                    public void accept(BLLoginResult blLoginResult, Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        if (blLoginResult != null && blLoginResult.succeed()) {
                            EToastUtils.show(R.string.user_login_success);
                            Intent intent = new Intent(AccountRegisterActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            if (blLoginResult != null && !TextUtils.isEmpty(blLoginResult.getMsg())) {
                                EToastUtils.show(blLoginResult.getMsg());
                            } else {
                                EToastUtils.show(R.string.user_register_fail);
                            }
                        }
                    }
                }));
    }

    /**
     * Returns "user_00" followed by five characters, each a lowercase letter or a digit with even
     * odds. A letter is nextInt(26) plus 97, so 0 gives 'a' and 25 gives 'z'; letter 2, digit 7,
     * letter 0, digit 4, digit 4 yields "user_00c7a44". Nothing here checks the name against
     * existing ones.
     */
    private String getRandomNickName() {
        StringBuffer sb = new StringBuffer();
        Random rand = new Random();
        for (int j = 0; j < 5; j++) {
            // nextInt(2) yields 0 or 1, so the modulo leaves it unchanged and each branch is taken
            // half the time.
            if (rand.nextInt(2) % 2 == 0) {
                int rand_ = rand.nextInt(26);
                //取得a-z的值
                sb.append((char) (rand_ + 97));
            } else {
                sb.append(rand.nextInt(10));
            }
        }
        return "user_00" + sb;
    }
}
