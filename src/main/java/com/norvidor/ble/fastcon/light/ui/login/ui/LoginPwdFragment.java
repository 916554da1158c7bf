/*
 * Password login screen. The login button runs an account check and then an asynchronous login
 * through BLAccountService; the result either opens MainActivity or shows a toast picked from the
 * returned status and error code. A self-reposting runnable runs from onResume to onPause and
 * keeps the login button's enabled state in step with whether both fields hold text. The
 * forgot-password and sign-up links open their activities with the typed account. The verify-code
 * link asks the hosting LoginActivity to switch to the code-login fragment.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import io.reactivex.functions.BiConsumer;

public class LoginPwdFragment extends BaseFragment {

    private BLAccountService mAccountService;

    public static LoginPwdFragment getInstance() {
        return new LoginPwdFragment();
    }

    private BLInputTextView mInputEmailView;
    private BLInputTextView mInputPwdView;
    private TextView        mTvVerifyCode;
    private TextView        mTvForgot;
    private TextView        mTvSignUp;
    private Button          mBtnLogin;

    @Override
    protected void initView(View view) {
        // Created here so that login() always finds a service once the view exists.
        mAccountService = new BLAccountService();

        mInputEmailView = view.findViewById(R.id.input_view_email);
        mInputPwdView = view.findViewById(R.id.input_view_pwd);
        mTvVerifyCode = view.findViewById(R.id.tv_verify_code);
        mTvForgot = view.findViewById(R.id.tv_forgot);
        mTvSignUp = view.findViewById(R.id.tv_sign_up);
        mBtnLogin = view.findViewById(R.id.btn_login);
        // Rebuilds the layout's sign-up text as an underlined span, keeping the same words.
        mTvSignUp.setText(new BLSpanUtils().append(mTvSignUp.getText()).setUnderline().create());
    }

    /**
     * Delay in milliseconds between checks of the input fields.
     */
    private static final int CHECK_LOGIN_ENABLE_GAP = 300;

    /**
     * Checks both fields and then reposts itself, so once started it runs every 300 ms until
     * removed. For example, with an email typed and the password empty, isEnable is false and the
     * button stays disabled until the first tick after a password is entered.
     */
    private final Runnable mCheckInputRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isEnable = !TextUtils.isEmpty(mInputEmailView.getText())
                    && !TextUtils.isEmpty(mInputPwdView.getText());
            mBtnLogin.setEnabled(isEnable);
            mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Removing any queued copy before posting ensures a resume never leaves two reposting
        // chains running at once.
        mHandler.removeCallbacks(mCheckInputRunnable);
        mHandler.postDelayed(mCheckInputRunnable, CHECK_LOGIN_ENABLE_GAP);

        // The hint follows the current server: one text for email or phone when isChn() is true,
        // otherwise an email-only text.
        if (AccountServerHelper.isChn()) {
            mInputEmailView.setHint(getString(R.string.user_input_email_phone));
        } else {
            mInputEmailView.setHint(getString(R.string.user_input_email));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runnable reposts itself, so without this removal it would keep touching the views
        // while the fragment is paused.
        mHandler.removeCallbacks(mCheckInputRunnable);
    }

    @Override
    protected void addListener() {
        mBtnLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                login();
            }
        });
        mTvVerifyCode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                loginByVerifyCode();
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
        return R.layout.fragment_login1;
    }

    @Override
    protected void initData() {
        // Prefills the account field with the account stored in the cached user info.
        mInputEmailView.setText(BLAccountCacheHelper.userInfo().getAccount());
    }

    private void login() {
        final String account = mInputEmailView.getText();
        final String pwd = mInputPwdView.getText();

        // Only the account is validated here. A failed check returns without sending any request,
        // and an empty password is kept out only by the polling that disables the button.
        if (!AccountTools.checkAccount(account)) {
            return;
        }

        // In RxJava, a Single subscribed with a BiConsumer passes either a result with a null
        // error or a null result with an error. The callback therefore checks the error first.
        addDisposable(mAccountService.login(account, pwd)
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
                                    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in
                                    // the task has the activities above it cleared and receives
                                    // the intent, instead of a second copy being created.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else {
                                    int status = result.getStatus();
                                    int errCode = result.getError();

                                    // The status is tested before the error code. For example,
                                    // status -1008 with error -1006 shows user_login_error_1.
                                    // Error -1006 with any other status gets its own text, and
                                    // every other case formats the error code into
                                    // user_login_error_un_match.
                                    if (status == -1008
                                            || status == -1054) {
                                        EToastUtils.show(R.string.user_login_error_1);
                                    } else if (errCode == -1006) {
                                        EToastUtils.show(R.string.user_login_error_2);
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
    private void loginByVerifyCode() {
        FragmentActivity at = getActivity();
        if (at instanceof LoginActivity) {
            ((LoginActivity) at).showVerifyLoginFragment();
        }
    }

}
