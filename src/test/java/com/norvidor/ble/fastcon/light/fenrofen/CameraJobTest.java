package com.norvidor.ble.fastcon.light.fenrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dormelin.ppsplayer.AudioTrackPlayer;
import com.dormelin.ppsplayer.CameraPlayer;
import com.dormelin.ppsplayer.CameraPlayerListener;
import com.dormelin.ppsplayer.PPSGLSurfaceView;
import com.dormelin.ppsplayer.PPSMediaCodec;
import com.dormelin.ppsplayer.fenrofenIot;
import com.dormelin.utils.FenrofenQRUtil;
import com.fenrofen.sdk.FenrofenSdk;
import com.fenrofen.sdk.FenrofenSmartSdk;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.mqtt.MqttMessageHandler;
import com.fenrofen.sdk.receiver.FenrofenReceiver;
import com.fenrofen.sdk.utils.SdkCacheUtil;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraOpenEvent;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.BackPlayActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.CameraAddActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.CameraFuncSettingActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.CameraPreAddActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.RealPlayActivity;
import com.norvidor.ble.fastcon.light.fenrofen.ui.view.DirectionView;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevConfigWifiActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Job 23: cameras. The camera cloud is a local HTTP server; the camera's native player is played
 * by a shadow that records what the app hands it and answers as a camera would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraJobTest.ShadowCameraPlayer.class, CameraJobTest.ShadowFenrofenIot.class,
        CameraJobTest.ShadowFenrofenQRUtil.class})
public class CameraJobTest {

