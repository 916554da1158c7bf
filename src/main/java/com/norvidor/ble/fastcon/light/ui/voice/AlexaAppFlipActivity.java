package com.norvidor.ble.fastcon.light.ui.voice;

import android.content.Intent;
import android.net.Uri;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.VoiceSkillHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

public class AlexaAppFlipActivity extends BaseAppFlipActivity {

    private String QUERY_PARAMETER_KEY_CLIENT_ID = "client_id";
    private String QUERY_PARAMETER_KEY_RESPONSE_TYPE = "response_type";
    private String QUERY_PARAMETER_KEY_STATE = "state";
    private String QUERY_PARAMETER_KEY_SCOPE = "scope";
    private String QUERY_PARAMETER_KEY_REDIRECT_URI = "redirect_uri";

    private String USER_ACCEPT = "ACCEPT";
    private String USER_DENY = "DENY";

    private String mClientId;
    private String responseType;
    private String mState;
    private String scope;
    private String mRedirectUri;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Uri authorizeUri = intent.getData();
        mClientId = authorizeUri.getQueryParameter(QUERY_PARAMETER_KEY_CLIENT_ID);
        responseType = authorizeUri.getQueryParameter(QUERY_PARAMETER_KEY_RESPONSE_TYPE);
        mState = authorizeUri.getQueryParameter(QUERY_PARAMETER_KEY_STATE);
        scope = authorizeUri.getQueryParameter(QUERY_PARAMETER_KEY_SCOPE);
        mRedirectUri = authorizeUri.getQueryParameter(QUERY_PARAMETER_KEY_REDIRECT_URI);

        ELogUtils.i("jyq_voice", " AlexaAppFlip->" + "clientId:" + mClientId);
        ELogUtils.i("jyq_voice", " AlexaAppFlip->" + "responseType:" + responseType);
        ELogUtils.i("jyq_voice", " AlexaAppFlip->" + "state:" + mState);
        ELogUtils.i("jyq_voice", " AlexaAppFlip->" + "scope:" + scope);
        ELogUtils.i("jyq_voice", " AlexaAppFlip->" + "redirectUri:" + mRedirectUri);

    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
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
        return getString(R.string.common_alexa_flip_success_title);
    }

    @Override
    String authDescribe() {
        return getString(R.string.common_alexa_flip_content);
    }

    @Override
    void authSuccess() {
        String code = VoiceSkillHelper.genCode();
        String url = mRedirectUri + String.format("?code=%1s&state=%2s&source=app", code, mState);
        // the authorization code is not written to the log
        ELogUtils.i("jyq_voice", " AlexaAppFlip->" + "authSuccess:" + mRedirectUri);
        openUrl(url);
    }

    @Override
    public void rejectAuth() {
        back();
    }
}
