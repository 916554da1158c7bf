package com.norvidor.ble.fastcon.light.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceInputCuidActivity;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceJobTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * Job 28: a device change uploads the family's devices to the cloud, which hands back the family
 * did and token; the gateway then gets the family; gateways' online state is polled from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private volatile String gatewayState = "{\"status\":0,\"event\":{\"payload\":{\"version\":\"1.0.7\"}}}";

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void startCloud() throws Exception {
        server = VoiceJobTest.cloud((path, body) -> {
            if (path.contains("firmware")) {
                return gatewayState;
            }
            bodies.add(readable(body));
            return "{\"status\":0,\"data\":[{\"did\":\"fam-did-1\",\"token\":\"fam-token-1\",\"devVersion\":9}]}";
        });
    }

    /** The body with each data entry's Base64 payload decoded after it. */
    private static String readable(String body) {
        StringBuilder sb = new StringBuilder(body);
        for (Object item : JSON.parseArray(body)) {
            JSONArray list = ((com.alibaba.fastjson.JSONObject) item).getJSONArray("dataList");
            for (int i = 0; list != null && i < list.size(); i++) {
                try {
                    sb.append('\n').append(new String(android.util.Base64.decode(list.getJSONObject(i).getString("data"), 0), StandardCharsets.UTF_8));
                } catch (RuntimeException notBase64) {
                    // kept as it is
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void deviceChangeUploadsFamilyAndGatewayStateIsPolled() throws Exception {
        startCloud();
        Activity main = AppLauncher.launch();
        VoiceJobTest.waitFor(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        int room = StorageHelper.roomQueryAllNorFloor().get(0).getId();
        DeviceInfo gw = new DeviceInfo("Gateway", room, 10058);
        gw.did = "00000000000000000000c8f742a1b2c3";
        gw.addr = 1;
        gw.token = "00112233445566778899aabbccddeeff";
        StorageHelper.devCreateOrUpdate(gw);
        DeviceInfo lamp = new DeviceInfo("Desk lamp", room, 0xA829);
        lamp.did = "0000000000000000000000a1b2c3d4e5";
        lamp.addr = 5;
        StorageHelper.devCreateOrUpdate(lamp);
        BLEControlHelper.getInstance().init();

        // The change is uploaded with the lamp; the cloud's family did and token are kept and the
        // gateway is given the family.
        VoiceJobTest.waitFor(() -> bodies.stream().anyMatch(b -> b.contains(lamp.did)));
        VoiceJobTest.waitFor(() -> StorageHelper.devQueryById(gw.did).isChanged);
        assertEquals("fam-did-1", StorageHelper.readGatewayDidToken().did);
        assertEquals("fam-token-1", StorageHelper.readCurrentFamilyGlobal().token);
        assertTrue(bodies.stream().anyMatch(b -> b.contains("fam-token-1") && b.contains("\"did\":\"" + gw.did + "\"")));

        // Back on the main screen the gateways' state is polled: online, then offline.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        VoiceJobTest.waitFor(() -> GatewayOnlineStateHelper.getInstance().getCachedGwOnlineState(gw.did) == 0);
        gatewayState = "{\"status\":-3}";
        GatewayOnlineStateHelper.getInstance().start("test");
        VoiceJobTest.waitFor(() -> GatewayOnlineStateHelper.getInstance().getCachedGwOnlineState(gw.did) == -3);
        assertEquals(-3, BLSBleLight.queryDeviceInfoWithDid(gw.did).onlineState);
        GatewayOnlineStateHelper.getInstance().stop();
    }

    @Test
    public void hotelVoiceIdUploadsTheFamilyUnderIt() throws Exception {
        startCloud();
        AppLauncher.launch();
        VoiceJobTest.waitFor(() -> "fam-did-1".equals(StorageHelper.readGatewayDidToken().did));
        bodies.clear();
        Activity input = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MeVoiceInputCuidActivity.class)
                .putExtra(MeVoiceInputCuidActivity.FLAG_DATA, R.string.voice_baidu_hotel));
        ((TextView) input.findViewById(R.id.tv_name)).setText(" room-101 ");
        input.findViewById(R.id.tv_save).performClick();
        VoiceJobTest.waitFor(() -> bodies.stream().anyMatch(b -> b.contains("room-101_vt")));
        // The id (trimmed) names the uploaded entry, with the family's devices and scenes.
        String body = bodies.stream().filter(b -> b.contains("room-101_vt")).findFirst().get();
        assertTrue(body, body.contains("\"did\":\"room-101_vt\"") && body.contains("\"mtag\":\"room-101\""));
        assertTrue(body, body.contains("\"hotel\":\"" + StorageHelper.readCurrentFamilyGlobal().name + "\""));
    }
}
