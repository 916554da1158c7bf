/*
 * Entry screen for linking the lights with Alexa or Google. The TAG_VOICE_TYPE extra picks the
 * platform. initView sets the title, image and download label to match, and enables the link
 * button only when the companion app supports app-to-app linking and at least one device exists.
 * Tapping link hands off to VoiceSkillHelper, and the download text opens the store page of the
 * matching companion app. When Alexa comes back with a code, at launch or through onNewIntent,
 * intent() passes it to VoiceSkillHelper to finish linking. The mThirdType value set in initData
 * is read by initView, both listeners and app2appLink.
 */
package com.norvidor.ble.fastcon.light.ui.voice;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.VoiceSkillHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class VoiceBindActivity extends ETitleActivity {

    public static final String TAG_VOICE_TYPE = "TAG_VOICE_TYPE";
    public static final String THIRD_TYPE_GOOGLE = "google";
    public static final String THIRD_TYPE_ALEXA = "alexa";

    private String mThirdType;

    private ImageView mImgRequire;
    private TextView mTvDevTip;
    private ImageView mImgDevTip;
    private Button mBtnLink;
    private TextView mTvDownload;


    @Override
    protected int provideLayout() {
        return R.layout.activity_third_party_voice_bind;
    }

    @Override
    protected void initData() {
        mThirdType = getIntent().getStringExtra(TAG_VOICE_TYPE);
        // A missing extra means Alexa, and any other value that is not "alexa" in any case, such
        // as "GOOGLE" or "xyz", takes the Google branches below.
        if (mThirdType == null) {
            mThirdType = THIRD_TYPE_ALEXA;
        }
        // The launching intent may already carry Alexa's return code, so it is checked here as
        // well as in onNewIntent.
        intent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the existing screen is reused, getIntent() still returns the old intent, so the new
        // one is passed in directly.
        intent(intent);
    }

    private void intent(Intent intent) {
        String code = VoiceSkillHelper.parseAlexaAppReturnCode(intent);
        // A null result means the intent carries no Alexa code, so nothing is linked.
        if (code != null) {
            VoiceSkillHelper.alexaApp2AppAccountLinking(mActivity, code);
        }
    }

    @Override
    protected void initView() {
        mImgRequire = findViewById(R.id.img_require);
        mTvDevTip = findViewById(R.id.tv_dev_tip);
        mImgDevTip = findViewById(R.id.img_dev_tip);
        mBtnLink = findViewById(R.id.btn_link);
        mTvDownload = findViewById(R.id.tv_download);


        // Starts false so the button stays disabled unless the helper confirms app-to-app support.
        boolean isSupport = false;
        if (THIRD_TYPE_ALEXA.equalsIgnoreCase(mThirdType)) {
            setTitle(getString(R.string.common_third_party_bind_title, getString(R.string.voice_alexa)));
            mImgRequire.setImageResource(R.mipmap.pic_alexa_app);
            mTvDownload.setText(getString(R.string.common_third_party_button_download_app, getString(R.string.voice_alexa)));
            isSupport = VoiceSkillHelper.alexaAppSupportAppToApp(this);
        } else {
            setTitle(getString(R.string.common_third_party_bind_title, getString(R.string.voice_google)));
            mImgRequire.setImageResource(R.mipmap.pic_service_google);
            mTvDownload.setText(getString(R.string.common_third_party_button_download_app, getString(R.string.voice_google)));
            isSupport = VoiceSkillHelper.googleHomeAppSupportAppToApp(this);
        }

        // linking is only possible when there are devices to share
        if (BLEControlHelper.getInstance().getDevList().isEmpty()) {
            mTvDevTip.setText(getString(R.string.common_third_party_no_device));
            mImgDevTip.setImageResource(R.mipmap.pic_service_nodevice);
            // An empty device list overrides a supported app, leaving the link button disabled.
            isSupport = false;
        } else {
            mTvDevTip.setText(getString(R.string.common_third_party_device));
            mImgDevTip.setImageResource(R.mipmap.pic_service_device);
        }
        mBtnLink.setEnabled(isSupport);

    }

    @Override
    protected void setListener() {
        mBtnLink.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                app2appLink();
            }
        });

        mTvDownload.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                try {
                    String marketDetailPrefix = "market://details";
                    String param = "?id=";
                    String packageName = "com.amazon.dee.app";
                    if (!THIRD_TYPE_ALEXA.equalsIgnoreCase(mThirdType)) {
                        packageName = "com.google.android.apps.chromecast.app";
                    }
                    String googleStore = marketDetailPrefix + param + packageName;
                    Uri uri = Uri.parse(googleStore);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the store open in its own task rather than on top of this
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void app2appLink() {
        if (THIRD_TYPE_ALEXA.equalsIgnoreCase(mThirdType)) {
            VoiceSkillHelper.toAlexaApp(this);
        } else {
            VoiceSkillHelper.toGoogleApp(this);
        }

    }

    /**
     * Shows the success headline in a simple dialog when result is true, and the failure text
     * otherwise.
     */
    private void onLinkingCompleted(boolean result) {
        if (result) {
            EAlertUtils.showSimpleDialog(getString(R.string.common_alexa_flip_success_headline), null);
        } else {
            EAlertUtils.showSimpleDialog(getString(R.string.common_alexa_flip_pop_up_failed), null);
        }
    }

}
