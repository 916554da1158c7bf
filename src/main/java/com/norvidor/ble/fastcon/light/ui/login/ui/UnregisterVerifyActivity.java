/*
 * Drives the account-deletion verification screen: it shows the cached account, sends a
 * verification code to it, and deletes the account with the code the user types. Both requests go
 * through BLAccountService as RxJava Singles. Each request shows the progress dialog and is
 * registered with addDisposable. A self-reposting runnable on the inherited mHandler keeps the
 * delete button enabled only while the code field has text, and it runs between onResume and
 * onPause. After a successful deletion the cached user is unregistered and MainActivity is brought
 * back to the top.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.broadlink.base.BLBaseResult;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountService;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.util.rxjava.RxThreadSwitcher;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.VerifyCodeTextView;

import io.reactivex.functions.BiConsumer;

public class UnregisterVerifyActivity extends ETitleActivity {

    private Button           mBtnDel;
    private EditText         mEtCode;
    private VerifyCodeTextView    mTvSend;
    private TextView         mTvEmail;

    private BLAccountService mAccountService;
    private BLProgressDialog mProgressDialog;

    /**
     * Polling interval in milliseconds for the delete-button check, so the button follows the code
     * field within about 300 ms of a change.
     */
    private static final int CHECK_LOGIN_ENABLE_GAP = 300;

    @Override
    protected int provideLayout() {
        return R.layout.activity_unregister_verify;
    }

    @Override
    protected void initData() {
        mAccountService = new BLAccountService();
    }

    @Override
    protected void initView() {
        setTitle(R.string.user_destroy_safe_verify);
        setTitleBackgroundColorRes(R.color.white);
        mProgressDialog = BLProgressDialog.createDialog(this);
        mEtCode = findViewById(R.id.et_code);
        mTvSend = findViewById(R.id.tv_send);
        mBtnDel = findViewById(R.id.btn_delete);
        mTvEmail = findViewById(R.id.tv_email);
        // The label only displays the account; sending and deleting read the account again from
        // BLAccountCacheHelper rather than from this view.
        mTvEmail.setText(BLAccountCacheHelper.userInfo().getAccount());
    }

    @Override
    protected void setListener() {
        mTvSend.setSendListener(new VerifyCodeTextView.OnSendListener() {
            @Override
            public void onSendClick() {
                // The countdown starts before the request is sent, so repeated taps are blocked
                // while it is in flight; only a thrown error resets it through reInitSendState.
                mTvSend.beginSendCount();
                sendEmailVCode(BLAccountCacheHelper.userInfo().getAccount());
            }
        });
        mBtnDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The code is passed exactly as typed; it is non-empty only insofar as the polling
                // runnable has already disabled the button for an empty field.
                unregisterAccount(BLAccountCacheHelper.userInfo().getAccount(), mEtCode.getText().toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single polling chain alive when onResume runs again, since each
        // run of the runnable reposts itself.
        mHandler.removeCallbacks(mCheckInputRunnable);
        mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);

        // The hint is visible only when the account label is empty; isChn picks wording that also
        // accepts a phone number.
        if (AccountServerHelper.isChn()) {
            mTvEmail.setHint(getString(R.string.user_input_email_phone));
        } else {
            mTvEmail.setHint(getString(R.string.user_input_email));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the self-reposting chain so it does not keep touching views while the screen is
        // paused.
        mHandler.removeCallbacks(mCheckInputRunnable);
    }

    private final Runnable mCheckInputRunnable = new Runnable() {
        @Override
        public void run() {
            mBtnDel.setEnabled(!TextUtils.isEmpty(mEtCode.getText()));
            mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);
        }
    };

    private void sendEmailVCode(String email) {
        mProgressDialog.show();
        // With a BiConsumer, RxJava hands the callback exactly one non-null value: the result on
        // success or the throwable on error.
        addDisposable(mAccountService.sendDestoryVCode(email).compose(RxThreadSwitcher.<BLBaseResult>switchSingle()).subscribe(new BiConsumer<BLBaseResult, Throwable>() {
            @Override
            public void accept(BLBaseResult baseResult, Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // On error the stack trace is printed, the send is reported as failed and the
                // countdown is reset. The dialog is already dismissed.
                if (throwable != null) {
                    throwable.printStackTrace();
                    mTvSend.reInitSendState();
                    EToastUtils.show(R.string.common_send_code_fail);
                    return;
                }
                // A null result and a result whose succeed() is false both end in the same failure
                // toast, and in that case the countdown keeps running.
                if (baseResult != null && baseResult.succeed()) {
                    EToastUtils.show(R.string.common_send_code_ok);
                } else {
                    EToastUtils.show(R.string.common_send_code_fail);
                }
            }
        }));
    }

    private void unregisterAccount(String email, String vCode) {
        mProgressDialog.show();
        addDisposable(mAccountService.deleteAccount(email, vCode).compose(RxThreadSwitcher.<BLBaseResult>switchSingle()).subscribe(new BiConsumer<BLBaseResult, Throwable>() {
            @Override
            public void accept(BLBaseResult baseResult, Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                if (throwable != null) {
                    throwable.printStackTrace();
                    EToastUtils.show(R.string.user_destroy_fail_tip);
                    return;
                }
                if (baseResult != null && baseResult.succeed()) {
                    EToastUtils.show(R.string.user_destroy_succed_tip);
                    // Local account state is cleared only after the server reports success, and
                    // before navigating away.
                    BLAccountCacheHelper.userInfo().unregister();
                    Intent intent = new Intent(UnregisterVerifyActivity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                    // MainActivity and delivers this intent to that instance instead of creating a
                    // new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    EToastUtils.show(R.string.user_destroy_fail_tip);
                }
            }
        }));
    }
}
