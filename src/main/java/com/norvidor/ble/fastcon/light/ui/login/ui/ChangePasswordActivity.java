/*
 * Resets the password of a known account with a retrieval code sent to it, reusing the
 * registration layout. The account arrives in the intent and is shown in a disabled field, and the
 * same 300 ms polling runnable enables the commit button once all four fields are filled. Sending
 * a code and committing each run as an Rx Single with the progress dialog up until the callback. A
 * successful change signs out the cached account and returns to the main screen.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.broadlink.base.BLBaseResult;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.AccountTools;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountService;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.util.rxjava.RxThreadSwitcher;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.VerifyCodeTextView;

import io.reactivex.functions.BiConsumer;

public class ChangePasswordActivity extends ETitleActivity {
    private static final int    CHECK_LOGIN_ENABLE_GAP = 300;
    /**
     * The caller puts the account to change under this key; AccountInfoActivity fills it from the
     * cached account.
     */
    public static final  String INTENT_KEY_ACCOUNT     = "INTENT_KEY_ACCOUNT";
    private BLInputTextView  mInputEmailView;
    private EditText         mEtCode;
    private VerifyCodeTextView mTvSend;
    private BLInputTextView  mInputPwdView;
    private BLInputTextView  mInputPwdView2;
    private Button           mBtnCommit;
    private String   mAccountFromIntent;
    private BLProgressDialog  mProgressDialog;
    private BLAccountService  mAccountService;
    /**
     * Same loop as on the registration screen: it checks that all four fields are non-empty, sets
     * the commit button and posts itself again after the gap.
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
            mBtnCommit.setEnabled(isLoginEnable);
            mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);
        }
    };

    @Override
    protected int provideLayout() {
        // The registration layout is reused, so the view ids below keep their registration names.
        return R.layout.activity_account_register;
    }

    @Override
    protected void initData() {
        mAccountService = new BLAccountService();
        mAccountFromIntent = getIntent().getStringExtra(INTENT_KEY_ACCOUNT);

    }

    @Override
    protected void initView() {
        setTitle(R.string.user_management_modify_password);
        setTitleBackgroundColorRes(R.color.white);
        mProgressDialog = BLProgressDialog.createDialog(this);
        mInputEmailView = findViewById(R.id.input_view_email);
        mEtCode = findViewById(R.id.et_code);
        mTvSend = findViewById(R.id.tv_send);
        mInputPwdView = findViewById(R.id.input_view_pwd);
        mInputPwdView2 = findViewById(R.id.input_view_pwd2);
        // The layout's login button serves as the commit button and is relabelled on the next
        // line.
        mBtnCommit = findViewById(R.id.btn_login);
        mBtnCommit.setText(R.string.common_sure);
        // Disabled because the account is fixed by the caller; its text comes only from the intent
        // and is null if the extra is absent.
        mInputEmailView.setEnabled(false);
        mInputEmailView.setText(mAccountFromIntent);
    }

    @Override
    protected void setListener() {
        mTvSend.setSendListener(new VerifyCodeTextView.OnSendListener() {
            @Override
            public void onSendClick() {
                String email = mInputEmailView.getText();
                // The locked account is still validated before the countdown starts; if the check
                // fails, the send control is reset.
                if (AccountTools.checkAccount(email)) {
                    mTvSend.beginSendCount();
                    sendEmailVCode(email);
                } else {
                    mTvSend.reInitSendState();
                }
            }
        });

        mBtnCommit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                String pwd = mInputPwdView.getText();
                String pwd2 = mInputPwdView2.getText();
                // Format is checked before the match, as on the registration screen.
                if (!AccountTools.isPassword(pwd)) {
                    EToastUtils.show(R.string.user_login_error_check_password2);
                } else if (!pwd.equals(pwd2)) {
                    EToastUtils.show(R.string.user_login_error_check_password);
                } else {
                    String email = mInputEmailView.getText();
                    if (AccountTools.checkAccount(email)) {
                        modifyPassword(email, mEtCode.getText().toString(), mInputPwdView.getText());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps a single polling chain across repeated resumes.
        mHandler.removeCallbacks(mCheckInputRunnable);
        mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);

        if (AccountServerHelper.isChn()) {
            mInputEmailView.setHint(getString(R.string.user_input_email_phone));
        } else {
            mInputEmailView.setHint(getString(R.string.user_input_email));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is in the background.
        mHandler.removeCallbacks(mCheckInputRunnable);
    }

    private void sendEmailVCode(String email) {
        mProgressDialog.show();
        // Requests a retrieval code rather than a registration code; only a thrown error resets
        // the countdown that is already running.
        addDisposable(mAccountService.sendRetrieveVCode(email)
                .compose(RxThreadSwitcher.<BLBaseResult>switchSingle())
                .subscribe(new BiConsumer<BLBaseResult, Throwable>() {
                    @Override
                    public void accept(BLBaseResult result, Throwable throwable) throws Exception {
                        // The dialog is always dismissed first. A thrown error is printed,
                        // reported as a send failure and resets the countdown.
                        mProgressDialog.dismiss();
                        if (throwable != null) {
                            throwable.printStackTrace();
                            mTvSend.reInitSendState();
                            EToastUtils.show(R.string.common_send_code_fail);
                        } else if (result != null && result.succeed()) {
                            EToastUtils.show(R.string.common_send_code_ok);
                        } else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                            // A non-empty server message wins; otherwise the generic send-failure
                            // text is shown.
                            EToastUtils.show(result.getMsg());
                        } else {
                            EToastUtils.show(R.string.common_send_code_fail);
                        }
                    }
                }));
    }

    /**
     * Sends the account, code and new password to the retrieval call. On success it shows a toast,
     * signs out the cached account and returns to the main screen with CLEAR_TOP and SINGLE_TOP.
     * On failure it shows the server message when there is one, else the generic failure text. The
     * throwable is not read, so an error is reported through the generic branch.
     */
    public void modifyPassword(String account, String vCode, String pwd) {
        mProgressDialog.show();
        addDisposable(mAccountService.retrievePassword(account, vCode, pwd)
                .compose(RxThreadSwitcher.<BLBaseResult>switchSingle())
                .subscribe(new BiConsumer<BLBaseResult, Throwable>() {
                    @Override
                    public void accept(BLBaseResult blLoginResult, Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        if (blLoginResult != null && blLoginResult.succeed()) {
                            EToastUtils.show(R.string.user_management_modify_password_suceed);
                            // The cached session is dropped before leaving, so the main screen
                            // does not keep the account signed in.
                            BLAccountCacheHelper.userInfo().loginOut();
                            Intent intent = new Intent(ChangePasswordActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            if (blLoginResult != null && !TextUtils.isEmpty(blLoginResult.getMsg())) {
                                EToastUtils.show(blLoginResult.getMsg());
                            } else {
                                EToastUtils.show(R.string.user_management_modify_password_fail);
                            }
                        }
                    }
                }));
    }
}
