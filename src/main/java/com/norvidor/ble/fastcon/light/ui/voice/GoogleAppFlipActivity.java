/*
 * Answers Google's app flip request through an activity result rather than a URL. initData reads
 * the client id, scopes and redirect URI from string extras. Accepting on the shared consent
 * screen returns RESULT_OK with a generated code under AUTHORIZATION_CODE. Denying returns result
 * -2 with error type 2 and error code 13. In both cases the result is set before back() closes the
 * screen.
 */
package com.norvidor.ble.fastcon.light.ui.voice;

import android.content.Intent;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.VoiceSkillHelper;

public class GoogleAppFlipActivity extends BaseAppFlipActivity {

    private final static String EXTRA_APP_FLIP_CLIENT_ID = "CLIENT_ID";
    private final static String EXTRA_APP_FLIP_SCOPES = "SCOPE";
    private final static String EXTRA_APP_FLIP_REDIRECT_URI = "REDIRECT_URI";
    private final static String EXTRA_APP_FLIP_AUTHORIZATION_CODE = "AUTHORIZATION_CODE";
    private final static String EXTRA_APP_FLIP_ERROR_TYPE = "ERROR_TYPE";
    private final static String EXTRA_APP_FLIP_ERROR_CODE = "ERROR_CODE";
    /**
     * These numbers are what the calling app reads from the result; rejectAuth pairs the
     * unrecoverable type with the user-denied code.
     */
    private final static int APP_FLIP_RESULT_ERROR = -2;
    private final static int APP_FLIP_UNRECOVERABLE_ERROR = 2;
    private final static int APP_FLIP_INVALID_REQUEST_ERROR = 3;
    private static final int APP_FLIP_USER_DENIED_3P_CONSENT_ERROR_CODE = 13;

    private String mClientId;
    private String mScopes;
    private String mRedirectUri;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mClientId = intent.getStringExtra(EXTRA_APP_FLIP_CLIENT_ID);
        mScopes = intent.getStringExtra(EXTRA_APP_FLIP_SCOPES);
        mRedirectUri = intent.getStringExtra(EXTRA_APP_FLIP_REDIRECT_URI);

    }

    @Override
    String clientId() {
        return mClientId;
    }

    @Override
    String redirectUri() {
        return mRedirectUri;
    }

    @Override
    String pageTitle() {
        return getString(R.string.common_google_flip_title);
    }

    @Override
    String authDescribe() {
        return getString(R.string.common_google_flip_headline);
    }

    @Override
    void rejectAuth() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_APP_FLIP_ERROR_TYPE, APP_FLIP_UNRECOVERABLE_ERROR);
        intent.putExtra(EXTRA_APP_FLIP_ERROR_CODE, APP_FLIP_USER_DENIED_3P_CONSENT_ERROR_CODE);
        // setResult comes before back() so that the error is already attached when the screen
        // closes.
        setResult(APP_FLIP_RESULT_ERROR, intent);
        back();
    }

    @Override
    void authSuccess() {
        // A new code is generated for each accept and travels back only inside the result intent.
        String code = VoiceSkillHelper.genCode();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_APP_FLIP_AUTHORIZATION_CODE, code);
        setResult(RESULT_OK, intent);
        back();
    }
}
