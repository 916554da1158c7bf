/*
 * Robolectric tests of the gateway cycle scene screens. The first test builds a cycle scene
 * through the UI from the gateway screen, with one room scene action and one light action. It then
 * checks what was written to the static GatewayCycleSceneHelper.SCENES against the payloads
 * BLEFastconHelper builds, and runs the scene from the list. The second test opens the detail
 * screen directly, sets the default span through the span picker, checks that a span too short is
 * refused, and checks that a new action takes the stored default. addSceneAction is shared by both
 * tests and returns the scene it added, so it can be compared with what was stored.
 */
package com.norvidor.ble.fastcon.light.ui.cyclescene;

import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.addDevice;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.backTo;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.clickRowWithText;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.giveResult;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.cloudtimer.GatewayMainActivity;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.blelight.bean.BLECycleSceneInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.helper.GatewayCycleSceneHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

/**
 * A gateway cycle scene that runs a room scene and then sets a light, written to the
 * gateway and run from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleSceneJobTest {

    @Test
    public void addCycleSceneOfSceneAndLightThenRunIt() throws Exception {
        // SCENES is static and shared across tests, so this gateway's old entry is cleared before
        // its size is checked.
        GatewayCycleSceneHelper.SCENES.remove("gwcycle1");
        AppLauncher.launch();
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        int roomId = StorageHelper.roomQueryAllNorFloor().get(0).getId();
        DeviceInfo gw = addDevice("gwcycle1", 1, BLEControlHelper.TYPE_GATEWAY, roomId);
        addDevice("lamp0001", 5, 0xA829, roomId);

        // The gateway goes in as FLAG_DEV; the cycle scene row, found by its title, leads to the
        // list and then the add screen.
        Activity gwMain = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), GatewayMainActivity.class)
                .putExtra(GatewayMainActivity.FLAG_DEV, gw));
        clickRowWithText(gwMain.findViewById(R.id.rv_content), gwMain.getString(R.string.gateway_cycle_scene_title));
        Activity list = AppLauncher.follow();
        list.findViewById(R.id.bt_add).performClick();
        Activity detail = AppLauncher.follow();

        // The first action is added through ll_empty; the second one below goes through iv_add.
        RoomSceneInfo scene = addSceneAction(detail, R.id.ll_empty);

        // Second action: the lamp, one step brighter.
        detail.findViewById(R.id.iv_add).performClick();
        Activity select = AppLauncher.follow();
        clickRowWithText(select.findViewById(R.id.rv_content), "lamp0001");
        Activity content = AppLauncher.follow();
        content.findViewById(R.id.iv_plus).performClick();
        content.findViewById(R.id.tv_next).performClick();
        // The lamp's command is taken from the result intent so it can be compared with the second
        // stored command.
        String lampCmd = shadowOf(content).getResultIntent().getStringExtra("FLAG_COMMAND");
        giveResult(select, content);
        giveResult(detail, select);
        // tv_done writes the cycle scene to SCENES for this gateway.
        detail.findViewById(R.id.tv_done).performClick();
        AppLauncher.idle();

        List<BLECycleSceneInfo> stored = GatewayCycleSceneHelper.SCENES.get("gwcycle1");
        assertEquals(1, stored.size());
        BLECycleSceneInfo cycle = stored.get(0);
        // The first cycle scene of this gateway is named with the title followed by 1.
        assertEquals(gwMain.getString(R.string.gateway_cycle_scene_title) + "1", cycle.name);
        assertEquals(2, cycle.commands.size());
        // Each action went out as the gateway's payload (after its sequence number).
        assertEquals(BLEFastconHelper.getInstance().getScenePayload(scene.sceneId).substring(8),
                cycle.commands.get(0).command.substring(8));
        // lampCmd is a hex string; it is turned into bytes and built into a payload for address 5,
        // the lamp's address.
        assertEquals(BLEFastconHelper.getInstance().getSingleControlPayload(5, EConvertUtils.hexStr2Bytes(lampCmd)).substring(8),
                cycle.commands.get(1).command.substring(8));

        // Back on the list, tapping the row's iv_right runs the scene, and RUNNING then holds its
        // idx under the gateway's key.
        backTo(list);
        clickRowWithText(list.findViewById(R.id.rv_content), cycle.name, R.id.iv_right);
        assertEquals(Integer.valueOf(cycle.idx), GatewayCycleSceneHelper.RUNNING.get("gwcycle1"));
    }

    @Test
    public void gatewaySpansBelow300MsAreRefused() throws Exception {
        GatewayCycleSceneHelper.SCENES.remove("gwcycle2");
        AppLauncher.launch();
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        DeviceInfo gw = addDevice("gwcycle2", 1, BLEControlHelper.TYPE_GATEWAY, StorageHelper.roomQueryAllNorFloor().get(0).getId());
        // The detail screen is started directly with FLAG_IDX 1, skipping the list.
        Activity detail = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), CycleSceneDetailActivity.class)
                .putExtra(CycleSceneDetailActivity.FLAG_DEV, gw).putExtra(CycleSceneDetailActivity.FLAG_IDX, 1));

        // The gateway forwards each action, so a default span of 200 ms is refused, 300 ms kept.
        detail.findViewById(R.id.rl_default_interval).performClick();
        Activity span = AppLauncher.follow();
        ((NumberPicker) span.findViewById(R.id.wheel_sec)).setValue(0);
        ((NumberPicker) span.findViewById(R.id.wheel_mil_sec)).setValue(2);
        // A value of 2 on the milliseconds wheel stands for 200 ms, which is below the limit.
        span.findViewById(R.id.tv_next).performClick();
        // A dialog is shown and the span screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(span.isFinishing());
        Thread.sleep(600); // a second tap counts after 500 ms
        ((NumberPicker) span.findViewById(R.id.wheel_mil_sec)).setValue(3);
        span.findViewById(R.id.tv_next).performClick();
        // A value of 3, that is 300 ms, is accepted and the span screen closes.
        assertTrue(span.isFinishing());
        // The default is stored in the wheel's units, so it is 3 and not 300.
        assertEquals(3, StorageHelper.readCycleTimerDefaultInterval());
        backTo(detail); // the span shows in seconds
        // The stored 3 steps of 0.1 s show as 0.3 followed by the seconds unit.
        assertEquals("0.3" + detail.getString(R.string.common_time_sec), ((TextView) detail.findViewById(R.id.tv_default_interval)).getText().toString());

        // A new action takes the default span.
        addSceneAction(detail, R.id.ll_empty);
        // Saving writes the new scene with its one action.
        detail.findViewById(R.id.tv_done).performClick();
        AppLauncher.idle();
        // The action's interval is the stored default of 3.
        assertEquals(3, GatewayCycleSceneHelper.SCENES.get("gwcycle2").get(0).commands.get(0).interval);
    }

    /** Adds the first scene of the room the picker opens on (id 0) as an action; returns it. */
    private static RoomSceneInfo addSceneAction(Activity detail, int addId) {
        // The room's scenes are read before the picker opens, so the name to tap and the scene
        // returned are both known.
        List<RoomSceneInfo> scenes = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(0, scenes);
        detail.findViewById(addId).performClick();
        Activity select = AppLauncher.follow();
        select.findViewById(R.id.tv_right).performClick();
        // The first scene is picked by its name, so the scene returned is the one that was added
        // as the action.
        clickRowWithText(select.findViewById(R.id.rv_content), scenes.get(0).name);
        giveResult(detail, select);
        return scenes.get(0);
    }
}
