package com.norvidor.ble.fastcon.light.helper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.AggBean;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.SceneNewBean;
import com.norvidor.ble.fastcon.light.bean.VRadarBean;
import com.norvidor.ble.fastcon.light.bean.VRadarSceneBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAcHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;


/**
 * The app's command layer over the BLE light SDK: the family's device and room lists, the
 * device-type checks the screens use, and the commands (single device, group, scene, music) they
 * send through BLSBleLight and BLEFastconHelper.
 */
public class BLEControlHelper {

    /** Group type the SDK addresses lights with. */
    public static final int TYPE_LIGHT_GROUP = 43050;
    public static final int TYPE_GATEWAY     = 0x274A;
    public static final int TYPE_AC          = 43756;
    public static final int TYPE_WATER_AC    = 0xAB8F;
    public static final int TYPE_FAN         = 44049;
    public static final int TYPE_SYNC_BIND   = 44063;
    public static final int TYPE_CAMERA      = 44082;
    public static final int TYPE_CURTAIN_ROT = 0xAC51;

    /** Command kinds, as DevCtrlActivity numbers them. */
    private static final int CTRL_COLOR = 0x01, CTRL_CW = 0x02, CTRL_PWR_AND_LIGHTNESS = 0x03, CTRL_PWR_ONLY = 0x04,
            CTRL_PWR_BOTH = 0x08, CTRL_COLD = 0x09, CTRL_WARM = 0x0A, CTRL_COLD_WARM = 0x0B, CTRL_NI_ON = 0x0C,
            CTRL_NI_OFF = 0x0D, CTRL_PWR_AND_LIGHTNESS_PURE = 0x10;

    /** First byte of a gradual (delay) scene command. */
    private static final int HEAD_DELAY_SCENE = 0x50;
    private static final int HEAD_RADAR_QLM   = 0x60;
    private static final int HEAD_RADAR_24G   = 0x61;

    private static volatile BLEControlHelper instance;
    private static byte[] sBroadcastKey = new byte[0];

    private final List<DeviceInfo> mDevList  = new ArrayList<>();
    private final List<RoomInfo>   mRoomList = new ArrayList<>();
    private final Random           mRandom   = new Random();
    private int mSendCnt = 0;

    private BLEControlHelper() {
    }

