/*
 * Account-deletion notice screen. It shows a titled page with a white title bar, and its verify
 * button opens UnregisterVerifyActivity. This screen stays on the back stack.
 */
package com.norvidor.ble.fastcon.light.ui.login.ui;

import android.view.View;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class UnregisterTipActivity extends ETitleActivity {

    private View mBtnVerify;

    /**
     * Nothing is loaded; the page content comes entirely from the layout.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitle(R.string.user_account_delete);
        setTitleBackgroundColorRes(R.color.white);
        mBtnVerify = findViewById(R.id.btn_verify);
    }

    @Override
    protected void setListener() {
        mBtnVerify.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(UnregisterTipActivity.this, UnregisterVerifyActivity.class)
                        .navigation();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_account_unregister;
    }

}
