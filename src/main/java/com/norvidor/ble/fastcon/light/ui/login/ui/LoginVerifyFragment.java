/*
 * Verification-code login screen. The send view validates the account, starts its countdown and
 * requests a code through BLAccountService under a progress dialog. The login button validates the
 * account and calls fastLogin with the typed code; the result either opens MainActivity or shows a
 * toast chosen from the returned status and error code. A self-reposting runnable, running from
 * onResume to onPause, keeps the login button's enabled state matched to whether the account and
 * code fields both hold text. Other links open password change or registration with the typed
 * account, or ask the hosting LoginActivity to switch back to password login.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.BaseFragment;
import com.norvidor.ble.fastcon.light.ui.login.logic.AccountTools;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountService;
import com.norvidor.ble.fastcon.light.util.BLSpanUtils;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.util.rxjava.RxThreadSwitcher;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.VerifyCodeTextView;

import io.reactivex.functions.BiConsumer;

public class LoginVerifyFragment extends BaseFragment {

    private BLAccountService mAccountService;
    /**
     * Built in initView, then shown while a code request is pending and dismissed on every outcome
     * of that request.
     */
    private BLProgressDialog mProgressDialog;

    public static LoginVerifyFragment getInstance() {
        return new LoginVerifyFragment();
    }

    private BLInputTextView    mInputEmailView;
    private EditText           mEtCode;
    private VerifyCodeTextView mTvSend;
    private TextView           mTvPwrLogin;
    private TextView           mTvForgot;
    private TextView           mTvSignUp;
    private Button             mBtnLogin;

    @Override
    protected void initView(View view) {
        // The dialog is tied to the host activity returned by getActivity() at view creation.
        mProgressDialog = BLProgressDialog.createDialog(getActivity());

        mInputEmailView = view.findViewById(R.id.input_view_email);
        mEtCode = view.findViewById(R.id.et_code);
        mTvSend = view.findViewById(R.id.tv_send);
        mTvPwrLogin = view.findViewById(R.id.tv_pwr_login);
        mTvForgot = view.findViewById(R.id.tv_forgot);
        mTvSignUp = view.findViewById(R.id.tv_sign_up);
        mBtnLogin = view.findViewById(R.id.btn_login);
        // Rebuilds the layout's sign-up text as an underlined span, keeping the same words.
        mTvSignUp.setText(new BLSpanUtils().append(mTvSignUp.getText()).setUnderline().create());
    }

    @Override
    protected void addListener() {
        mBtnLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                login();
            }
        });
        // When the account passes the check, the countdown starts before the request is sent, so
        // repeat taps are governed by the view's own send state. A failed check resets that state
        // instead, leaving the view ready for another tap.
        mTvSend.setSendListener(new VerifyCodeTextView.OnSendListener() {
            @Override
            public void onSendClick() {
                final String account = mInputEmailView.getText();
                if (AccountTools.checkAccount(account)) {
                    mTvSend.beginSendCount();
                    sendEmailVCode(account);
                } else {
                    mTvSend.reInitSendState();
                }
            }
        });

        mTvPwrLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                loginByPwrCode();
            }
        });

        mTvForgot.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Passes the currently typed account, which may be empty, under the extra key
                // INTENT_KEY_ACCOUNT.
                EActivityStartHelper.build(getActivity(), ChangePasswordActivity.class)
                        .withString("INTENT_KEY_ACCOUNT", mInputEmailView.getText())
                        .navigation();
            }
        });

        mTvSignUp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(getActivity(), AccountRegisterActivity.class)
                        .withString("INTENT_KEY_ACCOUNT", mInputEmailView.getText())
                        .navigation();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.fragment_login2;
    }

    @Override
    protected void initData() {
        // The service is created here rather than in initView, so login and sending a code depend
        // on initData having run.
        mAccountService = new BLAccountService();
        // Prefills the account field with the account stored in the cached user info.
        mInputEmailView.setText(BLAccountCacheHelper.userInfo().getAccount());
    }

    private static final int CHECK_LOGIN_ENABLE_GAP = 300;

    /**
     * Checks the account and code fields and reposts itself every 300 ms until removed. For
     * example, an account with an empty code field gives isEnable false until the first tick after
     * a code is typed.
     */
    private final Runnable mCheckInputRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isEnable = !TextUtils.isEmpty(mInputEmailView.getText())
                    && !TextUtils.isEmpty(mEtCode.getText());
            mBtnLogin.setEnabled(isEnable);
            mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Removing any queued copy before posting ensures repeated resumes never stack two
        // reposting chains.
        mHandler.removeCallbacks(mCheckInputRunnable);
        mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);
        // The hint follows the current server: email or phone when isChn() is true, otherwise
        // email only.
        if (AccountServerHelper.isChn()) {
            mInputEmailView.setHint(getString(R.string.user_input_email_phone));
        } else {
            mInputEmailView.setHint(getString(R.string.user_input_email));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runnable reposts itself, so it must be removed here or it would keep updating the
        // views while the fragment is paused.
        mHandler.removeCallbacks(mCheckInputRunnable);
    }

    /**
     * Sends a request for a login code to the account with the fixed second argument "86". The
     * dialog stays up until either callback branch runs.
     */
    private void sendEmailVCode(String account) {
        mProgressDialog.show();
        addDisposable(mAccountService.sendFastLoginVCode(account, "86")
                .compose(RxThreadSwitcher.switchSingle())
                .subscribe(new BiConsumer<BLBaseResult, Throwable>() {
                    @Override
                    public void accept(BLBaseResult result, Throwable error) throws Exception {
                        mProgressDialog.dismiss();
                        if (error != null) {
                            // A thrown error prints the stack trace, shows the failure text and
                            // resets the send view so it can be tapped again.
                            error.printStackTrace();
                            mTvSend.reInitSendState();
                            EToastUtils.show(R.string.common_send_code_fail);
                        } else {
                            // A failed result shows the server's message when it has one and the
                            // generic failure text otherwise. For example, a result with succeed()
                            // false and an empty message falls through to common_send_code_fail.
                            if (result != null && result.succeed()) {
                                EToastUtils.show(R.string.common_send_code_ok);
                            } else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                                EToastUtils.show(result.getMsg());
                            } else {
                                EToastUtils.show(R.string.common_send_code_fail);
                            }
                        }
                    }
                }));
    }

    private void login() {
        final String account = mInputEmailView.getText();
        // The code is read as typed, with no trimming or length check; only the account is
        // validated below.
        final String vCode = mEtCode.getText().toString();

        if (!AccountTools.checkAccount(account)) {
            return;
        }

        // Logs in with the account, the same "86" value used when sending the code, the typed code
        // and false.
        addDisposable(mAccountService.fastLogin(account, "86", vCode, false)
                .compose(RxThreadSwitcher.switchSingle())
                .subscribe(new BiConsumer<BLLoginResult, Throwable>() {
                    @Override
                    public void accept(BLLoginResult result, Throwable error) throws Exception {

                        if (error != null) {
                            error.printStackTrace();
                            EToastUtils.show(R.string.user_login_error_exception);
                        } else {
                            if (result != null) {
                                if (result.succeed()) {
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else {
                                    int status = result.getStatus();
                                    int errCode = result.getError();

                                    // The status is tested before the error code, so status -1054
                                    // shows user_login_error_1 whatever the error code is. In this
                                    // fragment, error -1002 gets its own text. Any other code, for
                                    // example -1006, is formatted into user_login_error_un_match.
                                    if (status == -1008
                                            || status == -1054) {
                                        EToastUtils.show(R.string.user_login_error_1);
                                    } else if (errCode == -1002) {
                                        EToastUtils.show(R.string.user_login_error_4);
                                    } else {
                                        EToastUtils.show(String.format(getString(R.string.user_login_error_un_match), errCode));
                                    }
                                }
                            } else {
                                // A success callback with a null result is reported with the same
                                // text as a thrown error.
                                EToastUtils.show(R.string.user_login_error_exception);
                            }
                        }
                    }
                }));
    }

    /**
     * Switching only happens when the host is a LoginActivity; in any other host the tap does
     * nothing.
     */
    private void loginByPwrCode() {
        FragmentActivity at = getActivity();
        if (at instanceof LoginActivity) {
            ((LoginActivity) at).showPwrLoginFragment();
        }
    }

}
