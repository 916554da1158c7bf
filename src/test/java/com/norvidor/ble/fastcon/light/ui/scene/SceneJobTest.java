/*
 * Drives the app's scene screens under Robolectric by tapping real views and passing results
 * between activities by hand, then checks what reached storage and what BLSBleLight recorded. Each
 * test launches the main screen and waits for the rooms to be stored. It then stores devices
 * through addDevice and opens a new scene with addScene. SENT and BINDINGS are static lists shared
 * by all tests, so each test clears the one it checks before starting. The public static helpers
 * at the end are also used by other test classes: they lay out a RecyclerView at a fixed size
 * before tapping a row, hand a finished child's result to its parent, and poll with short sleeps
 * until a condition holds.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLERelayPanelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

/**
 * Scenes added from the Scenes tab, the state each kind of device keeps for them, a sensor
 * that triggers one, renaming and running them. The helpers here serve the other tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneJobTest {

    @Test
    public void addSceneWithLightAndRunIt() throws Exception {
        // SENT is static and keeps the commands of earlier tests, so it is emptied first or the
        // contains check below could pass on an old entry.
        BLSBleLight.SENT.clear();
        Activity main = AppLauncher.launch();
        // Rooms are stored in the background after launch, so reading get(0) before this wait
        // could fail on an empty list.
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        RoomInfo room = StorageHelper.roomQueryAllNorFloor().get(0);
        addDevice("lamp0001", 5, 0xA829, room.getId());

        backTo(main); // as after adding the device: the Scenes tab leaves its empty page
        Activity detail = addScene(main);

        // Position 2 is the add-device row in this panel's layout; id 0 makes clickRow tap the
        // whole row rather than a child view.
        clickRow(detail.findViewById(R.id.rv_panel), 2, 0); // the add-device row
        Activity select = AppLauncher.follow();
        clickRow(select.findViewById(R.id.rv_scene_fixed), 1, R.id.rl_content); // the lamp under its kind title
        Activity content = AppLauncher.follow();
        content.findViewById(R.id.iv_plus).performClick();
        content.findViewById(R.id.tv_next).performClick();
        // The content screen finishes asynchronously after Next, and its result can only be passed
        // back once it has finished.
        waitUntil(content::isFinishing);
        // Results go back innermost first, select and then detail, just as the real activity stack
        // would deliver them.
        giveResult(select, content);
        giveResult(detail, select);

        // The scene detail screen receives the newly created scene in its intent, so its sceneId
        // is the key used for all later lookups.
        RoomSceneInfo scene = detail.getIntent().getParcelableExtra(SceneDetailActivity.TAG_SCENE_INFO);
        List<DeviceSceneInfo> devs = new ArrayList<>();
        // The false flag asks for the scene's device rows, as opposed to the trigger rows that the
        // sensor test reads with true.
        StorageHelper.queryDevScene(scene.sceneId, devs, false);
        assertEquals(1, devs.size());
        String cmd = devs.get(0).command;
        // The light was stored on, one step brighter than the default 63, as the light was told.
        assertTrue((Integer.parseInt(cmd, 16) & 0x80) != 0 && (Integer.parseInt(cmd, 16) & 0x7F) > 63);
        // The stored command must be the same string that was sent to address 5 together with the
        // scene id.
        assertTrue(BLSBleLight.SENT.contains("roomSceneAddWithDeviceAddr 5 " + scene.sceneId + " " + cmd));
        // Reopened from the scene, the light shows on, and saving keeps it so.
        clickRowWithText(detail.findViewById(R.id.rv_panel), "lamp0001");
        content = AppLauncher.follow();
        content.findViewById(R.id.tv_next).performClick();
        waitUntil(content::isFinishing);
        // A num of -1 looks up the device's single scene row; reopening and saving without changes
        // must leave the same command.
        assertEquals(cmd, StorageHelper.queryForDidAndNum("lamp0001", -1).command);

        detail.findViewById(R.id.rl_name).performClick();
        Activity rename = AppLauncher.follow();
        ((EditText) rename.findViewById(R.id.tv_name)).setText("Evening");
        rename.findViewById(R.id.tv_reset).performClick();
        // The rename screen's result is handed back before Done, so the detail screen saves the
        // new name together with the scene.
        giveResult(detail, rename);
        detail.findViewById(R.id.tv_done).performClick();
        AppLauncher.idle();
        assertTrue(detail.isFinishing());
        assertEquals("Evening", StorageHelper.queryRoomSceneById(scene.sceneId).name);

        // Tapping the scene on the Scenes tab runs it: the scene id goes out to every device.
        BLSBleLight.SENT.clear();
        // The Scenes list has to be laid out again before its rows exist as children that
        // clickRowWithText can search.
        layout(main.getWindow().getDecorView());
        clickRowWithText(main.findViewById(R.id.rv_scene), "Evening");
        String sent = BLSBleLight.SENT.get(0);
        // Address 0 in the sent command is the target the scene goes out on.
        assertTrue(sent.startsWith("passThroughControlWithAddr 0 "));
        // The payload after its sequence number: kind 0x0B (scene) and the scene id.
        assertEquals(BLEFastconHelper.getInstance().getScenePayload(scene.sceneId).substring(8), sent.substring(29 + 8));
    }

    @Test
    public void doorSensorTriggersSceneAndNewScenesCountUp() throws Exception {
        // This test checks BINDINGS, so that static map is the one emptied here.
        BLSBleLight.BINDINGS.clear();
        Activity main = AppLauncher.launch();
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        RoomInfo room = StorageHelper.roomQueryAllNorFloor().get(0);
        addDevice("door0001", 9, 0xA9F1, room.getId());
        backTo(main);
        ((ViewPager) main.findViewById(R.id.vp_device)).setCurrentItem(1); // the sensor's room tab
        AppLauncher.idle();
        assertEquals(room.getId(), RoomCacheHelper.getSceneRoomInfo().getId());
        Activity detail = addScene(main);
        RoomSceneInfo scene = detail.getIntent().getParcelableExtra(SceneDetailActivity.TAG_SCENE_INFO);
        // A new scene is named with the default custom text plus a counter; this is the first one,
        // so it ends in 1.
        assertEquals(detail.getString(R.string.scene_default_custom) + "1", scene.name);

        // Position 4 is the add-trigger row of the scene panel.
        clickRow(detail.findViewById(R.id.rv_panel), 4, 0); // the add-trigger row
        Activity select = AppLauncher.follow();
        clickRow(select.findViewById(R.id.rv_scene_fixed), 0, R.id.rl_content);
        Activity states = AppLauncher.follow();
        clickRow(states.findViewById(R.id.rv_scene_fixed), 1, 0); // "door closed"
        states.findViewById(R.id.tv_next).performClick();
        waitUntil(states::isFinishing);
        giveResult(select, states);
        giveResult(detail, select);

        // The sensor keeps state 1 (as a one-byte command) for the scene, and the scene keeps the sensor.
        assertEquals("01", BLSBleLight.BINDINGS.get("9:s" + scene.sceneId));
        List<DeviceSceneInfo> triggers = new ArrayList<>();
        StorageHelper.queryDevScene(scene.sceneId, triggers, true);
        assertEquals(1, triggers.size());
        // The trigger row's key holds the chosen sensor state, 1 for the second row of the states
        // list.
        assertEquals(1, triggers.get(0).key);
        layout(detail.findViewById(R.id.rv_panel));
        assertTrue(AppLauncher.texts(detail.findViewById(R.id.rv_panel)).contains("door0001"));
        detail.findViewById(R.id.tv_done).performClick();

        RoomSceneInfo next = addScene(main).getIntent().getParcelableExtra(SceneDetailActivity.TAG_SCENE_INFO);
        // The second scene added in the same run gets the next counter value, 2.
        assertEquals(detail.getString(R.string.scene_default_custom) + "2", next.name);
    }

    @Test
    public void eachDeviceKindKeepsItsStateForTheScene() throws Exception {
        BLSBleLight.BINDINGS.clear();
        Activity main = AppLauncher.launch();
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        int roomId = StorageHelper.roomQueryAllNorFloor().get(0).getId();
        // Each device is stored in the first room under its own address and type, so each kind
        // opens its own content screen.
        DeviceInfo[] devs = {addDevice("curtain1", 11, 0xA9EB, roomId), addDevice("relay001", 12, 0xA9D2, roomId),
                addDevice("acgw0001_1", 13, BLEControlHelper.TYPE_AC, roomId), addDevice("fan00001", 14, BLEControlHelper.TYPE_FAN, roomId)};
        Class<?>[] screens = {SceneContentCurtainActivity.class, SceneContentRelayPanelActivity.class,
                SceneContentAcActivity.class, SceneContentFanActivity.class};
        backTo(main);
        RoomSceneInfo scene = addScene(main).getIntent().getParcelableExtra(SceneDetailActivity.TAG_SCENE_INFO);
        for (int i = 0; i < devs.length; i++) {
            // as the device list of the scene opens each kind's screen
            Activity content = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), screens[i])
                    .putExtra("FLAG_DATA", devs[i]).putExtra("FLAG_SCENE", scene));
            // The relay panel screen saves nothing until a relay is selected and switched on,
            // while the other kinds save their screen's defaults.
            if (content instanceof SceneContentRelayPanelActivity) {
                clickRow(content.findViewById(R.id.rv_content), 0, R.id.tv_name); // take relay 1 in
                clickRow(content.findViewById(R.id.rv_content), 0, R.id.tv_state); // and turn it on
            }
            content.findViewById(R.id.tv_next).performClick();
            waitUntil(content::isFinishing);
            // The device keeps the state the screen built, and the scene row holds the same.
            DeviceSceneInfo kept = StorageHelper.queryForDidAndNum(devs[i].did, -1);
            assertEquals(scene.sceneId, kept.sceneId);
            // The command kept in storage must equal the one bound on the device for this scene,
            // keyed as in the sensor test.
            assertEquals(BLSBleLight.BINDINGS.get(devs[i].addr + ":s" + scene.sceneId), kept.command);
            // Four or more hex characters means every kind stores at least two bytes of state.
            assertTrue(kept.command.length() >= 4);
        }
        // The relay panel's command must equal the one the helper builds for relay index 0
        // switched on.
        assertEquals(EConvertUtils.bytes2HexStr(BLERelayPanelHelper.genRelayPanelCommand(0, true)),
                StorageHelper.queryForDidAndNum("relay001", -1).command);
        // The scene's page tells each kept state as that kind's screen reads it.
        Activity detail = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), SceneDetailActivity.class)
                .putExtra(SceneDetailActivity.TAG_SCENE_INFO, scene));
        layout(detail.findViewById(R.id.rv_panel));
        List<String> texts = AppLauncher.texts(detail.findViewById(R.id.rv_panel));
        // In the scene page's text list, the state text directly follows the device name, so the
        // entry after "relay001" has to be the "on" string.
        assertEquals(main.getString(R.string.common_on), texts.get(texts.indexOf("relay001") + 1));
    }

    /** "+" on the Scenes tab -> add scene: the new scene's detail screen. */
    public static Activity addScene(Activity main) throws Exception {
        // The menu opens a popup list whose item at position 1 is add scene; the click is made on
        // the ListView itself because the popup is not laid out.
        main.findViewById(R.id.iv_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 1, 0);
        // The detail screen can start with a delay, so waitForNext retries for up to about five
        // seconds.
        Activity detail = waitForNext();
        assertTrue(detail instanceof SceneDetailActivity);
        return detail;
    }

    public static DeviceInfo addDevice(String did, int addr, int type, int roomId) {
        DeviceInfo dev = new DeviceInfo(did, roomId, type);
        dev.did = did;
        dev.addr = addr;
        // The version string is stored so the app's feature checks let the device take part in
        // scenes.
        dev.version = "1.0.255.0"; // every function bit of byte 0 (scenes, timers) set
        StorageHelper.devCreateOrUpdate(dev);
        // Re-initialising the control helper makes it pick up the device just written to storage.
        BLEControlHelper.getInstance().init();
        return dev;
    }

    /** The user comes back to the screen from another one. */
    public static void backTo(Activity activity) {
        // Pausing and resuming runs the screen's onResume logic again, which is how the screen
        // refreshes when the user returns to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppLauncher.idle();
        // The empty loop drains every queued activity start so that the next AppLauncher.follow
        // does not return a stale one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // the permission request the main screen makes on resume
        }
    }

    public static void clickRow(View list, int position, int id) {
        RecyclerView rv = (RecyclerView) list;
        // The RecyclerView is measured and laid out at a fixed 1080 by 4000 size; without this
        // layout findViewHolderForAdapterPosition returns null and the tap throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        AppLauncher.idle();
    }

    public static void layout(View view) {
        // Uses the same fixed size as the row helpers so the views lay out and their text can be
        // read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        AppLauncher.idle();
    }

    public static void clickRowWithText(View list, String text) {
        clickRowWithText(list, text, 0);
    }

    /** Taps the row showing the text, or the view with the id in it. */
    public static void clickRowWithText(View list, String text, int id) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // Only the laid-out children are searched, so a row beyond the 4000-pixel height is never
        // found and the search ends with the AssertionError.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppLauncher.texts(rv.getChildAt(i)).contains(text)) {
                (id == 0 ? rv.getChildAt(i) : rv.getChildAt(i).findViewById(id)).performClick();
                AppLauncher.idle();
                return;
            }
        }
        // The failure message lists every text in the list, which shows what was on screen
        // instead.
        throw new AssertionError(text + " not in " + AppLauncher.texts(rv));
    }

    public static void giveResult(Activity parent, Activity child) {
        // The child's own start intent is passed as the request intent, along with the result code
        // and data the child set before finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppLauncher.idle();
    }

    public static Activity waitForNext() throws Exception {
        // Tries 100 times with 50 ms sleeps, about five seconds, and returns null if no activity
        // was started in that time.
        for (int i = 0; i < 100; i++) {
            Activity next = AppLauncher.follow();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
            // Idling the main looper between tries lets queued posts run and start the next
            // activity.
            AppLauncher.idle();
        }
        return null;
    }

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // Polls for up to 200 tries of 50 ms, about ten seconds; the assert after the loop fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertTrue(done.call());
    }
}
