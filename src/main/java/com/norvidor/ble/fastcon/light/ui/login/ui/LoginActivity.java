/*
 * Hosts the sign-in fragments and binds the account SDK to the selected server. initView shows the
 * password fragment in the container, and the two public show methods swap between the password
 * and verification-code fragments. On every resume, refreshHost re-initializes the SDK and the API
 * base URL from the current server and puts the server name in the title bar as a link to server
 * selection.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.broadlink.account.BLAccount;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class LoginActivity extends ETitleActivity {
    private FragmentManager mFragmentManager;

    @Override
    protected int provideLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setTitle(R.string.user_cloud_login_title);
        setTitleBackgroundColorRes(R.color.white);
        mFragmentManager = getSupportFragmentManager();
        showPwrLoginFragment();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on each resume picks up a server chosen in SelectServerActivity once the user
        // comes back.
        refreshHost();
    }

    private void refreshHost() {
        ServerInfo current = AccountServerHelper.getInstance().getCurrent();
        BLAccount.init(current.companyId, current.licenseId);
        mApplication.initApiUrl(String.format("https://app-service-%s", current.host));
        setRightOnClickListener(current.name, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(mActivity, SelectServerActivity.class).navigation();
            }
        });
    }

    public void showPwrLoginFragment() {
        FragmentTransaction transaction = mFragmentManager
                .beginTransaction();
        // replace removes whatever fragment the container held, so only one login form is shown at
        // a time.
        transaction.replace(R.id.fragment_container, LoginPwdFragment.getInstance()).commit();
    }

    public void showVerifyLoginFragment() {
        FragmentTransaction transaction = mFragmentManager
                .beginTransaction();
        transaction.replace(R.id.fragment_container, LoginVerifyFragment.getInstance()).commit();
    }
}
