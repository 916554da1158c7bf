/*
 * Handles Alexa's app-to-app account linking request. initData reads the client id, response type,
 * state, scope and redirect URI from the query of the launching intent's data URI, and the shared
 * consent screen calls authSuccess or rejectAuth when the user taps a button. On accept, the
 * request must match the build's voice client id, use https and point at one of the listed hosts;
 * otherwise the screen closes as on a denial. If the checks pass, a fresh code and the received
 * state are appended to the redirect URI and opened as a link. authSuccess relies on the fields
 * that initData fills, so initData has to run first.
 */
package com.norvidor.ble.fastcon.light.ui.voice;

import android.content.Intent;
import android.net.Uri;

import com.norvidor.ble.fastcon.light.BuildConfig;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.VoiceSkillHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.Arrays;
import java.util.List;

public class AlexaAppFlipActivity extends BaseAppFlipActivity {

    private String QUERY_PARAMETER_KEY_CLIENT_ID = "client_id";
    private String QUERY_PARAMETER_KEY_RESPONSE_TYPE = "response_type";
    private String QUERY_PARAMETER_KEY_STATE = "state";
    private String QUERY_PARAMETER_KEY_SCOPE = "scope";
    private String QUERY_PARAMETER_KEY_REDIRECT_URI = "redirect_uri";

    private String USER_ACCEPT = "ACCEPT";
    private String USER_DENY = "DENY";
    // Alexa's account-linking redirect hosts; the code goes to no other address
    private static final List<String> ALEXA_REDIRECT_HOSTS = Arrays.asList("alexa.amazon.com", "layla.amazon.com", "pitangui.amazon.com", "alexa.amazon.co.jp");

    private String mClientId;
    private String responseType;
    private String mState;
    private String scope;
    private String mRedirectUri;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Uri authorizeUri = intent.getData();
        // getQueryParameter returns null for an absent key, so any of these fields can be null and
        // later checks must tolerate that.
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
        // String.valueOf turns a null redirect into the text "null", which parses with no scheme,
        // so a missing parameter fails the https check instead of making Uri.parse throw.
        Uri redirect = Uri.parse(String.valueOf(mRedirectUri));
        if (!BuildConfig.VOICE_ID.equals(mClientId) || !"https".equals(redirect.getScheme()) || !ALEXA_REDIRECT_HOSTS.contains(redirect.getHost())) {
            rejectAuth();
            return;
        }
        String code = VoiceSkillHelper.genCode();
        String url = mRedirectUri + String.format("?code=%1s&state=%2s&source=app", code, mState);
        // the authorization code is not written to the log
        ELogUtils.i("jyq_voice", " AlexaAppFlip->" + "authSuccess:" + mRedirectUri);
        openUrl(url);
    }

    @Override
    public void rejectAuth() {
        // Closes the screen without opening the redirect URI, so no code reaches Alexa.
        back();
    }
}
