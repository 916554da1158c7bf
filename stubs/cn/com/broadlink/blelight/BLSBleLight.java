package cn.com.broadlink.blelight;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.bean.BLEGatewayConfigInfo;
import cn.com.broadlink.blelight.bean.BLERoomSceneInfo;
import cn.com.broadlink.blelight.bean.SimpleCallback;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.interfaces.OnDevScanCallback;
import cn.com.broadlink.blelight.interfaces.OnGatewayConfigCallback;
import cn.com.broadlink.blelight.interfaces.OnWorkTimeCallback;
import cn.com.broadlink.blelight.util.EAppUtils;
import cn.com.broadlink.blelight.util.EConvertUtils;
import lan.LanDevices;

/**
 * Stand-in for the BLE mesh SDK: no radio. Every command the app sends is logged in {@link #SENT};
 * what a device, group, scene or panel key was set to is kept in the maps below and read back from
 * there; devices in {@link #DEVICES} answer each command with a heartbeat (address, room group,
 * version) while the receive service runs; a scan finds the devices put in {@link #SCAN_LIST}, each
 * reporting its version, or {@link #DEFAULT_VERSION} when the list gives it none. A device command
 * is also handed to the LAN devices' stand-in ({@link LanDevices}), where a LAN gateway set to UDP
 * server mode joins the network.
 * Light commands: byte 0 is 0x80 for on plus the brightness (0..127); other channels put a
 * channel byte first (1 colour part, 2 all parts, 3 cold, 4 warm, 5 cold and warm, 6 night light).
 */
public class BLSBleLight {

    /** Every command sent, in order, e.g. "controlWithDevice 5 80ff". */
    public static final List<String> SENT = new CopyOnWriteArrayList<>();
    /** The mesh devices, by short address. */
    public static final Map<Integer, BLEDeviceInfo> DEVICES = new ConcurrentHashMap<>();
    /** Devices waiting to be added; a scan finds them. */
    public static final List<BLEDeviceInfo> SCAN_LIST = new CopyOnWriteArrayList<>();
    /** Last command (hex) set on a device ("addr"), a group ("g" + id) or a temporary group ("t" + id). */
    public static final Map<String, String> STATE = new ConcurrentHashMap<>();
    /** Fixed groups: group id to member addresses. */
    public static final Map<Integer, Set<Integer>> FIXED_GROUPS = new ConcurrentHashMap<>();
    /** Room scenes: scene id to scene. */
    public static final Map<Integer, BLERoomSceneInfo> ROOM_SCENES = new ConcurrentHashMap<>();
    /** Panel keys and device scene slots: "addr:key" or "addr:s" + scene id, to what is bound there. */
    public static final Map<String, String> BINDINGS = new ConcurrentHashMap<>();
    /** Settings written to a device: "addr:name" to value. */
    public static final Map<String, Integer> SETTINGS = new ConcurrentHashMap<>();

    /** Firmware version of a found device that was put in the scan list without one: no functions. */
    public static final String DEFAULT_VERSION = "1.1.0.1";

    static final int FIXED_GROUP_FIRST = 1;
    static final int FIXED_GROUP_LAST = 250;
    static final int MS_PER_ADDR = 50;

    private static final Set<Integer> sHandedOut = new TreeSet<>();
    private static volatile boolean sReceiving;
    private static volatile boolean sNeedRemoteCtrl = true;
    private static volatile boolean sShowDialogWhenPermInvalid;
    private static volatile String sServerHost;
    private static volatile String sServerLicense;
    private static volatile OnDevHeartBeatCallback sHeartBeatCallback;
    private static volatile OnDevScanCallback sScanCallback;
    private static volatile OnWorkTimeCallback sWorkTimeCallback;
    private static volatile SimpleCallback<?> sTimerCallback;

    public static void init(Context context, boolean debug) {
        EAppUtils.init(context);
        record("init", -1, String.valueOf(debug));
    }

    public static void setShowDialogWhenPermInvalid(boolean show) {
        sShowDialogWhenPermInvalid = show;
    }

