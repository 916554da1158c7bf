/*
 * Covers room management reached through the Me tab settings: naming rules and id assignment for
 * new rooms, renaming and deleting rooms, moving a light into a room and batch deleting it, and
 * adding and deleting a floor from the floor popup. The helper room looks up a room by name among
 * the rooms that are not floors. storeLight stores a light through the control helper's add path
 * and also registers it in BLSBleLight.DEVICES. confirm taps the positive button of the latest
 * alert. The ids asserted (22, 12, 64, 33 to 37) rely on the fresh family that each test launches.
 */
package com.norvidor.ble.fastcon.light.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import android.app.AlertDialog;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.family.FamilyJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;

/**
 * Rooms are created, renamed, filled, emptied and deleted from the room manage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomJobTest {

    /**
     * This is a linear search that returns the first room with exactly this name, or null if there
     * is none.
     */
    static RoomInfo room(String name) {
        for (RoomInfo room : StorageHelper.roomQueryAllNorFloor()) {
            if (room.getName().equals(name)) {
                return room;
            }
        }
        return null;
    }

    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
    }

    /** Stores a light as the add screen leaves it and puts it in the mesh. */
    public static DeviceInfo storeLight(String did, int addr, String name, int roomId) {
        DeviceInfo dev = new DeviceInfo();
        dev.did = did;
        dev.addr = addr;
        dev.setType(0xA82A);
        dev.version = "1.0.0.60"; // firmware 60: rooms, floors and fixed groups
        dev.name = name;
        dev.roomId = roomId;
        // onAddSucc stores the device the way the add screen does; the mesh entry is registered
        // separately with the same did, address and type.
        BLEControlHelper.getInstance().onAddSucc(dev, true);
        BLEDeviceInfo mesh = new BLEDeviceInfo();
        mesh.did = did;
        mesh.addr = addr;
        mesh.type = dev.getType();
        // Entries are keyed by short address, so a second light on the same address replaces the
        // first.
        BLSBleLight.DEVICES.put(addr, mesh);
        return dev;
    }

    /** Me tab -> settings -> room manage. */
    static Activity openRoomManage(Activity main) {
        FamilyJobTest.clickRow(FamilyJobTest.meList(main), main.getString(R.string.me_setting));
        Activity settings = AppLauncher.follow();
        FamilyJobTest.clickRow(settings.findViewById(R.id.rv_content), main.getString(R.string.device_title_room_manage));
        return AppLauncher.follow();
    }

    @Test
    public void createRenameAndDeleteCustomRoom() throws Exception {
        Activity main = FamilyJobTest.launchWithFamily();
        Activity manage = openRoomManage(main);
        assertTrue(manage instanceof RoomManageActivity);
        manage.findViewById(R.id.tv_right).performClick();
        Activity create = AppLauncher.follow();
        EditText name = create.findViewById(R.id.tv_name);
        // A custom room may not take the name of a room that exists, in any case.
        String taken = StorageHelper.roomQueryAllNorFloor().get(0).getName();
        name.setText(taken.toUpperCase());
        create.findViewById(R.id.tv_reset).performClick();
        AppLauncher.idle();
        // The refusal shows as a dialog, and the count stays at the five rooms of the fresh
        // family.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, StorageHelper.roomQueryAllNorFloor().size());

        Thread.sleep(600); // the button takes one tap per half second
        name.setText("Garage");
        create.findViewById(R.id.tv_reset).performClick();
        AppLauncher.idle();
        // The first custom room of floor 1 takes the first id after the fixed kinds.
        assertEquals(22, room("Garage").getId());

        // A second living room takes the kind's first spare id and a numbered name.
        create = AppLauncher.start(new Intent(main, RoomCreateActivity.class));
        String living = main.getString(R.string.device_room_keting);
        FamilyJobTest.clickRow(create.findViewById(R.id.rv_content), living);
        create.findViewById(R.id.tv_reset).performClick();
        AppLauncher.idle();
        assertEquals(12, room(living + "2").getId());

        manage = AppLauncher.start(new Intent(main, RoomManageActivity.class));
        FamilyJobTest.clickRow(manage.findViewById(R.id.rv_content), "Garage");
        Activity detail = AppLauncher.follow();
        detail.findViewById(R.id.rl_content).performClick();
        Activity edit = AppLauncher.follow();
        ((EditText) edit.findViewById(R.id.tv_name)).setText("Workshop");
        edit.findViewById(R.id.tv_reset).performClick();
        AppLauncher.idle();
        // Renaming keeps the room's id.
        assertEquals(22, room("Workshop").getId());
        assertNull(room("Garage"));

        detail.findViewById(R.id.tv_delete).performClick();
        AppLauncher.idle();
        confirm();
        assertNull(room("Workshop"));
        // Six rooms remain: 5 default rooms + Garage + the second living room = 7, minus Workshop
        // = 6.
        assertEquals(6, StorageHelper.roomQueryAllNorFloor().size());
    }

    @Test
    public void moveLightIntoRoomThenBatchDeleteIt() throws Exception {
        Activity main = FamilyJobTest.launchWithFamily();
        RoomInfo bedroom = StorageHelper.roomQueryAllNorFloor().get(1);
        storeLight("00000000c0ffee21", 21, "Desk lamp", StorageHelper.roomQueryAllNorFloor().get(0).getId());

        Activity manage = openRoomManage(main);
        FamilyJobTest.clickRow(manage.findViewById(R.id.rv_content), bedroom.getName());
        Activity detail = AppLauncher.follow();
        // The lamp is offered under "not in this room"; a tap sends it the room's group address.
        FamilyJobTest.clickRow(detail.findViewById(R.id.rv_content), "Desk lamp");
        // The wait reads get(0), so it relies on the lamp being the only stored device.
        FamilyJobTest.waitFor(() -> StorageHelper.devQueryAll().get(0).roomId == bedroom.getId());
        // If the assert fails, its message shows every command that was sent.
        assertTrue(BLSBleLight.SENT.toString(),
                BLSBleLight.SENT.contains("setGroupAddrWithDevice 21 " + bedroom.getId()));

        // A room that holds a device is not deleted.
        detail.findViewById(R.id.tv_delete).performClick();
        AppLauncher.idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        refused.dismiss();
        // The bedroom is still stored after the refusal.
        assertEquals(bedroom.getName(), room(bedroom.getName()).getName());

        // The "in this room" title row leads to batch delete (the list's click listener drops taps
        // for 500 ms after the lamp's).
        Thread.sleep(1000);
        // laidOut forces a layout so that child 0, the title row, exists; its edit button is
        // clicked only once it is visible.
        FamilyJobTest.waitFor(() -> FamilyJobTest.laidOut(detail.findViewById(R.id.rv_content)).getChildAt(0).findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        FamilyJobTest.laidOut(detail.findViewById(R.id.rv_content)).getChildAt(0).findViewById(R.id.tv_edit).performClick();
        Activity batch = AppLauncher.follow();
        batch.findViewById(R.id.tv_select_all).performClick();
        batch.findViewById(R.id.tv_batch_ctrl).performClick();
        AppLauncher.idle();
        confirm();
        FamilyJobTest.waitFor(() -> StorageHelper.devQueryAll().isEmpty());
        // Batch delete removes the lamp but leaves the rooms.
        assertFalse(StorageHelper.roomQueryAllNorFloor().isEmpty());
    }

    @Test
    public void floorAddedFromTheFloorPopupGetsFiveRoomsAndDeletes() throws Exception {
        Activity main = FamilyJobTest.launchWithFamily();
        // The family holds floor 1F, as a shared or restored family with floors does.
        FloorManageHelper.createFloor(new RoomInfo(32, "1F"));
        storeLight("00000000c0ffee22", 22, "Hall lamp", 1);
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(3).performClick();
        AppLauncher.idle();
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(0).performClick();
        AppLauncher.idle();
        main.findViewById(R.id.tv_floor).performClick();
        AppLauncher.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_manage).performClick();
        Activity floors = AppLauncher.follow();

        floors.findViewById(R.id.tv_right).performClick();
        AppLauncher.idle();
        ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(main.getString(R.string.floor_name_2f), offered.getAdapter().getItem(0));
        offered.performItemClick(offered, 0, 0);
        // Adding 2F also creates five rooms, which raises the room count from 5 to 10.
        FamilyJobTest.waitFor(() -> StorageHelper.floorQueryAll().size() == 2
                && StorageHelper.roomQueryAllNorFloor().size() == 10);
        // Floor 2 takes id 64 and its default rooms the ids 33..37.
        assertEquals(64, StorageHelper.floorQueryAll().get(1).getId());
        List<Integer> ids = new ArrayList<>();
        for (RoomInfo r : StorageHelper.roomQueryAllNorFloor()) {
            ids.add(r.getId());
        }
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList(33, 34, 35, 36, 37)));

        FamilyJobTest.waitFor(() -> AppLauncher.texts(FamilyJobTest.laidOut(floors.findViewById(R.id.rv_content)))
                .equals(Arrays.asList("1F", main.getString(R.string.floor_name_2f))));
        // Child 1 is the 2F row, and its icon starts the delete that confirm accepts.
        FamilyJobTest.laidOut(floors.findViewById(R.id.rv_content)).getChildAt(1).findViewById(R.id.iv_icon).performClick();
        AppLauncher.idle();
        confirm();
        assertEquals(1, StorageHelper.floorQueryAll().size());
        // Deleting 2F also removes its five rooms, leaving 5, and the current floor falls back to
        // 1F's id 32.
        assertEquals(5, StorageHelper.roomQueryAllNorFloor().size());
        assertEquals(32, StorageHelper.readCurrentFloorRoomId());
    }
}
