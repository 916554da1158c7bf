package com.norvidor.ble.fastcon.light.ui.push;

import static org.junit.Assert.assertEquals;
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
import com.norvidor.ble.fastcon.light.ui.push.fcm.services.BLFCMPushMessagingService;
import com.norvidor.ble.fastcon.light.ui.push.tools.PushMsgHandleActivity;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceJobTest;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 21: with an FCM token the phone registers for push; the message center shows the history,
 * a sensor's messages are subscribed from the push settings, and incoming messages are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void registerShowHistoryAndSubscribeASensor() throws Exception {
        Map<String, String> bodies = new ConcurrentHashMap<>();
        List<String> subscribed = new CopyOnWriteArrayList<>();
        server = VoiceJobTest.cloud((path, body) -> {
            bodies.put(path.replaceAll("^.*/", ""), body);
            if (path.contains("subkey?action=add")) {
                subscribed.add(body.replaceAll(".*\"subkey\":\"(\\w+)\".*", "$1"));
            }
            if (path.contains("subkey?action=query")) {
                return "{\"status\":0,\"subList\":[" + (subscribed.isEmpty() ? "" : "{\"subkey\":\"" + subscribed.get(0) + "\"}") + "]}";
            }
            if (path.contains("notifypush/query")) {
                return "{\"status\":0,\"data\":[{\"pushtime\":\"2026-12-01 08:00:00\",\"content\":\"Door opened\"}]}";
            }
            return "{\"status\":0,\"data\":[{\"did\":\"gw-did-1\",\"token\":\"gw-token-1\",\"devVersion\":5}]}";
        });
        Activity main = AppLauncher.launch();
        VoiceJobTest.waitFor(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty() && "gw-did-1".equals(StorageHelper.readGatewayDidToken().did));
        DeviceInfo door = new DeviceInfo("Front door", StorageHelper.roomQueryAllNorFloor().get(0).getId(), 0xA9F1);
        door.did = "00000000000000000000a1b2c3d4e5f6";
        door.addr = 11;
        StorageHelper.devCreateOrUpdate(door);
        BLEControlHelper.getInstance().init();

        Robolectric.setupService(BLFCMPushMessagingService.class).onNewToken("fcm-token-1");
        VoiceJobTest.waitFor(() -> bodies.containsKey("privatelinkage?action=add"));
        assertTrue(bodies.get("registerforremotenotify?withflag=true").contains("gcm_fcm-token-1"));
        String subKey = BLPushHelper.parseSubKey("gw-did-1", StorageHelper.devQueryById(door.did));
        assertTrue(bodies.get("privatelinkage?action=add").contains(subKey));

        // Me -> message center lists the history.
        VoiceJobTest.meRow(main, R.string.common_message_center);
        Activity history = AppLauncher.follow();
        assertTrue(history instanceof PushHistoryActivity);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            return list.getAdapter().getItemCount() > 1;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertTrue(AppLauncher.texts(list).contains("Door opened"));

        // Settings -> devices that push -> the door sensor's switch subscribes it.
        history.findViewById(R.id.tv_right).performClick();
        Activity settings = AppLauncher.follow();
        VoiceJobTest.clickRow(settings.findViewById(R.id.rv_content), 1, 0);
        Activity devs = AppLauncher.follow();
        assertTrue(devs instanceof PushDevSettingActivity);
        RecyclerView rows = devs.findViewById(R.id.rv_content);
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            return rows.getAdapter().getItemCount() == 2;
        });
        VoiceJobTest.clickRow(rows, 1, 0);
        VoiceJobTest.waitFor(() -> subscribed.contains(subKey));
        assertTrue(bodies.get("subkey?action=add").contains("\"userid\":\"gcm_fcm-token-1\""));
    }

    @Test
    public void incomingMessageIsShownInForegroundAndNotifiedInBackground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.launch();
        BLFCMPushMessagingService fcm = Robolectric.setupService(BLFCMPushMessagingService.class);
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Water leak")
                .addData("msg", "Water found").addData("body", "{\"type\":\"ruleNotify\"}").build());
        AppLauncher.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushMsgHandleActivity.class.getName(), next.getComponent().getClassName());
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
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Front door", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Door opened", shadowOf(shown.get(0)).getContentText().toString());
    }
}
