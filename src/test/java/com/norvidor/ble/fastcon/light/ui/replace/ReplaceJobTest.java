/*
 * Replaces a stored light with a new one through the detail, select and steps screens, checking
 * the mesh commands sent and the stored records. The new light is first stored in room 0, so the
 * room it ends up in can only come from the old light. The steps screen works asynchronously: the
 * test polls for up to 10 s for its next button, then destroys the screen by hand to trigger
 * removal of the old record. The After hook clears what each test stored.
 */
package com.norvidor.ble.fastcon.light.ui.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddJobTest;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlJobTest;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * A light's detail -> replace -> pick the new light of the same type: the new light takes
 * the old one's short address, room and name, and the old record goes when the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplaceJobTest {

    private static final String OLD = "00000000c0ffee11";
    private static final String NEW = "00000000c0ffee12";

    @After
    public void clean() {
        DevAddJobTest.cleanUp();
    }

    @Test
    public void newLightTakesTheOldOnesPlace() throws Exception {
        Activity detail = DevDetailJobTest.detail(OLD, 11);
        // The old record is read before the replacement so that its room and name can be compared
        // afterwards.
        DeviceInfo old = StorageHelper.devQueryById(OLD);
        DeviceInfo fresh = DevCtrlJobTest.stored(NEW, 12, 0xA82A);
        fresh.roomId = 0;
        StorageHelper.devUpdate(fresh, true);

        detail.findViewById(R.id.tv_replace).performClick();
        Activity select = AppLauncher.follow();
        assertTrue(select instanceof ReplaceSelectDevActivity);
        select.findViewById(R.id.tv_next).performClick();
        Activity steps = AppLauncher.follow();
        assertTrue(steps instanceof ReplaceDetailActivity);
        View next = steps.findViewById(R.id.tv_next);
        // 200 polls of 50 ms allow up to 10 s; the assert right after fails if the button never
        // became visible.
        for (int i = 0; i < 200 && next.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        // The new light is given address 11, the old light's address.
        assertTrue(BLSBleLight.SENT.contains("controlSetShortAddr 11 " + NEW));
        assertTrue(BLSBleLight.SENT.contains("setGroupAddrWithDevice 11 " + old.roomId));
        DeviceInfo now = StorageHelper.devQueryById(NEW);
        assertEquals(11, now.addr);
        assertEquals(old.roomId, now.roomId);
        assertEquals(old.name, now.name);

        next.performClick();
        assertTrue(AppLauncher.follow() instanceof ReplaceSceneActivity);
        // Leaving the steps screen removes the old record.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(steps);
        assertNull(StorageHelper.devQueryById(OLD));
    }
}