    public static BLEControlHelper getInstance() {
        if (instance == null) {
            synchronized (BLEControlHelper.class) {
                if (instance == null) {
                    instance = new BLEControlHelper();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- lists

    /** Reloads the devices from storage and hands them to the SDK; rooms are read again on next use. */
    public void init() {
        setDevList(StorageHelper.devQueryAll());
        synchronized (mRoomList) {
            mRoomList.clear();
        }
        List<BLEDeviceInfo> sdkList = new ArrayList<>();
        for (DeviceInfo dev : mDevList) {
            sdkList.add(DevConvertHelper.appDev2SdkDev(dev));
        }
        BLSBleLight.initDeviceList(sdkList, false);
        BLEFastconHelper.getInstance().initAddressQueueWithDevList();
    }

    public List<DeviceInfo> getDevList() {
        return mDevList;
    }

    public void setDevList(List<DeviceInfo> list) {
        mDevList.clear();
        if (list != null) {
            mDevList.addAll(list);
        }
    }

    /** Keeps the stored device in place of the kept one with its did. */
    public void updateDev(DeviceInfo dev) {
        for (int i = 0; i < mDevList.size(); i++) {
            if (dev.did.equals(mDevList.get(i).did)) {
                mDevList.set(i, dev);
            }
        }
    }

    public DeviceInfo getDevById(String did) {
        if (did == null) {
            return null;
        }
        for (DeviceInfo dev : mDevList) {
            if (did.equals(dev.did)) {
                return dev;
            }
        }
        return StorageHelper.devQueryById(did);
    }

    public DeviceInfo getDevByAddr(int addr) {
        for (DeviceInfo dev : mDevList) {
            if (dev.addr == addr) {
                return dev;
            }
        }
        return StorageHelper.devQueryByAddr(addr);
    }

    /**
     * Loads the rooms of the current floor ("All" first). It posts no EventRoomListLoaded: the
     * screens that call it do so when they receive that event.
     */
    public void loadRoom(Activity activity) {
        synchronized (mRoomList) {
            StorageHelper.roomQueryByFloor(activity, mRoomList);
        }
    }

    public List<RoomInfo> getRoomList() {
        synchronized (mRoomList) {
            if (mRoomList.isEmpty()) {
                StorageHelper.roomQueryAllFloor(mRoomList);
            }
            return new ArrayList<>(mRoomList);
        }
    }

    /** The rooms the device pages show. */
    public List<RoomInfo> getDevRoomList() {
        return getRoomList();
    }

    public RoomInfo getRoomById(int roomId) {
        for (RoomInfo room : getRoomList()) {
            if (room.getId() == roomId) {
                return room;
            }
        }
        for (RoomInfo room : StorageHelper.roomQueryAll()) {
            if (room.getId() == roomId) {
                return room;
            }
        }
        return null;
    }

    /** One page per room holding devices of the aggregate type (room 0 holds them all). */
    public List<AggBean> getAggRoomList(int aggType) {
        List<AggBean> result = new ArrayList<>();
        for (RoomInfo room : getRoomList()) {
            List<DeviceInfo> list = new ArrayList<>();
            for (DeviceInfo dev : mDevList) {
                if ((room.getId() == 0 || dev.roomId == room.getId()) && getAggType(dev.getType()) == aggType) {
                    list.add(dev);
                }
            }
            if (!list.isEmpty()) {
                AggBean bean = new AggBean(room.getName(), aggType, list);
                bean.roomInfo = room;
                result.add(bean);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- family key and adding

    /** Takes the current family's key as the key the lights are commanded with. */
    public void initPhoneKey() {
        String key = StorageHelper.readCurrentFamilyGlobal().key;
        if (TextUtils.isEmpty(key)) {
            key = StorageHelper.readSelfKey();
        }
        byte[] bytes = EConvertUtils.hexStr2Bytes(key);
        sBroadcastKey = bytes == null ? new byte[0] : bytes;
    }

    public static byte[] getBroadcastKey() {
        if (sBroadcastKey.length == 0) {
            getInstance().initPhoneKey();
        }
        return sBroadcastKey;
    }

    public void resetSendCnt() {
        mSendCnt = 0;
    }

    public void sendStartScan() {
        mSendCnt++;
        BLEFastconHelper.getInstance().startScanBLEDevices();
    }

    /**
     * Answers a discovered device with its short address (a new one unless resending).
     * Returns the address, or -1 when none could be had or sent.
     */
    public int sendDiscRes(DeviceInfo dev, boolean resend) {
        if (!resend || dev.addr <= 0) {
            dev.addr = BLSBleLight.generateOneDeviceAddr(false);
        }
        if (dev.addr <= 0) {
            return -1;
        }
        return BLEFastconHelper.getInstance().controlSetShortAddr(dev.did, dev.addr) ? dev.addr : -1;
    }

    /** Gives a gateway a short address; false when the address pool is used up. */
    public boolean addDevice(DeviceInfo dev) {
        dev.addr = BLSBleLight.generateOneDeviceAddr(false);
        return dev.addr > 0;
    }

    /**
     * Keeps and saves a newly added device; a mesh device (found by the BLE scan, not a Wi-Fi
     * gateway) also joins the SDK's device list, so its address counts as taken.
     */
    public void onAddSucc(DeviceInfo dev, boolean mesh) {
        DeviceInfo old = getDevById(dev.did);
        if (old != null) {
            mDevList.remove(old);
        }
        mDevList.add(dev);
        StorageHelper.devCreateOrUpdate(dev);
        if (mesh) {
            BLSBleLight.modifyDeviceInfo(DevConvertHelper.appDev2SdkDev(dev));
        }
    }

    public boolean controlSetShortAddr(String did, int addr) {
        return BLEFastconHelper.getInstance().controlSetShortAddr(did, addr);
    }

    public boolean controlSetGroupAddr(int addr, int roomId) {
        return BLEFastconHelper.getInstance().controlSetGroupAddr(addr, roomId);
    }

    public boolean controlClearRm(int addr) {
        return BLSBleLight.controlClearRm(addr);
    }

    // ---------------------------------------------------------------- control

    public boolean controlDevSingle(int addr, byte[] cmd) {
        return BLSBleLight.controlWithDevice(addr, EConvertUtils.bytes2HexStr(cmd));
    }

    public boolean controlGroup(int groupId, int type, byte[] cmd) {
        return BLSBleLight.groupControlWithType(type, groupId, EConvertUtils.bytes2HexStr(cmd));
    }

    public void controlLightGroup(int roomId, byte[] cmd) {
        controlGroup(roomId, TYPE_LIGHT_GROUP, cmd);
    }

    public void controlLightGroup(int roomId, byte[] cmd, int interval, boolean remote) {
        BLSBleLight.setNeedRemoteCtrl(remote);
        controlGroup(roomId, TYPE_LIGHT_GROUP, cmd);
        BLSBleLight.setNeedRemoteCtrl(true);
    }

    public void controlLightGroupWithRemote(int roomId, byte[] cmd, int interval) {
        controlGroup(roomId, TYPE_LIGHT_GROUP, cmd);
    }

    public void controlLightGroupPwr(int groupId, boolean on) {
        BLSBleLight.groupControlWithType(TYPE_LIGHT_GROUP, groupId, BLSBleLight.generateLightAllCommandWithState(on));
    }

    public void controlLightBatch(List<DeviceInfo> devList, byte[] cmd, int interval) {
        String hex = EConvertUtils.bytes2HexStr(cmd);
        for (DeviceInfo dev : devList) {
            BLSBleLight.controlWithDevice(dev.addr, hex, interval);
        }
    }

    /** The music rhythm frame goes to the lights of the room (or fixed group). */
    public void controlLightMusic(int roomId, byte[] cmd, int interval) {
        controlGroup(roomId, TYPE_LIGHT_GROUP, cmd);
    }

    /** A colour frame for the rhythm: the palette entry, or a random one. */
    public byte[] getMusicColorCmd(int index, boolean random) {
        int[][] palette = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}, {255, 255, 0}, {0, 255, 255}, {255, 0, 255}};
        int[] c = palette[random ? mRandom.nextInt(palette.length) : Math.abs(index) % palette.length];
        return EConvertUtils.hexStr2Bytes(generateLightCommandWithState(true, 127, c[0], c[1], c[2]));
    }

    /** Switches a light, keeping its stored brightness. */
    public void controlLightSingle(DeviceInfo dev, boolean on) {
        dev.pwr = on ? 1 : 0;
        BLSBleLight.controlWithDevice(dev.addr, BLSBleLight.generateLightCommandPwrWithBri(on, dev.lightness));
    }

    public void controlLightSingle(DeviceInfo dev, int ctrlType, int interval) {
        controlLightSingle(dev, ctrlType, interval, -1);
    }

    /** Sends the device's stored state (power, brightness, colour, colour temperature) as the kind asks. */
    public void controlLightSingle(DeviceInfo dev, int ctrlType, int interval, int composeTag) {
        boolean on = dev.pwr == 1;
        String hex;
        if (ctrlType == CTRL_COLOR) {
            hex = generateLightCommandWithState(on, dev.lightness, dev.r, dev.g, dev.b);
        } else if (ctrlType == CTRL_CW) {
            hex = generateLightCommandWithState(on, dev.lightness, dev.cwValue, 255 - dev.cwValue);
        } else {
            hex = EConvertUtils.bytes2HexStr(getCmd(on, dev.lightness, ctrlType, false));
        }
        BLSBleLight.controlWithDevice(dev.addr, hex, interval);
    }

    /** A command from power and brightness only, for the kinds that need nothing else. */
    public static byte[] getCmd(boolean on, int brightness, int ctrlType, boolean withCwSrgb) {
        String hex;
        switch (ctrlType) {
            case CTRL_PWR_ONLY:
                hex = withCwSrgb ? BLSBleLight.generateBatchLightCommandWithState(on) : BLSBleLight.generateLightCommandPwrWithBri(on, brightness);
                break;
            case CTRL_PWR_BOTH:
                hex = BLSBleLight.generateLightAllCommandWithState(on);
                break;
            case CTRL_COLD:
                hex = BLSBleLight.generateDimmingLightColdOn(brightness);
                break;
            case CTRL_WARM:
                hex = BLSBleLight.generateDimmingLightWarmOn(brightness);
                break;
            case CTRL_COLD_WARM:
                hex = BLSBleLight.generateDimmingLightColdWarmOn(brightness);
                break;
            case CTRL_NI_ON:
            case CTRL_NI_OFF:
                hex = BLSBleLight.generateNILightStatus(ctrlType == CTRL_NI_ON);
                break;
            case CTRL_PWR_AND_LIGHTNESS:
            case CTRL_PWR_AND_LIGHTNESS_PURE:
            default:
                hex = withCwSrgb ? BLSBleLight.generateBatchLightCommandWithState(on, brightness) : BLSBleLight.generateLightCommandWithState(on, brightness);
                break;
        }
        return EConvertUtils.hexStr2Bytes(hex);
    }

    public void controlLightScene(int addr, int speed, byte[] mode) {
        BLEFastconHelper.getInstance().controlLightScene(addr, speed, mode);
    }

    /** sceneKind (0 plain, 1 and 2 the newer mode ranges) is carried by the mode id the screen sends. */
    public void controlLightGroupScene(int roomId, int speed, byte[] mode, int sceneKind) {
        BLEFastconHelper.getInstance().controlLightGroupScene(roomId, speed, mode);
    }

    /** A gradual scene: start brightness, step, step count, seconds per step, cold, warm. */
    private static String delaySceneCmd(SceneNewBean bean) {
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) HEAD_DELAY_SCENE, (byte) bean.start, (byte) bean.step, (byte) bean.count,
                (byte) (bean.interval >> 8), (byte) bean.interval, (byte) bean.cold, (byte) bean.warm});
    }

    public void controlDelayScene(int addr, SceneNewBean bean) {
        BLSBleLight.controlWithDevice(addr, delaySceneCmd(bean));
    }

    public void controlGroupDelayScene(int roomId, SceneNewBean bean) {
        BLSBleLight.groupControlWithType(TYPE_LIGHT_GROUP, roomId, delaySceneCmd(bean));
    }

    private static String radarCmd(VRadarBean p) {
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) HEAD_RADAR_QLM, (byte) p.onoff, (byte) p.bri_high, (byte) p.bri_mid, (byte) p.bri_low,
                (byte) (p.nobody_keep_time >> 8), (byte) p.nobody_keep_time, (byte) (p.bri_mid_timeout >> 8), (byte) p.bri_mid_timeout});
    }

    private static String radar24gCmd(VRadarSceneBean p) {
        // Scene ids carry the room in their upper 16 bits (a pairing packs two addresses), so
        // each goes out whole, in 4 bytes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(18).put((byte) HEAD_RADAR_24G).put((byte) p.onoff)
                .putShort((short) p.delay_time1).putShort((short) p.delay_time2)
                .putInt(p.high_sceneId).putInt(p.mid_sceneId).putInt(p.low_sceneId);
        return EConvertUtils.bytes2HexStr(b.array());
    }

    /** Sends the radar light settings and keeps them on the device. */
    public void controlSetCarPartRadarParam(DeviceInfo dev, VRadarBean params) {
        BLSBleLight.controlWithDevice(dev.addr, radarCmd(params));
        DevExtendInfoBean extend = dev.parseExtendInfo();
        extend.radar = params;
        dev.modifyExtend(extend);
        StorageHelper.devUpdate(dev, true);
    }

    public void controlSetCarPartRadarParam(FixedGroupInfo group, List<DeviceInfo> devList, VRadarBean params) {
        BLSBleLight.groupControlWithType(NewFixedGroupHelper.getGroupKindType(group.kind), group.fixedId, radarCmd(params));
        for (DeviceInfo dev : devList) {
            DevExtendInfoBean extend = dev.parseExtendInfo();
            extend.radar = params;
            dev.modifyExtend(extend);
            StorageHelper.devUpdate(dev, true);
        }
    }

    public void controlSet24gRadarParam(DeviceInfo dev, VRadarSceneBean params) {
        controlSet24gRadarParam(dev, params, true);
    }

    /** Sends the 2.4G radar settings; keeps them on the device when save is set. */
    public void controlSet24gRadarParam(DeviceInfo dev, VRadarSceneBean params, boolean save) {
        BLSBleLight.controlWithDevice(dev.addr, radar24gCmd(params));
        DevExtendInfoBean extend = dev.parseExtendInfo();
        extend.radarScene = params;
        dev.modifyExtend(extend);
        if (save) {
            StorageHelper.devUpdate(dev, true);
        }
    }

    public void controlSet24gRadarParam(FixedGroupInfo group, List<DeviceInfo> devList, VRadarSceneBean params) {
        BLSBleLight.groupControlWithType(NewFixedGroupHelper.getGroupKindType(group.kind), group.fixedId, radar24gCmd(params));
        for (DeviceInfo dev : devList) {
            DevExtendInfoBean extend = dev.parseExtendInfo();
            extend.radarScene = params;
            dev.modifyExtend(extend);
            StorageHelper.devUpdate(dev, true);
        }
    }

    // ---------------------------------------------------------------- scenes

    /** Stores a scene's command in a device (addr 0: every device); an empty command clears it. */
    public boolean controlCreateOrUpdateScene2DevOrPanel(int addr, int sceneId, byte[] cmd) {
        return BLSBleLight.roomSceneAddWithDeviceAddr(addr, sceneId, EConvertUtils.bytes2HexStr(cmd), 2000);
    }

    public boolean controlDeleteScene2DevOrPanel(int addr, int sceneId) {
        return BLSBleLight.roomSceneDeleteWithDeviceAddr(addr, sceneId);
    }

    public boolean controlDeleteScene2PanelBtn(int addr, int sceneId, int key) {
        return BLSBleLight.pannelSceneDeleteWithShortAddr(addr, sceneId, key);
    }

    public boolean controlUpdateSceneCmd2Panel(int addr, int key, byte[] cmd) {
        return BLSBleLight.roomSceneAddWithPannelAddr(addr, key, EConvertUtils.bytes2HexStr(cmd));
    }

    public boolean resetSceneCmd2Panel(int addr, int key) {
        return BLSBleLight.resetSceneCmd2Panel(addr, key);
    }

    /** Leaves the device out of the room scene: it keeps an empty command for it. */
    public boolean panelSceneExceptWithShortAddr(int addr, int sceneId) {
        return controlCreateOrUpdateScene2DevOrPanel(addr, sceneId, new byte[0]);
    }

    /** Runs a stored scene: its payload is sent to every device. */
    public void controlExecuteScene(int sceneId) {
        BLSBleLight.passThroughControlWithAddr(0, BLEFastconHelper.getInstance().getScenePayload(sceneId), false, true);
    }

    /** A command scene (type 0) goes to its room's lights; others run by id. */
    public static void exeScene(RoomSceneInfo scene) {
        if (scene == null) {
            return;
        }
        if (scene.type == 0 && !TextUtils.isEmpty(scene.command)) {
            BLSBleLight.groupControlWithType(TYPE_LIGHT_GROUP, scene.roomId, scene.command);
        } else {
            getInstance().controlExecuteScene(scene.sceneId);
        }
    }

    /** The order a new scene takes in its room: after the last one. */
    public static int appendSceneOrder(int roomId) {
        List<RoomSceneInfo> list = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(roomId, list);
        int max = -1;
        for (RoomSceneInfo info : list) {
            max = Math.max(max, info.orderInRoom);
        }
        return max + 1;
    }

    public static boolean isDevSceneFull(DeviceInfo dev) {
        List<DeviceSceneInfo> list = new ArrayList<>();
        StorageHelper.queryDevScene(dev.did, list);
        return list.size() >= dev.sceneCntLimit();
    }

    /** Sync bindings take scene slots too. */
    public static boolean isDevSyncBindFull(DeviceInfo dev) {
        List<DeviceSceneInfo> list = new ArrayList<>();
        StorageHelper.queryDevScene(dev.did, list);
        return list.size() + StorageHelper.devQuerySyncBindCnt(dev.did) >= dev.sceneCntLimit();
    }

    // ---------------------------------------------------------------- permissions and alerts

    public Intent getPermSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", EAppUtils.getApp().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Explains a missing permission and offers the settings page; finishes the screen on cancel if asked. */
    public void showPermAlert(int msgRes, final Intent settingIntent, final boolean finishOnCancel) {
        EAlertUtils.showSimpleCancelDialog(null, EAppUtils.getString(msgRes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EAppUtils.getApp().startActivity(settingIntent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity top = EAppUtils.getTopActivity();
                if (finishOnCancel && top != null) {
                    top.finish();
                }
            }
        });
    }

    public void showPermAlertAudio(boolean finishOnCancel) {
        if (!EPermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            showPermAlert(R.string.alert_perm_mic, getPermSettingIntent(), finishOnCancel);
        }
    }

    public void showOprFailAlert(Activity activity) {
        EAlertUtils.showSimpleDialog(activity.getString(R.string.common_exe_fail), null);
    }

    public boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean checkLocationPerm() {
        return checkLocationPerm(false);
    }

    /** Location permission (and, when asked, the location service) that BLE scanning needs. */
    public boolean checkLocationPerm(boolean needService) {
        if (!EPermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showPermAlert(R.string.alert_perm_location, getPermSettingIntent(), false);
            return false;
        }
        if (needService && !isLocServiceEnable(EAppUtils.getApp())) {
            showPermAlert(R.string.alert_perm_location, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), false);
            return false;
        }
        return true;
    }

    public boolean checkBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            EToastUtils.show(R.string.alert_ble_close_title);
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- device types

    public static boolean isLight(int type) {
        return BLEFastconHelper.isLight(type);
    }

    public static boolean isCurtain(int type) {
        return BLEFastconHelper.isCurtain(type);
    }

    public static boolean isCurtainNoLimit(int type) {
        return isCurtain(type) && type != TYPE_CURTAIN_ROT;
    }

    public static boolean isPanel(int type) {
        return BLEFastconHelper.isPanel(type);
    }

    public static boolean isSensor(int type) {
        return BLEFastconHelper.isSensor(type);
    }

    public static boolean isRelayPanel(int type) {
        return BLEFastconHelper.isRelayPanel(type);
    }

    public static boolean isRelayPanelPure(int type) {
        return isRelayPanel(type) && !BLEFastconHelper.isSocket(type);
    }

    public static boolean isRelayPanelOrSocket(int type) {
        return isRelayPanel(type) || BLEFastconHelper.isSocket(type);
    }

    public static boolean isRelayPanelNorSyncBind(int type) {
        return isRelayPanel(type) && !isSyncBindPanel(type);
    }

    /** A relay panel whose keys drive curtains. */
    public static boolean isRelayCurtainPanel(int type) {
        return isRelayPanel(type) && BLEFastconHelper.getGroupKindByDevType(type) == 2;
    }

    public static boolean isSyncBindPanel(int type) {
        return type == TYPE_SYNC_BIND;
    }

    public static boolean isAc(int type) {
        return BLEFastconHelper.isAc(type) || type == TYPE_AC || type == TYPE_WATER_AC;
    }

    public static boolean isFan(int type) {
        return type == TYPE_FAN;
    }

    public static boolean isHomeAppliance(int type) {
        return isFan(type);
    }

    public static boolean isGateway(int type) {
        return type == TYPE_GATEWAY;
    }

    public static boolean isGateway(DeviceInfo dev) {
        return dev != null && (isGateway(dev.getType()) || dev.isIhgType());
    }

    public static boolean isGatewayOrSmartPad(DeviceInfo dev) {
        return isGateway(dev) || BLEFastconHelper.isSmartPad(dev.getType());
    }

    /** An AC gateway module; its inner ACs carry its did plus "_n". */
    public static boolean isGatewayAc(DeviceInfo dev) {
        return dev != null && dev.getType() == TYPE_AC && dev.did != null && !dev.did.contains("_");
    }

    public static boolean isInnerAc(DeviceInfo dev) {
        return dev != null && dev.getType() == TYPE_AC && dev.did != null && dev.did.contains("_");
    }

    public static boolean isWaterAc(DeviceInfo dev) {
        return dev != null && dev.getType() == TYPE_WATER_AC;
    }

    /** A smart pad (super panel). */
    public static boolean isSupperPanel(DeviceInfo dev) {
        return dev != null && BLEFastconHelper.isSmartPad(dev.getType());
    }

    public static boolean isRelaySupperPanel(DeviceInfo dev) {
        return dev != null && dev.supportSupperPanel();
    }

    /** A super panel whose keys pair up (open/close) for curtains. */
    public static boolean isCouplingSupperPanel(DeviceInfo dev) {
        return isSupperPanel(dev) && dev.metaPadSupportCurtainCnt() > 0;
    }

    public static boolean isMetaPadAcType(DeviceInfo dev) {
        return isSupperPanel(dev) && dev.metaPadSupportAcCnt() > 0;
    }

    /** Devices that trigger scenes rather than run them. */
    public static boolean isToggleDevType(int type) {
        return isPanel(type) || isSensor(type) || BLEFastconHelper.isSmartPad(type);
    }

    public static boolean isToggleDevType(DeviceInfo dev) {
        return isToggleDevType(dev.getType()) || isSupperPanel(dev);
    }

    /** Battery devices that sleep and must be woken before a command. */
    public static boolean isNeedWakeUp(DeviceInfo dev) {
        return dev != null && (dev.supportLowPower() || isSensor(dev.getType()));
    }

    /**
     * Gateways, smart pads and the 43981 gateway: their cards open GatewayMainActivity, the uploads
     * count them as gateways, and the temporary-site export leaves them out.
     */
    public static boolean isTempExclude(int type) {
        return isGateway(type) || BLEFastconHelper.isSmartPad(type) || type == 43981;
    }

    public static boolean isSupportCurrentSceneDevType(int type) {
        return isLight(type) || isCurtain(type) || isRelayPanelOrSocket(type);
    }

    public static boolean isSupportRgb(int type) {
        return isLight(type) && type != 43049 && type != 43051 && type != 44601 && type != 44060;
    }

    /** 1 lights, 6 switches and panels, 0 the rest (as the device page groups them). */
    public static int getAggType(int type) {
        if (isLight(type)) {
            return 1;
        }
        if (isSyncBindPanel(type) || isPanel(type) || isRelayPanel(type)) {
            return 6;
        }
        return 0;
    }

    /** Channels of a relay device; one unless the type says more. */
    public static int getRelayKeyCnt(int type) {
        switch (type) {
            case 43462:
            case 43463:
                return 3;
            case 43472:
            case 43473:
                return 4;
            default:
                return 1;
        }
    }

    public static int parseGroupType(FixedGroupInfo group) {
        return NewFixedGroupHelper.getGroupKindType(group.kind);
    }

    public static String getGatewayDid(DeviceInfo dev) {
        if (dev == null || dev.did == null) {
            return null;
        }
        // An inner AC's "_n" is dropped; a virtual entry keeps its "_vt".
        int i = dev.did.indexOf('_');
        return i > 0 && !dev.did.endsWith("_vt") ? dev.did.substring(0, i) : dev.did;
    }

    // ---------------------------------------------------------------- names, icons, texts

    private static int typeNameRes(int type) {
        if (isLight(type)) return R.string.device_type_name_smart_light;
        if (isCurtain(type)) return R.string.device_type_name_curtain;
        if (isGateway(type) || type == 0xAE3A) return R.string.device_type_name_gateway;
        if (BLEFastconHelper.isSmartPad(type)) return R.string.device_type_name_smart_pad;
        if (BLEFastconHelper.isSocket(type)) return R.string.device_type_name_socket;
        if (isPanel(type) || isRelayPanel(type) || isSyncBindPanel(type)) return R.string.device_type_name_panel;
        if (isSensor(type)) return R.string.device_type_name_sensor;
        if (isAc(type)) return R.string.device_type_name_ac;
        if (isFan(type)) return R.string.device_type_name_fans;
        if (type == TYPE_CAMERA) return R.string.device_type_name_camera;
        return R.string.dev_type_other;
    }

    public static String getTypeName(DeviceInfo dev) {
        return EAppUtils.getString(typeNameRes(dev.getType()));
    }

    public static String getGroupKindNameFromKind(int kind) {
        return EAppUtils.getString(typeNameRes(NewFixedGroupHelper.getGroupKindType(kind)));
    }

    /** Type name plus the last four characters of the did. */
    public static String genDefaultName(DeviceInfo dev) {
        String did = dev.did == null ? "" : dev.did;
        return String.format(Locale.ENGLISH, "%s %s", getTypeName(dev), did.substring(Math.max(0, did.length() - 4)).toUpperCase(Locale.ENGLISH));
    }

    public static int parseDevIcon(int type, int cnt) {
        if (isLight(type)) return R.mipmap.icon_agg_light;
        if (isCurtain(type)) return R.mipmap.icon_device_cluster_curtains;
        if (isGateway(type) || type == 0xAE3A) return R.mipmap.icon_add_gateway;
        if (BLEFastconHelper.isSmartPad(type)) return R.mipmap.icon_wakeup_meta_pad;
        if (isPanel(type) || isRelayPanelOrSocket(type) || isSyncBindPanel(type)) return R.mipmap.icon_agg_panel;
        if (isSensor(type)) return R.mipmap.icon_add_sensor;
        return R.mipmap.icon_group;
    }

    /**
     * Short text of a stored command, read as the kind's scene content screen reads it: a light's
     * power bit (0x80) and brightness, a curtain's open percentage (byte 1), each chosen relay's
     * state (byte 0 chosen, byte 1 on), an AC's power, temperature, mode and speed (a water AC's
     * power in byte 2), a fan's speed (byte 1, 0 off).
     */
    public static String parseDesc(int type, String command) {
        byte[] cmd = EConvertUtils.hexStr2Bytes(command);
        if (cmd == null || cmd.length == 0) {
            return "";
        }
        boolean on = (cmd[0] & 0x80) != 0;
        String onText = EAppUtils.getString(R.string.common_on), offText = EAppUtils.getString(R.string.common_off);
        if (isLight(type)) {
            if (!on) {
                return offText;
            }
            return String.format(Locale.ENGLISH, "%s %d%%", onText, (cmd[0] & 0x7F) * 100 / 127);
        }
        if (isCurtain(type) && cmd.length > 1) {
            return String.format(Locale.ENGLISH, "%d%%", cmd[1] & 0xFF);
        }
        if (isRelayPanelOrSocket(type) && cmd.length == 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < getRelayKeyCnt(type); i++) {
                if ((cmd[0] & (1 << i)) != 0) {
                    sb.append(sb.length() > 0 ? "," : "").append((cmd[1] & (1 << i)) != 0 ? onText : offText);
                }
            }
            return sb.toString();
        }
        if (isAc(type) && cmd.length == 4) {
            return cmd[0] == 0 ? offText : String.format(Locale.ENGLISH, "%s %d℃ %s %s", onText, cmd[2] & 0xFF,
                    EAppUtils.getString(BLEAcHelper.getModeStr(cmd[1])), EAppUtils.getString(BLEAcHelper.getSpeedStr(cmd[3])));
        }
        if (isAc(type) && cmd.length == 3) {
            return cmd[2] == 0 ? offText : onText;
        }
        if (isFan(type) && cmd.length == 2) {
            return cmd[1] == 0 ? offText : EAppUtils.getString(R.string.fmt_seekbar_fan_speed, getLightProgressFromValue(cmd[1] & 0x7F, 1));
        }
        return on ? onText : offText;
    }

    public static String parseWeekSingle(int[] week) {
        if (week == null || week.length == 0) {
            return EAppUtils.getString(R.string.gateway_timer_once);
        }
        if (week.length == 7) {
            return EAppUtils.getString(R.string.common_week_everyday);
        }
        int[] days = Arrays.copyOf(week, week.length);
        Arrays.sort(days);
        if (Arrays.equals(days, new int[]{0, 6})) {
            return EAppUtils.getString(R.string.common_week_weekend);
        }
        if (Arrays.equals(days, new int[]{1, 2, 3, 4, 5})) {
            return EAppUtils.getString(R.string.common_week_working);
        }
        StringBuilder sb = new StringBuilder();
        for (int d : days) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(EAppUtils.getStringByResId("common_week_" + d));
        }
        return sb.toString();
    }

    public static String s2Time(int seconds) {
        return EDateUtils.getHms(seconds);
    }

    /** A cycle-scene span, kept in 100 ms units, in seconds. */
    public static String ms2Time(int span) {
        return String.format(Locale.ENGLISH, "%.1f%s", span / 10f, EAppUtils.getString(R.string.common_time_sec));
    }

    public static String parseCycleSceneRepeat(int cnt) {
        return cnt <= 0 ? EAppUtils.getString(R.string.gateway_cycle_scene_repeat_unlimited) : String.valueOf(cnt);
    }

    /** Brightness (from min up to 127) as slider progress, never under 1 %. */
    public static int getLightProgressFromValue(int value, int min) {
        return getLightProgressFromValue(value, min, 1);
    }

    /** Brightness (from min up to 127) as slider progress, never under showMin %. */
    public static int getLightProgressFromValue(int value, int min, int showMin) {
        int progress = min >= 127 ? 100 : Math.round((value - min) * 100f / (127 - min));
        return Math.max(showMin, Math.min(100, progress));
    }

    // ---------------------------------------------------------------- light commands

    /** Colour command: power and brightness in the first byte, then blue, red, green scaled to full. */
    public static String generateLightCommandWithState(boolean on, int brightness, int r, int g, int b) {
        int sum = r + g + b;
        if (sum == 0) {
            return generateLightCommandWithStateNoRate(on, brightness, 0, 0, 0);
        }
        float ratio = 255f / sum;
        return generateLightCommandWithStateNoRate(on, brightness, (int) (r * ratio), (int) (g * ratio), (int) (b * ratio));
    }

    /** Colour command without scaling. */
    public static String generateLightCommandWithStateNoRate(boolean on, int brightness, int r, int g, int b) {
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) ((on ? 0x80 : 0) + (brightness & 0x7F)), (byte) b, (byte) r, (byte) g, 0, 0});
    }

    /** White command: cold and warm channels. */
    public static String generateLightCommandWithState(boolean on, int brightness, int cold, int warm) {
        return EConvertUtils.bytes2HexStr(new byte[]{(byte) ((on ? 0x80 : 0) + (brightness & 0x7F)), 0, 0, 0, (byte) cold, (byte) warm});
    }
}