    // One cloud for the whole class: the SDK's singletons keep the server they were given.
    private static HttpServer server;
    private static String url;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> answers = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = answers.getOrDefault(path, "{\"errid\":404,\"reason\":\"unknown\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Before
    public void setUp() {
        ShadowCameraPlayer.CALLS.clear();
        ShadowFenrofenIot.CALLS.clear();
        requests.clear();
        answers.clear();
        // The camera cloud the SDK talks to, through its own setting.
        FenrofenSdk.getInstance().setPrivateCloudUrl(url);
        answers.put("/fenrofen/app/login/sdk", "{\"result\":{\"userID\":7,\"userToken\":\"tk7\",\"userAccount\":\"cam7\","
                + "\"apiServer\":\"" + url + "\",\"countryCode\":\"US\",\"iot\":{\"clientId\":\"c7\",\"iotToken\":\"it7\"}}}");
        answers.put("/v2/app/config/pf/init", "{\"result\":{\"openApiServer\":\"" + url + "\",\"accessId\":\"aid\","
                + "\"accessKey\":\"akey\",\"mqttHost\":\"127.0.0.1\",\"mqttPort\":\"1\",\"mqttSignature\":\"sig\"}}");
    }

    @AfterClass
    public static void stopCloud() {
        server.stop(0);
    }

    /** The app start, after the privacy dialog, logs the app account's camera account in. */
    private Activity startLoggedIn() throws Exception {
        BLAccountCacheHelper.userInfo().login("ann@example.com", "u1", "s1");
        BLAccountCacheHelper.userInfo().setMrLoginState(false);
        Activity main = AppLauncher.launch();
        waitFor(() -> BLAccountCacheHelper.userInfo().getMrLoginState());
        return main;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            AppLauncher.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String sent(String path) {
        synchronized (requests) {
            for (String r : requests) {
                if (r.startsWith(path)) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void appStartInitialisesCameraSdkAndHandsPushesToTheApp() throws Exception {
        startLoggedIn();
        FenrofenSdk sdk = FenrofenSdk.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), sdk.getContext());
        assertEquals("local-app", FenrofenSmartSdk.mAppKey);
        assertEquals("local-secret", FenrofenSmartSdk.mAppSecret);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof FenrofenReceiver));
        // Camera login: the uid is the app user and its family; the platform settings follow.
        assertTrue(sent("/fenrofen/app/login/sdk").contains("uid=u1_"));
        assertEquals(url, FenrofenSmartSdk.fenrofenPlatOpenApiServer);
        String iot = ShadowFenrofenIot.CALLS.get(0);
        assertTrue(iot, iot.contains("\"userid\":7") && iot.contains("\"accessid\":\"aid\"") && iot.contains("\"host\":\"127.0.0.1\""));

        // A push that the account logged in elsewhere reaches the app's handler, which logs in again.
        requests.clear();
        assertSame(MqttMessageHandler.getInstance(), sdk.getCallback());
        sdk.getCallback().messageArrived("{\"msgid\":104}");
        AppLauncher.idle();
        waitFor(() -> sent("/fenrofen/app/login/sdk") != null && BLAccountCacheHelper.userInfo().getMrLoginState());
    }

    @Test
    public void addCameraShowsTokenAndStoresTheCameraThatJoins() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String list = "/ppstrongs/getOwnerDeviceByUserID.action";
        answers.put(list, "{\"result\":{\"ipcs\":[]}}");
        Activity main = startLoggedIn();
        // The main screen loads the account's cameras after the login: none yet.
        waitFor(() -> sent(list) != null && SdkCacheUtil.getInstance().getMyDevices().isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answers.put("/v1/app/token/get", "{\"result\":{\"token\":\"tok-9\",\"validTime\":600,\"type\":1}}");

        // Devices tab "+" -> camera (listed once the family is known to the cloud) -> done.
        FamilyBean family = StorageHelper.readCurrentFamilyGlobal();
        family.did = "family-did";
        StorageHelper.saveCurrentFamilyGlobal(family);
        main.findViewById(R.id.bt_add_dev).performClick();
        Activity choose = AppLauncher.follow();
        RecyclerView menu = choose.findViewById(R.id.rv_menu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 4000);
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        choose.findViewById(R.id.bt_done).performClick();
        Activity wifi = AppLauncher.follow();
        assertTrue(wifi instanceof DevConfigWifiActivity);
        ((EditText) wifi.findViewById(R.id.ssid_text)).setText("home");
        ((BLInputTextView) wifi.findViewById(R.id.input_password)).setText("pw1");
        wifi.findViewById(R.id.btn_next).performClick();
        FragmentActivity pre = (FragmentActivity) AppLauncher.follow();
        assertTrue(pre instanceof CameraPreAddActivity);

        pre.findViewById(R.id.btn_next).performClick();
        waitFor(() -> pre.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
        assertTrue(sent("/v1/app/token/get") != null);
        DialogFragment qr = (DialogFragment) pre.getSupportFragmentManager().getFragments().get(0);
        // The code the camera scans holds the Wi-Fi and the token, sealed by the camera's codec.
        assertEquals("{\"s\":\"home\",\"p\":\"pw1\",\"t\":\"tok-9\"}", ShadowFenrofenQRUtil.sealed);
        LinearLayout root = (LinearLayout) qr.requireView();
        assertTrue(((ImageView) root.getChildAt(1)).getDrawable() != null);
        ((Button) root.getChildAt(2)).performClick();
        Activity add = AppLauncher.follow();
        assertTrue(add instanceof CameraAddActivity);

        // The screen polls the camera list until the camera that scanned the code shows up.
        answers.put(list, "{\"result\":{\"ipcs\":[" + CAMERA + "]}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(add::isFinishing);
        DeviceInfo dev = StorageHelper.devQueryAll().stream().filter(d -> "mr_123".equals(d.did)).findFirst().get();
        assertEquals("Porch", dev.name);
        assertEquals(BLEControlHelper.TYPE_CAMERA, dev.getType());
        StorageHelper.devDelete(dev);
    }

    private static final String CAMERA = "{\"deviceID\":\"123\",\"snNum\":\"sn123\",\"deviceName\":\"Porch\",\"deviceP2P\":\"p2p-123\"}";

    /** The app device of the camera, as its card holds it. */
    private static DeviceInfo cameraDevice() {
        DeviceInfo dev = new DeviceInfo("Porch", 0, BLEControlHelper.TYPE_CAMERA);
        dev.did = "mr_123";
        return dev;
    }

    /** Opens the camera as its card does; the main screen opens it once the list and its state are in. */
    private Activity openLiveView() throws Exception {
        answers.put("/ppstrongs/getOwnerDeviceByUserID.action", "{\"result\":{\"ipcs\":[" + CAMERA + "]}}");
        answers.put("/openapi/device/config", "{\"iot\":{\"103\":1,\"114\":1,\"115\":\"32G\",\"116\":\"9G\","
                + "\"capability\":{\"vst\":[1,2],\"ptz\":1}}}");
        startLoggedIn();
        EventBus.getDefault().post(new OnCameraOpenEvent(cameraDevice()));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity live = AppLauncher.follow();
        assertTrue(live instanceof RealPlayActivity);
        waitFor(() -> ShadowCameraPlayer.CALLS.stream().anyMatch(c -> c.startsWith("preview")));
        return live;
    }

    @Test
    public void liveViewConnectsWithTheCameraIdsAndControlsDriveThePlayer() throws Exception {
        Activity live = openLiveView();
        assertTrue(ShadowFenrofenIot.CALLS.contains("subscribe SN123"));
        String login = ShadowCameraPlayer.CALLS.get(0);
        assertTrue(login, login.contains("\"deviceid\":\"123\"") && login.contains("\"p2p\":\"p2p-123\""));
        assertTrue(sent("/openapi/device/config").contains("deviceid=SN123"));
        // A started preview comes up muted.
        assertTrue(((CompoundButton) live.findViewById(R.id.cb_mute)).isChecked());
        assertTrue(ShadowCameraPlayer.CALLS.contains("mute 1 0"));
        // The camera streams levels 1 and 2 and can pan: preview starts at its first level, and
        // the direction pad moves it until let go.
        assertTrue(ShadowCameraPlayer.CALLS.contains("preview stream=1 channel=0"));
        DirectionView pad = live.findViewById(R.id.direct_view);
        pad.layout(0, 0, 300, 300);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 290, 150, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 290, 150, 0));
        assertEquals(Arrays.asList("ptz stop", "ptz 5 0", "ptz stop"),
                ShadowCameraPlayer.CALLS.stream().filter(c -> c.startsWith("ptz")).collect(Collectors.toList()));

        CompoundButton record = live.findViewById(R.id.cb_record);
        record.setChecked(true);
        waitFor(() -> ShadowCameraPlayer.CALLS.stream().anyMatch(c -> c.startsWith("record ") && c.endsWith(".mp4")));
        waitFor(record::isChecked);
        // A recording shorter than 6 s is not stopped, and history is refused while recording.
        record.setChecked(false);
        AppLauncher.idle();
        assertTrue(record.isChecked());
        assertFalse(ShadowCameraPlayer.CALLS.contains("stop record"));
        live.findViewById(R.id.tv_video_history).performClick();
        AppLauncher.idle();
        assertEquals(live.getString(R.string.camera_record_stop_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowCameraPlayer.CALLS.contains("stop preview"));
    }

    @Test
    public void aCameraThatDoesNotAnswerShowsTheOfflineView() throws Exception {
        AppLauncher.launch();
        CameraInfo offline = JSON.parseObject(CAMERA.replace("123", "456").replace("p2p-456", "offline"), CameraInfo.class);
        Activity live = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), RealPlayActivity.class)
                .putExtra("INTENT_KEY_DEV", cameraDevice()).putExtra("INTENT_KEY_CAMERA", offline));
        assertTrue(live.findViewById(R.id.cl_group_offline).isShown());
        assertFalse(live.findViewById(R.id.player_view).isShown());
        assertFalse(ShadowCameraPlayer.CALLS.stream().anyMatch(c -> c.startsWith("preview")));
    }

    @Test
    public void playbackFromHistoryListsTheDaysRecordingsAndPlaysOne() throws Exception {
        Activity live = openLiveView();
        // History: the preview stops, then playback opens and lists the SD card's recordings.
        live.findViewById(R.id.tv_video_history).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(ShadowCameraPlayer.CALLS.contains("stop preview"));
        Activity back = AppLauncher.follow();
        assertTrue(back instanceof BackPlayActivity);
        Calendar today = Calendar.getInstance();
        waitFor(() -> ShadowCameraPlayer.CALLS.stream().anyMatch(c -> c.contains("search_day_records")
                && c.contains("\"day\":" + today.get(Calendar.DAY_OF_MONTH))));
        RecyclerView list = back.findViewById(R.id.rp_bottom);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(1).performClick();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(today.getTime());
        waitFor(() -> ShadowCameraPlayer.CALLS.contains("playback " + day + "101500"));

        // Without an SD card nothing is searched: the screen says so.
        answers.put("/openapi/device/config", "{\"iot\":{\"114\":0}}");
        ShadowCameraPlayer.CALLS.clear();
        Activity noCard = AppLauncher.start(back.getIntent());
        waitFor(() -> noCard.findViewById(R.id.group_empty).isShown());
        assertFalse(ShadowCameraPlayer.CALLS.stream().anyMatch(c -> c.contains("search_day_records")));
    }

    /** The settings values the last write to the camera's config carried. */
    private static String written() throws Exception {
        String query = sent("/openapi/device/config");
        assertTrue(query, query.contains("action=set") && query.contains("deviceid=SN123"));
        String params = URLDecoder.decode(query.replaceAll(".*params=([^& ]*).*", "$1"), "UTF-8");
        return new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8);
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void functionAndImageSettingsWriteTheCameraConfig() throws Exception {
        startLoggedIn();
        // The camera live view selected, as RealPlayActivity's menu opens its settings.
        FenrofenUser.getInstance().setCameraInfo(JSON.parseObject(CAMERA.replace("}", ",\"dnm\":1}"), CameraInfo.class));
        answers.put("/openapi/device/config", "{\"iot\":{\"103\":0,\"118\":0,\"106\":1,\"107\":1,\"102\":0,\"113\":0}}");
        Activity set = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), CameraFuncSettingActivity.class)
                .putExtra("FLAG_DATA", cameraDevice()));
        waitFor(() -> AppLauncher.texts(set.getWindow().getDecorView()).contains(set.getString(R.string.common_sensitivity_mid)));
        assertEquals(R.mipmap.icon_switch_off, icon(set, R.id.iv_indicator_light));
        assertEquals(R.mipmap.icon_switch_on, icon(set, R.id.iv_lens_switch));

        requests.clear();
        set.findViewById(R.id.iv_indicator_light).performClick();
        waitFor(() -> icon(set, R.id.iv_indicator_light) == R.mipmap.icon_switch_on);
        assertEquals("{\"values\":{\"103\":1},\"ec_isn\":0}", written());

        // A refused write leaves the switch as it was and tells why.
        answers.put("/openapi/device/config", "{\"errid\":500,\"reason\":\"busy\"}");
        set.findViewById(R.id.iv_lens_switch).performClick();
        waitFor(() -> "busy".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.icon_switch_on, icon(set, R.id.iv_lens_switch));

        // Image settings: a day/night camera lists three night vision modes; picking one writes it.
        answers.put("/openapi/device/config", "{\"iot\":{\"102\":0,\"113\":0}}");
        set.findViewById(R.id.ll_image_setting).performClick();
        Activity image = AppLauncher.follow();
        RecyclerView modes = image.findViewById(R.id.rv_content);
        waitFor(() -> modes.getAdapter().getItemCount() == 3);
        modes.measure(0, 0);
        modes.layout(0, 0, 1000, 4000);
        requests.clear();
        modes.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> sent("/openapi/device/config") != null);
        assertEquals("{\"values\":{\"113\":2},\"ec_isn\":0}", written());
    }

    /** The camera's native player: records what the app hands it and answers as a camera would. */
    @Implements(CameraPlayer.class)
    public static class ShadowCameraPlayer {
        static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
        @RealObject
        CameraPlayer real;

        @Implementation
        protected int login2(String json, CameraPlayerListener listener) {
            CALLS.add("login " + json);
            if (json.contains("offline")) {
                listener.PPFailureError("timeout");
            } else {
                listener.PPSuccessHandler("ok");
            }
            return 1;
        }

        @Implementation
        protected int ppstartPlay(PPSGLSurfaceView view, PPSMediaCodec codec, ByteBuffer video, AudioTrackPlayer track,
                                  ByteBuffer audio, int handle, int port, int stream, int channel, CameraPlayerListener listener) {
            CALLS.add("preview stream=" + stream + " channel=" + channel);
            listener.PPSuccessHandler("ok");
            real.startPlaySuccessCallback();
            return 0;
        }

        @Implementation
        protected void setMuteEnable(int handle, int type, int index) {
            CALLS.add("mute " + type + " " + index);
        }

        @Implementation
        protected int startRecord(int handle, String path, int type, CameraPlayerListener listener) {
            CALLS.add("record " + path);
            listener.PPSuccessHandler("ok");
            return 0;
        }

        @Implementation
        protected int stopRecord(int handle, int type, CameraPlayerListener listener) {
            CALLS.add("stop record");
            listener.PPSuccessHandler("ok");
            return 0;
        }

        @Implementation
        protected int PTZMove(int handle, int h, int v, int data, CameraPlayerListener listener) {
            CALLS.add("ptz " + h + " " + v);
            return 0;
        }

        @Implementation
        protected int PTZStop(int handle, CameraPlayerListener listener) {
            CALLS.add("ptz stop");
            return 0;
        }

        @Implementation
        protected int ppstopPlay(int handle, CameraPlayerListener listener) {
            CALLS.add("stop preview");
            listener.PPSuccessHandler("ok");
            return 0;
        }

        /** Device requests; a day's search answers one recording from 10:15:00 to 10:20:30. */
        @Implementation
        protected int commomrequest2(int handle, String json, CameraPlayerListener listener) {
            CALLS.add("request " + json);
            listener.PPSuccessHandler("[{\"StartHour\":10,\"StartMinute\":15,\"StartSecond\":0,"
                    + "\"EndHour\":10,\"EndMinute\":20,\"EndSecond\":30}]");
            return 0;
        }

        @Implementation
        protected int ppstartPlayback(PPSGLSurfaceView view, PPSMediaCodec codec, ByteBuffer video, AudioTrackPlayer track,
                                      ByteBuffer audio, int handle, String time, int type, CameraPlayerListener listener) {
            CALLS.add("playback " + time);
            real.startPlaybackSuccessCallback();
            return 0;
        }
    }

    /** The camera's native status channel: records logins and subscriptions, reports cameras online. */
    @Implements(fenrofenIot.class)
    public static class ShadowFenrofenIot {
        static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
        @RealObject
        fenrofenIot real;

        @Implementation
        protected int iotServerLogin(String info) {
            CALLS.add("login " + info);
            return 0;
        }

        @Implementation
        protected int iotSubscribeDeviceWithCheckStatus(String deviceId) {
            CALLS.add("subscribe " + deviceId);
            ReflectionHelpers.callInstanceMethod(real, "iotResultCallback",
                    ReflectionHelpers.ClassParameter.from(int.class, fenrofenIot.RES_DEVICE_SUBSCRIBE),
                    ReflectionHelpers.ClassParameter.from(String.class, "{\"deviceid\":\"" + deviceId + "\",\"status\":\"online\"}"),
                    ReflectionHelpers.ClassParameter.from(int.class, 0));
            return 0;
        }
    }

    /** The camera's QR codec: keeps the text it is given and seals it as it is. */
    @Implements(FenrofenQRUtil.class)
    public static class ShadowFenrofenQRUtil {
        static String sealed;

        @Implementation
        protected static byte[] encryptQR(String json) {
            sealed = json;
            return json.getBytes(StandardCharsets.UTF_8);
        }
    }
}
