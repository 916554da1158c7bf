package cn.com.broadlink.blelight.helper;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.bean.BLERadar24GAllInfo;
import cn.com.broadlink.blelight.bean.BLEWorkTimeInfo;
import cn.com.broadlink.blelight.bean.BLEWorkTimerAllInfo;
import cn.com.broadlink.blelight.interfaces.On24gWorkTimeCallback;
import cn.com.broadlink.blelight.interfaces.OnAlexaStateCallback;
import cn.com.broadlink.blelight.interfaces.OnDevStateCallback;
import cn.com.broadlink.blelight.interfaces.OnDevUploadCallback;
import cn.com.broadlink.blelight.interfaces.OnWorkTimeCallback;
import cn.com.broadlink.blelight.jni.BLEUtil;
import cn.com.broadlink.blelight.util.EConvertUtils;
import cn.com.broadlink.blelight.util.EEncryptUtils;

/**
 * Stand-in for the BLE mesh SDK's command helper: device kinds by type, gateway command payloads,
 * and the device settings, schedules and bindings the app writes, kept in BLSBleLight's maps and
 * read back from there. Payload: byte 0 low nibble = address bits 8..11; bytes 1..3 a sequence
 * number; byte 4 = length (high nibble) and kind (low nibble: 2 device, 3 group, 0x0B scene);
 * then address low byte (device), type (2 bytes, little endian) and group (group), or scene id
 * (3 bytes, big endian); then the command.
 */
public class BLEFastconHelper {

    /** Device kind of each type ("light", "curtain", "socket", "panel", "relayPanel", "sensor",
     *  "ac", "smartPad", "beacon", "qmLight"): every type the app routes on, as the mesh reports it. */
    public static final Map<Integer, String> TYPE_KIND = new ConcurrentHashMap<>();

    static {
        // 0xADC3 the camp lamp
        for (int t : new int[]{0xA82A, 0xA829, 0xA82B, 0xA8A0, 0xA8A1, 0xAAE1, 0xAAEF, 0xAC1C, 0xAE39, 0xACCB, 0xAABD, 0xAAEA, 0xADCD, 0xADCF, 0xADC3, 0xAF87}) {
            TYPE_KIND.put(t, "light");
        }
        // door, motion (2), water, temperature and humidity, alarm, air
        for (int t : new int[]{0xA9F1, 0xA9FC, 0xAB20, 0xAB0F, 0xABAF, 0xACAF, 0xAE3B}) {
            TYPE_KIND.put(t, "sensor");
        }
        // key panels of 6, 3 and 8 keys
        for (int t : new int[]{0xA9C3, 0xA9C5, 0xA9C6, 0xA9C7, 0xAAD5, 0xAAD6}) {
            TYPE_KIND.put(t, "panel");
        }
        // relay panels of 4 and 2 keys
        for (int t : new int[]{0xA9D0, 0xA9D1, 0xA9D2, 0xAAA0}) {
            TYPE_KIND.put(t, "relayPanel");
        }
        for (int t : new int[]{0xA9FE, 0xACA7, 0xACB3}) {
            TYPE_KIND.put(t, "smartPad");
        }
        TYPE_KIND.put(0xA9EB, "curtain");
        TYPE_KIND.put(0xAC51, "curtain");
        TYPE_KIND.put(0xA9D8, "socket");
        TYPE_KIND.put(0xAAEC, "ac");
        TYPE_KIND.put(0xAB8F, "ac");
        TYPE_KIND.put(0xAE40, "qmLight"); // the radar light, whose type the app never names
    }

    private static final BLEFastconHelper INSTANCE = new BLEFastconHelper();

    /** Schedules written to devices, by address. */
    public static final Map<Integer, BLEWorkTimerAllInfo> WORK_TIMERS = new ConcurrentHashMap<>();
    public static final Map<Integer, BLERadar24GAllInfo> RADAR_TIMERS = new ConcurrentHashMap<>();
    /** Short addresses the app gave devices, by did. */
    public static final Map<String, Integer> SHORT_ADDRS = new ConcurrentHashMap<>();
    /** Packages the gateway relayed to the app (gateway did, hex). */
    public static final List<String> RECEIVED = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static int sSendRepeat;
    private static int sSendTimeoutMs;

