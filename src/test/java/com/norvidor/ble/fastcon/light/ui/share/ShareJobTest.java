/*
 * Tests the family-sharing screens under Robolectric, reusing launch, tap and wait helpers from
 * the family, room and device control tests. The timed-share test points the cloud setting at an
 * unreachable address so the QR codes are made on the phone. It decodes each code back to text and
 * deletes the shared lamp, then feeds the codes to the scanner screen in reverse order. It then
 * checks that the lamp, its room and a time-limited membership were restored. The gateway test
 * sets a share port on a gateway's detail screen and checks the family data that LanDevices
 * received. The ignore test marks one lamp as ignored and reads the temporary share back from the
 * cloud.
 */
package com.norvidor.ble.fastcon.light.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlJobTest;
import com.norvidor.ble.fastcon.light.ui.family.FamilyJobTest;
import com.norvidor.ble.fastcon.light.ui.room.RoomJobTest;
import com.norvidor.ble.fastcon.light.ui.scan.activity.CaptureBaseActivity;
import com.norvidor.ble.fastcon.light.ui.scan.encoding.BLQrCodeUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import cloud.CloudServer;
import lan.LanDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Me tab's share screen, with a share time set, shows the family as QR codes made on
 * the phone (the cloud can't be reached); scanning them back restores the shared devices and rooms
 * and makes the phone a time-limited member. A LAN gateway given a share port gets the family's
 * data over UDP from its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void timedShareQrCodesScanBackIntoTheFamily() throws Exception {
        Activity main = FamilyJobTest.launchWithFamily();
        // The share cloud can't be reached (the setting points at a closed port), so the phone
        // makes the codes itself.
        String cloud = System.getProperty(CloudServer.PROPERTY);
        // Port 1 on localhost has no listener, so every request to the share cloud fails quickly
        // and the screen falls back to making the codes itself.
        System.setProperty(CloudServer.PROPERTY, "http://127.0.0.1:1");
        // The third stored room is renamed and updated so the restored room's name can be checked
        // after the scan.
        RoomInfo den = StorageHelper.roomQueryAllNorFloor().get(2);
        den.setName("Den");
        StorageHelper.roomUpdate(den);
        DeviceInfo lamp = RoomJobTest.storeLight("00000000c0ffee41", 41, "Reading lamp", den.getId());

        FamilyJobTest.clickRow(FamilyJobTest.meList(main), main.getString(R.string.me_share_device));
        Activity share = AppLauncher.follow();
        // The banner's adapter holds one bitmap for each code; the test reads them straight from
        // it instead of from the pager's views.
        BannerAdapter<Bitmap, ?> codes = ((Banner) share.findViewById(R.id.banner)).getAdapter();
        // The codes made as the screen opens are done once their progress dialog closes.
        FamilyJobTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The first bitmap is remembered so that, after refresh, a different bitmap object shows
        // that new codes were made.
        Bitmap first = codes.getRealCount() > 0 ? codes.getRealData(0) : null;

        // Share time: the preset 15 minutes, plus one day.
        share.findViewById(R.id.rl_time).performClick();
        Activity time = AppLauncher.follow();
        ((com.shawnlin.numberpicker.NumberPicker) time.findViewById(R.id.wheel_day)).setValue(1);
        time.findViewById(R.id.tv_save).performClick();
        // The stored share time lists days, hours and minutes: one day added to the preset 0 hours
        // and 15 minutes.
        assertEquals("1,0,15", StorageHelper.readShareTime());

        share.findViewById(R.id.ll_refresh).performClick();
        // Waits until the first code is a new object, that is until the refresh with the new share
        // time has finished.
        FamilyJobTest.waitFor(() -> codes.getRealCount() > 0 && codes.getRealData(0) != first);
        List<String> scanned = new ArrayList<>();
        for (int i = 0; i < codes.getRealCount(); i++) {
            scanned.add(BLQrCodeUtils.scanningImage(codes.getRealData(i)).getText());
        }
        // Every set of codes names how many parts it has; the first code's text must carry the
        // total number of codes scanned.
        assertTrue(scanned.get(0), scanned.get(0).contains("&total=" + scanned.size()));
        // The cloud setting is put back once the codes have been made.
        System.setProperty(CloudServer.PROPERTY, cloud);

        // The lamp is lost here; the codes are scanned in reverse order.
        StorageHelper.devDelete(new ArrayList<>(Collections.singletonList(lamp)));
        // Checks that the lamp is really gone, so whatever is found after the scan came from the
        // codes.
        assertTrue(StorageHelper.devQueryAll().isEmpty());
        // The scanner's torch follows the light sensor only while the screen is in front.
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor is added to the shadow SensorManager so the scanner has one to register a
        // listener with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        CaptureBaseActivity scanner = (CaptureBaseActivity) AppLauncher.start(
                new android.content.Intent(main, CaptureBaseActivity.class));
        assertEquals(1, shadowOf(sensors).getListeners().size());
        Collections.reverse(scanned);
        for (String code : scanned) {
            // Each decoded text is passed straight to the scanner's QR handler, with no camera,
            // and the looper is idled so its work finishes before the next code.
            scanner.onDealQR(code);
            AppLauncher.idle();
        }
        // After the scan loop, pausing the scanner must remove its light-sensor listener, which
        // the next assert checks.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(scanner);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        List<DeviceInfo> devs = StorageHelper.devQueryAll();
        assertEquals(1, devs.size());
        assertEquals("Reading lamp", devs.get(0).name);
        assertEquals(den.getId(), devs.get(0).roomId);
        // The restored lamp keeps its name, room and mesh address 41 from the shared data.
        assertEquals(41, devs.get(0).addr);
        assertEquals("Den", StorageHelper.roomQueryById(main, den.getId()).getName());
        // A control-only share makes this phone a member until the share time runs out.
        assertTrue(StorageHelper.isPhoneB());
        long left = StorageHelper.readSharedTime() - System.currentTimeMillis() / 1000;
        // One day plus 15 minutes is 86400 + 900 = 87300 seconds. The remaining time must fall
        // within the 60 seconds before that, allowing for the time the test took.
        assertTrue(String.valueOf(left), left > 87300 - 60 && left <= 87300);
        assertFalse(StorageHelper.readAllFamilyList().isEmpty());
    }

    @Test
    public void lanGatewayGetsTheFamilyFromItsDetailScreen() throws Exception {
        Activity detail = DevCtrlJobTest.tap(DevCtrlJobTest.devicesTab("00000000c0ffee20", 20, 44602), "Gateway EE20");
        detail.findViewById(R.id.ll_udp).performClick();
        AppLauncher.follow().findViewById(R.id.ll_server).performClick();
        Activity param = AppLauncher.follow();
        int port;
        // Binding a DatagramSocket to port 0 asks the system for a free UDP port, and the socket
        // is closed at the end of the block so the number can be used as the share port.
        try (DatagramSocket free = new DatagramSocket()) {
            port = free.getLocalPort();
        }
        ((TextView) param.findViewById(R.id.tv_server)).setText("9000");
        ((TextView) param.findViewById(R.id.tv_server_share)).setText(String.valueOf(port));
        param.findViewById(R.id.tv_right).performClick();
        // Saving is asynchronous, so the test waits until the gateway's stored extended info holds
        // the chosen share port.
        FamilyJobTest.waitFor(() -> StorageHelper.devQueryById("00000000c0ffee20").parseExtendInfo().gateway.sharePort == port);

        detail.findViewById(R.id.ll_share_data).performClick();
        // The sync result is shown in a dialog; the test waits until its text contains the success
        // string.
        FamilyJobTest.waitFor(() -> AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(detail.getString(R.string.share_sync_success)));
        // The gateway's stand-in holds the family's data: its device list names the gateway.
        JSONObject devList = JSON.parseObject(LanDevices.DEVICES.get(0).data).getJSONArray("dataList").getJSONObject(0);
        // Base64 flag 0 is DEFAULT decoding, and the bytes are read as UTF-8 JSON text.
        String devs = new String(android.util.Base64.decode(devList.getString("data"), 0), "UTF-8");
        assertTrue(devs, devList.getString("mtag").equals("devlist") && devs.contains("c0ffee20"));
    }

    @Test
    public void ignoredDeviceStaysOutOfTheTemporaryShare() throws Exception {
        Activity main = FamilyJobTest.launchWithFamily();
        int room = StorageHelper.roomQueryAllNorFloor().get(0).getId();
        RoomJobTest.storeLight("00000000c0ffee61", 61, "Lamp A", room);
        RoomJobTest.storeLight("00000000c0ffee62", 62, "Lamp B", room);
        FamilyJobTest.clickRow(FamilyJobTest.meList(main), main.getString(R.string.common_sync_data));
        Activity ignore = AppLauncher.follow();
        FamilyJobTest.clickRow(ignore.findViewById(R.id.rv_scene_fixed), "Lamp B");
        ignore.findViewById(R.id.tv_save_temp).performClick();
        // Saving the temporary selection must mark Lamp B as ignored in storage.
        assertTrue(StorageHelper.devQueryAll().stream().anyMatch(d -> d.name.equals("Lamp B") && d.ignore));
        Activity export = AppLauncher.follow();
        export.findViewById(R.id.tv_generate).performClick();
        Activity qr = AppLauncher.follow();
        TextView json = qr.findViewById(R.id.tv_auth_code);
        // The code's text appears only after the share has been built, so the test waits for it to
        // be filled in.
        FamilyJobTest.waitFor(() -> json.getText().length() > 0);

        // The code names the share the cloud kept; read back as the code's reader would, it holds
        // Lamp A only.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        Uri text = Uri.parse(BLQrCodeUtils.scanningImage(code).getText());
        // The code's cloud, did and token parameters are enough to query the stored share, asking
        // for every mtag with "*".
        String kept = EOkHttpUtils.getInstance().postJson("https://" + text.getQueryParameter("cloud")
                        + "/appsync/group/opendevprivatedata/tmpprivatedata?action=query&dataver=v1",
                "{\"devList\":[{\"did\":\"" + text.getQueryParameter("did") + "\",\"token\":\""
                        + text.getQueryParameter("token") + "\",\"mtagList\":\"*\"}]}");
        // The reply nests the share as data[0].dataList[0], which holds one mtag and its Base64
        // data.
        JSONObject entry = JSON.parseObject(kept).getJSONArray("data").getJSONObject(0).getJSONArray("dataList").getJSONObject(0);
        assertEquals("factory_info", entry.getString("mtag"));
        String sent = new String(android.util.Base64.decode(entry.getString("data"), 0), "UTF-8");
        // The decoded data must name the lamp that was not ignored and leave out the ignored one.
        assertTrue(sent, sent.contains("Lamp A") && !sent.contains("Lamp B"));
    }
}
