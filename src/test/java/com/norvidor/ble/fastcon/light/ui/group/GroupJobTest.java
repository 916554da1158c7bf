/*
 * Follows a fixed group from creation to deletion through the UI, on a freshly reset family. Two
 * lights are stored, and the Devices tab's "+" menu leads through a naming screen to a device
 * picker. Members are later removed through the group detail screen and the delete-mode picker.
 * After each step, storage is read through named and the mesh side through
 * BLSBleLight.FIXED_GROUPS, which maps a group's fixedId to the set of mesh addresses in it.
 * Launching and storing lights come from FamilyJobTest and RoomJobTest.
 */
package com.norvidor.ble.fastcon.light.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.family.FamilyJobTest;
import com.norvidor.ble.fastcon.light.ui.room.RoomJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * A fixed group is created from the Devices tab's "+" menu, its members picked, then
 * members removed from the group detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    /**
     * Scans all stored groups and returns the first whose name matches, or null when none does;
     * the asserts take null to mean the group does not exist.
     */
    private static FixedGroupInfo named(String name) {
        for (FixedGroupInfo group : StorageHelper.groupQueryAll()) {
            if (name.equals(group.name)) {
                return group;
            }
        }
        return null;
    }

    @Test
    public void createGroupOfTwoLightsThenRemoveThem() throws Exception {
        // Starts from a released database and cleared mesh lists, so no group or fixed-group set
        // from an earlier test is left.
        Activity main = FamilyJobTest.launchWithFamily();
        int room = StorageHelper.roomQueryAllNorFloor().get(0).getId();
        // Two lights with mesh addresses 31 and 32 in the first room; the fixed-group sets below
        // are checked against these addresses.
        RoomJobTest.storeLight("00000000c0ffee31", 31, "Lamp A", room);
        RoomJobTest.storeLight("00000000c0ffee32", 32, "Lamp B", room);
        // Devices tab, left and opened again, now lists the lights.
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(3).performClick();
        AppLauncher.idle();
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(0).performClick();
        AppLauncher.idle();
        main.findViewById(R.id.iv_menu).performClick();
        AppLauncher.idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 2 of the "+" popup leads to group creation, first to the screen where the group is
        // named.
        menu.performItemClick(menu, 2, 2);
        Activity name = AppLauncher.follow();
        ((EditText) name.findViewById(R.id.tv_name)).setText("Desk");
        name.findViewById(R.id.tv_reset).performClick();
        Activity pick = AppLauncher.follow();

        // Nothing picked: no group is made.
        pick.findViewById(R.id.tv_batch_ctrl).performClick();
        AppLauncher.idle();
        assertNull(named("Desk"));
        // Select all marks both lights; the pause before the next tap lets the button accept it.
        pick.findViewById(R.id.tv_select_all).performClick();
        Thread.sleep(600); // the button takes one tap per half second
        pick.findViewById(R.id.tv_batch_ctrl).performClick();
        FamilyJobTest.waitFor(() -> named("Desk") != null);
        FixedGroupInfo desk = named("Desk");
        // Compared as a list, so order counts: c0ffee31 comes before c0ffee32.
        assertEquals(Arrays.asList("00000000c0ffee31", "00000000c0ffee32"), desk.containDidList);
        // A TreeSet equals any set with the same elements, so this checks that the mesh group
        // holds 31 and 32, whatever set type is kept there.
        assertEquals(new TreeSet<>(Arrays.asList(31, 32)), BLSBleLight.FIXED_GROUPS.get(desk.fixedId));

        // Group detail (as the group's detail screen opens it) -> edit members: remove Lamp A.
        Activity detail = AppLauncher.start(new Intent(main, GroupDetailActivity.class).putExtra("FLAG_DATA", desk));
        // The row labelled with the edit-members string opens the member picker, which is used
        // here for removal.
        FamilyJobTest.clickRow(detail.findViewById(R.id.rv_content), main.getString(R.string.common_edit_group_device));
        Activity remove = AppLauncher.follow();
        // Tapping a row marks it; only Lamp A is marked when the button is pressed.
        FamilyJobTest.clickRow(remove.findViewById(R.id.rv_scene_fixed), "Lamp A");
        remove.findViewById(R.id.tv_batch_ctrl).performClick();
        // Waits until storage shows one member left; the mesh group must then hold only address
        // 32.
        FamilyJobTest.waitFor(() -> named("Desk").containDidList.size() == 1);
        assertEquals(new TreeSet<>(Arrays.asList(32)), BLSBleLight.FIXED_GROUPS.get(desk.fixedId));

        // Removing the last member asks first, then deletes the group.
        remove = AppLauncher.start(new Intent(main, GroupSelectDevActivity.class).putExtra("FLAG_DATA", named("Desk"))
                .putExtra(GroupSelectDevActivity.FLAG_ACTION, GroupSelectDevActivity.ACTION_DELETE));
        // Opened in delete mode, select all marks the only member left, Lamp B.
        remove.findViewById(R.id.tv_select_all).performClick();
        remove.findViewById(R.id.tv_batch_ctrl).performClick();
        AppLauncher.idle();
        // The group still exists after the press, because emptying it waits for the confirmation
        // dialog.
        assertTrue(named("Desk") != null);
        RoomJobTest.confirm();
        FamilyJobTest.waitFor(() -> named("Desk") == null);
        // Once confirmed, the group is gone from both storage and the mesh's fixed-group map.
        assertNull(BLSBleLight.FIXED_GROUPS.get(desk.fixedId));
    }
}