    private volatile boolean mRemoteDebug;
    private volatile boolean mRemoteDebugSendBLE;
    private volatile boolean mCheckPermBeforeSendCmd;
    private int mSeq;
    private int[] mFftAddrs;
    private int mFftGroup = -1;
    private boolean mFftReversed;
    private volatile OnDevStateCallback mStateCallback;
    private volatile OnDevUploadCallback mUploadCallback;
    private volatile OnAlexaStateCallback mAlexaCallback;
    private volatile On24gWorkTimeCallback m24gCallback;

    public static BLEFastconHelper getInstance() {
        return INSTANCE;
    }

    public static void setSendParam(int repeat, int timeoutMs) {
        sSendRepeat = repeat;
        sSendTimeoutMs = timeoutMs;
    }

    // ---- device kinds ----

    private static boolean isKind(int type, String kind) {
        return kind.equals(TYPE_KIND.get(type));
    }

    public static boolean isLight(int type) {
        return isKind(type, "light");
    }

    public static boolean isCurtain(int type) {
        return isKind(type, "curtain");
    }

    public static boolean isSocket(int type) {
        return isKind(type, "socket");
    }

    public static boolean isPanel(int type) {
        return isKind(type, "panel");
    }

    public static boolean isRelayPanel(int type) {
        return isKind(type, "relayPanel");
    }

    public static boolean isSensor(int type) {
        return isKind(type, "sensor");
    }

    public static boolean isAc(int type) {
        return isKind(type, "ac");
    }

    public static boolean isSmartPad(int type) {
        return isKind(type, "smartPad");
    }

    public static boolean isBeaconDev(int type) {
        return isKind(type, "beacon");
    }

    public static boolean isQMLight(int type) {
        return isKind(type, "qmLight");
    }

    /** Group kind of a device type: 1 lights, 2 curtains, 0 others. */
    public static int getGroupKindByDevType(int type) {
        return isLight(type) ? 1 : isCurtain(type) ? 2 : 0;
    }

    /** A 24-bit scene id: prefix (8 bits), kind (4 bits), address or group (12 bits). */
    public static int genSceneId(int prefix, int kind, int addr) {
        return ((prefix & 0xFF) << 16) | ((kind & 0x0F) << 12) | (addr & 0x0FFF);
    }

    // ---- modes and settings ----

    public boolean isGatewayRemoteDebugMode() {
        return mRemoteDebug;
    }

    public boolean isGatewayRemoteDebugModeSendBLE() {
        return mRemoteDebug && mRemoteDebugSendBLE;
    }

    public void setGatewayRemoteDebugMode(boolean on) {
        mRemoteDebug = on;
    }

    /** Whether commands in remote debug mode also go out over BLE. */
    public void setGatewayRemoteDebugModeSendBLE(boolean sendBLE) {
        mRemoteDebugSendBLE = sendBLE;
    }

    public void setCheckPermBeforeSendCmd(boolean check) {
        mCheckPermBeforeSendCmd = check;
    }

    public void dismissPermDialog() {
        BLSBleLight.record("dismissPermDialog", -1, "");
    }

    public boolean broadcastAppTimeSync(boolean repeat) {
        if (mCheckPermBeforeSendCmd && !BLSBleLight.checkPermission()) {
            return false;
        }
        BLSBleLight.record("broadcastAppTimeSync", -1, String.valueOf(System.currentTimeMillis() / 1000));
        return true;
    }

    public void initAddressQueueWithDevList() {
        BLSBleLight.resetAddressQueue();
    }

    public void initAddressQueueWithDevList4096() {
        BLSBleLight.resetAddressQueue();
    }

    public void startScanBLEDevices() {
        BLSBleLight.startBleReceiveService();
    }