    /** Whether the app holds the Bluetooth permissions the mesh needs. */
    public static boolean checkPermission() {
        Context app = EAppUtils.getApp();
        if (app == null) {
            return false;
        }
        String[] perms = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}
                : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION};
        for (String perm : perms) {
            if (app.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void setServerInfo(String host, String license) {
        sServerHost = host;
        sServerLicense = license;
    }

    public static void setNeedRemoteCtrl(boolean need) {
        sNeedRemoteCtrl = need;
    }

    public static boolean startBleReceiveService() {
        sReceiving = true;
        deliverScan();
        return true;
    }

    public static void stopBleReceiveServiceDelay() {
        sReceiving = false;
    }

    public static void setOnHeartBeatCallback(OnDevHeartBeatCallback callback) {
        sHeartBeatCallback = callback;
    }

    public static void setOnDevScanCallback(OnDevScanCallback callback) {
        sScanCallback = callback;
        deliverScan();
    }

    public static void setOnWorkTimeCallback(OnWorkTimeCallback callback) {
        sWorkTimeCallback = callback;
    }

    public static OnWorkTimeCallback getOnWorkTimeCallback() {
        return sWorkTimeCallback;
    }

    /** Holds the callback of the gateway timer call under way (GatewayTimerHelper). */
    public static void setOnTimerCallback(SimpleCallback<?> callback) {
        sTimerCallback = callback;
    }

    // ---- devices ----

    public static void initDeviceList(List<BLEDeviceInfo> list, boolean append) {
        if (!append) {
            DEVICES.clear();
        }
        for (BLEDeviceInfo dev : list) {
            DEVICES.put(dev.addr, dev);
        }
    }

    public static void modifyDeviceInfo(BLEDeviceInfo dev) {
        DEVICES.put(dev.addr, dev);
    }

    public static void removeAllDevice() {
        DEVICES.clear();
    }

    public static BLEDeviceInfo queryDeviceInfoWithDid(String did) {
        for (BLEDeviceInfo dev : DEVICES.values()) {
            if (did != null && (did.equals(dev.did) || did.equals(dev.wifiDid))) {
                return dev;
            }
        }
        return null;
    }

    public static void updateOnlineState(String did, int state) {
        BLEDeviceInfo dev = queryDeviceInfoWithDid(did);
        if (dev != null) {
            dev.onlineState = state;
        }
    }

    /** The lowest address no device holds and none was handed out since the last reset; -1 when all are taken. */
    public static synchronized int generateOneDeviceAddr(boolean is4096) {
        int last = is4096 ? 4095 : 255;
        for (int addr = 1; addr < last; addr++) {
            if (!DEVICES.containsKey(addr) && !sHandedOut.contains(addr)) {
                sHandedOut.add(addr);
                return addr;
            }
        }
        return -1;
    }

    /** Forgets the addresses handed out, so only the devices' own addresses count as taken. */
    public static synchronized void resetAddressQueue() {
        sHandedOut.clear();
    }

    // ---- single device and group control ----

    public static boolean controlWithDevice(int addr, String cmd) {
        return controlWithDevice(addr, cmd, 0);
    }

    public static boolean controlWithDevice(int addr, String cmd, int delayMs) {
        STATE.put(String.valueOf(addr), cmd);
        LanDevices.configured(DEVICES.get(addr), cmd);
        return send(addr, "controlWithDevice", cmd);
    }

    public static boolean passThroughControlWithAddr(int addr, String cmd, boolean needAck, boolean repeat) {
        STATE.put(String.valueOf(addr), cmd);
        return send(addr, "passThroughControlWithAddr", cmd);
    }

    public static boolean groupControlWithType(int devType, int groupId, String cmd) {
        STATE.put("g" + groupId, cmd);
        record("groupControlWithType", groupId, devType + " " + cmd);
        Set<Integer> members = FIXED_GROUPS.get(groupId);
        if (members != null) {
            for (int addr : members) {
                STATE.put(String.valueOf(addr), cmd);
                heartbeat(addr);
            }
        }
        return true;
    }

    /** A temporary group id for the given addresses (one above the fixed-group range); -1 for none. */
    public static int broadcastTempGroupId(int[] addrs) {
        if (addrs == null || addrs.length == 0) {
            return -1;
        }
        int tempId = FIXED_GROUP_LAST + 1;
        Set<Integer> members = new TreeSet<>();
        for (int addr : addrs) {
            members.add(addr);
        }
        FIXED_GROUPS.put(tempId, members);
        record("broadcastTempGroupId", tempId, members.toString());
        return tempId;
    }

    public static boolean setGroupAddrWithDevice(int addr, int roomId) {
        BLEDeviceInfo dev = DEVICES.get(addr);
        if (dev != null) {
            dev.groupId = roomId;
        }
        return send(addr, "setGroupAddrWithDevice", String.valueOf(roomId));
    }

    public static boolean controlSetBackLight(int addr, int value) {
        SETTINGS.put(addr + ":backLight", value);
        return send(addr, "controlSetBackLight", String.valueOf(value));
    }

    public static boolean controlClearRm(int addr) {
        return send(addr, "controlClearRm", "");
    }

    public static boolean controlSetSensorRecoverTime(int addr, int seconds) {
        SETTINGS.put(addr + ":sensorRecoverTime", seconds);
        return send(addr, "controlSetSensorRecoverTime", String.valueOf(seconds));
    }

    public static boolean controlSetGatewayUdpParam(int addr, int mode, int port, int ip) {
        return BLEFastconHelper.getInstance().controlSetGatewayUdpParam(0, addr, mode, port, ip, true);
    }

    public static void controlSetAlexaState(int addr, int state) {
        SETTINGS.put(addr + ":alexa", state);
        send(addr, "controlSetAlexaState", String.valueOf(state));
    }

    /** The device answers with the voice-assistant state last set on it. */
    public static void controlQueryAlexaState(int addr) {
        send(addr, "controlQueryAlexaState", "");
        Integer state = SETTINGS.get(addr + ":alexa");
        if (state != null && DEVICES.containsKey(addr)) {
            BLEFastconHelper.getInstance().answerAlexaState(addr, state);
        }
    }

    // ---- fixed groups ----

    /** The fixed group ids: all of them, or (onlyFree) those holding no members. */
    public static int[] getFixedGroupIdPool(boolean onlyFree) {
        List<Integer> ids = new ArrayList<>();
        for (int id = FIXED_GROUP_FIRST; id <= FIXED_GROUP_LAST; id++) {
            if (!onlyFree || !FIXED_GROUPS.containsKey(id)) {
                ids.add(id);
            }
        }
        int[] ret = new int[ids.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ids.get(i);
        }
        return ret;
    }

    /** Puts the addresses into the group; returns the ms the broadcast takes, -1 for no address. */
    public static int generateFixedGroupWithGroupId(int groupId, int[] addrs) {
        if (addrs == null || addrs.length == 0) {
            return -1;
        }
        Set<Integer> members = new TreeSet<>();
        for (int addr : addrs) {
            members.add(addr);
        }
        FIXED_GROUPS.put(groupId, members);
        record("generateFixedGroupWithGroupId", groupId, members.toString());
        return addrs.length * MS_PER_ADDR;
    }

    /** Takes removeAddrs out of the group, which keeps remainAddrs; returns the ms the broadcast takes. */
    public static int removeFixGroupWithGroupId(int groupId, int[] removeAddrs, int[] remainAddrs) {
        if (removeAddrs == null || removeAddrs.length == 0) {
            return -1;
        }
        Set<Integer> members = new TreeSet<>();
        if (remainAddrs != null) {
            for (int addr : remainAddrs) {
                members.add(addr);
            }
        }
        for (int addr : removeAddrs) {
            members.remove(addr);
        }
        if (members.isEmpty()) {
            FIXED_GROUPS.remove(groupId);
        } else {
            FIXED_GROUPS.put(groupId, members);
        }
        record("removeFixGroupWithGroupId", groupId, members.toString());
        return removeAddrs.length * MS_PER_ADDR;
    }

    // ---- scenes ----

    /** A free scene id of the room (room id in the high bits, 1..255 below); -1 when the room is full. */
    public static int generateOneRoomSceneIdWithRoomId(int roomId) {
        for (int n = 1; n < 256; n++) {
            int id = ((roomId & 0xFFFF) << 8) | n;
            if (!ROOM_SCENES.containsKey(id)) {
                return id;
            }
        }
        return -1;
    }

    public static void addRoomScene(BLERoomSceneInfo scene) {
        ROOM_SCENES.put(scene.sceneId, scene);
        record("addRoomScene", scene.groupId, scene.sceneId + " " + scene.command);
    }

    public static void removeRoomScene(int sceneId) {
        ROOM_SCENES.remove(sceneId);
        record("removeRoomScene", -1, String.valueOf(sceneId));
    }

    public static boolean controlRoomSceneAddFixGroup(int groupId, int devType, int sceneId, byte[] cmd) {
        String hex = EConvertUtils.bytes2HexStr(cmd);
        BINDINGS.put("g" + groupId + ":s" + sceneId, hex);
        record("controlRoomSceneAddFixGroup", groupId, devType + " " + sceneId + " " + hex);
        return true;
    }

    public static boolean roomSceneAddWithDeviceAddr(int addr, int sceneId, String cmd, int timeoutMs) {
        BINDINGS.put(addr + ":s" + sceneId, String.valueOf(cmd));
        return send(addr, "roomSceneAddWithDeviceAddr", sceneId + " " + cmd);
    }

    public static boolean roomSceneDeleteWithDeviceAddr(int addr, int sceneId) {
        BINDINGS.remove(addr + ":s" + sceneId);
        return send(addr, "roomSceneDeleteWithDeviceAddr", String.valueOf(sceneId));
    }

    public static boolean roomSceneAddWithPannelAddr(int addr, int key, int sceneId) {
        BINDINGS.put(addr + ":" + key, "scene " + sceneId);
        return send(addr, "roomSceneAddWithPannelAddr", key + " " + sceneId);
    }

    public static boolean roomSceneAddWithPannelAddr(int addr, int key, String cmd) {
        BINDINGS.put(addr + ":" + key, "cmd " + cmd);
        return send(addr, "roomSceneAddWithPannelAddr", key + " " + cmd);
    }

    public static boolean pannelSceneDeleteWithShortAddr(int addr, int sceneId, int key) {
        BINDINGS.remove(addr + ":" + key);
        return send(addr, "pannelSceneDeleteWithShortAddr", key + " " + sceneId);
    }

    public static boolean resetSceneCmd2Panel(int addr, int key) {
        BINDINGS.remove(addr + ":" + key);
        return send(addr, "resetSceneCmd2Panel", String.valueOf(key));
    }

    public static boolean supperPanelBindWithAddr(int addr, int key, int sceneId) {
        BINDINGS.put(addr + ":" + key, "scene " + sceneId);
        return send(addr, "supperPanelBindWithAddr", key + " " + sceneId);
    }

    /** Binds a panel key to a device; returns the scene id the panel keeps for it. */
    public static int supperPanelBindWithAddr(int addr, int key, int roomId, int devAddr, int devType, String cmd) {
        int sceneId = BLEFastconHelper.genSceneId(key, BLEFastconHelper.getGroupKindByDevType(devType), devAddr);
        BINDINGS.put(addr + ":" + key, "dev " + devAddr + " " + cmd);
        send(addr, "supperPanelBindWithAddr", key + " " + roomId + " " + devAddr + " " + devType + " " + cmd);
        return sceneId;
    }

    /** Binds a panel key to a group; returns the scene id the panel keeps for it. */
    public static int supperPanelBindWithAddr(int addr, int key, int groupId, int kind) {
        int sceneId = BLEFastconHelper.genSceneId(key, kind, groupId);
        BINDINGS.put(addr + ":" + key, "group " + groupId);
        send(addr, "supperPanelBindWithAddr", key + " " + groupId + " " + kind);
        return sceneId;
    }

    public static int supperPanelUnBindWithDev(int addr, int key, int roomId, int devAddr, int devType) {
        BINDINGS.remove(addr + ":" + key);
        send(addr, "supperPanelUnBindWithDev", key + " " + roomId + " " + devAddr + " " + devType);
        return BLEFastconHelper.genSceneId(key, BLEFastconHelper.getGroupKindByDevType(devType), devAddr);
    }

    public static int supperPanelUnBindWithGroup(int addr, int groupId, int key, int kind) {
        BINDINGS.remove(addr + ":" + key);
        send(addr, "supperPanelUnBindWithGroup", key + " " + groupId + " " + kind);
        return BLEFastconHelper.genSceneId(key, kind, groupId);
    }

    // ---- gateway Wi-Fi configuration ----

    /**
     * The gateway at the address joins the network when it is a mesh device with a Wi-Fi did set:
     * it answers with that did and its token; otherwise the call times out after timeoutMs.
     */
    public static void startGatewayConfigWithAddress(final int addr, BLEGatewayConfigInfo info, final long timeoutMs,
                                                     final OnGatewayConfigCallback callback) {
        record("startGatewayConfigWithAddress", addr, info.ssid + " " + info.hostId);
        final BLEDeviceInfo dev = DEVICES.get(addr);
        sGatewayConfig = new Thread(new Runnable() {
            @Override
            public void run() {
                if (dev != null && dev.wifiDid != null) {
                    callback.onConfigResult(0, dev.wifiDid, dev.token);
                    return;
                }
                try {
                    Thread.sleep(timeoutMs);
                    callback.onTimeout();
                } catch (InterruptedException e) {
                    callback.onStopped();
                }
            }
        });
        sGatewayConfig.start();
    }

    private static volatile Thread sGatewayConfig;

    public static void stopGatewayConfig() {
        record("stopGatewayConfig", -1, "");
        Thread t = sGatewayConfig;
        if (t != null) {
            t.interrupt();
        }
    }

    // ---- command builders ----

    private static int pwrBri(boolean on, int bri) {
        return (on ? 0x80 : 0) | (bri & 0x7F);
    }

    private static String cmd(int... bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) bytes[i];
        }
        return EConvertUtils.bytes2HexStr(out);
    }

    public static String generateLightCommandWithState(boolean on, int bri) {
        return cmd(pwrBri(on, bri));
    }

    public static String generateLightCommandPwrWithBri(boolean on, int bri) {
        return cmd(pwrBri(on, bri));
    }

    public static String generateBatchLightCommandWithState(boolean on, int bri) {
        return cmd(pwrBri(on, bri));
    }

    public static String generateBatchLightCommandWithState(boolean on) {
        return cmd(pwrBri(on, 0));
    }

    public static String generateComposeCommandWithState(boolean on, int bri) {
        return cmd(1, pwrBri(on, bri));
    }

    public static String generateComposeCommandWithState(boolean on) {
        return cmd(1, pwrBri(on, 0));
    }

    public static String generateComposeCommandWithState(int r, int g, int b) {
        return cmd(1, 0x80, b, r, g);
    }

    public static String generateLightAllCommandWithState(boolean on) {
        return cmd(2, pwrBri(on, 0));
    }

    public static String generateDimmingLightColdOn(int bri) {
        return cmd(3, pwrBri(true, bri));
    }

    public static String generateDimmingLightWarmOn(int bri) {
        return cmd(4, pwrBri(true, bri));
    }

    public static String generateDimmingLightColdWarmOn(int bri) {
        return cmd(5, pwrBri(true, bri));
    }

    public static String generateNILightStatus(boolean on) {
        return cmd(6, pwrBri(on, 0));
    }

    // ---- shared by the helpers ----

    /** Logs a command to a device (and, in remote debug mode, its copy through the gateway) and lets the device answer with a heartbeat. */
    public static boolean send(int addr, String name, String args) {
        record(name, addr, args);
        if (sNeedRemoteCtrl && BLEFastconHelper.getInstance().isGatewayRemoteDebugMode()) {
            record("remote " + name + "@" + sServerHost, addr, args);
        }
        heartbeat(addr);
        return true;
    }

    public static void record(String name, int addr, String args) {
        SENT.add(name + " " + addr + " " + args);
    }

    /** The device at the address, if it is in the mesh, answers with its address, room and version. */
    public static void heartbeat(int addr) {
        BLEDeviceInfo dev = DEVICES.get(addr);
        OnDevHeartBeatCallback callback = sHeartBeatCallback;
        if (dev != null && callback != null && (sReceiving || BLEFastconHelper.getInstance().isGatewayRemoteDebugMode())) {
            callback.onCallback(dev.addr, dev.groupId, dev.version);
        }
    }

    /** Hands the devices of the scan list to the scan callback while the receive service runs. */
    public static void deliverScan() {
        OnDevScanCallback callback = sScanCallback;
        if (callback != null && sReceiving) {
            for (BLEDeviceInfo dev : SCAN_LIST) {
                if (dev.version == null || dev.version.isEmpty()) {
                    dev.version = DEFAULT_VERSION;
                }
                callback.onCallback(dev);
            }
        }
    }
}
