/*
 * Robolectric tests of the gateway timer screens and of the conversion between the app's timer
 * bean and the gateway SDK's form. The two UI tests each clear the gateway's entry in the static
 * GatewayTimerHelper.TIMERS and then read back what the save wrote there. timerList opens
 * GatewayMainActivity for the gateway and taps its timer row, and newTimer goes on to the add
 * screen. pickTime sets the time wheels without confirming them, and giveResult passes each
 * picker's result back to the screen below it. The third test calls CloudTimerConvertHelper
 * directly under a half-hour time zone and restores the default zone afterwards.
 */
package com.norvidor.ble.fastcon.light.ui.cloudtimer;

import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.addDevice;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.clickRow;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.clickRowWithText;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.giveResult;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.CloudTimerBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CloudTimerConvertHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

import cn.com.broadlink.blelight.bean.BLEGWTimerInfo;
import cn.com.broadlink.blelight.helper.GatewayTimerHelper;

/**
 * A gateway timer (time, repeat days, a light's state) written to the gateway, the
 * gateway's limit on timers, and the checks that keep an incomplete one back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTimerJobTest {

    @Test
    public void addTimerThatSetsALightOnWeekends() throws Exception {
        // TIMERS is static and outlives a single test, so this gateway's old timers are dropped
        // before stored.size() and the limit are checked.
        GatewayTimerHelper.TIMERS.remove("gwtimer1");
        AppLauncher.launch();
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        int roomId = StorageHelper.roomQueryAllNorFloor().get(0).getId();
        // The gateway gets address 1 and the lamp address 5; the stored timer's devAddr is later
        // expected to be 5.
        DeviceInfo gw = addDevice("gwtimer1", 1, BLEControlHelper.TYPE_GATEWAY, roomId);
        addDevice("lamp0001", 5, 0xA829, roomId);

        Activity detail = newTimer(gw);
        // Sets 7:30 on the time screen; it takes effect only after tv_next there and giveResult
        // into detail.
        Activity time = pickTime(detail, 7, 30);
        time.findViewById(R.id.ll_name).performClick();
        Activity repeat = AppLauncher.follow();
        // Rows 0 and 6 of the repeat list are picked, and they come back as week {0, 6} in the
        // stored timer.
        clickRow(repeat.findViewById(R.id.rv_content), 0, 0);
        clickRow(repeat.findViewById(R.id.rv_content), 6, 0);
        repeat.findViewById(R.id.tv_next).performClick();
        // The repeat result goes to the time screen first, then the time result goes to detail, in
        // that order.
        giveResult(time, repeat);
        time.findViewById(R.id.tv_next).performClick();
        giveResult(detail, time);
        // Only the end of the label is checked, where the chosen time is shown.
        assertTrue(((TextView) detail.findViewById(R.id.tv_time)).getText().toString().endsWith("07:30"));

        detail.findViewById(R.id.ll_add).performClick();
        Activity select = AppLauncher.follow();
        clickRowWithText(select.findViewById(R.id.rv_content), "lamp0001");
        Activity content = AppLauncher.follow();
        // One step up on the light's state; the command in the result intent is kept so it can be
        // compared with the timer's payload.
        content.findViewById(R.id.iv_plus).performClick();
        content.findViewById(R.id.tv_next).performClick();
        String lampCmd = shadowOf(content).getResultIntent().getStringExtra("FLAG_COMMAND");
        giveResult(select, content);
        giveResult(detail, select);
        // Save writes the timer to TIMERS and closes the detail screen.
        detail.findViewById(R.id.tv_save).performClick();
        AppLauncher.idle();
        assertTrue(detail.isFinishing());

        List<BLEGWTimerInfo> stored = GatewayTimerHelper.TIMERS.get("gwtimer1");
        assertEquals(1, stored.size());
        // sdk2App turns the gateway's stored form back into the app bean so that each field can be
        // compared.
        CloudTimerBean timer = CloudTimerConvertHelper.sdk2App(stored.get(0));
        assertTrue(timer.enable);
        assertEquals(7, timer.hour);
        assertEquals(30, timer.min);
        assertArrayEquals(new int[]{0, 6}, timer.week);
        assertEquals(5, timer.devAddr);
        assertEquals(lampCmd, timer.payload);

        // Once the gateway holds as many timers as its limits allow, the list adds no more.
        for (int id = 2; id <= GatewayTimerHelper.MAX_TIMERS; id++) {
            // A JSON round trip makes each copy a separate object with its own id. Ids 2 through
            // MAX_TIMERS, together with the first timer, leave exactly MAX_TIMERS stored.
            BLEGWTimerInfo copy = JSON.parseObject(JSON.toJSONString(stored.get(0)), BLEGWTimerInfo.class);
            copy.id = id;
            stored.add(copy);
        }
        // A freshly opened list, so it reads the now full set of timers.
        timerList(gw).findViewById(R.id.bt_add).performClick();
        assertEquals(detail.getString(R.string.gateway_timer_add_full), ShadowToast.getTextOfLatestToast());
        // No screen followed the add tap.
        assertNull(AppLauncher.follow());
    }

    @Test
    public void timerNeedsTimeAndActionBeforeItIsWritten() throws Exception {
        GatewayTimerHelper.TIMERS.remove("gwtimer2");
        AppLauncher.launch();
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        DeviceInfo gw = addDevice("gwtimer2", 1, BLEControlHelper.TYPE_GATEWAY, StorageHelper.roomQueryAllNorFloor().get(0).getId());
        Activity detail = newTimer(gw);
        // Save with no time picked stops on the empty-date message.
        detail.findViewById(R.id.tv_save).performClick();
        AppLauncher.idle();
        assertEquals(detail.getString(R.string.gateway_timer_error_date_empty), ShadowToast.getTextOfLatestToast());

        Activity time = pickTime(detail, 8, 0);
        time.findViewById(R.id.tv_next).performClick();
        giveResult(detail, time);
        Thread.sleep(600); // a second tap on save counts after 500 ms
        detail.findViewById(R.id.tv_save).performClick();
        AppLauncher.idle();
        // With a time but no action, save is still refused, the screen stays open and nothing is
        // stored.
        assertEquals(detail.getString(R.string.gateway_timer_error_no_execution), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertTrue(GatewayTimerHelper.TIMERS.get("gwtimer2").isEmpty());
    }

    @Test
    public void halfHourZoneKeepsTheTimersMinute() {
        AppLauncher.launch();
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, a half-hour offset. The finally block restores the old default so
        // that other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            CloudTimerBean timer = new CloudTimerBean();
            timer.hour = 7;
            timer.min = 30;
            timer.week = new int[]{0, 6};
            timer.type = 2;
            BLEGWTimerInfo kept = CloudTimerConvertHelper.app2Sdk(timer);
            // 07:30 at UTC+5:30 is 10:00 at UTC+8, the gateway's time.
            assertEquals("00_00_10_*_*_0,6_*", kept.time);
            // Worked through: 07:30 plus the 2:30 gap up to UTC+8 gives 10:00, the day does not
            // change, and days 0,6 stay as they are. Converting back subtracts the same gap, so
            // minute 30 survives the round trip.
            CloudTimerBean back = CloudTimerConvertHelper.sdk2App(kept);
            assertEquals(7, back.hour);
            assertEquals(30, back.min);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Gateway screen -> timers -> add: the new timer's screen. */
    private static Activity newTimer(DeviceInfo gw) {
        timerList(gw).findViewById(R.id.bt_add).performClick();
        return AppLauncher.follow();
    }

    /** Gateway screen -> timers, once the gateway's list is in. */
    private static Activity timerList(DeviceInfo gw) {
        // The gateway goes in as the FLAG_DEV extra, and the timer row is found by its text.
        Activity gwMain = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), GatewayMainActivity.class)
                .putExtra(GatewayMainActivity.FLAG_DEV, gw));
        clickRowWithText(gwMain.findViewById(R.id.rv_content), gwMain.getString(R.string.device_fun_timer));
        return AppLauncher.follow();
    }

    private static Activity pickTime(Activity detail, int hour, int min) {
        // rl_time opens the time screen, which follow returns.
        detail.findViewById(R.id.rl_time).performClick();
        Activity time = AppLauncher.follow();
        ((NumberPicker) time.findViewById(R.id.wheel_hour)).setValue(hour);
        ((NumberPicker) time.findViewById(R.id.wheel_min)).setValue(min);
        // The wheels are set but not confirmed; the caller taps tv_next and passes the result on.
        return time;
    }
}
