package com.norvidor.ble.fastcon.light.ui.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.app.AlertDialog;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * The light's control screen -> detail -> rename (unique within the room), move to another
 * room, and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DevDetailJobTest {

    /**
     * Launches the app with a light of type 0xA82A stored at the address, opens the Devices tab,
     * and then follows the card path of the overload below.
     */
    public static Activity detail(String did, int addr) throws Exception {
        return detail(DevCtrlJobTest.devicesTab(did, addr, 0xA82A), did);
    }

    /** From the Devices tab: the light's card -> control screen -> detail. */
    public static Activity detail(Activity main, String did) {
        // Lights sit under the "Lights" card, and each light's card shows the did's last four
        // characters in upper case: for "00000000c0ffee02", substring(12) gives "ee02", matched as
        // "EE02".
        Activity ctrl = DevCtrlJobTest.tap(DevCtrlJobTest.tap(main, "Lights"), did.substring(12).toUpperCase());
        ctrl.findViewById(R.id.tv_right).performClick();
        // Lights with function settings get a menu first: "Device detail" is its first row.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The newest popup may be null or an older one that is already closed; the menu row is
        // tapped only when a popup is open, otherwise the tap on tv_right must itself have started
        // the detail screen.
        if (menu != null && menu.isShowing()) {
            ((ListView) menu.getContentView()).performItemClick(null, 0, 0);
        }
        Activity detail = AppLauncher.follow();
        assertTrue(detail instanceof DevDetailActivity);
        return detail;
    }

    /**
     * Expects the newest dialog to be an AlertDialog, and idles afterwards so that work posted by
     * the click has run before the caller asserts.
     */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
    }

    @After
    public void clean() {
        DevAddJobTest.cleanUp();
    }

    @Test
    public void renameThenDelete() throws Exception {
        // The name is stored with its surrounding spaces removed: "  Desk lamp " becomes "Desk
        // lamp", and the edit screen closes itself.
        Activity detail = detail("00000000c0ffee02", 8);
        detail.findViewById(R.id.ll_name).performClick();
        Activity edit = AppLauncher.follow();
        ((TextView) edit.findViewById(R.id.tv_name)).setText("  Desk lamp ");
        edit.findViewById(R.id.tv_reset).performClick();
        assertEquals("Desk lamp", StorageHelper.devQueryById("00000000c0ffee02").name);
        assertTrue(edit.isFinishing());

        // Deleting waits for the confirmation; only after it is the record gone and the main
        // screen started.
        detail.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertNull(StorageHelper.devQueryById("00000000c0ffee02"));
        assertTrue(AppLauncher.follow() instanceof MainActivity);
    }

    @Test
    public void nameTakenInTheRoomIsRefused() throws Exception {
        Activity detail = detail("00000000c0ffee03", 9);
        String own = StorageHelper.devQueryById("00000000c0ffee03").name;
        // The second light is stored in the same room after the detail screen is open, so it gets
        // its own default name there.
        String other = DevCtrlJobTest.stored("00000000c0ffee04", 10, 0xA82A).name;
        detail.findViewById(R.id.ll_name).performClick();
        Activity edit = AppLauncher.follow();
        ((TextView) edit.findViewById(R.id.tv_name)).setText(other.toLowerCase());
        edit.findViewById(R.id.tv_reset).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(own, StorageHelper.devQueryById("00000000c0ffee03").name);
    }

    @Test
    public void moveToAnotherRoomTellsTheLightItsNewGroup() throws Exception {
        Activity detail = detail("00000000c0ffee06", 6);
        detail.findViewById(R.id.ll_location).performClick();
        Activity location = AppLauncher.follow();
        assertTrue(location instanceof DevLocationActivity);
        RoomInfo study = null;
        // If the family has no room named "Study", study stays null and the assertions below fail.
        for (RoomInfo room : StorageHelper.roomQueryAllNorFloor()) {
            if ("Study".equals(room.getName())) {
                study = room;
            }
        }
        DevCtrlJobTest.tap(location, "Study");
        location.findViewById(R.id.tv_right).performClick();
        // The light answers with a heartbeat: the room is stored and the screen closes.
        for (int i = 0; i < 100 && !location.isFinishing(); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertEquals(study.getId(), StorageHelper.devQueryById("00000000c0ffee06").roomId);
        assertTrue(BLSBleLight.SENT.contains("setGroupAddrWithDevice 6 " + study.getId()));
        assertEquals(study.getId(), BLSBleLight.DEVICES.get(6).groupId);
    }
}
