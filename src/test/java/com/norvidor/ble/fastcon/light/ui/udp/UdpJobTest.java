/*
 * Drives a LAN gateway's detail screen into UDP client mode and checks what goes over BLE and what
 * is saved. clientParams walks from the devices tab to the client parameter screen, each
 * AppLauncher.follow() picking up the screen the previous click opened. One test confirms valid
 * input; the other confirms that a port below 8000 or a three-part address is refused.
 */
package com.norvidor.ble.fastcon.light.ui.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddJobTest;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlJobTest;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * A LAN gateway's card -> detail -> UDP -> client mode: the port and server address go to
 * the device over BLE and are kept in its extend info.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpJobTest {

    /**
     * The STATE key "24" checked below matches the 24 passed to devicesTab with this did.
     */
    private static final String DID = "00000000c0ffee24";

    /**
     * The path is card "EE24" -> detail -> ll_udp (UdpMainActivity) -> ll_client, and it returns
     * the screen that last click started.
     */
    static Activity clientParams() throws Exception {
        Activity main = DevCtrlJobTest.devicesTab(DID, 24, 44602);
        Activity detail = DevCtrlJobTest.tap(main, "EE24");
        assertTrue(detail instanceof DevDetailActivity);
        detail.findViewById(R.id.ll_udp).performClick();
        Activity udp = AppLauncher.follow();
        assertTrue(udp instanceof UdpMainActivity);
        udp.findViewById(R.id.ll_client).performClick();
        return AppLauncher.follow();
    }

    /**
     * Runs DevAddJobTest's shared cleanup after each test, so the stored device and the BLE state
     * do not carry into the next test.
     */
    @After
    public void clean() {
        DevAddJobTest.cleanUp();
    }

    @Test
    public void clientModeIsSentAndKept() throws Exception {
        Activity param = clientParams();
        ((TextView) param.findViewById(R.id.tv_server)).setText("9000");
        ((TextView) param.findViewById(R.id.tv_client)).setText("192.168.1.20");
        param.findViewById(R.id.tv_right).performClick();
        // Polls at most 100 times, 50 ms apart (about 5 s), until the saved port is non-zero. Each
        // idle() lets queued main-thread work, such as saving the reply, run.
        for (int i = 0; i < 100 && StorageHelper.devQueryById(DID).parseExtendInfo().gateway.port == 0; i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        // mode 1 (client), port 9000 = 0x2328, address 192.168.1.20
        assertEquals("012328c0a80114" + "0000", BLSBleLight.STATE.get("24"));
        assertEquals(9000, StorageHelper.devQueryById(DID).parseExtendInfo().gateway.port);
        assertEquals("192.168.1.20", StorageHelper.devQueryById(DID).parseExtendInfo().gateway.address);
        // The saved mode is 2, although the byte sent for client mode is 01. The stored and sent
        // encodings differ.
        assertEquals(2, StorageHelper.devQueryById(DID).parseExtendInfo().gateway.mode);
    }

    @Test
    public void portBelow8000OrBadAddressSendsNothing() throws Exception {
        Activity param = clientParams();
        ((TextView) param.findViewById(R.id.tv_server)).setText("7999");
        ((TextView) param.findViewById(R.id.tv_client)).setText("192.168.1.20");
        param.findViewById(R.id.tv_right).performClick();
        // Port 7999 is rejected before anything is sent, and a dialog is shown instead.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((TextView) param.findViewById(R.id.tv_server)).setText("8000");
        ((TextView) param.findViewById(R.id.tv_client)).setText("192.168.1");
        Thread.sleep(600);
        param.findViewById(R.id.tv_right).performClick();
        Thread.sleep(300);
        AppLauncher.idle();
        // Port 8000 passes the port check, but the three-part address still stops the send. STATE
        // has no entry for "24" and the saved port stays 0.
        assertNull(BLSBleLight.STATE.get("24"));
        assertEquals(0, StorageHelper.devQueryById(DID).parseExtendInfo().gateway.port);
    }
}
