/*
 * Tests the voice service screen and the Google and Alexa flip screens against the code the app
 * shows. The code() method recomputes that code on its own from the family's did and token, which
 * the cloud hands out after upload. meRow, clickRowWithText and waitFor are public so that other
 * job tests can reuse them for menu navigation and polling.
 */
package com.norvidor.ble.fastcon.light.ui.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.BuildConfig;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceServiceActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest;

import cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;


/**
 * The voice service code comes from the family's cloud upload; Alexa and Google linking
 * hand that code to the assistant apps.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobTest {

    @Test
    public void voiceServiceShowsTheFamilyCodeAndGoogleLinkCarriesIt() throws Exception {
        Activity main = AppLauncher.launch();
        waitFor(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        // Stores a lamp in the first room so that the family has a device. The Google link button
        // checked later is expected to be enabled only with one.
        DeviceInfo lamp = new DeviceInfo("lamp", StorageHelper.roomQueryAllNorFloor().get(0).getId(), 0xA829);
        lamp.did = "lamp0001";
        lamp.addr = 5;
        StorageHelper.devCreateOrUpdate(lamp);
        BLEControlHelper.getInstance().init();

        meRow(main, R.string.third_part_service);
        Activity voice = AppLauncher.follow();
        assertTrue(voice instanceof MeVoiceServiceActivity);
        TextView copy = voice.findViewById(R.id.bt_copy);
        // The copy button reads common_copy once the upload has succeeded. After a failed upload
        // it reads common_reload instead, as the next test shows.
        waitFor(() -> {
            AppLauncher.idle();
            return copy.getText().toString().equals(voice.getString(R.string.common_copy));
        });
        // The code is made from the family's did and token, which the cloud handed out.
        CloudShareHelper.DidTokenBean family = StorageHelper.readGatewayDidToken();
        assertFalse(family.did.isEmpty());
        String code = code(family.did, family.token);
        assertEquals(code, ((TextView) voice.findViewById(R.id.tv_code)).getText().toString());
        copy.performClick();
        ClipboardManager clip = (ClipboardManager) voice.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the displayed code on the clipboard as the first clip item.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Google: with the Home app installed and a device to share, linking opens that app with the code.
        PackageInfo home = new PackageInfo();
        home.packageName = "com.google.android.apps.chromecast.app";
        shadowOf(voice.getPackageManager()).installPackage(home);
        SceneJobTest.clickRow(voice.findViewById(R.id.rv_content), 5, R.id.rl_content);
        Activity bind = AppLauncher.follow();
        View link = bind.findViewById(R.id.btn_link);
        assertTrue(link.isEnabled());
        link.performClick();
        Intent open = shadowOf(bind).getNextStartedActivity();
        assertEquals(home.packageName, open.getPackage());
        // The data string is passed as the failure message, so a mismatch shows the whole link
        // that was opened.
        assertTrue(open.getDataString(), open.getDataString().endsWith("linkingId=" + BuildConfig.VOICE_ID + "&state=" + code));
    }

    @Test
    public void failedUploadOffersReloadAndGoogleFlipAnswers() throws Exception {
        AppLauncher.launch();
        // The setting points at a closed port: the upload fails.
        String cloud = System.getProperty(CloudServer.PROPERTY);
        // Port 1 on localhost is expected to refuse the connection. The original value is kept in
        // cloud so that it can be restored for the reload.
        System.setProperty(CloudServer.PROPERTY, "http://127.0.0.1:1");
        Activity voice = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MeVoiceServiceActivity.class));
        TextView copy = voice.findViewById(R.id.bt_copy);
        waitFor(() -> {
            AppLauncher.idle();
            return copy.getText().toString().equals(voice.getString(R.string.common_reload));
        });
        // Reload runs the upload again; this time the cloud answers.
        System.setProperty(CloudServer.PROPERTY, cloud);
        // With the real setting back, this tap runs the upload again instead of copying.
        copy.performClick();
        waitFor(() -> {
            AppLauncher.idle();
            return copy.getText().toString().equals(voice.getString(R.string.common_copy));
        });

        // The assistant apps start the flip screens by explicit intent: both are exported.
        for (Class<?> screen : new Class<?>[]{AlexaAppFlipActivity.class, GoogleAppFlipActivity.class}) {
            // Reads exported from the manifest through PackageManager. An unexported activity
            // could not be started by another app's explicit intent.
            assertTrue(voice.getPackageManager().getActivityInfo(new ComponentName(voice, screen), 0).exported);
        }
        // The Google Home app flips to the app: allowing answers the code, refusing an error.
        Intent flip = new Intent(RuntimeEnvironment.getApplication(), GoogleAppFlipActivity.class)
                .putExtra("CLIENT_ID", "client-1").putExtra("REDIRECT_URI", "https://example.com/r");
        Activity allow = AppLauncher.start(flip);
        allow.findViewById(R.id.bt_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(allow).getResultCode());
        CloudShareHelper.DidTokenBean family = StorageHelper.readGatewayDidToken();
        // Allowing returns RESULT_OK, and AUTHORIZATION_CODE carries the same code that the voice
        // screen shows.
        assertEquals(code(family.did, family.token), shadowOf(allow).getResultIntent().getStringExtra("AUTHORIZATION_CODE"));
        Activity deny = AppLauncher.start(flip);
        deny.findViewById(R.id.bt_deny_authorization).performClick();
        assertEquals(-2, shadowOf(deny).getResultCode());
        assertEquals(13, shadowOf(deny).getResultIntent().getIntExtra("ERROR_CODE", 0));
        assertFalse(shadowOf(deny).getResultIntent().hasExtra("AUTHORIZATION_CODE"));
    }

    @Test
    public void alexaFlipSendsTheCodeOnlyToAnAlexaAddress() throws Exception {
        AppLauncher.launch();
        // Allowing for a page that is not Alexa's opens nothing and only closes the screen.
        Activity foreign = AppLauncher.start(alexaFlip("https://example.com/r"));
        while (shadowOf(foreign).getNextStartedActivity() != null) ;
        foreign.findViewById(R.id.bt_commit).performClick();
        assertNull(shadowOf(foreign).getNextStartedActivity());
        assertTrue(foreign.isFinishing());
        Activity alexa = AppLauncher.start(alexaFlip("https://pitangui.amazon.com/api/skill/link/M1"));
        alexa.findViewById(R.id.bt_commit).performClick();
        String opened = shadowOf(alexa).getNextStartedActivity().getDataString();
        // The code is appended to the given redirect. The state s1 set by alexaFlip comes back
        // unchanged, followed by source=app.
        assertTrue(opened, opened.startsWith("https://pitangui.amazon.com/api/skill/link/M1?code=") && opened.endsWith("&state=s1&source=app"));
    }

    /**
     * Builds the flip intent's data URI with client_id, state and redirect_uri as query
     * parameters. appendQueryParameter percent-encodes the redirect URL inside the outer URI.
     */
    private static Intent alexaFlip(String redirect) {
        return new Intent(RuntimeEnvironment.getApplication(), AlexaAppFlipActivity.class).setData(Uri.parse("https://example.com/flip").buildUpon()
                .appendQueryParameter("client_id", BuildConfig.VOICE_ID).appendQueryParameter("state", "s1").appendQueryParameter("redirect_uri", redirect).build());
    }

    public static String code(String did, String token) throws Exception {
        // Hashes VOICE_ID, did and token concatenated in that order, as UTF-8 bytes.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest((BuildConfig.VOICE_ID + did + token).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Only the first 4 of the 32 digest bytes are used. For a byte argument, %02x prints a
            // negative byte as its unsigned value, so 0xA0 gives "a0" rather than a sign. For
            // example, the bytes 1f a0 03 be give "1FA003BE" after upper-casing: always 8
            // characters.
            sb.append(String.format("%02x", sha[i]));
        }
        return sb.toString().toUpperCase(Locale.ENGLISH);
    }

    /** Taps the Me tab, then its row with the given title. */
    public static void meRow(Activity main, int title) {
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(3).performClick();
        AppLauncher.idle();
        View me = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("TAB_ME").getView();
        clickRowWithText(me.findViewById(R.id.rv_content), main.getString(title));
    }

    public static void clickRowWithText(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        // A detached RecyclerView has no child rows until it is measured and laid out. The 6000 px
        // height lets rows far down the list be laid out and found; a row beyond that height would
        // not be.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppLauncher.texts(rv.getChildAt(i)).contains(text)) {
                rv.getChildAt(i).performClick();
                AppLauncher.idle();
                return;
            }
        }
        // Fails with every text in the list, which shows which rows were actually present.
        throw new AssertionError("no row " + text + " in " + AppLauncher.texts(rv));
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls at most 200 times, 50 ms apart (about 10 s). done is called once more by the
        // assertion, so any side effect it has, such as idle() or a publish, runs again.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }
}
