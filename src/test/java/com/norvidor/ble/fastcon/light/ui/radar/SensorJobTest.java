/*
 * Exercises sensor screens end to end against BLSBleLight, whose SENT list records each command
 * string and whose BINDINGS map records pairings. Each test stores a device, either through
 * DevCtrlJobTest.devicesTab or through addDevice, and opens its screen by tapping a card or
 * starting an explicit intent. It then performs the UI action and checks both the exact command
 * sent and the value kept in the device's extend info. Results between screens are handed back by
 * hand with receiveResult. The camp lamp test stops the upload listener so that its polling does
 * not reach later tests.
 */
package com.norvidor.ble.fastcon.light.ui.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VRadarBean;
import com.norvidor.ble.fastcon.light.bean.VRadarSceneBean;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.DevUploadDataHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.airsensor.AirSensorSetThresholdActivity;
import com.norvidor.ble.fastcon.light.ui.radar24g.Radar24gActivity;
import com.norvidor.ble.fastcon.light.ui.camplamp.CampLampRadarSettingActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlJobTest;
import com.norvidor.ble.fastcon.light.bean.VCampBean;
import com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest;
import com.norvidor.ble.fastcon.light.ui.sensorgroup.SensorGroupEditActivity;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceJobTest;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * The radar light and camp lamp cards open their screens; radar light settings, its time
 * spans and air sensor thresholds reach or come from the device and are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorJobTest {

    @Test
    public void radarSettingsAreSentAndKept() throws Exception {
        // The radar light's card on the Devices tab opens its own screen.
        Activity main = DevCtrlJobTest.devicesTab("radar001", 7, 0xAE40);
        FragmentActivity radar = (FragmentActivity) DevCtrlJobTest.tap(main, "R001");
        assertTrue(radar instanceof RadarQlmActivity);
        // The radar is on by default: the settings show; one step up on the high brightness previews it.
        View settings = radar.getSupportFragmentManager().findFragmentByTag("TAB_SETTING").getView();
        settings.findViewById(R.id.iv_plus).performClick();
        // Only the prefix is checked for the preview; the full payload is checked on save below.
        assertTrue(BLSBleLight.SENT.get(BLSBleLight.SENT.size() - 1).startsWith("controlWithDevice 7 "));
        // Clearing here puts the saved command at index 0.
        BLSBleLight.SENT.clear();
        settings.findViewById(R.id.tv_next).performClick();
        // high 100 (79 %) -> 80 % = 102, mid 50, low 0, two 60 s delays
        assertEquals("controlWithDevice 7 6001663200003c003c", BLSBleLight.SENT.get(0));
        // The new high brightness is also written to the stored device's radar bean, not only
        // sent.
        VRadarBean kept = StorageHelper.devQueryById("radar001").parseExtendInfo().radar;
        assertEquals(102, kept.bri_high);

        // Turning the radar off sends it off and shows the brightness panel.
        BLSBleLight.SENT.clear();
        radar.findViewById(R.id.iv_state).performClick();
        AppLauncher.idle();
        // Compared with the save, only the fourth hex digit changes, from 1 to 0; every other
        // value is sent again unchanged.
        assertEquals("controlWithDevice 7 6000663200003c003c", BLSBleLight.SENT.get(0));
        assertEquals(0, StorageHelper.devQueryById("radar001").parseExtendInfo().radar.onoff);
        // Turning the radar off hides the settings fragment and adds the control fragment.
        assertTrue(radar.getSupportFragmentManager().findFragmentByTag("TAB_SETTING").isHidden());
        assertTrue(radar.getSupportFragmentManager().findFragmentByTag("TAB_CTRL").isAdded());
    }

    @Test
    public void radarTimeSpansShowAtOnce() throws Exception {
        Activity radar = DevCtrlJobTest.tap(DevCtrlJobTest.devicesTab("radar002", 8, 0xAE40), "R002");
        radar.findViewById(R.id.ll_time_setting).performClick();
        Activity spans = AppLauncher.follow();
        // The radar answers the first query with the schedule it holds: nothing set, work time off.
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            return spans.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE;
        });
        // Exactly one get command is sent, so the screen queries once on opening and does not
        // repeat the query.
        assertEquals(1, BLSBleLight.SENT.stream().filter(c -> c.startsWith("controlParkWorkTimerGet 8")).count());
        // Work time on: the two spans show, neither set.
        spans.findViewById(R.id.iv_state).performClick();
        // layout forces the recycler to bind its rows so that their texts can be read.
        DevCtrlJobTest.layout(spans.getWindow().getDecorView());
        List<String> texts = AppLauncher.texts(spans.findViewById(R.id.rv_content));
        assertEquals(2, Collections.frequency(texts, spans.getString(R.string.group_not_settled_short)));
    }

    @Test
    public void airSensorThresholdIsSentAndKept() throws Exception {
        AppLauncher.launch();
        DeviceInfo dev = addDevice("air00001", 9, 0xA9F1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirSensorSetThresholdActivity.class)
                .putExtra(AirSensorSetThresholdActivity.TAG_DEV, dev);
        Activity screen = AppLauncher.start(intent);
        RecyclerView rv = screen.findViewById(R.id.rv_content);
        // Under Robolectric the recycler has no window size, so it is measured and laid out at
        // 1080x4000 to create view holders for all four rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        assertEquals(4, rv.getAdapter().getItemCount());
        BLSBleLight.SENT.clear();
        rv.findViewHolderForAdapterPosition(2).itemView.performClick(); // high humidity
        AppLauncher.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.wheel_count);
        // The picker's upper bound is 99.
        assertEquals(99, picker.getMaxValue());
        picker.setValue(80);
        dialog.findViewById(R.id.tv_save).performClick();
        // 80 in hex is 50, the last byte of the pass-through payload.
        assertEquals("passThroughControlWithAddr 9 020150", BLSBleLight.SENT.get(0));
        // The threshold is also kept in the flutterData JSON under highHumidity.
        assertTrue(StorageHelper.devQueryById("air00001").parseExtendInfo().flutterData.contains("\"highHumidity\":80"));

        // Opened again, the screen shows the kept threshold.
        Activity again = AppLauncher.start(intent);
        assertTrue(AppLauncher.texts(again.findViewById(R.id.rv_content)).contains("80%"));
    }

    @Test
    public void radar24gSceneIsChosenAndSent() throws Exception {
        AppLauncher.launch();
        DeviceInfo dev = addDevice("radar24g1", 8, 0xAE4B);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Radar24gActivity.class)
                .putExtra(Radar24gActivity.FLAG_DEVICE, dev).putExtra(Radar24gActivity.FLAG_ROOM_ID, dev.roomId);
        FragmentActivity radar = (FragmentActivity) AppLauncher.start(intent);
        View settings = radar.getSupportFragmentManager().findFragmentByTag("TAB_SETTING").getView();
        settings.findViewById(R.id.ll_scene_1).performClick(); // the scene for "someone there"
        Activity select = AppLauncher.follow();
        RecyclerView rv = select.findViewById(R.id.rv_content);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // Row 1 of the scene list is picked; the test reads the chosen scene back from the result
        // intent rather than assuming which one it is.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.tv_next_step).performClick();
        RoomSceneInfo scene = shadowOf(select).getResultIntent().getParcelableExtra("TAG_SCENE");
        // Robolectric does not pass results between activities by itself, so the select screen's
        // result code and intent are delivered to the radar screen directly.
        shadowOf(radar).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppLauncher.idle();
        assertTrue(AppLauncher.texts(settings).contains(scene.name));

        BLSBleLight.SENT.clear();
        settings.findViewById(R.id.tv_next).performClick();
        VRadarSceneBean kept = StorageHelper.devQueryById("radar24g1").parseExtendInfo().radarScene;
        // The chosen scene is stored as the high scene; mid and low are read from storage to build
        // the expected command.
        assertEquals(scene.sceneId, kept.high_sceneId);
        // on, two 60 s delays, then the high, mid and low scene ids (4 bytes each)
        assertEquals(String.format("controlWithDevice 8 6101003c003c%08x%08x%08x", scene.sceneId,
                kept.mid_sceneId, kept.low_sceneId), BLSBleLight.SENT.get(0));
    }

    @Test
    public void sensorGroupPairsTheSecondSensorWithTheMainOne() throws Exception {
        AppLauncher.launch();
        DeviceInfo main = addDevice("hall0001", 31, 0xAE4B);
        main.name = "Hall sensor";
        StorageHelper.devCreateOrUpdate(main);
        DeviceInfo second = addDevice("door0001", 32, 0xAE4B);
        second.name = "Door sensor";
        StorageHelper.devCreateOrUpdate(second);
        BLEControlHelper.getInstance().init();

        // "Create group" on the 2.4G radar title of the room list opens an empty new group.
        Activity edit = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), SensorGroupEditActivity.class));
        // Each pass adds one sensor through the add button on the last row: the first pass adds
        // the main sensor, and the second pass adds the one paired with it.
        for (String name : new String[]{"Hall sensor", "Door sensor"}) {
            RecyclerView rows = edit.findViewById(R.id.rv_panel);
            // The add row is always last, and its position moves as sensors are added, so the item
            // count is read again on each pass.
            SceneJobTest.clickRow(rows, rows.getAdapter().getItemCount() - 1, R.id.ll_add);
            Activity select = AppLauncher.follow();
            VoiceJobTest.clickRowWithText(select.findViewById(R.id.rv_scene_fixed), name);
            select.findViewById(R.id.tv_next).performClick();
            // The select screen finishes only after its work ends, so the loop waits for
            // isFinishing before passing its result back.
            VoiceJobTest.waitFor(() -> {
                AppLauncher.idle();
                return select.isFinishing();
            });
            shadowOf(edit).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            AppLauncher.idle();
        }
        // The second sensor was paired with the main one, which answered, and told who its main is.
        assertEquals("0 60", BLSBleLight.BINDINGS.get("31:sensor32"));
        // 32 << 16 | 31 puts the second address in the high 16 bits and the main address in the
        // low 16 bits: 2097152 + 31 = 2097183, which %08x prints as 0020001f.
        assertTrue(BLSBleLight.SENT.contains(String.format("controlWithDevice 32 615a00000000%08x0000000000000000", 32 << 16 | 31)));

        edit.findViewById(R.id.tv_right).performClick(); // save
        // The group id is the main sensor's address plus 1792, here 1823.
        FixedGroupInfo group = StorageHelper.groupQueryById(31 + 1792);
        // The list keeps the order of adding, with the main sensor first.
        assertEquals(Arrays.asList("hall0001", "door0001"), group.containDidList);
        assertEquals(7, group.kind);
    }

    @Test
    public void campLampRadarSettingsAreSentAndKept() throws Exception {
        // The camp lamp is a light: its card opens the light screen, which leads to its radar.
        Activity main = DevCtrlJobTest.devicesTab("camp0001", 41, 0xADC3);
        // Tapping the Lights entry and then the card labelled 0001 reaches the light control
        // screen.
        Activity ctrl = DevCtrlJobTest.tap(DevCtrlJobTest.tap(main, "Lights"), "0001");
        ctrl.findViewById(R.id.rl_camp_radar).performClick();
        Activity screen = AppLauncher.follow();
        assertTrue(screen instanceof CampLampRadarSettingActivity);
        RecyclerView rows = screen.findViewById(R.id.rv_content);
        // Radar on (item 01, value 1), night light mode (02, 1), then the middle distance (01, 3).
        VoiceJobTest.clickRowWithText(rows, screen.getString(R.string.radar_pwr));
        campWait(1, 0);
        VoiceJobTest.clickRowWithText(rows, screen.getString(R.string.radar_night_light));
        campWait(1, 1);
        VoiceJobTest.clickRowWithText(rows, screen.getString(R.string.radar_inductive_distance));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        campWait(3, 1);
        // containsAll ignores order and any other commands sent in between.
        assertTrue(BLSBleLight.SENT.containsAll(Arrays.asList("controlWithDevice 41 010101", "controlWithDevice 41 020101", "controlWithDevice 41 010103")));
        assertTrue(AppLauncher.texts(rows).contains(screen.getString(R.string.radar_inductive_distance_middle)));
        // The light screen polls the lamp for 30 s; stopped here so that it sends nothing into the next test.
        DevUploadDataHelper.getInstance().stopListen();
    }

    /**
     * Polls the stored camp bean until both radarDistance and radarMode match, because the
     * device's answer updates storage asynchronously.
     */
    private static void campWait(int distance, int mode) throws Exception {
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            VCampBean kept = StorageHelper.devQueryById("camp0001").parseExtendInfo().camp;
            // A null bean means nothing has been kept yet, so the wait goes on polling.
            return kept != null && kept.radarDistance == distance && kept.radarMode == mode;
        });
    }

    /**
     * Waits up to 100 x 50 ms = 5 s for rooms to exist, then stores the device in the first room
     * and re-initialises the control helper; if no room appears, get(0) throws.
     */
    static DeviceInfo addDevice(String did, int addr, int type) throws Exception {
        for (int i = 0; i < 100 && StorageHelper.roomQueryAllNorFloor().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The did also serves as the device name.
        DeviceInfo dev = new DeviceInfo(did, StorageHelper.roomQueryAllNorFloor().get(0).getId(), type);
        dev.did = did;
        dev.addr = addr;
        StorageHelper.devCreateOrUpdate(dev);
        BLEControlHelper.getInstance().init();
        return dev;
    }
}