    public void startCloseBLETimer() {
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    public void setOnDevStateCallback(OnDevStateCallback callback) {
        mStateCallback = callback;
    }

    public void setOnDevUploadCallback(OnDevUploadCallback callback) {
        mUploadCallback = callback;
    }

    public void setOnAlexaStateCallback(OnAlexaStateCallback callback) {
        mAlexaCallback = callback;
    }

    public void setOn24gTimeCallback(On24gWorkTimeCallback callback) {
        m24gCallback = callback;
    }

    /** The device's answer to BLSBleLight.controlQueryAlexaState. */
    public void answerAlexaState(int addr, int state) {
        OnAlexaStateCallback callback = mAlexaCallback;
        if (callback != null) {
            callback.onCallback(addr, state);
        }
    }

    /** Each mesh device that was set to a state answers with it. */
    public boolean queryDeviceStatusWithAddrs(int[] addrs, byte mask) {
        for (int addr : addrs) {
            BLSBleLight.record("queryDeviceStatusWithAddrs", addr, String.valueOf(mask));
            String state = BLSBleLight.STATE.get(String.valueOf(addr));
            BLEDeviceInfo dev = BLSBleLight.DEVICES.get(addr);
            OnDevStateCallback callback = mStateCallback;
            if (dev != null && state != null && callback != null) {
                callback.onCallback(addr, dev.onlineState, EConvertUtils.hexStr2Bytes(state));
            }
        }
        return true;
    }

    /**
     * A package the gateway relayed: bytes 0..1 are the sender's address (big endian), the rest
     * its data. A beacon's data goes to the upload callback, any other device's to the state
     * callback.
     */
    public void parseReceivePackage(String gatewayDid, byte[] data) {
        RECEIVED.add(gatewayDid + " " + EConvertUtils.bytes2HexStr(data));
        if (data == null || data.length < 2) {
            return;
        }
        int addr = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        byte[] body = Arrays.copyOfRange(data, 2, data.length);
        BLEDeviceInfo dev = BLSBleLight.DEVICES.get(addr);
        OnDevUploadCallback upload = mUploadCallback;
        OnDevStateCallback state = mStateCallback;
        if (dev != null && isBeaconDev(dev.type) && upload != null) {
            upload.onCallback(String.valueOf(addr), EConvertUtils.bytes2HexStr(body));
        } else if (dev != null && state != null) {
            state.onCallback(addr, dev.onlineState, body);
        }
        BLSBleLight.heartbeat(addr);
    }

    // ---- device and group commands ----

    /** The device with the did (found by a scan, or already in the mesh) takes the address. */
    public boolean controlSetShortAddr(String did, int addr) {
        SHORT_ADDRS.put(did, addr);
        BLEDeviceInfo found = null;
        for (BLEDeviceInfo dev : BLSBleLight.SCAN_LIST) {
            if (dev.did != null && dev.did.equals(did)) {
                found = dev;
            }
        }
        if (found != null) {
            BLSBleLight.SCAN_LIST.remove(found);
        } else {
            found = BLSBleLight.queryDeviceInfoWithDid(did);
            if (found != null) {
                BLSBleLight.DEVICES.remove(found.addr);
            }
        }
        if (found != null) {
            found.addr = addr;
            BLSBleLight.DEVICES.put(addr, found);
        }
        return BLSBleLight.send(addr, "controlSetShortAddr", did);
    }

    public boolean controlSetGroupAddr(int addr, int roomId) {
        return BLSBleLight.setGroupAddrWithDevice(addr, roomId);
    }

    public boolean controlTrigOta(int addr, String version, int type, boolean repeat, boolean remote) {
        return BLSBleLight.send(addr, "controlTrigOta", version + " " + type);
    }

    public boolean controlSensorGroupSet(int mainAddr, int addr, int op, int seconds, boolean repeat, boolean remote) {
        BLSBleLight.BINDINGS.put(mainAddr + ":sensor" + addr, op + " " + seconds);
        return BLSBleLight.send(mainAddr, "controlSensorGroupSet", addr + " " + op + " " + seconds);
    }

    public boolean controlVirDevBind(int addr, int key, int virAddr, int roomId) {
        BLSBleLight.BINDINGS.put(addr + ":" + key, "virDev " + virAddr + " " + roomId);
        return BLSBleLight.send(addr, "controlVirDevBind", key + " " + virAddr + " " + roomId);
    }

    public boolean controlVirDevUnBind(int addr, int virAddr) {
        for (Map.Entry<String, String> e : BLSBleLight.BINDINGS.entrySet()) {
            if (e.getKey().startsWith(addr + ":") && e.getValue().startsWith("virDev " + virAddr + " ")) {
                BLSBleLight.BINDINGS.remove(e.getKey());
            }
        }
        return BLSBleLight.send(addr, "controlVirDevUnBind", String.valueOf(virAddr));
    }

    public boolean controlSetGroupMainDev(int addr, int group, boolean main, boolean repeat, boolean remote) {
        BLSBleLight.SETTINGS.put(addr + ":mainGroup" + group, main ? 1 : 0);
        return BLSBleLight.send(addr, "controlSetGroupMainDev", group + " " + main);
    }

    /** type 0 addresses a device, 1 a group (addr is then the group). */
    public boolean controlSetGatewayUdpParam(int type, int addr, int mode, int port, int ip, boolean remote) {
        BLSBleLight.SETTINGS.put(addr + ":udpMode", mode);
        BLSBleLight.SETTINGS.put(addr + ":udpPort", port);
        BLSBleLight.SETTINGS.put(addr + ":udpIp", ip);
        return BLSBleLight.send(addr, "controlSetGatewayUdpParam", mode + " " + port + " " + ip);
    }

    private boolean setting(int type, int addrOrGroup, String name, int value) {
        String target = type == 0 ? String.valueOf(addrOrGroup) : "g" + addrOrGroup;
        BLSBleLight.SETTINGS.put(target + ":" + name, value);
        return BLSBleLight.send(type == 0 ? addrOrGroup : -1, name, target + " " + value);
    }

    public boolean controlLightSlowRise(int type, int devType, int addrOrGroup, int seconds, boolean repeat, boolean remote) {
        return setting(type, addrOrGroup, "slowRise", seconds);
    }

    public boolean controlLightPwrCut(int type, int addrOrGroup, int mode, boolean repeat, boolean remote) {
        return setting(type, addrOrGroup, "pwrCut", mode);
    }

    public boolean controlLightCfgLock(int type, int addrOrGroup, boolean lock, boolean repeat, boolean remote) {
        return setting(type, addrOrGroup, "cfgLock", lock ? 1 : 0);
    }

    public boolean controlLightScene(int addr, int speed, byte[] mode) {
        String cmd = EConvertUtils.bytes2HexStr(mode);
        BLSBleLight.STATE.put(String.valueOf(addr), cmd);
        return BLSBleLight.send(addr, "controlLightScene", speed + " " + cmd);
    }

    public boolean controlLightGroupScene(int roomId, int speed, byte[] mode) {
        String cmd = EConvertUtils.bytes2HexStr(mode);
        BLSBleLight.STATE.put("g" + roomId, cmd);
        BLSBleLight.record("controlLightGroupScene", roomId, speed + " " + cmd);
        return true;
    }

    // ---- schedules ----

    public boolean controlParkWorkTimerSet(BLEWorkTimerAllInfo info) {
        WORK_TIMERS.put(info.addr, info);
        return BLSBleLight.send(info.addr, "controlParkWorkTimerSet", JSON.toJSONString(info));
    }

    /** The device answers with the schedule it holds: the one last written to it, or two unset spans. */
    public boolean controlParkWorkTimerGet(int addr) {
        BLSBleLight.send(addr, "controlParkWorkTimerGet", "");
        if (!WORK_TIMERS.containsKey(addr) && BLSBleLight.DEVICES.containsKey(addr)) {
            BLEWorkTimerAllInfo empty = new BLEWorkTimerAllInfo();
            empty.addr = addr;
            for (int i = 0; i < 2; i++) {
                BLEWorkTimeInfo span = new BLEWorkTimeInfo();
                span.index = i;
                empty.schedInfoList.add(span);
            }
            WORK_TIMERS.put(addr, empty);
        }
        BLEWorkTimerAllInfo info = WORK_TIMERS.get(addr);
        OnWorkTimeCallback callback = BLSBleLight.getOnWorkTimeCallback();
        if (info != null && callback != null) {
            callback.onCallback(0, info);
        }
        return true;
    }

    public boolean control24gWorkTimerSet(BLERadar24GAllInfo info) {
        RADAR_TIMERS.put(info.addr, info);
        return BLSBleLight.send(info.addr, "control24gWorkTimerSet", JSON.toJSONString(info));
    }

    /** The radar answers with the schedule last written to it. */
    public boolean control24gWorkTimerGet(int addr) {
        BLSBleLight.send(addr, "control24gWorkTimerGet", "");
        BLERadar24GAllInfo info = RADAR_TIMERS.get(addr);
        On24gWorkTimeCallback callback = m24gCallback;
        if (info != null && callback != null) {
            callback.onCallback(0, info);
        }
        return true;
    }

    // ---- music ----

    public void initFftParam(List<Integer> addrs, boolean reversed) {
        mFftAddrs = new int[addrs == null ? 0 : addrs.size()];
        for (int i = 0; i < mFftAddrs.length; i++) {
            mFftAddrs[i] = addrs.get(i);
        }
        mFftGroup = -1;
        mFftReversed = reversed;
    }

    public void initFftParam(int groupId, boolean reversed) {
        mFftAddrs = null;
        mFftGroup = groupId;
        mFftReversed = reversed;
    }

    /**
     * Fills out[0..7] with the levels (0..127) of eight frequency bands of a Visualizer FFT
     * (byte pairs of real and imaginary parts after the first two), lowest band first, or highest
     * first when initFftParam asked for reversed.
     */
    public void parseDataFromFft(byte[] fft, byte[] out) {
        int bins = fft == null ? 0 : fft.length / 2 - 1;
        int bands = Math.min(8, out.length);
        for (int band = 0; band < bands; band++) {
            int from = 1 + bins * band / bands;
            int to = 1 + bins * (band + 1) / bands;
            double sum = 0;
            for (int k = from; k < to; k++) {
                sum += Math.hypot(fft[2 * k], fft[2 * k + 1]);
            }
            int level = to > from ? (int) Math.min(127, sum / (to - from)) : 0;
            out[mFftReversed ? bands - 1 - band : band] = (byte) level;
        }
    }

    // ---- gateway payloads ----

    private synchronized String payload(int kind, int high, byte[] head, byte[] cmd, boolean forward) {
        byte[] body = cmd == null ? new byte[0] : cmd;
        byte[] out = new byte[5 + head.length + body.length];
        mSeq = (mSeq + 1) & 0xFFFFFF;
        out[0] = (byte) ((forward ? 0x10 : 0) | (high & 0x0F));
        out[1] = (byte) (mSeq >> 16);
        out[2] = (byte) (mSeq >> 8);
        out[3] = (byte) mSeq;
        out[4] = (byte) ((((head.length + body.length) & 0x0F) << 4) | kind);
        System.arraycopy(head, 0, out, 5, head.length);
        System.arraycopy(body, 0, out, 5 + head.length, body.length);
        return EConvertUtils.bytes2HexStr(out);
    }

    public String getSingleControlPayload(int addr, byte[] cmd) {
        return getSingleControlPayload(addr, cmd, false);
    }

    public String getSingleControlPayload(int addr, byte[] cmd, boolean forward) {
        return payload(0x02, addr >> 8, new byte[]{(byte) addr}, cmd, forward);
    }

    public String getGroupControlPayload(int groupId, int devType, byte[] cmd) {
        return getGroupControlPayload(groupId, devType, cmd, false);
    }

    public String getGroupControlPayload(int groupId, int devType, byte[] cmd, boolean forward) {
        return payload(0x03, groupId >> 8, new byte[]{(byte) devType, (byte) (devType >> 8), (byte) groupId}, cmd, forward);
    }

    public String getScenePayload(int sceneId) {
        return getScenePayload(sceneId, false);
    }

    public String getScenePayload(int sceneId, boolean forward) {
        return payload(0x0B, 0, new byte[]{(byte) (sceneId >> 16), (byte) (sceneId >> 8), (byte) sceneId}, null, forward);
    }

    /** The JSON the gateway's remote control takes: the payload behind a LAN header, in Base64. */
    public String getRemotePayload(String payloadHex) {
        byte[] body = EConvertUtils.hexStr2Bytes(payloadHex);
        if (body == null) {
            body = new byte[0];
        }
        byte[] packet = new byte[12 + body.length];
        synchronized (this) {
            mSeq = (mSeq + 1) & 0xFFFFFF;
        }
        BLEUtil.package_lan_cmd(GatewayRemoteCtrlHelper.MSG_TYPE_BLE_CMD, mSeq & 0xFF, body, body.length, packet);
        GatewayRemoteCtrlHelper.Payload payload = new GatewayRemoteCtrlHelper.Payload();
        payload.directive = new GatewayRemoteCtrlHelper.Directive();
        payload.directive.payload = new GatewayRemoteCtrlHelper.Data();
        payload.directive.payload.data = EEncryptUtils.base64Encode(packet);
        return JSON.toJSONString(payload);
    }
}
