package com.norvidor.ble.fastcon.light.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.fenrofen.CameraJobTest;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOnlineStateHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

/**
 * Remote debug, switched on in the settings, links to the relay of the clouds' stand-in over
 * the web socket and subscribes the gateway's pushes; what the gateway publishes through the relay
 * reaches the mesh helper; the main screen's banner closes the link.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDebugJobTest {

    /** The gateway publishes its BLE packets through the relay; the relay answers how many links it reached. */
    private static int publish(String did, String data) throws Exception {
        String body = new JSONObject().fluentPut("did", did).fluentPut("data", data).toJSONString();
        return JSONObject.parseObject(CameraJobTest.post("/appsync/apprelay/publish", body)).getIntValue("links");
    }

    @Test
    public void remoteDebugLinksSubscribesReceivesAndIsClosedFromMain() throws Exception {
        Activity main = AppLauncher.launch();
        VoiceJobTest.waitFor(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        DeviceInfo gw = new DeviceInfo("Gateway", StorageHelper.roomQueryAllNorFloor().get(0).getId(), 10058);
        gw.did = "00000000000000000000c8f742a1b2c3";
        gw.addr = 1;
        gw.token = "00112233445566778899aabbccddeeff";
        StorageHelper.devCreateOrUpdate(gw);
        BLEControlHelper.getInstance().init();
        // The family is uploaded with its gateway; the cloud hands out the family's did and token.
        VoiceJobTest.waitFor(() -> StorageHelper.devQueryById(gw.did).isChanged && !StorageHelper.readGatewayDidToken().did.isEmpty());
        // Back on the main screen the gateway's state is polled from the cloud: online.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        VoiceJobTest.waitFor(() -> BLSBleLight.queryDeviceInfoWithDid(gw.did).onlineState == 0
                && GatewayOnlineStateHelper.getInstance().getCachedGwOnlineState(gw.did) == 0);

        // Me -> settings -> remote debug on.
        VoiceJobTest.meRow(main, R.string.me_setting);
        Activity settings = AppLauncher.follow();
        VoiceJobTest.clickRowWithText(settings.findViewById(R.id.rv_content), main.getString(R.string.remote_debug_title));
        assertTrue(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode());

        // Android starts the service the app asked for; it links and subscribes the gateway, whose
        // relayed BLE packets (each led by its length) then reach the mesh helper.
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<BLWebSocketService> service = Robolectric.buildService(BLWebSocketService.class, start).create().startCommand(0, 1);
        String fcble = Base64.encodeToString(new byte[]{3, 0x00, 0x05, 0x7f, 2, 0x00, 0x06}, Base64.NO_WRAP);
        String data = "{\"fcble\":\"" + fcble + "\"}";
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            return publish(gw.did, data) == 1;
        });
        VoiceJobTest.waitFor(() -> BLEFastconHelper.RECEIVED.contains(gw.did + " 0006"));
        assertTrue(BLEFastconHelper.RECEIVED.contains(gw.did + " 00057f"));
        assertEquals(0, publish("00000000000000000000c8f742a1ffff", data));

        // The main screen shows the remote debug banner; closing it ends the link.
        settings.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the main screen
        View banner = main.findViewById(R.id.ll_top_remote_debug);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.iv_close).performClick();
        AppLauncher.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertFalse(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(BLWebSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        VoiceJobTest.waitFor(() -> publish(gw.did, data) == 0);
        service.destroy();
    }
}
