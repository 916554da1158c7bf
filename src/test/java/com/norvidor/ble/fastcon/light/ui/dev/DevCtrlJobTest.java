package com.norvidor.ble.fastcon.light.ui.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.DevUploadDataHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.flutter.MyFlutterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import io.flutter.embedding.android.FlutterActivity;

/**
 * A light's card on the Devices tab opens DevCtrlActivity, whose power and brightness
 * buttons send the light its command and keep the new state; a room group's card switches the
 * room's lights with one group command; a socket's and the panels' cards open their device pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DevCtrlJobTest {

    /** Stores a device of the type in the family's first room, as the add screen leaves it, and puts it in the mesh. */
    public static DeviceInfo stored(String did, int addr, int type) {
        DeviceInfo dev = new DeviceInfo();
        dev.did = did;
        dev.addr = addr;
        dev.setType(type);
        dev.roomId = BLEControlHelper.getInstance().getRoomList().get(1).getId();
        dev.version = "1.2.3.4";
        dev.name = BLEControlHelper.genDefaultName(dev);
        BLEControlHelper.getInstance().onAddSucc(dev, true);
        BLEDeviceInfo mesh = new BLEDeviceInfo();
        mesh.did = did;
        mesh.addr = addr;
        mesh.type = type;
        mesh.groupId = dev.roomId;
        BLSBleLight.DEVICES.put(addr, mesh);
        return dev;
    }

    /** Launches the app with the device stored and opens the Devices tab. */
    public static Activity devicesTab(String did, int addr, int type) throws Exception {
        Activity main = DevAddJobTest.main();
        stored(did, addr, type);
        main.findViewById(R.id.ll_menu).findViewWithTag("TAB_CTRL").performClick();
        AppLauncher.idle();
        return main;
    }

    /** Taps the shown card holding the text and returns the screen it opens. */
    public static Activity tap(Activity screen, String text) {
        return tap(screen, text, View.NO_ID);
    }

    /** Taps the view with the id (the card itself for NO_ID) in the shown card holding the text. */
    public static Activity tap(Activity screen, String text, int id) {
        layout(screen.getWindow().getDecorView());
        AppLauncher.idle();
        View card = find(screen.getWindow().getDecorView(), text);
        if (card == null) {
            throw new AssertionError(text + " not shown: " + AppLauncher.texts(screen.getWindow().getDecorView()));
        }
        (id == View.NO_ID ? card : card.findViewById(id)).performClick();
        return AppLauncher.follow();
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static View find(View view, String text) {
        if (view instanceof RecyclerView && view.isShown()) {
            layout(view);
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View row = ((RecyclerView) view).getChildAt(i);
                if (AppLauncher.texts(row).toString().contains(text)) {
                    return row;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void clean() {
        DevAddJobTest.cleanUp();
    }

    @Test
    public void lightCardPowerAndBrightness() throws Exception {
        Activity main = devicesTab("00000000c0ffee01", 7, 0xA82A);
        Activity agg = tap(main, "Lights");
        assertTrue(agg instanceof DevAggActivity);
        Activity ctrl = tap(agg, "EE01");
        assertTrue(ctrl instanceof DevCtrlActivity);
        // Off: the power bit (0x80) cleared, the brightness kept.
        ctrl.findViewById(R.id.iv_pwr_off).performClick();
        String off = BLSBleLight.STATE.get("7");
        assertEquals(0, Integer.parseInt(off, 16) & 0x80);
        assertEquals(0, StorageHelper.devQueryById("00000000c0ffee01").pwr);
        // Plus: on again at the bar's brightness; the light's record keeps what was sent.
        ctrl.findViewById(R.id.iv_plus).performClick();
        int on = Integer.parseInt(BLSBleLight.STATE.get("7"), 16);
        assertEquals(0x80, on & 0x80);
        DeviceInfo dev = StorageHelper.devQueryById("00000000c0ffee01");
        assertEquals(1, dev.pwr);
        assertEquals(on & 0x7F, dev.lightness);
        assertEquals("controlWithDevice 7 " + BLSBleLight.STATE.get("7"), BLSBleLight.SENT.get(BLSBleLight.SENT.size() - 1));
    }

    @Test
    public void socketAndPanelCardsOpenTheirPages() throws Exception {
        Activity main = DevAddJobTest.main();
        stored("00000000c0ffee21", 21, 0xA9D8);
        stored("00000000c0ffee22", 22, 0xA9C7); // a key panel of three keys
        stored("00000000c0ffee23", 23, 0xA9D1); // a relay panel of four keys
        main.findViewById(R.id.ll_menu).findViewWithTag("TAB_CTRL").performClick();
        AppLauncher.idle();
        // The socket has a card of its own; the two panels are under "Panels". Each opens its page.
        assertPage(tap(main, main.getString(R.string.device_type_name_socket) + " EE21"), "device_43480");
        Activity panels = tap(main, main.getString(R.string.agg_type_panel));
        assertPage(tap(panels, "EE22"), "device_43463");
        assertPage(tap(panels, "EE23"), "device_43473");
        // The relay panel's page polls its state for 30 s; stopped here so that it sends nothing into the next test.
        DevUploadDataHelper.getInstance().stopListen();
    }

    private static void assertPage(Activity page, String router) {
        assertTrue(page instanceof MyFlutterActivity);
        assertEquals(router, page.getIntent().getStringExtra(FlutterActivity.EXTRA_CACHED_ENGINE_ID));
    }

    @Test
    public void roomGroupCardSwitchesTheRoomsLights() throws Exception {
        Activity main = DevAddJobTest.main();
        DeviceInfo dev = stored("00000000c0ffee05", 5, 0xA82A);
        // As the add screen leaves a room with a new light: with its default light group.
        RoomInfo room = StorageHelper.roomQueryById(null, dev.roomId);
        NewFixedGroupHelper.checkRoomDefaultGroup(room, false);
        FixedGroupInfo group = null;
        for (FixedGroupInfo g : StorageHelper.groupQueryAll()) {
            if (NewFixedGroupHelper.isRoomGroup(g) && g.kind == 1 && g.name.startsWith(room.getName())) {
                group = g;
            }
        }
        main.findViewById(R.id.ll_menu).findViewWithTag("TAB_CTRL").performClick();
        AppLauncher.idle();
        tap(main, group.name, R.id.tv_off);
        // Channel 2 (all parts) off, to the group.
        assertEquals("0200", BLSBleLight.STATE.get("g" + group.fixedId));
        assertEquals("groupControlWithType " + group.fixedId + " " + BLEControlHelper.TYPE_LIGHT_GROUP + " 0200",
                BLSBleLight.SENT.get(BLSBleLight.SENT.size() - 1));
    }

    @Test
    public void modeIsSentWithItsSpeed() throws Exception {
        Activity main = devicesTab("00000000c0ffee09", 9, 0xA82A);
        Activity ctrl = tap(tap(main, "Lights"), "EE09");
        ctrl.findViewById(R.id.rl_mode).performClick();
        Activity modes = AppLauncher.follow();
        assertTrue(modes instanceof DevModeActivity);
        RecyclerView rgb = modes.findViewById(R.id.rv_content);
        layout(rgb);
        rgb.getChildAt(0).performClick();
        String mode = BLSBleLight.STATE.get("9");
        String sent = BLSBleLight.SENT.get(BLSBleLight.SENT.size() - 1);
        assertTrue(sent, sent.matches("controlLightScene 9 \\d+ " + mode));
        int speed = Integer.parseInt(sent.split(" ")[2]);
        modes.findViewById(R.id.iv_plus).performClick();
        String faster = BLSBleLight.SENT.get(BLSBleLight.SENT.size() - 1);
        assertTrue(faster, faster.endsWith(" " + mode));
        assertTrue(faster, Integer.parseInt(faster.split(" ")[2]) != speed);
    }
}
