package com.norvidor.ble.fastcon.light.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;


import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOnlineStateHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceJobTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.websocket.constant.BLSWebSocketUrlApi;

/**
 * Job 27: remote debug, switched on in the settings, links to the relay over the web socket and
 * subscribes the gateway's pushes; the gateway's relayed packets reach the mesh helper; the main
 * screen's banner closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDebugJobTest {

    private HttpServer urlService;
    private HttpServer cloud;
    private Relay relay;

    @After
    public void tearDown() throws Exception {
        if (urlService != null) {
            urlService.stop(0);
        }
        if (cloud != null) {
            cloud.stop(0);
        }
        if (relay != null) {
            relay.server.close();
        }
    }

    @Test
    public void remoteDebugLinksSubscribesReceivesAndIsClosedFromMain() throws Exception {
        relay = new Relay();
        urlService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> urlQueries = new CopyOnWriteArrayList<>();
        urlService.createContext("/", exchange -> {
            urlQueries.add(exchange.getRequestURI().toString());
            byte[] out = ("{\"status\":0,\"addrs\":[\"ws://127.0.0.1:" + relay.server.getLocalPort() + "\"],\"path\":\"/relay\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        urlService.start();
        // The relay service's domain, as the web-socket SDK is set up with it.
        BLSWebSocketUrlApi.setDomain("http://127.0.0.1:" + urlService.getAddress().getPort());

        Activity main = AppLauncher.launch();
        VoiceJobTest.waitFor(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty());
        StorageHelper.saveGatewayDidToken("fam-did-1", "fam-token-1");
        DeviceInfo gw = new DeviceInfo("Gateway", StorageHelper.roomQueryAllNorFloor().get(0).getId(), 10058);
        gw.did = "00000000000000000000c8f742a1b2c3";
        gw.addr = 1;
        StorageHelper.devCreateOrUpdate(gw);
        BLEControlHelper.getInstance().init();
        // Back on the main screen the gateway's state is polled from the cloud: online.
        cloud = VoiceJobTest.cloud((path, body) -> path.contains("firmware") ? "{\"status\":0,\"event\":{\"payload\":{\"version\":\"1.0.7\"}}}"
                : "{\"status\":0,\"data\":[{\"did\":\"fam-did-1\",\"token\":\"fam-token-1\",\"devVersion\":1}]}");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        VoiceJobTest.waitFor(() -> BLSBleLight.queryDeviceInfoWithDid(gw.did).onlineState == 0
                && GatewayOnlineStateHelper.getInstance().getCachedGwOnlineState(gw.did) == 0);

        // Me -> settings -> remote debug on.
        VoiceJobTest.meRow(main, R.string.me_setting);
        Activity settings = AppLauncher.follow();
        VoiceJobTest.clickRowWithText(settings.findViewById(R.id.rv_content), main.getString(R.string.remote_debug_title));
        assertTrue(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode());

        // Android starts the service the app asked for.
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<BLWebSocketService> service = Robolectric.buildService(BLWebSocketService.class, start).create().startCommand(0, 1);
        VoiceJobTest.waitFor(() -> {
            AppLauncher.idle();
            return relay.received.size() > 0;
        });
        assertTrue(urlQueries.get(0).contains("familyid=fam-did-1"));
        assertEquals("fam-token-1", relay.headers.get("token"));
        String sub = relay.received.get(0);
        assertTrue(sub, sub.contains("\"topic\":\"devpush\"") && sub.contains("\"msgtype\":\"sub\"") && sub.contains(gw.did));
        assertTrue(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode());

        // The gateway's relayed BLE packets (each led by its length) reach the mesh helper.
        String fcble = Base64.encodeToString(new byte[]{3, 0x00, 0x05, 0x7f, 2, 0x00, 0x06}, Base64.NO_WRAP);
        relay.send("{\"msgtype\":\"push\",\"topic\":\"devpush\",\"data\":{\"did\":\"" + gw.did + "\",\"data\":\"{\\\"fcble\\\":\\\"" + fcble + "\\\"}\"}}");
        VoiceJobTest.waitFor(() -> BLEFastconHelper.RECEIVED.contains(gw.did + " 0006"));
        assertTrue(BLEFastconHelper.RECEIVED.contains(gw.did + " 00057f"));

        // The main screen shows the remote debug banner; closing it ends the link.
        settings.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the main screen
        View banner = main.findViewById(R.id.ll_top_remote_debug);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.iv_close).performClick();
        AppLauncher.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertFalse(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(BLWebSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        VoiceJobTest.waitFor(() -> relay.closed);
        service.destroy();
    }

    /** A relay on 127.0.0.1: one web-socket link (RFC 6455 text frames), keeping what it hears. */
    static class Relay {
        final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        final List<String> received = new CopyOnWriteArrayList<>();
        final Map<String, String> headers = new ConcurrentHashMap<>();
        volatile boolean closed;
        private volatile OutputStream out;

        Relay() throws Exception {
            Thread t = new Thread(this::serve);
            t.setDaemon(true);
            t.start();
        }

        private void serve() {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                String line;
                while (!(line = readLine(in)).isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                byte[] sha = MessageDigest.getInstance("SHA-1").digest((headers.get("sec-websocket-key")
                        + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
                out = s.getOutputStream();
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + java.util.Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                while (true) {
                    int op = in.readUnsignedByte() & 0x0F;
                    int b = in.readUnsignedByte();
                    long len = b & 0x7F;
                    len = len == 126 ? in.readUnsignedShort() : len == 127 ? in.readLong() : len;
                    byte[] mask = new byte[4];
                    if ((b & 0x80) != 0) {
                        in.readFully(mask);
                    }
                    byte[] data = new byte[(int) len];
                    in.readFully(data);
                    for (int i = 0; i < data.length; i++) {
                        data[i] ^= mask[i % 4];
                    }
                    if (op == 8) {
                        closed = true;
                        frame(8, data);
                        return;
                    } else if (op == 1) {
                        received.add(new String(data, StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception e) {
                closed = true;
            }
        }

        void send(String text) throws Exception {
            frame(1, text.getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void frame(int op, byte[] data) throws Exception {
            out.write(0x80 | op);
            if (data.length < 126) {
                out.write(data.length);
            } else {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length & 0xFF);
            }
            out.write(data);
            out.flush();
        }

        private static String readLine(InputStream in) throws Exception {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c != '\r') {
                    sb.append((char) c);
                }
            }
            return sb.toString();
        }
    }
}
