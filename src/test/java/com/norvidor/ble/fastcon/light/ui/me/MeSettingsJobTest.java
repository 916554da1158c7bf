/*
 * Walks the Me tab's settings, language, about, help and name editor screens under Robolectric,
 * starting each screen from the Intent that the previous tap left in AppLauncher.nextScreen. Lists
 * are reached through row, which lays a RecyclerView out on a 1080 × 5000 area so that rows lower
 * down are bound too, and rowText reads one TextView of such a row. launchAndWait holds a test
 * until the app's start has stored rooms, since the settings rows show counts read from storage.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.SplashActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab's settings screen, language, about (clear data), help pages and the user
 * name editor.
 */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsJobTest {

    @Test
    public void settingsShowCountsAndLanguagePickSavesAndRestarts() throws Exception {
        FragmentActivity main = launchAndWait();
        Activity settings = openSettings(main);
        RecyclerView rv = settings.findViewById(R.id.rv_content);
        // Room management with the rooms the first family got, then the device count.
        String rooms = String.valueOf(StorageHelper.roomQueryAllNorFloor().size());
        assertEquals(settings.getString(R.string.device_title_room_manage), rowText(rv, 0, R.id.tv_name));
        assertEquals(rooms, rowText(rv, 0, R.id.tv_state));
        assertEquals("0", rowText(rv, 1, R.id.tv_state));

        // Remote debug without a gateway is refused: a dialog, and the switch stays off.
        row(rv, 3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.message_need_gateway_device), shadowOf(dialog).getMessage().toString());
        assertFalse(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode());

        assertEquals(settings.getString(R.string.me_language), rowText(rv, 2, R.id.tv_name));
        row(rv, 2).performClick();
        Activity lang = AppLauncher.start(AppLauncher.nextScreen());
        assertTrue(lang instanceof MeLanguageActivity);
        RecyclerView langs = lang.findViewById(R.id.rv_content);
        // de stays -1 if no row shows German, and row then fails on the missing holder.
        int de = -1;
        for (int i = 0; i < langs.getAdapter().getItemCount(); i++) {
            if (lang.getString(R.string.me_lang_de).equals(rowText(langs, i, R.id.tv_name))) {
                de = i;
            }
        }
        row(langs, de).performClick();
        // One tap saves the language, switches the default locale, finishes the picker and
        // restarts at the splash screen with the task cleared.
        assertEquals("de", StorageHelper.readLang());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(lang.isFinishing());
        Intent restart = AppLauncher.nextScreen();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Tests only the clear-task bit, since other flags may also be set on the restart intent.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // After the restart the settings show the chosen language.
        AppLauncher.start(restart);
        // The splash screen's next screen is a new main activity, whose settings read the saved
        // language.
        Activity again = openSettings((FragmentActivity) AppLauncher.start(AppLauncher.nextScreen()));
        assertEquals(again.getString(R.string.me_lang_de), rowText(again.findViewById(R.id.rv_content), 2, R.id.tv_state));
    }

    @Test
    public void editNameShowsOnMeTabAndAboutClearDataResetsIt() throws Exception {
        FragmentActivity main = launchAndWait();
        // Nothing in the app opens the name editor; it is started as Android would.
        Activity edit = AppLauncher.start(new Intent(main, MeEditUserNameActivity.class));
        EditText name = edit.findViewById(R.id.tv_name);
        assertEquals(edit.getString(R.string.home_default_name), name.getText().toString());
        // Clearing the name hides the delete button; saving an empty name then toasts and keeps
        // the editor open.
        edit.findViewById(R.id.iv_del).performClick();
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.iv_del).getVisibility());
        edit.findViewById(R.id.tv_reset).performClick();
        assertEquals(edit.getString(R.string.toast_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        name.setText("Lake house");
        Thread.sleep(600);
        edit.findViewById(R.id.tv_reset).performClick();
        assertTrue(edit.isFinishing());
        // The name is saved on done and the Me tab reads it from there.
        assertEquals("Lake house", StorageHelper.readUserName());
        View me = meTab(main);
        assertEquals("Lake house", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());

        // About -> clear data -> confirm: the data is wiped, a fresh default family made, restart.
        Activity settings = openSettings(main);
        RecyclerView rv = settings.findViewById(R.id.rv_content);
        // The last settings row opens the about screen.
        row(rv, rv.getAdapter().getItemCount() - 1).performClick();
        Activity about = AppLauncher.start(AppLauncher.nextScreen());
        assertTrue(about instanceof MeAboutActivity);
        about.findViewById(R.id.tv_reset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.alert_me_clear_data), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        // Clearing data brings the user name back to its default, and a restart at the splash
        // screen follows.
        assertEquals(about.getString(R.string.home_default_name), StorageHelper.readUserName());
        Intent restart = AppLauncher.nextScreen();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void helpHintRowsOpenTheirPagesAndTitlesDoNothing() {
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        // Nothing in the app opens the help index either.
        Activity help = AppLauncher.start(new Intent(main, MeHelpActivity.class));
        RecyclerView rv = help.findViewById(R.id.rv_content);
        assertEquals(help.getString(R.string.help_device), rowText(rv, 0, R.id.tv_name));
        row(rv, 0).performClick();
        row(rv, 2).performClick();
        // Rows 0 and 2 are section titles: after both taps no screen has been started.
        assertNull(AppLauncher.nextScreen());
        row(rv, 1).performClick();
        assertTrue(AppLauncher.start(AppLauncher.nextScreen()) instanceof MeHelpDeviceActivity);
        row(rv, 3).performClick();
        assertTrue(AppLauncher.start(AppLauncher.nextScreen()) instanceof MeHelpRestoreActivity);
    }

    /** Launches and waits for initLater's first family and rooms. */
    private static FragmentActivity launchAndWait() throws InterruptedException {
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        // Waits at most 100 × 50 ms = 5 s, then returns even if no rooms were stored.
        for (int i = 0; i < 100 && StorageHelper.roomQueryAllNorFloor().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return main;
    }

    private static View meTab(FragmentActivity main) {
        View tab = ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(3);
        tab.performClick();
        AppLauncher.idle();
        return main.getSupportFragmentManager().findFragmentByTag("TAB_ME").getView();
    }

    /** Me tab -> its last row, settings. */
    private static Activity openSettings(FragmentActivity main) {
        RecyclerView rv = meTab(main).findViewById(R.id.rv_content);
        assertEquals(main.getString(R.string.me_setting), rowText(rv, rv.getAdapter().getItemCount() - 1, R.id.tv_name));
        row(rv, rv.getAdapter().getItemCount() - 1).performClick();
        Activity settings = AppLauncher.start(AppLauncher.nextScreen());
        assertTrue(settings instanceof MeSettingActivity);
        return settings;
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(0, 0);
        // A tall layout area binds rows down to the end of these lists, so
        // findViewHolderForAdapterPosition finds them.
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }
}
