package com.norvidor.ble.fastcon.light.ui.syncbind;

import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.addDevice;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.clickRow;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.waitForNext;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VBIndBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.NewSyncBindHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * A new key binding takes a relay panel's key; the panel confirms and the binding is stored,
 * and the binding's card opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncBindJobTest {

    @Test
    public void bindPanelKeyToNewSyncBinding() throws Exception {
        BLSBleLight.BINDINGS.clear();
        Activity main = AppLauncher.launch();
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        int roomId = RoomCacheHelper.getRoomId();
        // A one-key relay panel whose version sets the sync-bind function bit.
        DeviceInfo panel = addDevice("panel001", 7, 0xA9D2, roomId);
        panel.version = "1.0.131327.0";
        StorageHelper.devCreateOrUpdate(panel);

        NewSyncBindHelper.createAndGoNext(); // the panel's function settings -> key binding
        Activity detail = waitForNext();
        DeviceInfo sync = detail.getIntent().getParcelableExtra(SyncBindDetailActivity.TAG_DEV);
        clickRow(detail.findViewById(R.id.rv_panel), 0, 0); // add a panel
        Activity select = AppLauncher.follow();
        clickRow(select.findViewById(R.id.rv_scene_fixed), 0, R.id.rl_content);
        Activity key = AppLauncher.follow();
        assertTrue(select.isFinishing());
        key.findViewById(R.id.tv_next).performClick(); // key 1, chosen first
        waitUntil(key::isFinishing);

        assertEquals("virDev " + sync.addr + " " + sync.roomId, BLSBleLight.BINDINGS.get("7:0"));
        List<VBIndBean> bound = StorageHelper.devQueryById(sync.did).parseExtendInfo().bindDevices;
        assertEquals(1, bound.size());
        assertEquals("panel001", bound.get(0).did);
        assertEquals(0, bound.get(0).key);
        assertTrue(AppLauncher.texts(detail.findViewById(R.id.rv_panel)).contains("panel001"));

        // Tapping the bound panel and deleting unbinds the key on the panel and in storage.
        clickRow(detail.findViewById(R.id.rv_panel), 0, 0);
        key = AppLauncher.follow();
        key.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(key::isFinishing);
        assertNull(BLSBleLight.BINDINGS.get("7:0"));
        assertTrue(StorageHelper.devQueryById(sync.did).parseExtendInfo().bindDevices.isEmpty());

        // The binding's card on the Devices tab opens its page again.
        main.findViewById(R.id.ll_menu).findViewWithTag("TAB_CTRL").performClick();
        AppLauncher.idle();
        assertTrue(DevCtrlJobTest.tap(main, sync.name) instanceof SyncBindDetailActivity);
    }
}
