/*
 * Checks the first launch. AppLauncher.launch ends on MainActivity with the privacy dialog marked
 * as shown, and the background set-up creates a current family and its rooms. Each of the four
 * bottom tabs, when clicked, must become selected and show its fragment.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvidor.ble.fastcon.light.helper.PrivacyDialogHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher leads through the privacy dialog to the main screen and its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartAcceptsPrivacyAndShowsEachTab() throws Exception {
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        assertTrue(main instanceof MainActivity);
        assertTrue(PrivacyDialogHelper.isHasShowDialog());

        // Accepting runs initLater on its own thread: it creates the first family and its rooms.
        for (int i = 0; i < 100 && StorageHelper.roomQueryAllNorFloor().isEmpty(); i++) {
            // Polls up to 100 times at 50 ms (about 5 s) because the rooms are created on another
            // thread; if time runs out, the asserts below fail.
            Thread.sleep(50);
        }
        assertNotNull(StorageHelper.readCurrentFamilyGlobal());
        assertFalse(StorageHelper.roomQueryAllNorFloor().isEmpty());

        ViewGroup menu = main.findViewById(R.id.ll_menu);
        assertEquals(4, menu.getChildCount());
        // The fragment tag expected for each tab, in menu order; the first two tabs share the tag
        // TAB_EMPTY.
        String[] shown = {"TAB_EMPTY", "TAB_EMPTY", "TAB_MUSIC", "TAB_ME"};
        for (int i = 0; i < 4; i++) {
            View tab = menu.getChildAt(i);
            tab.performClick();
            // Runs posted main-thread work so that the fragment transaction is committed before
            // the checks.
            AppLauncher.idle();
            // A tab's selection is read from its iv_me child view.
            assertTrue(tab.findViewById(R.id.iv_me).isSelected());
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(shown[i]);
            assertTrue(shown[i], fragment != null && fragment.isVisible());
        }
    }
}
