package com.norvidor.ble.fastcon.light.ui.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.ota.helper.DevOtaHelper;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.blelight.BLSBleLight;
import okhttp3.OkHttpClient;

/**
 * Job 8: detail -> parameters -> version -> the cloud's latest firmware -> download -> update
 * screen, which tells the light over the mesh to start its update. The Bluetooth OTA transfer
 * itself needs the light's own OTA radio and ends there (no device under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class DevOtaJobTest {

    private static final String DID = "00000000c0ffee08";
    private static final byte[] FIRMWARE = "firmware image".getBytes(StandardCharsets.UTF_8);
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    private String mVersionReply = "{\"6\":{\"versions\":["
            + "{\"version\":\"4\",\"url\":\"/fw/4.zip\",\"hash512\":\"h4\",\"changelog\":{\"cn\":\"c\",\"en\":\"Fixes\"}},"
            + "{\"version\":\"5\",\"url\":\"/fw/5.zip\",\"hash512\":\"h5\",\"changelog\":{\"cn\":\"c\",\"en\":\"Faster\"}}]}}";

    /** The cloud: the version list for hardware 6, and the firmware file. */
    private void cloud() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            mRequests.add(uri + " " + exchange.getRequestHeaders().getFirst("hash512"));
            byte[] out = uri.startsWith("/getfwversion") ? mVersionReply.getBytes(StandardCharsets.UTF_8) : FIRMWARE;
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
        int port = mServer.getAddress().getPort();
        // The app's cloud host (https://app-service-...) reaches this server, as a name server and
        // TLS front would send it there.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())).build();
        Field f = EOkHttpUtils.class.getDeclaredField("mClient");
        f.setAccessible(true);
        f.set(EOkHttpUtils.getInstance(), client);
    }

    @After
    public void stop() throws Exception {
        DevOtaHelper.stopOtaUpdate();
        mServer.stop(0);
        // The next test gets the app's own client again.
        Field f = EOkHttpUtils.class.getDeclaredField("mClient");
        f.setAccessible(true);
        f.set(EOkHttpUtils.getInstance(), null);
        DevAddJobTest.cleanUp();
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertTrue(done.call());
    }

    /** The cloud up, a light with OTA ability: detail -> parameters -> its version row. */
    private Activity versionScreen() throws Exception {
        cloud();
        Activity main = DevCtrlJobTest.devicesTab(DID, 8, 0xA82A);
        // Hardware 6, OTA ability (bit 7 of the third part), version mask 3.
        DeviceInfo dev = BLEControlHelper.getInstance().getDevById(DID);
        dev.version = "6.1.128.0.3";
        StorageHelper.devUpdate(dev, true);
        Activity detail = DevDetailJobTest.detail(main, DID);
        detail.findViewById(R.id.ll_gid).performClick();
        Activity param = AppLauncher.follow();
        Activity version = DevCtrlJobTest.tap(param, "6.1.128.0.3", R.id.rl_content);
        assertTrue(version instanceof DevOtaVersionActivity);
        return version;
    }

    @Test
    public void latestFirmwareIsDownloadedAndTheLightToldToUpdate() throws Exception {
        Activity version = versionScreen();
        TextView server = version.findViewById(R.id.tv_ver_server);
        waitFor(() -> "5".contentEquals(server.getText()));
        // Type, hardware code, vendor (second part), ability (third and fourth parts) and platform.
        assertTrue(mRequests.contains("/getfwversion?devicetype=43050&hwcode=6&vendorid=1&ability=" + (128L << 32) + "&appplatform=6 null"));
        assertEquals("3", ((TextView) version.findViewById(R.id.tv_ver_current)).getText().toString());
        assertEquals("Faster", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());

        version.findViewById(R.id.tv_update).performClick();
        Activity[] update = new Activity[1];
        waitFor(() -> update[0] != null || (update[0] = AppLauncher.follow()) != null);
        assertTrue(update[0] instanceof DevOtaUpdateActivity);
        assertTrue(mRequests.contains("/fw/5.zip h5"));
        assertArrayEquals(FIRMWARE, Files.readAllBytes(Paths.get(DevOtaHelper.getOtaZipFilePath("6"))));
        waitFor(() -> BLSBleLight.SENT.contains("controlTrigOta 8 6.1.128.0.3 43050"));
    }

    @Test
    public void cloudErrorOffersNoUpdate() throws Exception {
        mVersionReply = "{\"status\":-46003,\"msg\":\"no firmware\"}";
        Activity version = versionScreen();
        waitFor(() -> mRequests.stream().anyMatch(r -> r.startsWith("/getfwversion")));
        Thread.sleep(500);
        AppLauncher.idle();
        assertEquals(View.GONE, version.findViewById(R.id.tv_update).getVisibility());
        assertEquals("", ((TextView) version.findViewById(R.id.tv_ver_server)).getText().toString());
    }
}
