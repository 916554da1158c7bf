package com.norvidor.ble.fastcon.light.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceInputCuidActivity;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceJobTest;

import cloud.AppCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * A device change uploads the family's devices to the cloud, which hands back the family
 * did and token; the gateway then gets the family; gateways' online state is polled from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    /** What the cloud keeps under the did and tag, decoded. */
    private static String kept(String did, String tag) {
        String data = did.isEmpty() ? null : AppCloud.data(did, tag);
        return data == null ? "" : new String(android.util.Base64.decode(data, 0), StandardCharsets.UTF_8);
    }

    @Test
    public void deviceChangeUploadsFamilyAndGatewayStateIsPolled() throws Exception {
        Activity main = AppLauncher.launch();
        // The first upload at the start gets the family its did and token.
        VoiceJobTest.waitFor(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty() && !StorageHelper.readGatewayDidToken().did.isEmpty());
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

        // The change is uploaded with the lamp under the family did and token the cloud handed out,
        // and the gateway is given the family.
        VoiceJobTest.waitFor(() -> kept(StorageHelper.readGatewayDidToken().did, "devlist").contains(lamp.did));
        VoiceJobTest.waitFor(() -> StorageHelper.devQueryById(gw.did).isChanged);
        String token = StorageHelper.readGatewayDidToken().token;
        assertEquals(token, StorageHelper.readCurrentFamilyGlobal().token);
        assertTrue(kept(BLEControlHelper.getGatewayDid(gw), "ble_family").contains(token));

        // Back on the main screen the gateways' state is polled: the cloud knows the gateway.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        VoiceJobTest.waitFor(() -> GatewayOnlineStateHelper.getInstance().getCachedGwOnlineState(gw.did) == 0);
        assertEquals(0, BLSBleLight.queryDeviceInfoWithDid(gw.did).onlineState);
        GatewayOnlineStateHelper.getInstance().stop();
    }

    @Test
    public void hotelVoiceIdUploadsTheFamilyUnderIt() throws Exception {
        AppLauncher.launch();
        VoiceJobTest.waitFor(() -> !StorageHelper.readGatewayDidToken().did.isEmpty());
        Activity input = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MeVoiceInputCuidActivity.class)
                .putExtra(MeVoiceInputCuidActivity.FLAG_DATA, R.string.voice_baidu_hotel));
        ((TextView) input.findViewById(R.id.tv_name)).setText(" room-101 ");
        input.findViewById(R.id.tv_save).performClick();
        // The id (trimmed) names the uploaded entry, with the family's devices and scenes.
        VoiceJobTest.waitFor(() -> !kept("room-101_vt", "room-101").isEmpty());
        String body = kept("room-101_vt", "room-101");
        assertTrue(body, body.contains("\"hotel\":\"" + StorageHelper.readCurrentFamilyGlobal().name + "\""));
    }
}
