package com.norvidor.ble.fastcon.light.ui.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceServiceActivity;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import cn.com.broadlink.bleconfig.BLSBLEConfigApi;
import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;
import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

/**
 * Devices tab "+" -> DevAddPreActivity -> DevAddActivity finds a light in the scan, gives it
 * a short address and stores it, with its version, once the light answers; a gateway is given the Wi-Fi, then an
 * address, and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class DevAddJobTest {

    /**
     * The family's database, the command layer and the mesh stand-in outlive a test in this JVM:
     * each test starts and ends with a family holding no devices and an empty mesh.
     */
    @After
    public void clean() {
        cleanUp();
    }

    public static void cleanUp() {
        BLSBleLight.SENT.clear();
        BLSBleLight.STATE.clear();
        BLSBleLight.DEVICES.clear();
        BLSBleLight.SCAN_LIST.clear();
        StorageHelper.devDelete(StorageHelper.devQueryAll());
        for (FixedGroupInfo group : StorageHelper.groupQueryAll()) {
            StorageHelper.groupDelete(group.fixedId);
        }
        BLEControlHelper.getInstance().init();
    }

    public static Activity main() throws Exception {
        cleanUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = AppLauncher.launch();
        // Accepting the privacy dialog creates the first family and its five rooms on a thread.
        for (int i = 0; i < 100 && StorageHelper.roomQueryAllNorFloor().size() < 5; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // The command layer is a singleton that outlives a test: reload it from this family.
        BLEControlHelper.getInstance().init();
        return main;
    }

    static BLEDeviceInfo scanned(String did, int type) {
        BLEDeviceInfo dev = new BLEDeviceInfo();
        dev.did = did;
        dev.type = type;
        dev.key = "00112233445566778899aabbccddeeff";
        dev.mac = "AA:BB:CC:DD:EE:01";
        BLSBleLight.SCAN_LIST.add(dev);
        return dev;
    }

    @Test
    public void scanFindsLightAndStoresItWithItsAddress() throws Exception {
        Activity main = main();
        // What the app logs (stack traces go to the error stream) while the light is added.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        scanned("0000000000a1b2c3", 0xA82A);
        main.findViewById(R.id.bt_add_dev).performClick();
        Activity pre = AppLauncher.follow();
        assertTrue(pre instanceof DevAddPreActivity);
        // The user picks a room from the drop-down under the title.
        pre.findViewById(R.id.tv_right).performClick();
        ListView rooms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rooms.performItemClick(null, 1, 1);
        RoomInfo room = BLEControlHelper.getInstance().getRoomList().get(1);
        pre.findViewById(R.id.bt_done).performClick();
        Activity add = AppLauncher.follow();
        assertTrue(add instanceof DevAddActivity);
        List<DeviceInfo> stored = StorageHelper.devQueryAll();
        for (int i = 0; i < 100 && stored.isEmpty(); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
            stored = StorageHelper.devQueryAll();
        }
        assertEquals(1, stored.size());
        DeviceInfo dev = stored.get(0);
        assertEquals("0000000000a1b2c3", dev.did);
        assertEquals(room.getId(), dev.roomId);
        assertEquals(BLEFastconHelper.SHORT_ADDRS.get(dev.did).intValue(), dev.addr);
        assertTrue(BLSBleLight.SENT.contains("setGroupAddrWithDevice " + dev.addr + " " + room.getId()));
        assertEquals(room.getId(), BLSBleLight.DEVICES.get(dev.addr).groupId);
        // Leaving the screen stops its send loop and its scan and heartbeat listeners.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(add);
        System.setErr(err);
        // The light reported its firmware version: reading the device's codes from it throws nothing.
        assertFalse(log.toString(), log.toString().contains("DeviceInfo.java"));
    }

    @Test
    public void gatewayJoinsTheWifiAndTakesAnAddress() throws Exception {
        Activity main = main();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.findViewById(R.id.bt_add_dev).performClick();
        Activity pre = AppLauncher.follow();
        RecyclerView menu = pre.findViewById(R.id.rv_menu);
        DevCtrlJobTest.layout(menu);
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        pre.findViewById(R.id.bt_done).performClick();
        Activity wifi = AppLauncher.follow();
        assertTrue(wifi instanceof DevConfigWifiActivity);
        ((TextView) wifi.findViewById(R.id.ssid_text)).setText("HomeNet");
        ((BLInputTextView) wifi.findViewById(R.id.input_password)).setText("secret12");
        wifi.findViewById(R.id.btn_next).performClick();
        Activity add = AppLauncher.follow();
        assertTrue(add instanceof DevAddGatewayActivity);
        assertEquals("HomeNet", BLSBLEConfigApi.CONFIG.getSsid());

        // The gateway reports joining the Wi-Fi, then having joined with its token.
        String did = "0000000000c0ffee";
        BLSBLEConfigApi.GATEWAYS.add(new BLEConfigCallbackInfo(BLEControlHelper.TYPE_GATEWAY, did, 3, null, 0));
        RecyclerView list = add.findViewById(R.id.rv_content);
        for (int i = 0; i < 60 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        BLSBLEConfigApi.GATEWAYS.set(0, new BLEConfigCallbackInfo(BLEControlHelper.TYPE_GATEWAY, did, 4, "deadbeaf00112233445566778899aabb", 0));
        for (int i = 0; i < 100 && StorageHelper.devQueryById(did) == null; i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        DeviceInfo gw = StorageHelper.devQueryById(did);
        assertEquals("deadbeaf00112233445566778899aabb", gw.token);
        assertEquals(BLEFastconHelper.SHORT_ADDRS.get(did).intValue(), gw.addr);
        assertTrue(BLSBleLight.SENT.contains("controlSetShortAddr " + gw.addr + " " + did));
        add.findViewById(R.id.bt_done).performClick();
        assertTrue(AppLauncher.follow() instanceof MeVoiceServiceActivity);
        BLSBLEConfigApi.GATEWAYS.clear();
    }

    @Test
    public void lightWithGatewayIsAuthorisedOnTheWifi() throws Exception {
        Activity main = main();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BLEDeviceInfo light = scanned("0000000000a1b2c4", 0xA82A);
        // A light with the gateway ability (bit 4 of the third part's second byte).
        light.version = "1.2.4096.4";
        main.findViewById(R.id.bt_add_dev).performClick();
        AppLauncher.follow().findViewById(R.id.bt_done).performClick();
        Activity add = AppLauncher.follow();
        // The list refreshes 100 ms after the light answers: its row then offers the Wi-Fi step.
        for (int i = 0; i < 100 && !AppLauncher.texts(add.getWindow().getDecorView()).contains("Found: 1/1"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity auth = DevCtrlJobTest.tap(add, "B2C4", R.id.tv_ihg_wifi);
        assertTrue(auth instanceof DevAddIhgAuthActivity);
        auth.findViewById(R.id.tv_next).performClick();
        Activity wifi = AppLauncher.follow();
        ((TextView) wifi.findViewById(R.id.ssid_text)).setText("HomeNet");
        ((BLInputTextView) wifi.findViewById(R.id.input_password)).setText("secret12");
        // Once on the Wi-Fi the light answers with its cloud did and token.
        BLEDeviceInfo inMesh = BLSBleLight.DEVICES.get(StorageHelper.devQueryById(light.did).addr);
        inMesh.wifiDid = "00000000000000000000b4e6c0ffee01";
        inMesh.token = "00112233445566778899aabbccddeeff";
        wifi.findViewById(R.id.btn_next).performClick();
        assertTrue(AppLauncher.follow() instanceof DevAddIhgActivity);
        for (int i = 0; i < 100 && StorageHelper.devQueryById(light.did).token == null; i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        DeviceInfo dev = StorageHelper.devQueryById(light.did);
        assertEquals(inMesh.token, dev.token);
        assertEquals(inMesh.wifiDid, dev.wifiDid);
        assertTrue(BLSBleLight.SENT.contains("startGatewayConfigWithAddress " + dev.addr + " HomeNet "
                + ServerHelper.getInstance().getCurrent().hostId));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(add);
    }
}
