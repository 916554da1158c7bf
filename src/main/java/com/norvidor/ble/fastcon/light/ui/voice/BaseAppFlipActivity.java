/*
 * Shared consent screen for voice-assistant account linking, which each subclass specialises.
 * initView fills the layout from the subclass's pageTitle and authDescribe plus fixed button
 * texts. setListener routes the accept button to authSuccess and the deny button to rejectAuth.
 * Subclasses read the request in their own initData and decide what each answer does.
 */
package com.norvidor.ble.fastcon.light.ui.voice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public abstract class BaseAppFlipActivity extends ETitleActivity {

    private TextView mTvTitle;
    private TextView mTvTips;
    private TextView mTvCancelAuth;
    private Button mBtnAuth;
    private Button mBtnDenyAuth;
    private final static int REQ_LOGIN_RESULT = 100;

    @Override
    protected int provideLayout() {
        return R.layout.activity_google_appflip;
    }

    /**
     * Left empty; subclasses read their request here.
     */
    @Override
    protected void initData() {


    }

    @Override
    protected void initView() {
        mTvTitle = findViewById(R.id.title);
        mTvTips = findViewById(R.id.tips);
        mTvCancelAuth = findViewById(R.id.cancel_authorization);
        mBtnAuth = findViewById(R.id.bt_commit);
        mBtnDenyAuth = findViewById(R.id.bt_deny_authorization);

        // The on-page view with id title shows the authDescribe text, while pageTitle goes to the
        // screen title below.
        mTvTitle.setText(authDescribe());
        mTvCancelAuth.setText(getString(R.string.common_google_flip_content_explanation));
        mBtnAuth.setText(getString(R.string.common_google_flip_button_oauth));
        mBtnDenyAuth.setText(getString(R.string.common_google_flip_button_reject));

        setTitle(pageTitle());

    }

    @Override
    protected void setListener() {
        // mBtnAuth and mBtnDenyAuth are assigned in initView, so setListener needs initView to
        // have run first or this throws a NullPointerException.
        mBtnAuth.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                authSuccess();
            }
        });

        mBtnDenyAuth.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                rejectAuth();
            }
        });

    }

    abstract String clientId();

    abstract String redirectUri();

    /**
     * Called on an accept tap; the subclass must both hand the answer back and close the screen.
     */
    abstract void authSuccess();

    abstract void rejectAuth();

    abstract String pageTitle();

    abstract String authDescribe();

}
