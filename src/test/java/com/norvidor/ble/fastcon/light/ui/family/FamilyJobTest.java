package com.norvidor.ble.fastcon.light.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.FamilyMemberBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.UUIDHelper;
import com.norvidor.ble.fastcon.light.util.EDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.blelight.BLSBleLight;
import cloud.CloudServer;

/**
 * Families are created, renamed and switched through the family screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobTest {

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /** Lays the list out tall enough to hold every row, as a scroll would bring each in. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Clicks the row of a recycler that shows the given text. */
    public static void clickRow(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppLauncher.texts(row).contains(text)) {
                row.performClick();
                AppLauncher.idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + AppLauncher.texts(list));
    }

    public static Activity launchWithFamily() throws Exception {
        // Tests share one process: the open database of an earlier test and the mesh stand-in's
        // devices are let go, as a fresh install would have them.
        EDBHelperManger.getInstance().releaseDBHelper();
        BLSBleLight.DEVICES.clear();
        BLSBleLight.FIXED_GROUPS.clear();
        BLSBleLight.SENT.clear();
        Activity main = AppLauncher.launch();
        // initLater stores the family, then its five rooms, then their scenes.
        waitFor(() -> !StorageHelper.readAllFamilyList(false).isEmpty()
                && StorageHelper.roomQueryAllNorFloor().size() == 5 && !StorageHelper.queryRoomSceneAll().isEmpty());
        return main;
    }

    /** Opens the Me tab and returns its list of rows. */
    public static RecyclerView meList(Activity main) {
        ViewGroup menu = main.findViewById(R.id.ll_menu);
        menu.getChildAt(3).performClick();
        AppLauncher.idle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("TAB_ME").getView().findViewById(R.id.rv_content);
    }

    @Test
    public void createFamilyThenSwitchBackFromMeTab() throws Exception {
        Activity main = launchWithFamily();
        FamilyBean first = StorageHelper.readCurrentFamilyGlobal();

        Activity manage = AppLauncher.start(new Intent(main, FamilyManageActivity.class));
        manage.findViewById(R.id.tv_right).performClick();
        Activity edit = AppLauncher.follow();
        ((EditText) edit.findViewById(R.id.tv_name)).setText("Cabin ");
        clickRow(edit.findViewById(R.id.rv_content), edit.getString(R.string.server_global));
        edit.findViewById(R.id.tv_reset).performClick();
        waitFor(() -> StorageHelper.readAllFamilyList().size() == 2
                && "Cabin".equals(StorageHelper.readCurrentFamilyGlobal().name)
                && StorageHelper.roomQueryAllNorFloor().size() == 5);
        FamilyBean cabin = StorageHelper.readCurrentFamilyGlobal();
        assertEquals(first.index + 1, cabin.index);

        // Me tab: the family name opens the family chooser; picking the first one switches back.
        meList(main);
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("TAB_ME").getView()
                .findViewById(R.id.tv_name).performClick();
        AppLauncher.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView();
        rows.performItemClick(rows, 0, 0);
        waitFor(() -> first.id.equals(StorageHelper.readCurrentFamilyGlobal().id));
        assertEquals(first.name, StorageHelper.readCurrentFamilyGlobal().name);

        // Family manage -> Cabin -> delete: the current family stays.
        manage = AppLauncher.start(new Intent(main, FamilyManageActivity.class));
        clickRow(manage.findViewById(R.id.rv_content), "Cabin");
        Activity detail = AppLauncher.follow();
        detail.findViewById(R.id.tv_delete).performClick();
        AppLauncher.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertEquals(1, StorageHelper.readAllFamilyList(false).size());
        assertEquals(first.id, StorageHelper.readCurrentFamilyGlobal().id);
        assertEquals(5, StorageHelper.roomQueryAllNorFloor().size());
    }

    @Test
    public void renameFromFamilyDetailAndRefuseClashingName() throws Exception {
        Activity main = launchWithFamily();
        FamilyBean home = StorageHelper.readCurrentFamilyGlobal();
        StorageHelper.createOrUpdateInFamilyList(new FamilyBean(7, "Office"));

        clickRow(meList(main), main.getString(R.string.title_family_manage));
        Activity detail = AppLauncher.follow();
        assertTrue(detail instanceof FamilyDetailActivity);
        clickRow(detail.findViewById(R.id.rv_content), main.getString(R.string.common_family_name));
        Activity edit = AppLauncher.follow();
        EditText name = edit.findViewById(R.id.tv_name);
        assertEquals(home.name, name.getText().toString());

        // A name another family holds, in other case, is refused with a dialog.
        name.setText("office");
        edit.findViewById(R.id.tv_reset).performClick();
        AppLauncher.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.name, StorageHelper.readCurrentFamilyGlobal().name);

        Thread.sleep(600); // the button takes one tap per half second
        name.setText("Flat");
        edit.findViewById(R.id.tv_reset).performClick();
        AppLauncher.idle();
        List<FamilyBean> all = StorageHelper.readAllFamilyList();
        assertEquals(2, all.size());
        assertEquals("Flat", StorageHelper.readInFamilyList(home.id).name);
        assertEquals("Flat", StorageHelper.readCurrentFamilyGlobal().name);
    }

    @Test
    public void memberFromTheCloudIsMadeManagerAndUploaded() throws Exception {
        Activity main = launchWithFamily();
        // The family's upload leaves its did and token; a second phone (Bob's) joins under them.
        waitFor(() -> !StorageHelper.readGatewayDidToken().did.isEmpty() && UUIDHelper.UUID != null);
        FamilyMemberBean bob = new FamilyMemberBean();
        bob.name = "Bob phone";
        bob.uuid = "uuid-bob";
        List<BaseResult> joined = new CopyOnWriteArrayList<>();
        DataUploadHelper.getInstance().uploadFamilyMember(bob, joined::add);
        waitFor(() -> !joined.isEmpty() && joined.get(0).status == 0);

        clickRow(meList(main), main.getString(R.string.title_family_manage));
        Activity detail = AppLauncher.follow();
        RecyclerView members = detail.findViewById(R.id.rv_member);
        waitFor(() -> AppLauncher.texts(laidOut(members)).contains("Bob phone"));
        clickRow(members, "Bob phone");
        Activity member = AppLauncher.follow();
        clickRow(member.findViewById(R.id.rv_content), main.getString(R.string.family_permission));
        ListView perms = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        perms.performItemClick(perms, 0, 0);
        // With the cloud out of reach the save fails, and the screen stays with the edit.
        String cloud = System.getProperty(CloudServer.PROPERTY);
        System.setProperty(CloudServer.PROPERTY, "http://127.0.0.1:1");
        member.findViewById(R.id.tv_right).performClick();
        waitFor(() -> main.getString(R.string.common_exe_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(member.isFinishing());
        System.setProperty(CloudServer.PROPERTY, cloud);
        Thread.sleep(1000); // the button takes a new tap after half a second
        member.findViewById(R.id.tv_right).performClick();
        waitFor(member::isFinishing);

        // The cloud keeps Bob as a manager of the family.
        List<CloudShareHelper.FamilyPrivateDataResult> kept = new CopyOnWriteArrayList<>();
        CloudShareHelper.pullFamilyPrivateData(null, kept::add);
        waitFor(() -> !kept.isEmpty());
        FamilyMemberBean up = kept.get(0).members.stream().filter(m -> m.uuid.equals("uuid-bob")).findFirst().get();
        assertEquals("Bob phone", up.name);
        assertEquals(1, up.permission);
    }

    @Test
    public void joinedPhoneIsOfferedTheFamilysNewerData() throws Exception {
        Activity main = launchWithFamily();
        // The family's upload leaves the time of its last update, as the cloud gave it, on this phone.
        waitFor(() -> !StorageHelper.readFamilyUpdateTime().isEmpty());
        String updated = StorageHelper.readFamilyUpdateTime();
        // This phone now stands for a second one that took the family's data an hour before.
        StorageHelper.saveFamilyUpdateTime(String.valueOf(Long.parseLong(updated) - 3600000L));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        String offer = main.getString(R.string.fmt_family_data_update, EDateUtils.formatDate(Long.parseLong(updated) / 1000));
        waitFor(() -> AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertEquals(updated, StorageHelper.readFamilyUpdateTime());
    }
}
