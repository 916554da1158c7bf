package lan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.jni.BLEUtil;

/**
 * Stand-in for the devices on the phone's Wi-Fi network (devices that can't be had): LAN gateways
 * and smart pads, doing their part of the app's LAN messages (BLEUtil's 12-byte LAN header, then
 * the payload). Each listens on 127.0.0.1, the network the start gives the phone's Wi-Fi, at its
 * port: a pad put in with {@link #add} at {@link #PAD_PORT}, where the app looks for pads; a LAN
 * gateway at the share port the app set on it over BLE ({@link #configured}, from the BLE
 * stand-in). Every device on the port answers a search with its name, mac, ip, pid, type, version
 * and port; acknowledges the share frames (a bit per frame it holds) and keeps the data once all
 * frames came, as a LAN gateway does; answers the auth and share-URL messages sent to its mac and
 * keeps them, as a pad does.
 */
public final class LanDevices {

    /** The port the app looks for pads on (UdpShareHelper). */
    public static final int PAD_PORT = 51812;
    /** The devices on the network. */
    public static final List<Device> DEVICES = new CopyOnWriteArrayList<>();

    private static final int FIND = 0, AUTH = 2, SHARE_URL = 4, SHARE_BLOCK = 14, HEADER_LEN = 12;
    private static final int LAN_GATEWAY = 0xAE3A;
    private static final Map<Integer, DatagramSocket> SOCKETS = new ConcurrentHashMap<>();

    private LanDevices() {
    }

    /** A LAN gateway or smart pad. */
    public static class Device {
        public String name;
        public String mac;
        public String pid;
        public int type;
        public String version;
        public int port = PAD_PORT;
        /** The share data last received in full. */
        public volatile String data;
        /** The auth message last received (the export: mac, exported, did, addr, roomId, name). */
        public volatile String auth;
        /** The share URL last received. */
        public volatile String url;
        private final Map<Integer, String[]> mFrames = new ConcurrentHashMap<>();
    }

    /** Puts the device on the network in place of one with its mac; it listens on its port. */
    public static synchronized void add(Device dev) {
        DEVICES.removeIf(d -> d.mac.equals(dev.mac));
        DEVICES.add(dev);
        SOCKETS.computeIfAbsent(dev.port, LanDevices::listen);
    }

    /**
     * A command the app sent a mesh device: a LAN gateway set to UDP server mode (9 bytes, mode 0,
     * the share port in the last two) is on the network at that port, its mac the end of its did.
     */
    public static void configured(BLEDeviceInfo mesh, String cmd) {
        if (mesh == null || mesh.did == null || mesh.type != LAN_GATEWAY || cmd == null || cmd.length() != 18 || !cmd.startsWith("00")) {
            return;
        }
        Device dev = new Device();
        dev.name = mesh.name;
        dev.mac = mesh.did.substring(Math.max(0, mesh.did.length() - 12));
        dev.type = mesh.type;
        dev.version = mesh.version;
        dev.port = Integer.parseInt(cmd.substring(14), 16);
        add(dev);
    }

    private static DatagramSocket listen(int port) {
        try {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            Thread thread = new Thread(() -> serve(socket), "lan-" + port);
            thread.setDaemon(true);
            thread.start();
            return socket;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serve(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (true) {
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(in);
                if (in.getLength() < HEADER_LEN) {
                    continue;
                }
                int type = (buffer[4] & 0xFF) | (buffer[5] & 0xFF) << 8;
                byte[] payload = Arrays.copyOfRange(buffer, HEADER_LEN, in.getLength());
                for (Device dev : DEVICES) {
                    byte[] answer = dev.port == socket.getLocalPort() ? answer(dev, type, payload, socket) : null;
                    if (answer != null) {
                        byte[] out = new byte[HEADER_LEN + answer.length];
                        BLEUtil.package_lan_cmd(type + 1, buffer[6] & 0xFF, answer, answer.length, out);
                        socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The device's answer's payload (its type is the message's plus one); null for none. */
    private static byte[] answer(Device dev, int type, byte[] payload, DatagramSocket socket) {
        switch (type) {
            case FIND:
                JSONObject found = new JSONObject();
                found.put("name", dev.name);
                found.put("mac", dev.mac);
                found.put("ip", socket.getLocalAddress().getHostAddress());
                found.put("pid", dev.pid);
                found.put("type", dev.type);
                found.put("version", dev.version);
                found.put("port", dev.port);
                return found.toJSONString().getBytes(StandardCharsets.UTF_8);
            case SHARE_BLOCK:
                return frame(dev, payload);
            case AUTH:
            case SHARE_URL:
                JSONObject msg = JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
                if (msg == null || !dev.mac.equals(msg.getString("mac"))) {
                    return null;
                }
                if (type == AUTH) {
                    dev.auth = msg.toJSONString();
                } else {
                    dev.url = msg.getString("url");
                }
                return "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    /**
     * A share frame: message id (4 bytes), data length (2), 0 (2), frame count (2), index (2), the
     * text. The app sends the frames it has no bit for in order, then reads one answer: the first
     * copy of a frame after which none is missing is answered with the message id, the length of
     * the bits (2), 0 (2) and a bit per frame held.
     */
    private static byte[] frame(Device dev, byte[] p) {
        int count = (p[8] & 0xFF) | (p[9] & 0xFF) << 8;
        int index = (p[10] & 0xFF) | (p[11] & 0xFF) << 8;
        int msgId = (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24;
        String[] frames = dev.mFrames.computeIfAbsent(msgId, k -> new String[count]);
        if (index >= frames.length || frames[index] != null) {
            return null;
        }
        frames[index] = new String(p, 12, ((p[4] & 0xFF) | (p[5] & 0xFF) << 8) - 4, StandardCharsets.UTF_8);
        byte[] ack = new byte[8 + (count + 7) / 8];
        System.arraycopy(p, 0, ack, 0, 4);
        ack[4] = (byte) (ack.length - 8);
        ack[5] = (byte) ((ack.length - 8) >> 8);
        boolean all = true;
        boolean last = true;
        for (int i = 0; i < count; i++) {
            if (frames[i] != null) {
                ack[8 + i / 8] |= (byte) (1 << (i % 8));
            }
            all &= frames[i] != null;
            last &= frames[i] != null || i < index;
        }
        if (all) {
            dev.data = String.join("", frames);
        }
        return last ? ack : null;
    }
}
