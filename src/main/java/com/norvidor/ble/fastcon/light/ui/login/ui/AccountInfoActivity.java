/*
 * Shows the signed-in account and its server region, and leads to sign-out, password change and
 * account deletion. initData caches the account helper, which initView reads to fill the email
 * field, so initData has to run first. The region row is filled from the current server, or hidden
 * when none is set. Each click handler either signs out and returns to the main screen or opens a
 * follow-up screen, and the password screen is handed the cached account name.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class AccountInfoActivity extends ETitleActivity {

    /**
     * Account cache read once in initData; it fills the email field and supplies the account
     * passed to the password screen.
     */
    private BLAccountCacheHelper mUserInfo;
    private View                 mBtnExit;
    private TextView             mTvEmail;
    private View                 mVChangePwd;
    private View                 mVDelAccount;
    private LinearLayout mGroupRegion;
    private TextView     mTvRegion;

    @Override
    protected int provideLayout() {
        return R.layout.activity_account_info;
    }

    @Override
    protected void initData() {
        mUserInfo = BLAccountCacheHelper.userInfo();
    }

    @Override
    protected void initView() {
        setTitle(R.string.user_account_title);
        setTitleBackgroundColorRes(R.color.white);

        mBtnExit = findViewById(R.id.btn_exit);
        mTvEmail = findViewById(R.id.tv_email);
        mVChangePwd = findViewById(R.id.group_change_pwd);
        mVDelAccount = findViewById(R.id.group_del_account);
        mGroupRegion = findViewById(R.id.group_region);
        mTvRegion = findViewById(R.id.tv_region);

        mTvEmail.setText(mUserInfo.getAccount());

        // The region depends on the server selected in AccountServerHelper, not on the account
        // itself.
        ServerInfo current = AccountServerHelper.getInstance().getCurrent();
        if (current != null) {
            mTvRegion.setText(current.name);
        } else {
            // With no current server there is no region name to show, so the whole row is removed
            // rather than left with an empty label.
            mGroupRegion.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        mBtnExit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Sign-out runs before navigation, so the cached account is already cleared when
                // the main screen comes up.
                BLAccountCacheHelper.userInfo().loginOut();
                Intent intent = new Intent(AccountInfoActivity.this, MainActivity.class);
                // CLEAR_TOP finishes every activity above an existing main screen, this one
                // included, and SINGLE_TOP hands the intent to that instance through onNewIntent
                // instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        mVChangePwd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The account name travels as an extra under ChangePasswordActivity's key, which
                // that screen shows as a locked field.
                EActivityStartHelper.build(AccountInfoActivity.this, ChangePasswordActivity.class)
                        .withString(ChangePasswordActivity.INTENT_KEY_ACCOUNT, mUserInfo.getAccount()).navigation();
            }
        });

        mVDelAccount.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(AccountInfoActivity.this, UnregisterTipActivity.class).navigation();
            }
        });
    }
}
