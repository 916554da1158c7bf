/*
 * Drives the app's push flow under Robolectric. The first test feeds the FCM service a new token
 * and waits until the cloud's rule list for the family holds the door sensor's sub key. It then
 * walks Me -> message center -> settings -> push devices, flips the sensor's switch, and confirms
 * the subscription through the app's own cloud query. The second test hands the FCM service two
 * data messages: the first, sent while a screen counts as started, opens the message handling
 * screen; the second, sent after the started count is forced to zero, posts a notification. Both
 * tests poll with waitFor and idle the main looper because the helpers answer asynchronously.
 */
package com.norvidor.ble.fastcon.light.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.push.activity.PushDevSettingActivity;
import com.norvidor.ble.fastcon.light.ui.push.activity.PushHistoryActivity;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultSubscribeQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultTempQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.LinkagesBean;
import com.norvidor.ble.fastcon.light.ui.push.fcm.services.BLFCMPushMessagingService;
import com.norvidor.ble.fastcon.light.ui.push.tools.PushMsgHandleActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceJobTest;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * With an FCM token the phone registers for push; the message center shows the history,
 * a sensor's messages are subscribed from the push settings, and incoming messages are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void registerShowHistoryAndSubscribeASensor() throws Exception {
        Activity main = AppLauncher.launch();
        // Rooms and the gateway did are filled in after launch, so the test polls until both exist
        // before building a device that needs the first room's id.
        VoiceJobTest.waitFor(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty() && !StorageHelper.readGatewayDidToken().did.isEmpty());
        DeviceInfo door = new DeviceInfo("Front door", StorageHelper.roomQueryAllNorFloor().get(0).getId(), 0xA9F1);
        // The did set here is the key that devQueryById and parseSubKey use below.
        door.did = "00000000000000000000a1b2c3d4e5f6";
        door.addr = 11;
        StorageHelper.devCreateOrUpdate(door);
        BLEControlHelper.getInstance().init();

        // With a push token the phone registers, and the door's push rule is kept for the family.
        Robolectric.setupService(BLFCMPushMessagingService.class).onNewToken("fcm-token-1");
        // The sub key is built the way the app builds it, from the gateway did and the stored
        // door, so the match below compares like with like.
        String subKey = BLPushHelper.parseSubKey(StorageHelper.readGatewayDidToken().did, StorageHelper.devQueryById(door.did));
        // Each poll runs a fresh cloud query through keptRules, so the wait ends only once the
        // registration started by onNewToken has reached the rule list.
        VoiceJobTest.waitFor(() -> keptRules().stream().anyMatch(rule -> rule.subkeys.contains(subKey)));

        // Me -> message center: the cloud has pushed nothing (no device event reaches it).
        VoiceJobTest.meRow(main, R.string.common_message_center);
        Activity history = AppLauncher.follow();
        assertTrue(history instanceof PushHistoryActivity);
        // The empty view shows only after the history query returns, so the looper is idled inside
        // each poll.
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            return history.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE;
        });
        // An empty list could also come from a failed query; checking that the failure text is not
        // the latest toast rules that case out.
        assertFalse(history.getString(R.string.common_message_push_history_get_fail).equals(ShadowToast.getTextOfLatestToast()));

        // Settings -> devices that push -> the door sensor's switch subscribes it.
        history.findViewById(R.id.tv_right).performClick();
        Activity settings = AppLauncher.follow();
        SceneJobTest.clickRow(settings.findViewById(R.id.rv_content), 1, 0);
        Activity devs = AppLauncher.follow();
        assertTrue(devs instanceof PushDevSettingActivity);
        RecyclerView rows = devs.findViewById(R.id.rv_content);
        // The list is complete at two rows, and the door's switch is on row 1.
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            return rows.getAdapter().getItemCount() == 2;
        });
        SceneJobTest.clickRow(rows, 1, 0);
        // Each outer poll issues a new subscription query and waits for its own answer, so a
        // subscription that lands late is seen by a later query rather than by a stale list.
        VoiceJobTest.waitFor(() -> {
            // A copy-on-write list lets the callback add from its own thread while the waiting
            // thread reads.
            List<BLPushResultSubscribeQuery> kept = new CopyOnWriteArrayList<>();
            BLPushAPIHelper.getInstance().querySubscribe(kept::add);
            VoiceJobTest.waitFor(() -> !kept.isEmpty());
            return kept.get(0).subList.stream().anyMatch(sub -> subKey.equals(sub.subkey));
        });
    }

    /** The family's push rules as the cloud keeps them, read through the app's query. */
    private static List<LinkagesBean> keptRules() throws Exception {
        List<BLPushResultTempQuery> kept = new CopyOnWriteArrayList<>();
        BLPushAPIHelper.getInstance().queryCurFamilyTempList(kept::add);
        // Only the first answer is used; any later callback appends to the list but is ignored.
        VoiceJobTest.waitFor(() -> !kept.isEmpty());
        return kept.get(0).linkages;
    }

    @Test
    public void incomingMessageIsShownInForegroundAndNotifiedInBackground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.launch();
        BLFCMPushMessagingService fcm = Robolectric.setupService(BLFCMPushMessagingService.class);
        // This is a data-only message with title, msg and a JSON body of type ruleNotify; while a
        // screen is started, the service starts the handling screen instead of notifying.
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Water leak")
                .addData("msg", "Water found").addData("body", "{\"type\":\"ruleNotify\"}").build());
        AppLauncher.idle();
        // getNextStartedActivity pops the intent the service queued, so the assert checks exactly
        // the screen it asked for.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushMsgHandleActivity.class.getName(), next.getComponent().getClassName());
        // Starting the intent lets the handling screen build its dialog, whose text must include
        // the msg field.
        AppLauncher.start(next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppLauncher.texts(dialog.getWindow().getDecorView()).contains("Water found"));

        // With every screen stopped the app is in the background: the message is notified.
        Field started = EAppUtils.class.getDeclaredField("sStartedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Front door")
                .addData("msg", "Door opened").addData("body", "{\"type\":\"ruleNotify\"}").build());
        AppLauncher.idle();
        // A count of exactly one shows the first message was not also notified; the title and text
        // come from the title and msg fields.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Front door", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Door opened", shadowOf(shown.get(0)).getContentText().toString());
    }
}
