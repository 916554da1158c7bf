/*
 * Builds a share of the current family's rooms, devices, device scenes, room scenes and fixed
 * groups as a protobuf ShareDataBean. Its bytes go through BLEUtil.header_encrypt, are
 * Base64-encoded and are cut into URL frames of FRAME_SIZE characters. On the scanning side,
 * parseQr stores frames in a static index-keyed cache until the declared total is reached. apply
 * then joins them in index order, and doApplyQr reverses the encoding and rebuilds local record
 * lists. doApply picks or creates the family whose key matches the share, switches to its
 * database, clears it and stores everything, then calls clearShareCache to reset the shared static
 * frame state.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.broadlink.blelight.jni.BLEUtil;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ShareDataModel;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrLoginHelper;
import com.norvidor.ble.fastcon.light.ui.SplashActivity;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDataHelper {
    /**
     * Maximum characters of Base64 text per frame; e.g. a 2500-character share becomes three
     * frames of 1000, 1000 and 500 characters.
     */
    private static final int    FRAME_SIZE      = 1000;
    /**
     * Multiplier that places a group's 8-bit id into a per-kind range on import: fixedId = kind *
     * 256 + gid.
     */
    public static final int     MAX_LOCAL_DEV_CNT   = 256;
    private static final String PREFIX_RANDOM   = "&random=";
    public static final int     TIMEOUT         = 15 * 60;
    /**
     * Version written into every share; on import only its first dot-separated part is compared,
     * and a share whose first part is higher is refused with 99.
     */
    public static final String  VER             = "6.0.0";
    public static final String  PREFIX_WEI_XIN  = "https://share.example/s/qr";
    private static final String PREFIX_INDEX    = "&index=";
    private static final String PREFIX_TOTAL    = "&total=";
    /**
     * Frames collected so far for one multi-frame share, keyed by frame index; a repeated index is
     * reported instead of overwriting the stored frame.
     */
    private static Map<Integer,String> sShareDataCache = new HashMap<>();
    /**
     * Batch id of the share being collected, taken from the random parameter of the first frame
     * that lands in an empty cache.
     */
    private static String sRandomKey = "";

    /**
     * Returns the whole share as one Base64 string. With isSelf true the share carries p=1 and no
     * expiry (dt=0); otherwise dt is an absolute expiry in epoch seconds.
     */
    public static String generateSingle(boolean isSelf) {
        List<DeviceInfo> allDevs = new ArrayList<>();
        StorageHelper.devQueryAll(allDevs);

        ArrayList<RoomInfo> allRoom = new ArrayList<>();
        StorageHelper.roomQueryAllFloor(allRoom);

        ArrayList<RoomSceneInfo> allRoomScene = new ArrayList<>();
        StorageHelper.queryRoomSceneAll(allRoomScene);

        long expireTimeStamp = 0 ;
        if(!isSelf) {
            // shareTime holds a day,hour,minute duration; when it is empty, the stored absolute
            // timestamp is used as it is.
            String shareTime = StorageHelper.readShareTime();
            long shareTimeStamp = StorageHelper.readSharedTime();
            if (!TextUtils.isEmpty(shareTime)) {
                String[] str = shareTime.split(",");
                if (str.length == 3) {
                    try {
                        int day = Integer.parseInt(str[0]);
                        int hour = Integer.parseInt(str[1]);
                        int min = Integer.parseInt(str[2]);
                        // Adds the duration to the current time in seconds, e.g. 1,2,30 gives now
                        // + 86400 + 7200 + 1800 = now + 95400. A value without exactly three
                        // parts, or with a non-numeric part, leaves the expiry at 0.
                        expireTimeStamp = System.currentTimeMillis() / 1000 + day * 24 * 60 * 60 + hour * 60 * 60 + min * 60;
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }else {
                expireTimeStamp = shareTimeStamp ;
            }
        }
        // Header fields: creation time in seconds, expiry, format version, region, user name, self
        // flag, and the broadcast key as hex; the importer matches that key against its families.
        ShareDataModel.ShareDataBean.Builder shareDataBuilder = ShareDataModel.ShareDataBean.newBuilder()
                .setT(System.currentTimeMillis() / 1000)
                .setDt(expireTimeStamp)
                .setV(VER)
                .setSr(StorageHelper.readRegion())
                .setN(StorageHelper.readUserName())
                .setP(isSelf ? 1 : 0)
                .setK(EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey()));

        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        // Gateway did and token are included only when both are present; otherwise those fields
        // stay unset.
        if (didTokenBean != null && didTokenBean.did != null && didTokenBean.token != null) {
            shareDataBuilder.setSid(didTokenBean.did)
                    .setSkey(didTokenBean.token);
        }
        // One RsBean per room or floor, each carrying its own devices, room scenes and groups.
        for (RoomInfo roomInfo : allRoom) {
            ShareDataModel.RsBean.Builder rsBuilder = ShareDataModel.RsBean.newBuilder();
            rsBuilder.setN(roomInfo.getName());
            rsBuilder.setId(roomInfo.getId());

            List<DeviceInfo> devList = new ArrayList<>();
            // Floors export no devices, so devList stays empty for them, and that later drops
            // their type-3 scenes.
            if (!FloorManageHelper.isFloor(roomInfo.getId())) {
                StorageHelper.devQueryByRoom(roomInfo.getId(), devList, true);
                for (DeviceInfo deviceInfo : devList) {
                    ShareDataModel.DevsBean.Builder devBuilder = ShareDataModel.DevsBean.newBuilder();
                    devBuilder.setA(deviceInfo.addr);
                    devBuilder.setT(deviceInfo.getType());
                    devBuilder.setOa(deviceInfo.orderInAll);
                    devBuilder.setOr(deviceInfo.order);
                    devBuilder.setSub(deviceInfo.cnt);
                    // Booleans travel as 1/0 ints, and optional strings are set only when
                    // non-empty.
                    devBuilder.setIg(deviceInfo.ignore? 1 : 0);
                    if (!TextUtils.isEmpty(deviceInfo.name)) {
                        devBuilder.setN(deviceInfo.name);
                    }
                    if (!TextUtils.isEmpty(deviceInfo.did)) {
                        devBuilder.setD(deviceInfo.did);
                    }
                    if (!TextUtils.isEmpty(deviceInfo.version)) {
                        devBuilder.setV(deviceInfo.version);
                    }
                    if (!TextUtils.isEmpty(deviceInfo.wifiDid)) {
                        devBuilder.setWd(deviceInfo.wifiDid);
                    }
                    if (!TextUtils.isEmpty(deviceInfo.token)) {
                        devBuilder.setK(deviceInfo.token);
                    }
                    if (!TextUtils.isEmpty(deviceInfo.extendInfo)) {
                        devBuilder.setE(deviceInfo.extendInfo);
                    }
                    if (!TextUtils.isEmpty(deviceInfo.iconRes)) {
                        // The icon prefix is stripped here and added back by doApplyQr, e.g.
                        // icon_device_lamp travels as lamp.
                        devBuilder.setIc(deviceInfo.iconRes.replace("icon_device_",""));
                    }

                    ArrayList<DeviceSceneInfo> sceneList = new ArrayList<>();
                    // Device scenes are looked up by the device's did, so each device's scene list
                    // travels inside its own DevsBean.
                    StorageHelper.queryDevScene(deviceInfo.did, sceneList);
                    for (DeviceSceneInfo sceneInfo : sceneList) {
                        ShareDataModel.DSceneBean.Builder sceneBuilder = ShareDataModel.DSceneBean.newBuilder();
                        sceneBuilder.setSid(sceneInfo.sceneId);
                        if (sceneInfo.command != null) {
                            sceneBuilder.setCmd(sceneInfo.command);
                        }
                        sceneBuilder.setKey(sceneInfo.key);
                        sceneBuilder.setGid(sceneInfo.groupId);
                        devBuilder.addDs(sceneBuilder);
                    }
                    rsBuilder.addDevs(devBuilder);
                }
            }

            // 房间内场景
            ArrayList<RoomSceneInfo> roomSceneList = new ArrayList<>();
            StorageHelper.queryRoomSceneByRoomId(roomInfo.getId(), roomSceneList);
            for (RoomSceneInfo roomSceneInfo : roomSceneList) {
                // Type-3 scenes are left out for rooms with no exported devices, which includes
                // every floor.
                if(roomSceneInfo.type == 3 && devList.isEmpty()){
                    continue;
                }
                ShareDataModel.RSceneBean.Builder sceneBuilder = ShareDataModel.RSceneBean.newBuilder();
                sceneBuilder.setB(roomSceneInfo.backColor);
                if(!TextUtils.isEmpty(roomSceneInfo.command)) {
                    sceneBuilder.setCmd(roomSceneInfo.command);
                }
                if(!TextUtils.isEmpty(roomSceneInfo.name)) {
                    sceneBuilder.setN(roomSceneInfo.name);
                }
                sceneBuilder.setI(roomSceneInfo.image);
                sceneBuilder.setOr(roomSceneInfo.orderInRoom);
                sceneBuilder.setRid(roomSceneInfo.roomId);
                sceneBuilder.setSid(roomSceneInfo.sceneId);
                sceneBuilder.setT(roomSceneInfo.type);
                sceneBuilder.setIg(roomSceneInfo.ignore ? 1 : 0);
                rsBuilder.addScenes(sceneBuilder);
            }

            List<FixedGroupInfo> groupInfos = StorageHelper.groupQueryByRoomId(roomInfo.getId(), true);
            for (FixedGroupInfo fixedGroupInfo : groupInfos) {
                ShareDataModel.GroupBean.Builder groupBuilder = ShareDataModel.GroupBean.newBuilder();
                groupBuilder.setN(fixedGroupInfo.name);
                // Only the low 8 bits of the fixed id are sent; e.g. fixedId 517 (kind 2 × 256 +
                // 5) travels as 5, and doApplyQr rebuilds 517 from kind and gid.
                groupBuilder.setGid(fixedGroupInfo.fixedId & 0xFF);
                groupBuilder.setT(fixedGroupInfo.kind);
                groupBuilder.setRid(fixedGroupInfo.roomId);
                groupBuilder.addAllDids(fixedGroupInfo.containDidList);
                groupBuilder.setIg(fixedGroupInfo.ignore ? 1 : 0);
                rsBuilder.addGroups(groupBuilder);
            }

            shareDataBuilder.addRs(rsBuilder);
        }
        // Serializes the complete message, transforms it with header_encrypt and Base64-encodes
        // the result.
        return encryptBase64(shareDataBuilder.build());
    }

    /**
     * Splits the share into frame URLs carrying data, total, index and a random batch id. The
     * batch id is the current time in milliseconds modulo 10000, so it lies between 0 and 9999,
     * and every frame of one call carries the same value so the scanner can tell batches apart.
     */
    public static List<String> generate(boolean isSelf) {
        List<String> ret = new ArrayList<>();
        String text = generateSingle(isSelf);
        int randomNum = (int) (System.currentTimeMillis() % 10000);

        // Frame count rounded up; an empty text gives 0 frames and an empty list.
        int totalNum = (int) Math.ceil(text.length() * 1.0f / FRAME_SIZE);
        for (int i = 0; i < totalNum; i++) {

            // The last frame takes the remainder, e.g. characters 2000 to 2499 when the text has
            // 2500.
            String temp = text.substring(i * FRAME_SIZE, Math.min((i + 1) * FRAME_SIZE, text.length()));
            ret.add(PREFIX_WEI_XIN
                    + "?" + "data=" + temp
                    + PREFIX_TOTAL + totalNum + PREFIX_INDEX + i + PREFIX_RANDOM + randomNum);
        }

        ELogUtils.d("jyq_share", String.format("retStr %s", JSON.toJSONString(ret)));
        return ret;
    }

    /**
     * Returns null for a null bean. Otherwise it returns NO_WRAP Base64 with no line breaks, so
     * the text can be cut into frames and placed in a query string. The encrypted buffer has the
     * same length as the serialized bytes.
     */
    public static String encryptBase64(ShareDataModel.ShareDataBean shareBean) {
        if (shareBean == null) {
            return null;
        } else {
            byte[] data = shareBean.toByteArray();
            byte[] ret = new byte[data.length];
            ELogUtils.d("jyq_share", String.format("proto[%d]", data.length));
            BLEUtil.header_encrypt(data, data.length, ret);
            ELogUtils.d("jyq_share", "encrypt: " + EConvertUtils.bytes2HexStr(ret));
            String base64 = android.util.Base64.encodeToString(ret, android.util.Base64.NO_WRAP);
            ELogUtils.d("jyq_share", String.format("base64[%d] %s", base64.length(), base64));
            return base64;
        }
    }


    /**
     * Handles one scanned frame and returns a status. It returns 0 when the frame was stored, 4
     * when the frame belongs to a batch other than the one being collected, 5 if the text parses
     * to no Uri, and 2 on any exception. Once the last frame arrives it returns apply's result
     * instead. Text whose total or index is not a number is imported at once as a single-frame
     * share.
     */
    public static int parseQr(final Activity activity, String qrText, final DialogInterface.OnClickListener onCancelCallback) {
        try {
            ELogUtils.d("jyq_share", String.format("base64[%d] %s", qrText.length(), qrText));
            Uri uri = Uri.parse(qrText);
            if (uri == null) {
                return 5;
            } else {
                // Spaces are turned back into '+' because query decoding can read a Base64 '+' as
                // a space; a missing data parameter throws here and ends as 2.
                String subBase64 = uri.getQueryParameter("data").replaceAll(" ", "+");
                ELogUtils.d("jyq_share", String.format("base64 data [%d] %s", subBase64.length(), subBase64));
                int total = 0;
                int index = 0;
                try {
                    total = Integer.parseInt(uri.getQueryParameter("total"));
                    index = Integer.parseInt(uri.getQueryParameter("index"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return applySingle(subBase64, false, true);
                }
                String random = uri.getQueryParameter("random");

                // An empty cache means a new collection starts, so this frame's random value
                // becomes the batch id.
                if (sShareDataCache == null || sShareDataCache.isEmpty()) {
                    sShareDataCache = new HashMap<>();
                    sRandomKey = random;
                }

                // A frame from another batch is rejected without touching the cache, so the
                // current collection carries on.
                if (!sRandomKey.equals(random)) {
                    return 4;
                }

                // Once the number of distinct frames reaches total, the joined share is applied at
                // once; e.g. with total 3, the third distinct index triggers apply.
                if (!sShareDataCache.containsKey(index)) {
                    sShareDataCache.put(index, subBase64);
                    if (sShareDataCache.size() >= total) {
                        return apply();
                    } else {
                        // The progress dialog shows index + 1 of total, so frame 0 appears as 1;
                        // its button forwards to onCancelCallback on the UI thread.
                        EAlertUtils.showToastDialog(activity.getString(R.string.common_share_member_scan_join, (index + 1), total), new DialogInterface.OnClickListener() {
                            @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (onCancelCallback != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onCancelCallback.onClick(dialog, which);
                                            }
                                        });
                                    }
                                }
                            }
                        );
                    }
                } else {
                    // A frame index that is already held is not stored again, and the user is told
                    // it was a repeat.
                    EAlertUtils.showToastDialog(activity.getString(R.string.common_share_member_scan_join_repeat), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (onCancelCallback != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onCancelCallback.onClick(dialog, which);
                                    }
                                });
                            }
                        }
                    });
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Drops the collected frames, so the next scanned frame starts a new batch and sets a new
     * batch id.
     */
    public static void clearShareCache() {
        if(sShareDataCache != null) {
            sShareDataCache.clear();
        }
    }



    /**
     * Linear search by room id, used so that each room id is added only once during import.
     */
    private static boolean isContains(List<RoomInfo> roomList, int id) {
        for (RoomInfo roomInfo : roomList) {
            if (roomInfo.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the cached frames in ascending index order regardless of the order they were scanned
     * in, decodes the Base64 and imports with keepFamily false and hasInit true.
     */
    public static int apply() {
        StringBuilder base64Sb = new StringBuilder();
        List<Integer> keys = new ArrayList<>(sShareDataCache.keySet());
        Collections.sort(keys);
        for (Integer key : keys) {
            base64Sb.append(sShareDataCache.get(key));
        }
        byte[] data = android.util.Base64.decode(base64Sb.toString(), android.util.Base64.NO_WRAP);
        return doApplyQr(data, false, true);
    }

    /**
     * Imports a share passed as one Base64 string; both flags are handed through to doApply.
     */
    public static int applySingle(String base64, boolean keepFamily, boolean hasInit) {
        byte[] data = android.util.Base64.decode(base64, android.util.Base64.NO_WRAP);
        return doApplyQr(data, keepFamily, hasInit);
    }

    /**
     * Decodes and parses the share into local record lists, then hands them, together with the
     * matching or a new family, to doApply. Returns 99 for a share with a newer major version, 2
     * on any exception, and otherwise doApply's result.
     */
    private static int doApplyQr(byte[] data, boolean keepFamily, boolean hasInit) {
        try {
            List<RoomInfo> roomInfoList = new ArrayList<>();
            List<DeviceInfo> devInfoList = new ArrayList<>();

            List<RoomSceneInfo> roomSceneList = new ArrayList<>();
            List<DeviceSceneInfo> devSceneList = new ArrayList<>();
            List<FixedGroupInfo> groupInfoList = new ArrayList<>();

            ELogUtils.d("jyq_share", "decrypt: " + EConvertUtils.bytes2HexStr(data));
            byte[] baseData = new byte[data.length];
            // the same native routine reverses the encryption
            BLEUtil.header_encrypt(data, data.length, baseData);

            ELogUtils.d("jyq_share", String.format("proto[%d]", baseData.length));
            ShareDataModel.ShareDataBean shareDataBean = ShareDataModel.ShareDataBean.parseFrom(baseData);
            // Only the first version part is compared: 7.0.0 against VER gives 7 > 6 and returns
            // 99, while 6.9.0 is accepted.
            int[] shareVer = parseVersionCode(shareDataBean.getV());
            int[] currentVer = parseVersionCode(VER);
            if(shareVer[0] > currentVer[0]){
                return 99;
            }

            List<ShareDataModel.RsBean> rsBeans = shareDataBean.getRsList();
            for (int roomIndex = 0; roomIndex < rsBeans.size(); roomIndex++) {
                ShareDataModel.RsBean rsBean = rsBeans.get(roomIndex);
                //设备
                List<ShareDataModel.DevsBean> devList = rsBean.getDevsList();
                for (int devIndex = 0; devIndex < devList.size(); devIndex++) {
                    ShareDataModel.DevsBean devsBean = devList.get(devIndex);
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.addr = devsBean.getA();
                    deviceInfo.setType(devsBean.getT());
                    deviceInfo.did = devsBean.getD();
                    deviceInfo.order = devsBean.getOr();
                    deviceInfo.orderInAll = devsBean.getOa();
                    deviceInfo.version = devsBean.getV();
                    // Each device takes the room id of the RsBean it travels in.
                    deviceInfo.roomId = rsBean.getId();
                    deviceInfo.token = devsBean.getK();
                    deviceInfo.extendInfo = devsBean.getE();
                    deviceInfo.cnt = devsBean.getSub();
                    deviceInfo.wifiDid = devsBean.getWd();
                    deviceInfo.ignore = devsBean.getIg() == 1;
                    // The mac is derived from the did rather than carried in the share.
                    deviceInfo.mac = EAppUtils.did2Mac(deviceInfo.did);

                    String iconRes = devsBean.getIc();
                    // Adds back the prefix stripped during export and leaves values that already
                    // carry it unchanged.
                    if(!TextUtils.isEmpty(iconRes) && !iconRes.startsWith("icon_device_")){
                        iconRes = "icon_device_" + iconRes;
                    }
                    deviceInfo.iconRes = iconRes;

                    if (TextUtils.isEmpty(devsBean.getN())) {
                        // A device shared without a name gets a generated default name.
                        deviceInfo.name = BLEControlHelper.genDefaultName(deviceInfo);
                    } else {
                        deviceInfo.name = devsBean.getN();
                    }

                    for (int sceneIndex = 0; sceneIndex < devsBean.getDsCount(); sceneIndex++) {
                        DeviceSceneInfo sceneTable = new DeviceSceneInfo();
                        sceneTable.key = devsBean.getDs(sceneIndex).getKey();
                        sceneTable.sceneId = devsBean.getDs(sceneIndex).getSid();
                        sceneTable.command = devsBean.getDs(sceneIndex).getCmd();
                        sceneTable.groupId = devsBean.getDs(sceneIndex).getGid();
                        sceneTable.did = deviceInfo.did;
                        // Row ids are numbered from 1 across all devices in the share, not
                        // restarted for each device.
                        sceneTable.rowId = devSceneList.size() + 1;
                        devSceneList.add(sceneTable);
                    }
                    devInfoList.add(deviceInfo);
                }

                //分组
                List<ShareDataModel.GroupBean> groupList = rsBean.getGroupsList();
                for (int i = 0; i < groupList.size(); i++) {
                    ShareDataModel.GroupBean groupBean = groupList.get(i);
                    FixedGroupInfo fixedGroupInfo = new FixedGroupInfo();
                    fixedGroupInfo.kind = groupBean.getT();
                    fixedGroupInfo.name = groupBean.getN();
                    fixedGroupInfo.roomId = groupBean.getRid();
                    fixedGroupInfo.ignore = groupBean.getIg() == 1;
                    // Group ids below 0xC1 are rebuilt into a per-kind range, e.g. kind 2 and gid
                    // 5 give 2 × 256 + 5 = 517; ids of 0xC1 and above are stored unchanged.
                    if(groupBean.getGid() < 0xC1) {
                        fixedGroupInfo.fixedId = fixedGroupInfo.kind * MAX_LOCAL_DEV_CNT + groupBean.getGid();
                    }else{
                        fixedGroupInfo.fixedId = groupBean.getGid();
                    }
                    if(groupBean.getDidsList() != null) {
                        fixedGroupInfo.containDidList.addAll(groupBean.getDidsList());
                    }
                    groupInfoList.add(fixedGroupInfo);
                }

                // 房间内场景
                for (ShareDataModel.RSceneBean sceneBean : rsBean.getScenesList()) {
                    RoomSceneInfo roomSceneInfo = new RoomSceneInfo();
                    roomSceneInfo.command = sceneBean.getCmd();
                    roomSceneInfo.type = sceneBean.getT();
                    roomSceneInfo.roomId = sceneBean.getRid();
                    roomSceneInfo.image = sceneBean.getI();
                    roomSceneInfo.sceneId = sceneBean.getSid();
                    roomSceneInfo.orderInRoom = sceneBean.getOr();
                    roomSceneInfo.backColor = sceneBean.getB();
                    roomSceneInfo.name = sceneBean.getN();
                    roomSceneInfo.ignore = sceneBean.getIg() == 1;
                    // Every imported room scene is marked as changed.
                    roomSceneInfo.isChanged = true ;
                    roomSceneList.add(roomSceneInfo);
                }

                // Each room id is added once, and the first RsBean with that id sets its order and
                // name.
                if (!isContains(roomInfoList, rsBean.getId())) {
                    RoomInfo roomInfo = new RoomInfo();
                    roomInfo.setId(rsBean.getId());
                    // Room id 0 sorts first with order -99, floors get order 0, and other rooms
                    // keep their position in the share.
                    if(rsBean.getId() == 0){
                        roomInfo.setOrder(-99);
                    }else if(FloorManageHelper.isFloor(rsBean.getId())){
                        roomInfo.setOrder(0);
                    }else {
                        roomInfo.setOrder(roomIndex);
                    }
                    if(!TextUtils.isEmpty(rsBean.getN())) {
                        roomInfo.setName(rsBean.getN());
                        roomInfo.setChanged(true);
                    }else{
                        // A room shared without a name gets the stored default name for its id and
                        // is not marked as changed.
                        roomInfo.setName(StorageHelper.getRoomDefaultName(rsBean.getId()));
                    }
                    roomInfoList.add(roomInfo);
                }
            }

            int maxIndex = 0;
            // Looks for the family whose key equals the share's broadcast key, ignoring case; a
            // family with no key first has it loaded from preferences and saved.
            List<FamilyBean> familyList = StorageHelper.readAllFamilyList(false);
            for (FamilyBean item : familyList) {
                // Tracks the highest family index so a new family can take the next one, e.g.
                // indexes 1 and 3 give 4, and an empty list gives 1.
                maxIndex = Math.max(maxIndex, item.index);
                if(item.key == null){
                    item.key = StorageHelper.readKeyInPref(item);
                    StorageHelper.createOrUpdateInFamilyList(item);
                }
                if (shareDataBean.getK().equalsIgnoreCase(item.key)) {
                    // A matching family is reused, with its name, gateway did and token
                    // overwritten from the share.
                    item.name = shareDataBean.getN();
                    item.did = shareDataBean.getSid();
                    item.token = shareDataBean.getSkey();
                    return doApply(shareDataBean, roomInfoList, devInfoList, groupInfoList, item, roomSceneList, devSceneList, keepFamily, hasInit);
                }
            }

            // No family matched, so a new one is created and marked for automatic push
            // subscription.
            FamilyBean familyBean = new FamilyBean(maxIndex + 1, shareDataBean.getN(), shareDataBean.getK());
            familyBean.autoPushSubscribe = true ;
            familyBean.did = shareDataBean.getSid();
            familyBean.token = shareDataBean.getSkey();
            return doApply(shareDataBean, roomInfoList, devInfoList, groupInfoList, familyBean, roomSceneList, devSceneList, keepFamily, hasInit);
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Writes the imported data into the chosen family and makes it current. The family is saved to
     * the family list before its database is switched to and cleared, so every record already
     * there is replaced by the share. Always returns 0.
     */
    private static int doApply(ShareDataModel.ShareDataBean shareDataBean, List<RoomInfo> roomInfoList, List<DeviceInfo> devInfoList, List<FixedGroupInfo> groupInfoList, FamilyBean familyBean, List<RoomSceneInfo> roomSceneList, List<DeviceSceneInfo> sceneTableList, boolean keepFamily, boolean hasInit){
        StorageHelper.createOrUpdateInFamilyList(familyBean);

        EDBHelperManger.getInstance().switchDatabase(familyBean, true, true, false, true, true);
        StorageHelper.clearAll(false);
        StorageHelper.saveCurrentFamilyGlobal(familyBean);

        StorageHelper.saveShareTimeStamp(shareDataBean.getT());
        // A p=0 share imported with hasInit stores the key as a share key along with its expiry. A
        // self share, or any import without hasInit, stores the key as the user's own key with
        // expiry 0.
        if(hasInit) {
            if (shareDataBean.getP() == 0) {
                StorageHelper.saveShareKey(shareDataBean.getK());
                StorageHelper.saveSharedTime(shareDataBean.getDt());
            } else {
                StorageHelper.saveSelfKey(shareDataBean.getK());
                StorageHelper.saveSharedTime(0);
            }
        }else {
            StorageHelper.saveSelfKey(shareDataBean.getK());
            StorageHelper.saveSharedTime(0);
        }
        StorageHelper.saveRegion(shareDataBean.getSr());
        BLEControlHelper.getInstance().initPhoneKey();

        StorageHelper.roomUpdateList(roomInfoList, true);
        StorageHelper.devUpdateList(devInfoList, true);
        StorageHelper.createDevSceneList(sceneTableList);

        List<RoomInfo> tmpFloorList = new ArrayList<>();
        StorageHelper.floorQueryAll(tmpFloorList);
        // Default scenes are created for each stored floor and then for room 0; the second
        // argument is true only when floors exist.
        for(RoomInfo floor : tmpFloorList){
            EBaseApplication.createDefaultRoomSceneSync(FloorManageHelper.getFloorId(floor.getId()), true);
        }
        EBaseApplication.createDefaultRoomSceneSync(0,!tmpFloorList.isEmpty());

        if (groupInfoList != null) {
            StorageHelper.groupUpdateList(groupInfoList);
        }
        StorageHelper.updateRoomScene(roomSceneList);

        EBaseApplication.createDefaultRoomSceneSync(0,false);

        StorageHelper.saveGatewayDidToken(shareDataBean.getSid(), shareDataBean.getSkey());
        StorageHelper.updateRoomScene(roomSceneList);

        NewFixedGroupHelper.checkRoomDefaultGroup(null, true);

        // Unless keepFamily is set, the app re-initialises the BLE layer, makes the lowest floor
        // id current and sets the push uid. It then logs out and restarts at the splash screen in
        // a fresh task.
        if (!keepFamily) {
            BLEControlHelper.getInstance().init();
            // 256 means no floor was found; each floor id below it replaces it through min, and
            // nothing is saved if no floor appears.
            int floorId = 256;
            for (RoomInfo roomInfo : roomInfoList) {
                if (FloorManageHelper.isFloor(roomInfo.getId())) {
                    floorId = Math.min(floorId, roomInfo.getId());
                }
            }
            if (floorId < 256) {
                StorageHelper.saveCurrentFloorRoomId(floorId);
            }
            BLPushHelper.getInstance().setPushUid("shareFamily");
            MrLoginHelper.getInstance().logoutMr(new SimpleCallback<Integer>() {
                @Override
                public boolean onCallback(Integer object) {
                    // 切换到首页
                    EActivityStartHelper.build(EAppUtils.getTopActivity(), SplashActivity.class).addFlag(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                    return false;
                }
            });
        }
        // Clears the collected frames so a later scan starts a new batch.
        clearShareCache();
        return 0 ;
    }

    /**
     * Splits a dotted version into ints, e.g. 6.0.0 gives [6, 0, 0], while empty or non-numeric
     * input gives [0, 0, 0]. The array length follows the number of parts, so 7 gives [7].
     */
    public static int[] parseVersionCode(String versionName){
        if (TextUtils.isEmpty(versionName)) {
            return new int[]{0, 0, 0};
        } else {
            try {
                String[] vals = versionName.split("\\.");
                int[] ints = new int[vals.length];
                for (int i = 0; i < vals.length; i++) {
                    ints[i] = Integer.parseInt(vals[i]);
                }
                return ints ;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return new int[]{0, 0, 0};
            }
        }
    }
}
