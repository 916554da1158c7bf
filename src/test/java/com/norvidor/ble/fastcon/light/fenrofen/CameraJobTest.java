/*
 * Exercises the camera features end to end, mostly with the app started on a logged-in account.
 * The tests check the camera SDK set-up and push handling, walk the add-camera flow through live
 * view, recording and playback, show the offline view for a camera that never answers, and write
 * and re-read function and image settings. The device side is played over HTTP: post sends form
 * bodies to the URL in the cloud.url property, and bind registers a camera with a pairing token.
 * AppLauncher.idle advances main-thread work, and waitFor polls for results set on other threads.
 */
package com.norvidor.ble.fastcon.light.fenrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrofen.sdk.FenrofenIotController;
import com.fenrofen.sdk.FenrofenSdk;
import com.fenrofen.sdk.FenrofenSmartSdk;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.callback.IGetTokenCallback;
import com.fenrofen.sdk.callback.IResultCallback;
import com.fenrofen.sdk.mqtt.MqttMessageHandler;
import com.fenrofen.sdk.receiver.FenrofenReceiver;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.fenrofen.logic.OpenSDKUtil;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.BackPlayActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.CameraAddActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.CameraFuncSettingActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.CameraPreAddActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.RealPlayActivity;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevConfigWifiActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlJobTest;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Cameras, against the clouds' stand-in (its camera cloud) and the stand-ins of the camera's
 * native libraries (stubs/, as Robolectric shadows). The test plays the camera where it scans the
 * QR code and binds itself to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    /** The app start, after the privacy dialog, logs the app account's camera account in. */
    private Activity startLoggedIn() throws Exception {
        // The account is stored in the cache before launch, and the camera login flag is cleared,
        // so the wait below only passes once the start has logged in again.
        BLAccountCacheHelper.userInfo().login("ann@example.com", "u1", "s1");
        BLAccountCacheHelper.userInfo().setMrLoginState(false);
        Activity main = AppLauncher.launch();
        // Polled because the camera login finishes off the main thread.
        waitFor(() -> BLAccountCacheHelper.userInfo().getMrLoginState());
        return main;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 200 times at 25 ms (about 5 s) and idles the main looper between checks so
        // that posted callbacks run; the final assert fails the test, with no message, on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            AppLauncher.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Posts to the clouds' stand-in as a device would; returns its answer. */
    public static String post(String path, String body) throws Exception {
        // Form POST to the cloud.url property plus path; try-with-resources closes the response
        // once its body has been read.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("cloud.url") + path)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body)).build()).execute()) {
            return r.body().string();
        }
    }

    /** The camera binds itself to the account that the pairing token belongs to. */
    private static CameraInfo bind(String token, String sn, String props) throws Exception {
        // The fields are joined unescaped except iot, which is URL-encoded JSON; p2p is derived
        // from the serial, and the name Porch is what the later steps look up.
        String camera = post("/v1/device/bind", "token=" + token + "&sn=" + sn + "&name=Porch&p2p=p2p-" + sn
                + "&iot=" + URLEncoder.encode(props, "UTF-8"));
        // The answer's result object is mapped to the SDK's CameraInfo.
        return JSON.parseObject(camera).getJSONObject("result").toJavaObject(CameraInfo.class);
    }

    @Test
    public void appStartInitialisesCameraSdkAndHandsPushesToTheApp() throws Exception {
        startLoggedIn();
        FenrofenSdk sdk = FenrofenSdk.getInstance();
        // The SDK context must be the very application instance.
        assertSame(RuntimeEnvironment.getApplication(), sdk.getContext());
        assertEquals("local-app", FenrofenSmartSdk.mAppKey);
        assertEquals("local-secret", FenrofenSmartSdk.mAppSecret);
        // A receiver of the SDK's receiver type must be registered with the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof FenrofenReceiver));
        // Camera login: the account is the app user and its family; the platform settings follow.
        String token = FenrofenUser.getInstance().getUserInfo().getUserToken();
        // u1 is the user id stored in startLoggedIn.
        assertTrue(FenrofenUser.getInstance().getUserInfo().getUserAccount().startsWith("u1_"));
        assertEquals(System.getProperty("cloud.url"), FenrofenSmartSdk.fenrofenPlatOpenApiServer);
        assertTrue(FenrofenIotController.isConnected);

        // A push that the account logged in elsewhere reaches the app's handler, which logs in again.
        assertSame(MqttMessageHandler.getInstance(), sdk.getCallback());
        sdk.getCallback().messageArrived("{\"msgid\":104}");
        // The handler's work is posted, so the looper is idled and the outcome is awaited rather
        // than checked at once.
        AppLauncher.idle();
        // Passes only when a new token has replaced the one saved before the push and the login
        // flag is back on.
        waitFor(() -> !token.equals(FenrofenUser.getInstance().getUserInfo().getUserToken())
                && BLAccountCacheHelper.userInfo().getMrLoginState());
    }

    @Test
    public void addCameraThenLiveViewRecordingAndPlayback() throws Exception {
        // Location and Bluetooth permissions are granted before the app starts, so checks for them
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        Activity main = startLoggedIn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Devices tab "+" -> camera (listed once the family is known to the cloud) -> done.
        FamilyBean family = StorageHelper.readCurrentFamilyGlobal();
        // The stored family is given a did and saved back before the menu opens.
        family.did = "family-did";
        StorageHelper.saveCurrentFamilyGlobal(family);
        main.findViewById(R.id.bt_add_dev).performClick();
        Activity choose = AppLauncher.follow();
        RecyclerView menu = choose.findViewById(R.id.rv_menu);
        // A RecyclerView creates view holders only after layout, so it is measured and laid out at
        // 1000x4000 before findViewHolderForAdapterPosition(6) can return the item.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 4000);
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        choose.findViewById(R.id.bt_done).performClick();
        Activity wifi = AppLauncher.follow();
        assertTrue(wifi instanceof DevConfigWifiActivity);
        ((EditText) wifi.findViewById(R.id.ssid_text)).setText("home");
        ((BLInputTextView) wifi.findViewById(R.id.input_password)).setText("pw1");
        wifi.findViewById(R.id.btn_next).performClick();
        // Each follow opens the screen that the previous click started.
        FragmentActivity pre = (FragmentActivity) AppLauncher.follow();
        assertTrue(pre instanceof CameraPreAddActivity);

        // The QR code holds the Wi-Fi and the account's pairing token, readable by the camera.
        pre.findViewById(R.id.btn_next).performClick();
        // The QR dialog is added as a fragment after the click, so its presence is polled.
        waitFor(() -> pre.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
        DialogFragment qr = (DialogFragment) pre.getSupportFragmentManager().getFragments().get(0);
        LinearLayout root = (LinearLayout) qr.requireView();
        // The code's pixels come from the image in the dialog's second child and are decoded with
        // ZXing; the text is JSON with the keys s, p and t.
        Bitmap code = ((BitmapDrawable) ((ImageView) root.getChildAt(1)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        JSONObject scanned = JSON.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        assertEquals("home", scanned.getString("s"));
        assertEquals("pw1", scanned.getString("p"));
        ((Button) root.getChildAt(2)).performClick();
        Activity add = AppLauncher.follow();
        assertTrue(add instanceof CameraAddActivity);

        // The camera scans the code and binds itself; the screen polls the list until it shows up.
        CameraInfo camera = bind(scanned.getString("t"), "sn123", "{\"114\":1,\"capability\":{\"vst\":[1,2],\"ptz\":1}}");
        // Moves the main looper's clock ahead by 3 s so that delayed polling of the list runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The add screen finishes itself once the camera has been found.
        waitFor(add::isFinishing);
        // A stored camera's did is the camera id with an mr_ prefix; get() fails the test if no
        // device matches.
        DeviceInfo dev = StorageHelper.devQueryAll().stream().filter(d -> d.did.equals("mr_" + camera.getDeviceID())).findFirst().get();
        assertEquals("Porch", dev.name);
        assertEquals(BLEControlHelper.TYPE_CAMERA, dev.getType());

        // Back on the main screen, the camera's card opens its live view, which starts muted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The control tab is found by its tag, not by its position.
        main.findViewById(R.id.ll_menu).findViewWithTag("TAB_CTRL").performClick();
        AppLauncher.idle();
        // The card asks the main screen, which opens the camera once its status has come in.
        assertNull(DevCtrlJobTest.tap(main, "Porch"));
        // peek leaves the started intent queued, so follow can take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity live = AppLauncher.follow();
        assertTrue(live instanceof RealPlayActivity);
        // The extra carries the same camera id that bind returned.
        assertEquals(camera.getDeviceID(), ((CameraInfo) live.getIntent().getSerializableExtra("INTENT_KEY_CAMERA")).getDeviceID());
        waitFor(() -> ((CompoundButton) live.findViewById(R.id.cb_mute)).isChecked());

        // Recording writes the file the app names; one shorter than 6 s is not stopped, and
        // history is refused while recording.
        CompoundButton record = live.findViewById(R.id.cb_record);
        record.setChecked(true);
        File movies = new File(OpenSDKUtil.getRecordsFolder());
        // Passes once recording is on and exactly one file sits in the records folder.
        waitFor(() -> record.isChecked() && movies.list().length == 1);
        record.setChecked(false);
        AppLauncher.idle();
        assertTrue(record.isChecked());
        live.findViewById(R.id.tv_video_history).performClick();
        AppLauncher.idle();
        assertEquals(live.getString(R.string.camera_record_stop_tip), ShadowToast.getTextOfLatestToast());
        // Waits 6 s so that the recording is long enough to be stopped.
        Thread.sleep(6000);
        record.setChecked(false);
        waitFor(() -> !record.isChecked());

        // History: the preview stops, then playback opens, lists the recording and plays it.
        live.findViewById(R.id.tv_video_history).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity back = AppLauncher.follow();
        assertTrue(back instanceof BackPlayActivity);
        RecyclerView list = back.findViewById(R.id.rp_bottom);
        // The playback list fills asynchronously; its single item is the recording made above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(1).performClick();
        // Playback counts as running when cb_play is checked.
        waitFor(() -> ((CompoundButton) back.findViewById(R.id.cb_play)).isChecked());
    }

    @Test
    public void aCameraThatDoesNotAnswerShowsTheOfflineView() throws Exception {
        // No login and no bind here: the camera is built from JSON with only its id, serial and
        // name, so nothing answers for it.
        AppLauncher.launch();
        CameraInfo offline = JSON.parseObject("{\"deviceID\":\"456\",\"snNum\":\"sn456\",\"deviceName\":\"Porch\"}", CameraInfo.class);
        DeviceInfo dev = new DeviceInfo("Porch", 0, BLEControlHelper.TYPE_CAMERA);
        // Opened directly with both extras instead of through the device list.
        Activity live = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), RealPlayActivity.class)
                .putExtra("INTENT_KEY_DEV", dev).putExtra("INTENT_KEY_CAMERA", offline));
        assertTrue(live.findViewById(R.id.cl_group_offline).isShown());
        assertFalse(live.findViewById(R.id.player_view).isShown());
    }

    /**
     * Returns the resource id the image's drawable was created from, read through its Robolectric
     * shadow, or 0 when no drawable is set.
     */
    private static int icon(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId(); // none until the config is read
    }

    @Test
    public void functionAndImageSettingsWriteTheCameraConfig() throws Exception {
        startLoggedIn();
        String[] token = new String[1];
        // Fetches a pairing token through the SDK; the callback fills the one-slot array so that
        // the lambda below can read it.
        FenrofenUser.getInstance().getToken(new IGetTokenCallback() {
            @Override
            public void onSuccess(String t, int valid, int type) {
                token[0] = t;
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        waitFor(() -> token[0] != null);
        // Binds a second camera with its own serial and config values.
        CameraInfo camera = bind(token[0], "sn789", "{\"103\":0,\"118\":0,\"106\":1,\"107\":1,\"102\":0,\"113\":0}");
        // The camera's live view selected, as RealPlayActivity's menu opens its settings.
        camera.setDnm(1);
        FenrofenUser.getInstance().setCameraInfo(camera);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraFuncSettingActivity.class)
                .putExtra("FLAG_DATA", new DeviceInfo("Porch", 0, BLEControlHelper.TYPE_CAMERA));
        Activity set = AppLauncher.start(intent);
        // The middle sensitivity text appears once the config has been read, so waiting for it
        // orders the icon checks after the read.
        waitFor(() -> AppLauncher.texts(set.getWindow().getDecorView()).contains(set.getString(R.string.common_sensitivity_mid)));
        // Starting icons read from the bound config: indicator off, lens switch on.
        assertEquals(R.mipmap.icon_switch_off, icon(set, R.id.iv_indicator_light));
        assertEquals(R.mipmap.icon_switch_on, icon(set, R.id.iv_lens_switch));

        // A switch writes the camera's config, which a second visit reads back.
        set.findViewById(R.id.iv_indicator_light).performClick();
        // One click flips the indicator; the new icon is awaited because the write is
        // asynchronous.
        waitFor(() -> icon(set, R.id.iv_indicator_light) == R.mipmap.icon_switch_on);
        // A fresh instance of the same screen has to read the new value back.
        Activity again = AppLauncher.start(intent);
        waitFor(() -> icon(again, R.id.iv_indicator_light) == R.mipmap.icon_switch_on);

        // Image settings: a day/night camera lists three night vision modes; picking one writes it.
        again.findViewById(R.id.ll_image_setting).performClick();
        Activity image = AppLauncher.follow();
        RecyclerView modes = image.findViewById(R.id.rv_content);
        // Three night vision modes are awaited, then position 2, the last, is picked.
        waitFor(() -> modes.getAdapter().getItemCount() == 3);
        modes.measure(0, 0);
        modes.layout(0, 0, 1000, 4000);
        modes.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppLauncher.idle();

        // A camera no longer on the account refuses writes: the switch stays as it was and the
        // screen tells why.
        boolean[] deleted = new boolean[1];
        // Removes the camera from the account through the SDK; the flag is set in the success
        // callback.
        FenrofenUser.getInstance().deleteDevice(camera.getDeviceID(), 2, new IResultCallback() {
            @Override
            public void onSuccess() {
                deleted[0] = true;
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        waitFor(() -> deleted[0]);
        again.findViewById(R.id.iv_lens_switch).performClick();
        // String.valueOf turns a missing toast into the text null, so the wait keeps polling
        // instead of throwing.
        waitFor(() -> "device not found".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The lens switch icon still shows on after the refused write.
        assertEquals(R.mipmap.icon_switch_on, icon(again, R.id.iv_lens_switch));
    }
}
