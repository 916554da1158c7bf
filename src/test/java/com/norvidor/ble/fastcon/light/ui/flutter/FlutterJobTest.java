/*
 * Drives a curtain's Flutter page from end to end. A curtain and a lamp are stored in the first
 * room, and the page is opened through FlutterHelper. The test then plays the page's side of the
 * method channel by calling the handler registered on the native side directly. Every call goes
 * through call, which reads the handler from messenger, so messenger must be taken from the cached
 * engine before the first call. Results are checked three ways: in the JSON state codes, in
 * storage, and in the commands recorded in BLSBleLight.SENT.
 */
package com.norvidor.ble.fastcon.light.ui.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import cn.com.broadlink.blelight.BLSBleLight;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * A device without a native panel opens its Flutter page; the page's calls over the
 * method channel read, rename and move the device and control it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterJobTest {

    /**
     * Set once the page's engine is found in the cache; call reads its handlers map and sent list,
     * so nothing may call it before then.
     */
    private BinaryMessenger messenger;

    @Test
    public void curtainPageReadsRenamesAndControlsTheDevice() throws Exception {
        Activity main = AppLauncher.launch();
        // Waits up to 100 times 50 ms, five seconds, for the app start to store its rooms; if none
        // come, the get(0) below throws.
        for (int i = 0; i < 100 && StorageHelper.roomQueryAllNorFloor().isEmpty(); i++) {
            Thread.sleep(50);
        }
        int room = StorageHelper.roomQueryAllNorFloor().get(0).getId();
        // Address 21 is what the control command later carries; the 43499 in the engine key below
        // is this type, 0xA9EB, written in decimal.
        DeviceInfo curtain = add("curtain01", 21, 0xA9EB, "Curtain", room);
        // Named "Lamp" so that renaming the curtain to "lamp" meets a name another device already
        // holds, differing only in case.
        add("lamp0001", 5, 0xA829, "Lamp", room);

        // The device card's tap, for a kind with no native screen.
        FlutterHelper.gotoFlutterActivity(main, curtain);
        Activity page = AppLauncher.follow();
        assertTrue(page instanceof MyFlutterActivity);
        messenger = FlutterEngineCache.getInstance().get("device_43499").getDartExecutor().getBinaryMessenger();
        // The last message sent from the native side to the page is the appear notice.
        assertEquals("viewWillAppear", messenger.sent.get(messenger.sent.size() - 1).method);

        // An empty argument object still answers with the page's own device: state 0 and the
        // curtain's did in the data.
        JSONObject info = call("getDeviceInfo", "{}");
        assertEquals(0, info.getIntValue("state"));
        assertTrue(info.toJSONString(), info.toJSONString().contains("curtain01"));

        // Cleared so that the check below sees only what this control call and any poll alongside
        // it send.
        BLSBleLight.SENT.clear();
        assertEquals(0, call("deviceControl", "{\"did\":\"curtain01\",\"command\":\"a1b2\"}").getIntValue("state"));
        // The app's status poll may send its own query alongside.
        assertTrue(BLSBleLight.SENT.toString(), BLSBleLight.SENT.contains("controlWithDevice 21 a1b2"));
        // A did that matches no stored device gives the helper's not-found code instead of 0.
        assertEquals(FlutterHelper.ERR_NO_DEV_FOUND, call("deviceControl", "{\"did\":\"none\",\"command\":\"a1\"}").getIntValue("state"));

        // Renaming: another device's name is refused; a free one is kept.
        assertEquals(FlutterHelper.ERR_NAME_ALREADY_EXIST, call("modifyDeviceName", "{\"did\":\"curtain01\",\"name\":\"lamp\"}").getIntValue("state"));
        assertEquals(0, call("modifyDeviceName", "{\"did\":\"curtain01\",\"name\":\"Bedroom curtain\"}").getIntValue("state"));
        assertEquals("Bedroom curtain", StorageHelper.devQueryById("curtain01").name);
        assertTrue(call("getDeviceInfo", "{}").toJSONString().contains("Bedroom curtain"));
        // A room change on the same page keeps the new name.
        int other = StorageHelper.roomQueryAllNorFloor().get(1).getId();
        // The room change is not finished when call returns, so the loop below polls storage for
        // up to five seconds until roomId matches.
        call("modifyDeviceRoom", "{\"did\":\"curtain01\",\"roomId\":" + other + "}");
        for (int i = 0; i < 100 && StorageHelper.devQueryById("curtain01").roomId != other; i++) {
            Thread.sleep(50);
        }
        assertEquals(other, StorageHelper.devQueryById("curtain01").roomId);
        assertEquals("Bedroom curtain", StorageHelper.devQueryById("curtain01").name);

        // Back from the page closes it.
        assertEquals(0, call("backToNative", "{\"root\":false}").getIntValue("state"));
        assertTrue(page.isFinishing());
    }

    /**
     * Plays one call from the page. The JSON string becomes the only item of the argument list,
     * whatever the handler replies is caught in reply[0], the main looper is idled so posted work
     * runs, and the reply's text is parsed back to JSON.
     */
    private JSONObject call(String method, String json) {
        Object[] reply = new Object[1];
        MethodChannel.MethodCallHandler handler = messenger.handlers.get("com.norvidor.flutterPanel/device");
        handler.onMethodCall(new MethodCall(method, new ArrayList<>(Collections.singletonList(json))), r -> reply[0] = r);
        AppLauncher.idle();
        return JSON.parseObject(String.valueOf(reply[0]));
    }

    /**
     * Stores a device under the given did and mesh address, then runs the control helper's init
     * again, so it runs with this device already saved.
     */
    private static DeviceInfo add(String did, int addr, int type, String name, int room) {
        DeviceInfo dev = new DeviceInfo(name, room, type);
        dev.did = did;
        dev.addr = addr;
        StorageHelper.devCreateOrUpdate(dev);
        BLEControlHelper.getInstance().init();
        return dev;
    }
}
