/*
 * Opens the version screen of a light whose version string the test chooses, waits for the cloud's
 * newest firmware to show, and checks that the download lands on disk and the light is told over
 * the mesh to start its update. A second case shows that hardware without firmware is offered
 * nothing, and a third that a stored gateway is offered newer firmware and upgraded by the cloud.
 * Every wait goes through waitFor, which polls while it drains the main looper. After each test
 * any running update is stopped before the shared cleanup resets the family and the mesh.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOtaHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.ota.helper.DevOtaHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * Detail -> parameters -> version -> the cloud's latest firmware -> download -> update
 * screen, which tells the light over the mesh to start its update. The Bluetooth OTA transfer
 * itself needs the light's own OTA radio and ends there (no device under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class DevOtaJobTest {

    /**
     * Its card label is "EE08", taken from the did's last four characters.
     */
    private static final String DID = "00000000c0ffee08";

    @After
    public void stop() throws Exception {
        // The update is stopped before the family and the mesh are emptied, so that no update
        // keeps running into the next test.
        DevOtaHelper.stopOtaUpdate();
        DevAddJobTest.cleanUp();
    }

    /**
     * Tries up to 200 times, 50 ms apart and idling the main looper each time, about 10 s in all;
     * the last check is made once more, so a condition that never comes true fails the test.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertTrue(done.call());
    }

    /** A light with OTA ability and the given version: detail -> parameters -> its version row. */
    private Activity versionScreen(String ver) throws Exception {
        Activity main = DevCtrlJobTest.devicesTab(DID, 8, 0xA82A);
        // Hardware (first part), OTA ability (bit 7 of the third part), version mask 3.
        DeviceInfo dev = BLEControlHelper.getInstance().getDevById(DID);
        // The version is set on the command layer's record and written to storage before the
        // detail screen opens, so the parameter screen lists this string as a row.
        dev.version = ver;
        StorageHelper.devUpdate(dev, true);
        Activity detail = DevDetailJobTest.detail(main, DID);
        detail.findViewById(R.id.ll_gid).performClick();
        Activity param = AppLauncher.follow();
        Activity version = DevCtrlJobTest.tap(param, ver, R.id.rl_content);
        assertTrue(version instanceof DevOtaVersionActivity);
        return version;
    }

    @Test
    public void latestFirmwareIsDownloadedAndTheLightToldToUpdate() throws Exception {
        // In "6.1.128.0.3", hardware is 6; the third part, 128, has bit 7 set (0x80), which gives
        // the OTA ability; and the last part, 3, is the current version shown below.
        Activity version = versionScreen("6.1.128.0.3");
        // The cloud's newest firmware for hardware 6 is offered.
        TextView server = version.findViewById(R.id.tv_ver_server);
        waitFor(() -> "5".contentEquals(server.getText()));
        assertEquals("3", ((TextView) version.findViewById(R.id.tv_ver_current)).getText().toString());
        assertEquals("Faster dimming", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());

        version.findViewById(R.id.tv_update).performClick();
        // A one-element array is used because the lambda can capture only effectively final
        // locals; once follow returns a screen, that screen is kept and not replaced.
        Activity[] update = new Activity[1];
        waitFor(() -> update[0] != null || (update[0] = AppLauncher.follow()) != null);
        assertTrue(update[0] instanceof DevOtaUpdateActivity);
        // The downloaded file for hardware "6" must hold exactly the firmware bytes the cloud
        // served.
        assertArrayEquals("light firmware, hardware 6, version 5".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(Paths.get(DevOtaHelper.getOtaZipFilePath("6"))));
        // The trigger carries the light's address 8, its full version string and its type, 0xA82A,
        // which is 43050 in decimal.
        waitFor(() -> BLSBleLight.SENT.contains("controlTrigOta 8 6.1.128.0.3 43050"));
    }

    @Test
    public void hardwareWithoutFirmwareIsOfferedNoUpdate() throws Exception {
        Activity version = versionScreen("7.1.128.0.3");
        // Waits until the newest dialog has closed, and then expects no update button and no
        // server version for hardware 7.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, version.findViewById(R.id.tv_update).getVisibility());
        assertEquals("", ((TextView) version.findViewById(R.id.tv_ver_server)).getText().toString());
    }

    @Test
    public void gatewayIsOfferedTheNewerFirmwareAndTheCloudUpgradesIt() throws Exception {
        Activity main = AppLauncher.launch();
        // This test launches without the shared main setup and first waits until the family's
        // gateway did has been read.
        waitFor(() -> !StorageHelper.readGatewayDidToken().did.isEmpty());
        DeviceInfo gw = new DeviceInfo("Gateway", StorageHelper.roomQueryAllNorFloor().get(0).getId(), 10058);
        gw.did = "00000000000000000000c8f742a1b2c9";
        gw.addr = 1;
        gw.token = "00112233445566778899aabbccddeeff";
        StorageHelper.devCreateOrUpdate(gw);
        // The command layer is reloaded so that it holds the gateway that was just stored.
        BLEControlHelper.getInstance().init();
        // The family's upload names the gateway to the cloud, which then reports its firmware.
        waitFor(() -> StorageHelper.devQueryById(gw.did).isChanged);
        AppLauncher.start(new Intent(main, DevParamInfoActivity.class).putExtra(DevParamInfoActivity.FLAG_DATA, gw));
        // The offer must name version "8"; once it is accepted, the gateway OTA helper's query
        // must report that version.
        String offer = main.getString(R.string.alert_firmware_upgrade_tips, "8");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "8".equals(GatewayOtaHelper.getInstance().query(gw).version));
    }
}
