/*
 * Robolectric tests that run the app's backup and restore through its screens, and hand
 * BackupHelper one bad backup directly. Both tests start from a family with one stored light,
 * built by helpers of other test classes. openBackup opens the Me tab, taps the backup entry,
 * picks an item from the dialog's list and returns the screen that item started. The first test
 * calls it twice, backing up and then restoring, and waits on each screen's tv_next label to know
 * that screen's work is done.
 */
package com.norvidor.ble.fastcon.light.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BackupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.family.FamilyJobTest;
import com.norvidor.ble.fastcon.light.ui.login.AccountJobTest;
import com.norvidor.ble.fastcon.light.ui.room.RoomJobTest;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A signed-in user backs the families up to the account's cloud from the Me tab, then
 * restores that backup over the phone's data.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {

    /** Me tab -> backup -> the action at the index of the list (0 backup, 1 restore). */
    private static Activity openBackup(Activity main, int action) {
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(3).performClick();
        AppLauncher.idle();
        main.findViewById(R.id.tv_backup).performClick();
        AppLauncher.idle();
        // The list is read from the latest dialog shown, so this lookup must come after the
        // tv_backup tap and the idle; the item's position and id are both the action index.
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions, action, action);
        return AppLauncher.follow();
    }

    @Test
    public void backupThenRestoreBringsTheLampBack() throws Exception {
        Activity main = FamilyJobTest.launchWithFamily();
        AccountJobTest.register("ann@example.com");
        // Room index 1 of the list is used, and the restored lamp must come back in this same
        // room.
        int room = StorageHelper.roomQueryAllNorFloor().get(1).getId();
        DeviceInfo lamp = RoomJobTest.storeLight("00000000c0ffee51", 51, "Porch light", room);

        Activity backup = openBackup(main, 0);
        TextView next = backup.findViewById(R.id.tv_next);
        // Polls until the next button reads common_pop_root, which the test takes as the end of
        // the upload.
        FamilyJobTest.waitFor(() -> next.getText().toString().equals(main.getString(R.string.common_pop_root)));
        // Every tag is free, so the last one is used; the cloud keeps the backup under it.
        List<BackupHelper.UploadResult.DataBean> kept = BackupHelper.getInstance().download().data;
        assertEquals(1, kept.size());
        assertEquals("ble_families_4", kept.get(0).mtag);

        // Removing the lamp leaves the device list empty, so any device found later can only have
        // come from the restore.
        StorageHelper.devDelete(new ArrayList<>(Collections.singletonList(lamp)));
        Thread.sleep(600); // the backup button takes one tap per half second
        Activity restore = openBackup(main, 1);
        TextView now = restore.findViewById(R.id.tv_next);
        FamilyJobTest.waitFor(() -> now.getText().toString().equals(main.getString(R.string.restore_now)));
        now.performClick();
        // The restore screen finishing is not treated as enough; the family index and the device
        // list are polled again after it.
        FamilyJobTest.waitFor(restore::isFinishing);
        FamilyJobTest.waitFor(() -> StorageHelper.readCurrentFamilyGlobal().index == 1
                && !StorageHelper.devQueryAll().isEmpty());
        List<DeviceInfo> devs = StorageHelper.devQueryAll();
        assertEquals("Porch light", devs.get(0).name);
        assertEquals(room, devs.get(0).roomId);
        // One family after the restore means the backup's family took the place of the phone's
        // instead of being added as a second one.
        assertEquals(1, StorageHelper.readAllFamilyList(false).size());
    }

    @Test
    public void aBackupThatDoesNotParseLeavesThePhonesData() throws Exception {
        FamilyJobTest.launchWithFamily();
        int room = StorageHelper.roomQueryAllNorFloor().get(1).getId();
        RoomJobTest.storeLight("00000000c0ffee52", 52, "Hall light", room);
        BackupHelper.UploadResult.DataBean broken = new BackupHelper.UploadResult.DataBean();
        // The text is valid base64 but is not a list, so decoding succeeds and only the parse
        // fails.
        broken.data = EEncryptUtils.base64Encode("not a list");
        BackupHelper.save2Database(broken);
        // The family count and the stored light are both unchanged after the failed parse.
        assertEquals(1, StorageHelper.readAllFamilyList(false).size());
        assertEquals("Hall light", StorageHelper.devQueryAll().get(0).name);
    }
}
