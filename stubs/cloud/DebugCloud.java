package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the clouds' stand-in (see CloudServer): remote debug. The relay URL service
 * ({@code /appsync/apprelay/relayurl}) hands out the address of a web-socket relay on 127.0.0.1
 * (RFC 6455 text frames). The relay keeps each link's device-push subscriptions ("devpush" sub and
 * unsub, by did) and hands what a gateway publishes ({@code POST /appsync/apprelay/publish}, a JSON
 * body with its did and data) to the links subscribed to that did; the publish answers how many
 * links it reached.
 */
final class DebugCloud {

    /** The open links and the dids each one is subscribed to. */
    private static final Map<OutputStream, Set<String>> LINKS = new ConcurrentHashMap<>();

    private DebugCloud() {
    }

    static void mount(HttpServer server) {
        ServerSocket relay;
        try {
            relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        start(() -> {
            while (true) {
                Socket link = relay.accept();
                start(() -> serve(link));
            }
        });
        server.createContext("/appsync/apprelay/relayurl", ex -> CameraCloud.reply(ex, new JSONObject().fluentPut("status", 0)
                .fluentPut("addrs", new String[]{"ws://127.0.0.1:" + relay.getLocalPort()})
                .fluentPut("path", "/appsync/apprelay/relayconnect").toJSONString()));
        server.createContext("/appsync/apprelay/publish", ex -> {
            JSONObject in = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String push = new JSONObject().fluentPut("msgtype", "push").fluentPut("topic", "devpush").fluentPut("data", in).toJSONString();
            int reached = 0;
            for (Map.Entry<OutputStream, Set<String>> link : LINKS.entrySet()) {
                if (link.getValue().contains(in.getString("did"))) {
                    frame(link.getKey(), 1, push.getBytes(StandardCharsets.UTF_8));
                    reached++;
                }
            }
            CameraCloud.reply(ex, new JSONObject().fluentPut("status", 0).fluentPut("links", reached).toJSONString());
        });
    }

    private interface Task {
        void run() throws Exception;
    }

    private static void start(Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                System.out.println("relay: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** One link: the handshake, then text frames until the link closes. */
    private static void serve(Socket socket) throws IOException, NoSuchAlgorithmException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        // The handshake accepts any request: unlike a standard WebSocket server, it checks neither
        // the method nor the Upgrade, Connection and version headers, and a missing key is hashed
        // as the text null.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest((headers.get("sec-websocket-key")
                + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        Set<String> dids = ConcurrentHashMap.newKeySet();
        LINKS.put(out, dids);
        try (Socket s = socket) {
            while (true) {
                int op = in.readUnsignedByte() & 0x0F;
                int b = in.readUnsignedByte();
                long len = b & 0x7F;
                len = len == 126 ? in.readUnsignedShort() : len == 127 ? in.readLong() : len;
                byte[] mask = new byte[4];
                // An unmasked client frame is accepted here, whereas a standard WebSocket server
                // closes the connection on receiving one.
                if ((b & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                // Only close (8) and text (1) frames are acted on. A ping gets no pong here,
                // though a WebSocket endpoint must answer each ping with a pong. The FIN bit is
                // masked off above, so the continuation frames of a fragmented message are read
                // and dropped.
                if (op == 8) {
                    frame(out, 8, data);
                    return;
                } else if (op == 1) {
                    JSONObject msg = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
                    if ("devpush".equals(msg.getString("topic"))) {
                        for (Object dev : msg.getJSONObject("data").getJSONArray("devList")) {
                            String did = ((JSONObject) dev).getString("did");
                            if ("sub".equals(msg.getString("msgtype"))) {
                                dids.add(did);
                            } else {
                                dids.remove(did);
                            }
                        }
                    }
                }
            }
        } finally {
            LINKS.remove(out);
        }
    }

    private static void frame(OutputStream out, int op, byte[] data) throws IOException {
        synchronized (out) {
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
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("link closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
