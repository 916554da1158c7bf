package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.norvidor.ble.fastcon.light.BuildConfig;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;

import java.util.Locale;

/**
 * Voice assistant linking: the family's authorisation code and the app-to-app hand-over to the
 * Alexa and Google Home apps.
 */
public class VoiceSkillHelper {

    private static final String ALEXA_PACKAGE  = "com.amazon.dee.app";
    private static final String GOOGLE_PACKAGE = "com.google.android.apps.chromecast.app";
    private static final String ALEXA_LINK     = "https://alexa.amazon.com/spa/skill-account-linking-consent?fragment=skill-account-linking-consent&skill_stage=live&response_type=code&client_id=%s&state=%s";
    private static final String GOOGLE_LINK    = "https://madeby.google.com/home-app/?linkingId=%s&state=%s";

    /**
     * The code the voice skill is linked with: from the skill id and the family's gateway
     * (did and token); empty while the family has no gateway in the cloud.
     */
    public static String genCode() {
        CloudShareHelper.DidTokenBean gw = StorageHelper.readGatewayDidToken();
        if (gw == null || TextUtils.isEmpty(gw.did) || TextUtils.isEmpty(gw.token)) {
            return "";
        }
        return EEncryptUtils.SHA256(BuildConfig.VOICE_ID + gw.did + gw.token).substring(0, 8).toUpperCase(Locale.ENGLISH);
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean alexaAppSupportAppToApp(Context context) {
        return isInstalled(context, ALEXA_PACKAGE);
    }

    public static boolean googleHomeAppSupportAppToApp(Context context) {
        return isInstalled(context, GOOGLE_PACKAGE);
    }

    private static void open(Activity activity, String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (pkg != null && isInstalled(activity, pkg)) {
            intent.setPackage(pkg);
        }
        activity.startActivity(intent);
    }

    public static void toAlexaApp(Activity activity) {
        open(activity, String.format(ALEXA_LINK, BuildConfig.VOICE_ID, genCode()), ALEXA_PACKAGE);
    }

    public static void toGoogleApp(Activity activity) {
        open(activity, String.format(GOOGLE_LINK, BuildConfig.VOICE_ID, genCode()), GOOGLE_PACKAGE);
    }

    /** The code the Alexa app hands back in the return link, or null. */
    public static String parseAlexaAppReturnCode(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data == null ? null : data.getQueryParameter("code");
    }

    /** Finishes the linking: the returned code goes back to the skill's consent page. */
    public static void alexaApp2AppAccountLinking(Activity activity, String code) {
        open(activity, String.format(ALEXA_LINK, BuildConfig.VOICE_ID, code), null);
    }
}
