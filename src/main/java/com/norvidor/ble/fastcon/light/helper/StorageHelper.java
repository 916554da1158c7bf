/*
 * Stores and loads the app's lighting data through static methods. Device, group, room, floor and
 * scene records are read and written through DAOs built on the shared DBDeviceHelper. Settings,
 * family records and keys go to SharedPreferences, either directly (the global and family files)
 * or through EPreferencesUtils. Most methods that change data write the database row first, then
 * mirror the change into BLEControlHelper's in-memory device list or the BLSBleLight SDK, then
 * post an EventBus event so listeners reload. Room ids are overloaded: 0 usually means everything,
 * ids that FloorManageHelper.isFloor accepts route to floor queries, and other ids select one
 * room. Errors are mostly caught and printed, and the method then returns an empty list, null or
 * false instead of throwing.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.TextUtils;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseCircleBean;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.RecentColorBean;
import com.norvidor.ble.fastcon.light.bean.SceneBean;
import com.norvidor.ble.fastcon.light.bean.SceneNewBean;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.bean.VBIndBean;
import com.norvidor.ble.fastcon.light.db.DBDeviceHelper;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.dao.BLEDeviceInfoDao;
import com.norvidor.ble.fastcon.light.db.dao.DeviceSceneInfoDao;
import com.norvidor.ble.fastcon.light.db.dao.FixedGroupInfoDao;
import com.norvidor.ble.fastcon.light.db.dao.RoomInfoDao;
import com.norvidor.ble.fastcon.light.db.dao.RoomSceneInfoDao;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventAlert;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevDelete;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFloorChanged;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventHostChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventMusicStyleChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventSceneDevChange;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.LocationBean;
import com.norvidor.ble.fastcon.light.util.BLPhoneUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELangUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPreferencesUtils;
import com.norvidor.ble.fastcon.light.websocket.BLWebSocketHelper;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;

public class StorageHelper {

    /**
     * Name of a preference file opened directly with getSharedPreferences rather than through
     * EPreferencesUtils. Each entry maps a family id to that family's FamilyBean serialized as
     * JSON, and readAllFamilyList parses every value in it that way.
     */
    private static final String PREFERENCE_NAME_FAMILY = "PREFERENCE_NAME_FAMILY";
    /**
     * Second directly opened preference file. It holds values that must outlive a family switch or
     * a clearAll: language, the current family, the account region and saved Wi-Fi passwords.
     * clearGlobal wipes it but writes the account region back.
     */
    private static final String PREFERENCE_NAME_GLOBAL = "PREFERENCE_NAME_GLOBAL";
    /**
     * The keys from here on are passed to EPreferencesUtils unless a method opens
     * PREFERENCE_NAME_GLOBAL itself. TAG_SCENE_SPEED, TAG_LIGHT_MODE_CFG and TAG_LAN_GW_SHARE_PORT
     * act as prefixes with an id or did appended, e.g. TAG_SCENE_SPEED + 7 gives the key
     * "TAG_SCENE_SPEED7".
     */
    private static final String TAG_ADD_DEV_CHECKBOX = "TAG_ADD_DEV_CHECKBOX";
    private static final String TAG_CURRENT_FLOOR = "TAG_CURRENT_FLOOR";
    private static final String TAG_CYCLE_TIMER_DEFAULT_INTERVAL = "TAG_CYCLE_TIMER_DEFAULT_INTERVAL";
    private static final String TAG_DAZZLE_MODE = "TAG_DAZZLE_MODE";
    private static final String TAG_DAZZLE_SPEED = "TAG_DAZZLE_SPEED";
    private static final String TAG_FAMILY_CURRENT = "TAG_FAMILY_CURRENT";
    private static final String TAG_FAMILY_QR_STRING = "TAG_FAMILY_QR_STRING";
    private static final String TAG_FAMILY_UPDATE_TIME = "TAG_FAMILY_UPDATE_TIME";
    private static final String TAG_GATEWAY_DID_TOKEN = "TAG_GATEWAY_DID_TOKEN";
    private static final String TAG_GROOVE_STYLE = "TAG_GROOVE_STYLE";
    private static final String TAG_IFTTT_CUR_CITY = "TAG_IFTTT_CUR_CITY";
    private static final String TAG_LANGUAGE = "TAG_LANGUAGE";
    private static final String TAG_LAN_GW_SHARE_PORT = "TAG_LAN_GW_SHARE_PORT";
    private static final String TAG_LIGHT_MODE_CFG = "TAG_LIGHT_MODE_CFG";
    private static final String TAG_MUSIC_STYLE = "TAG_MUSIC_STYLE";
    /**
     * The stored key string ends in _BEAN while the constant name does not. Saved recent colours
     * are found only under the string value, so changing it would make loadRecentColor fall back
     * to its defaults.
     */
    private static final String TAG_RECENT_COLOR = "TAG_RECENT_COLOR_BEAN";
    private static final String TAG_REGION = "TAG_REGION";
    private static final String TAG_REGION_ACCOUNT = "TAG_REGION_ACCOUNT";
    private static final String TAG_REMOTE_DEBUG = "TAG_REMOTE_DEBUG";
    private static final String TAG_SCENE_SPEED = "TAG_SCENE_SPEED";
    private static final String TAG_SELF_KEY = "TAG_SELF_KEY";
    private static final String TAG_SHARED_TIME_LONG = "TAG_SHARED_TIME_LONG";
    private static final String TAG_SHARE_CODE_TIME = "TAG_SHARE_CODE_TIME";
    private static final String TAG_SHARE_KEY = "TAG_SHARE_KEY";
    private static final String TAG_SHARE_TIME = "TAG_SHARE_TIME";
    private static final String TAG_SHARE_TIMESTAMP = "TAG_SHARE_TIMESTAMP";
    private static final String TAG_SHOW_DEFAULT_SCENE_NOT_SUPPORT = "TAG_SHOW_DEFAULT_SCENE_NOT_SUPPORT";

    /**
     * Colour-picker state is held in memory only, for the life of the process. clearAll sets each
     * of these back to the same values written here, so a changed default must be changed in both
     * places.
     */
    private static float sAngle = 3.925f;
    /**
     * -1 means no preset selection. cacheAngle resets it because choosing a free angle replaces
     * any preset choice.
     */
    private static int sColorSelection = -1;
    private static int sRed = 255;
    private static int sGreen = 255;
    private static int sBlue = 255;
    /**
     * 0x7f is 127 and 0x80 below is 128: the starting brightness and colour temperature before
     * anything is cached.
     */
    private static int sRgbLightness = 0x7f;
    private static int sLightness = 0x7f;
    private static int sColorTemp = 0x80;
    private static int sMusicStyle = 0;
    /**
     * Active alerts keyed by EventAlert.id. getCachedAlertMsg adds or removes entries and joins
     * their tips, while isAlertCached and delCachedAlert read or drop a single entry.
     */
    private static Map<Integer, EventAlert> sEventAlertMap = new HashMap<>();

    public static float getCachedAngle() {
        return sAngle;
    }

    /**
     * Storing a new angle also clears sColorSelection to -1, so a later getCachedColorSelection
     * reports no preset even if one was picked before.
     */
    public static void cacheAngle(float angle) {
        sAngle = angle;
        sColorSelection = -1;
    }

    public static int getCachedColorSelection() {
        return sColorSelection;
    }

    public static void cacheColorSelection(int select) {
        sColorSelection = select;
    }

    /**
     * Packs the cached channels with Color.rgb, which sets alpha to 0xFF. With the defaults 255,
     * 255, 255 the result is 0xFFFFFFFF, opaque white.
     */
    public static int getCachedColor() {
        return Color.rgb(sRed, sGreen, sBlue);
    }

    /**
     * Stores the three channels as given, with no range check; Color.rgb in getCachedColor expects
     * each channel in 0..255.
     */
    public static void cacheColor(int red, int green, int blue) {
        sRed = red;
        sGreen = green;
        sBlue = blue;
    }

    public static void cacheLightness(int lightness) {
        sLightness = lightness;
    }

    public static void cacheRgbLightness(int lightness) {
        sRgbLightness = lightness;
    }

    public static int getCachedLightness() {
        return sLightness;
    }

    public static int getCachedRgbLightness() {
        return sRgbLightness;
    }

    public static void cacheColorTemp(int temp) {
        sColorTemp = temp;
    }

    public static int getCachedColorTemp() {
        return sColorTemp;
    }

    /**
     * Persists one device and posts EventDevChange(devInfo, true); the two-argument overload below
     * does the work.
     */
    public static void devCreateOrUpdate(DeviceInfo devInfo) {
        devCreateOrUpdate(devInfo, false);
    }

    /**
     * Writes the row through BLEDeviceInfoDao.createOrUpdate and, unless skipEvent is set, posts
     * EventDevChange so listeners reload. Unlike devUpdate it does not touch BLEControlHelper's
     * list or the BLSBleLight SDK. A database error is only printed, and no event follows.
     */
    public static void devCreateOrUpdate(DeviceInfo devInfo, boolean skipEvent) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            dao.createOrUpdate(devInfo);
            if (!skipEvent) {
                EventBus.getDefault().post(new EventDevChange(devInfo, true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bulk variant that writes each device in turn but posts no event and does not sync the SDK.
     * An exception on one item ends the loop, so earlier items stay saved and later ones are not
     * written.
     */
    public static void devCreateOrUpdate(List<DeviceInfo> devInfoList) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            for (DeviceInfo devInfo : devInfoList) {
                dao.createOrUpdate(devInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one device and what references it. It then rebuilds the in-memory and SDK device
     * lists from what remains in the database, and finally posts EventDevChange(null) and
     * EventDevDelete(info).
     */
    public static void devDelete(DeviceInfo info) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            doDeleteDev(dao, info);

            // AC gateway: also delete its sub devices ("<did>_...")
            if (BLEControlHelper.isGatewayAc(info)) {
                // Sub devices are found by substring match in BLEControlHelper's in-memory list,
                // not in the database. That list is read here, before reInitSdkDevList replaces it
                // below.
                for (DeviceInfo temp : BLEControlHelper.getInstance().getDevList()) {
                    if (temp.did.contains(info.did + "_")) {
                        doDeleteDev(dao, temp);
                    }
                }
            }
            // The rebuild runs once, after every deletion, so the SDK receives one list that
            // matches the table instead of one update per removed row.
            reInitSdkDevList(dao);
            // EventDevChange is posted with null to signal a general reload; EventDevDelete
            // carries the removed device.
            EventBus.getDefault().post(new EventDevChange(null));
            EventBus.getDefault().post(new EventDevDelete(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads every device row and converts each with DevConvertHelper.appDev2SdkDev. The app
     * objects go to BLEControlHelper.setDevList and the converted list to
     * BLSBleLight.initDeviceList(…, false). Callers must run it after their deletes, since it
     * copies whatever the table holds at that moment. A SQLException reaches the caller's catch.
     */
    private static void reInitSdkDevList(BLEDeviceInfoDao dao) throws SQLException {
        List<DeviceInfo> devList = dao.queryForAll();
        List<BLEDeviceInfo> sdkDevList = new ArrayList<>();
        for (DeviceInfo dev : devList) {
            BLEDeviceInfo sdkDev = DevConvertHelper.appDev2SdkDev(dev);
            sdkDevList.add(sdkDev);
        }
        BLEControlHelper.getInstance().setDevList(devList);
        BLSBleLight.initDeviceList(sdkDevList, false);
    }

    /**
     * List form of devDelete. Null or empty input returns at once with no events. Entries with an
     * empty did are skipped, including their sub-device search. The SDK rebuild and the events
     * happen once for the whole batch.
     */
    public static void devDelete(List<DeviceInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            return;
        }
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            for (DeviceInfo info : infoList) {
                if (!TextUtils.isEmpty(info.did)) {
                    doDeleteDev(dao, info);
                    if (BLEControlHelper.isGatewayAc(info)) {
                        for (DeviceInfo temp : BLEControlHelper.getInstance().getDevList()) {
                            if (temp.did.contains(info.did + "_")) {
                                doDeleteDev(dao, temp);
                            }
                        }
                    }
                }
            }
            // A single rebuild covers the batch. EventDevDelete receives the full input list,
            // including any skipped entries with an empty did.
            reInitSdkDevList(dao);
            EventBus.getDefault().post(new EventDevChange(null));
            EventBus.getDefault().post(new EventDevDelete(infoList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleanup order for one device: delete its row, strip it from sync-bind panel bindings (this
     * only acts for relay panels), delete its scene rows by did, remove its did from each group's
     * member list, then call NewFixedGroupHelper.refreshRoomGroupAdd with its roomId and -1. The
     * three helpers in the middle catch their own exceptions, so a failed dao.delete is the
     * declared way to abort the caller.
     */
    private static void doDeleteDev(BLEDeviceInfoDao dao, DeviceInfo info) throws SQLException {
        dao.delete(info);
        syncBindDeleteByDid(dao, info);
        deleteDevSceneByDid(info.did);
        groupDeleteSubDevByDid(info.did);
        NewFixedGroupHelper.refreshRoomGroupAdd(info, info.roomId, -1);
    }

    /**
     * Fills devInfoList with only the light devices of one room, or of a whole floor when
     * FloorManageHelper.isFloor(roomId) holds. The list is cleared first and sorted by addr
     * afterwards. Unlike devQueryByRoom, roomId 0 gets no all-devices branch here.
     */
    public static void devLightQueryByRoom(int roomId, List<DeviceInfo> devInfoList) {
        devInfoList.clear();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = new ArrayList<>();
            if (FloorManageHelper.isFloor(roomId)) {
                list = dao.queryForFloor(FloorManageHelper.getFloorId(roomId));
            } else {
                dao.queryForRoomId(roomId, list);
            }
            for (DeviceInfo info : list) {
                if (BLEControlHelper.isLight(info.getType())) {
                    devInfoList.add(info);
                }
            }
            sortDev(devInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends, without clearing, the non-gateway devices of exactly one room id, then sorts the
     * whole list by addr, so existing entries get mixed in. There is no floor or roomId 0
     * handling; the overload returning a list handles those.
     */
    public static void devQueryByRoomSceneExecutable(int roomId, List<DeviceInfo> devInfoList) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = new ArrayList<>();
            dao.queryForRoomId(roomId, list);
            for (DeviceInfo info : list) {
                if (BLEControlHelper.isGateway(info.getType())) {
                    continue;
                }
                devInfoList.add(info);
            }
            sortDev(devInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapper returning a fresh list. Because isRoom is false, roomId 0 yields all devices and a
     * floor id yields that floor's devices.
     */
    public static List<DeviceInfo> devQueryByRoom(int roomId) {
        List<DeviceInfo> result = new ArrayList<>();
        devQueryByRoom(roomId, result);
        return result;
    }

    /**
     * Runs the lookup into a scratch list, then refills devInfoList without sync-bind panels.
     * Querying into temp first leaves the caller's list untouched until the filtered result is
     * ready.
     */
    public static void devQueryByRoomNorSyncBind(int roomId, List<DeviceInfo> devInfoList) {
        List<DeviceInfo> temp = new ArrayList<>();
        devQueryByRoom(roomId, temp, false);
        devInfoList.clear();
        for (DeviceInfo dev : temp) {
            if (BLEControlHelper.isSyncBindPanel(dev.getType())) {
                continue;
            }
            devInfoList.add(dev);
        }
    }

    public static void devQueryByRoom(int roomId, List<DeviceInfo> devInfoList) {
        devQueryByRoom(roomId, devInfoList, false);
    }

    /**
     * When isRoom is false the query is chosen by roomId: 0 goes to devQueryAll, which clears the
     * list, and a floor id goes to devQueryByFloor, which appends. Any other id, or any id when
     * isRoom is true, queries that single room id and appends. Passing isRoom true lets a caller
     * read rows filed directly under a floor id instead of expanding the floor.
     */
    public static void devQueryByRoom(int roomId, List<DeviceInfo> devInfoList, boolean isRoom) {
        if (!isRoom) {
            if (roomId == 0) {
                devQueryAll(devInfoList);
                return;
            }

            if (FloorManageHelper.isFloor(roomId)) {
                devQueryByFloor(roomId, devInfoList);
                return;
            }
        }

        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            dao.queryForRoomId(roomId, devInfoList);
            sortDev(devInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the room-style id with FloorManageHelper.getFloorId, appends the floor's devices
     * without clearing, and sorts the combined list by addr. A null DAO result adds nothing.
     */
    public static void devQueryByFloor(int roomId, List<DeviceInfo> devInfoList) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = dao.queryForFloor(FloorManageHelper.getFloorId(roomId));
            if (list != null) {
                devInfoList.addAll(list);
            }
            sortDev(devInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list of devices that can take part in a scene, dropping gateways and toggle
     * device types. roomId 0 reads all devices, a floor id reads the floor, and any other id reads
     * one room.
     */
    public static List<DeviceInfo> devQueryByRoomSceneExecutable(int roomId) {
        List<DeviceInfo> result = new ArrayList<>();
        try {
            List<DeviceInfo> queryList = new ArrayList<>();
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            if (roomId == 0) {
                queryList = dao.queryForAll();
            } else if (FloorManageHelper.isFloor(roomId)) {
                queryList = dao.queryForFloor(FloorManageHelper.getFloorId(roomId));
            } else {
                dao.queryForRoomId(roomId, queryList);
            }
            for (DeviceInfo info : queryList) {
                if (BLEControlHelper.isGateway(info.getType())
                        || BLEControlHelper.isToggleDevType(info.getType())) {
                    continue;
                }
                result.add(info);
            }
            // Sorts by the order field and breaks ties by createTime. Example: two devices with
            // order 2 and createTime 500 and 300 come out as 300, then 500.
            Collections.sort(result, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo o1, DeviceInfo o2) {
                    int c = o1.order - o2.order;
                    if (c == 0) {
                        c = Long.compare(o1.createTime, o2.createTime);
                    }
                    return c;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up by the primary id string and returns the DAO's result, or null when the lookup
     * throws.
     */
    public static DeviceInfo devQueryById(String id) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            return dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up by addr and returns the DAO's result, or null when the lookup throws.
     */
    public static DeviceInfo devQueryByAddr(int addr) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            return dao.queryForAddr(addr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the list, then fills it with each stored device that BLEControlHelper.isLight
     * accepts, sorted by addr.
     */
    public static void devQueryLightAll(List<DeviceInfo> appDevInfoList) {
        appDevInfoList.clear();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = dao.queryForAll();
            if (list != null) {
                for (DeviceInfo info : list) {
                    if (BLEControlHelper.isLight(info.getType())) {
                        appDevInfoList.add(info);
                    }
                }
            }
            sortDev(appDevInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * groupType picks the filter: 1 keeps lights, 2 keeps curtains, and any other value keeps
     * nothing, so the cleared list stays empty. The room id is resolved as elsewhere: 0 for all
     * devices, a floor id for its floor, otherwise one room.
     */
    public static void devQueryForRoomAndGroupType(int roomId, int groupType, List<DeviceInfo> appDevInfoList) {
        appDevInfoList.clear();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = new ArrayList<>();
            if (roomId == 0) {
                list = dao.queryForAll();
            } else if (FloorManageHelper.isFloor(roomId)) {
                list = dao.queryForFloor(FloorManageHelper.getFloorId(roomId));
            } else {
                dao.queryForRoomId(roomId, list);
            }
            if (list != null) {
                for (DeviceInfo info : list) {
                    switch (groupType) {
                        case 1: {
                            if (BLEControlHelper.isLight(info.getType())) {
                                appDevInfoList.add(info);
                            }
                        }
                        break;

                        case 2: {
                            if (BLEControlHelper.isCurtain(info.getType())) {
                                appDevInfoList.add(info);
                            }
                        }
                        break;
                    }
                }
            }
            sortDev(appDevInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry of devQueryGatewayList, or null when no gateway is stored. That list
     * follows the DAO's queryForAll order because no sort is applied.
     */
    public static DeviceInfo devQueryGateway() {
        try {
            List<DeviceInfo> list = devQueryGatewayList();
            if (!list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts the type-44063 devices whose bindDevices in extend info contain did. The break stops
     * at the first match, so each device counts at most once even if did appears twice in its
     * list. Example: three such devices, two of them binding did, give 2. Any error leaves the
     * count reached so far.
     */
    public static int devQuerySyncBindCnt(String did) {
        int result = 0;
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> devList = dao.queryForType(new int[]{44063});
            if (devList != null && !devList.isEmpty()) {
                for (DeviceInfo dev : devList) {
                    DevExtendInfoBean extendInfo = dev.parseExtendInfo();
                    if (extendInfo.bindDevices != null) {
                        for (VBIndBean bindDev : extendInfo.bindDevices) {
                            if (bindDev.did.equals(did)) {
                                result++;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Filters all stored devices with BLEControlHelper.isGateway(DeviceInfo), the object overload;
     * most queries here pass only the type. The result is unsorted.
     */
    public static List<DeviceInfo> devQueryGatewayList() {
        List<DeviceInfo> result = new ArrayList<>();
        List<DeviceInfo> list = devQueryAll();
        for (DeviceInfo devInfo : list) {
            if (BLEControlHelper.isGateway(devInfo)) {
                result.add(devInfo);
            }
        }
        return result;
    }

    /**
     * Selects devices purely by three fixed type codes through queryForType, with no
     * BLEControlHelper gateway check. The list is empty on error or when nothing matches.
     */
    public static List<DeviceInfo> devQueryGatewayListWithoutAbility() {
        List<DeviceInfo> result = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = dao.queryForType(new int[]{43500, 45106, 10058});
            if (list != null) {
                result.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same type-code query for a single code; it returns an empty list rather than null on
     * failure.
     */
    public static List<DeviceInfo> devQueryCameras() {
        List<DeviceInfo> result = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = dao.queryForType(new int[]{44082});
            if (list != null) {
                result.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears and refills the caller's list with every device, sorted by addr; devQueryByRoom uses
     * it for roomId 0.
     */
    public static void devQueryAll(List<DeviceInfo> appDevInfoList) {
        appDevInfoList.clear();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = dao.queryForAll();
            if (list != null) {
                appDevInfoList.addAll(list);
            }
            sortDev(appDevInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the DAO list directly, unsorted. On exception a new empty list comes back, so
     * callers can iterate without a null check.
     */
    public static List<DeviceInfo> devQueryAll() {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            return dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Appends the floor rows from queryAllFloor and sorts the caller's list by id ascending. The
     * list is not cleared first.
     */
    public static void floorQueryAll(List<RoomInfo> appRoomInfoList) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            dao.queryAllFloor(appRoomInfoList);
            Collections.sort(appRoomInfoList, new Comparator<RoomInfo>() {
                @Override
                public int compare(RoomInfo o1, RoomInfo o2) {
                    return o1.getId() - o2.getId();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same floor query and id sort, into a new list.
     */
    public static List<RoomInfo> floorQueryAll() {
        List<RoomInfo> list = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            dao.queryAllFloor(list);
            Collections.sort(list, new Comparator<RoomInfo>() {
                @Override
                public int compare(RoomInfo o1, RoomInfo o2) {
                    return o1.getId() - o2.getId();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes a floor and everything on it. Devices are read before they are deleted because their
     * dids are needed later to delete their device-scene rows. Room scenes are likewise listed
     * first so each can be removed from the BLSBleLight SDK before its rows go. The steps run one
     * after another with no enclosing transaction, so an exception partway leaves earlier
     * deletions in place and posts no EventRoomListChange.
     */
    public static void clearFloorByRoomId(int roomId) {
        try {
            int floorId = FloorManageHelper.getFloorId(roomId);

            DBDeviceHelper devHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao devDao = new BLEDeviceInfoDao(devHelper);
            List<DeviceInfo> devInfoList = devDao.queryForFloor(floorId);
            devDao.deleteForFloor(floorId);

            DBDeviceHelper groupHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao groupDao = new FixedGroupInfoDao(groupHelper);
            groupDao.deleteForFloor(floorId);


            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            dao.deleteForFloor(floorId);

            DBDeviceHelper sceneHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao sceneDao = new DeviceSceneInfoDao(sceneHelper);
            if (devInfoList != null) {
                for (DeviceInfo devInfo : devInfoList) {
                    sceneDao.deleteForDid(devInfo.did);
                }
            }
            DBDeviceHelper rSceneHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao rSceneDao = new RoomSceneInfoDao(rSceneHelper);
            List<RoomSceneInfo> sceneList = rSceneDao.queryForFloor(floorId);
            for (RoomSceneInfo scene : sceneList) {
                BLSBleLight.removeRoomScene(scene.sceneId);
            }
            rSceneDao.deleteForFloor(floorId);

            EventBus.getDefault().post(new EventRoomListChange());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list and refills it with all non-gateway devices, sorted by addr.
     */
    public static void devQueryAllNorGateway(List<DeviceInfo> appDevInfoList) {
        appDevInfoList.clear();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = dao.queryForAll();
            if (list != null) {
                for (DeviceInfo info : list) {
                    if (BLEControlHelper.isGateway(info.getType())) {
                        continue;
                    }
                    appDevInfoList.add(info);
                }
            }
            sortDev(appDevInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New-list version of the method above; the two ELogUtils calls only trace progress.
     */
    public static List<DeviceInfo> devQueryAllNorGateway() {
        List<DeviceInfo> result = new ArrayList<>();
        try {
            ELogUtils.d("jyq_main", "11111111111111");
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            List<DeviceInfo> list = dao.queryForAll();
            ELogUtils.d("jyq_main", "99999999999999----->" + list.size());
            if (list != null) {
                for (DeviceInfo info : list) {
                    if (BLEControlHelper.isGateway(info.getType())) {
                        continue;
                    }
                    result.add(info);
                }
            }
            sortDev(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sorts in place by ascending addr, comparing by subtraction. Collections.sort is stable, so
     * equal addr values keep their incoming order. Exceptions are printed, not thrown.
     */
    public static void sortDev(List<DeviceInfo> devInfoList) {
        try {
            Collections.sort(devInfoList, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo o1, DeviceInfo o2) {
                    return o1.addr - o2.addr;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same addr comparator as sortDev.
     */
    public static void sortAc(List<DeviceInfo> devInfoList) {
        try {
            Collections.sort(devInfoList, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo o1, DeviceInfo o2) {
                    return o1.addr - o2.addr;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders scene rows by did as strings, lexicographically, so "10" sorts before "9".
     */
    public static void sortSceneDev(List<DeviceSceneInfo> devInfoList) {
        try {
            Collections.sort(devInfoList, new Comparator<DeviceSceneInfo>() {
                @Override
                public int compare(DeviceSceneInfo o1, DeviceSceneInfo o2) {
                    return o1.did.compareTo(o2.did);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the groups into room groups (as NewFixedGroupHelper.isRoomGroup decides) and the
     * rest. Each part is sorted by fixedId and written back with room groups first. Example: room
     * groups 0x0102 and 0x0101 with other groups 5 and 3 become 0x0101, 0x0102, 3, 5.
     */
    public static void sortGroup(List<FixedGroupInfo> groupList) {
        try {
            List<FixedGroupInfo> roomGroupList = new ArrayList<>();
            List<FixedGroupInfo> otherGroupList = new ArrayList<>();
            for (FixedGroupInfo group : groupList) {
                if (NewFixedGroupHelper.isRoomGroup(group)) {
                    roomGroupList.add(group);
                } else {
                    otherGroupList.add(group);
                }
            }
            Collections.sort(roomGroupList, new Comparator<FixedGroupInfo>() {
                @Override
                public int compare(FixedGroupInfo o1, FixedGroupInfo o2) {
                    return o1.fixedId - o2.fixedId;
                }
            });
            Collections.sort(otherGroupList, new Comparator<FixedGroupInfo>() {
                @Override
                public int compare(FixedGroupInfo o1, FixedGroupInfo o2) {
                    return o1.fixedId - o2.fixedId;
                }
            });
            // The input list is cleared and refilled, so it must be mutable; lists returned by the
            // DAO are changed in place.
            groupList.clear();
            groupList.addAll(roomGroupList);
            groupList.addAll(otherGroupList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts by addr, then stable-sorts by roomId, giving devices grouped by room and ordered by
     * addr within each room. Example: (room 2, addr 5), (room 1, addr 9), (room 1, addr 3) becomes
     * (1,3), (1,9), (2,5).
     */
    public static void sortDevAll(List<DeviceInfo> devInfoList) {
        sortDev(devInfoList);
        sortDevRoom(devInfoList);
    }

    /**
     * Buckets devices by type in a TreeMap, so types come out in ascending numeric order. Each
     * bucket is sorted by addr and the buckets are concatenated back into the same list. A null
     * list is ignored.
     */
    public static void sortDevType(List<DeviceInfo> devInfoList) {
        Map<Integer, List<DeviceInfo>> map = new TreeMap<>();
        if (devInfoList != null) {
            for (DeviceInfo devInfo : devInfoList) {
                if (!map.containsKey(devInfo.getType())) {
                    List<DeviceInfo> list = new ArrayList<>();
                    list.add(devInfo);
                    map.put(devInfo.getType(), list);
                } else {
                    map.get(devInfo.getType()).add(devInfo);
                }
            }
            devInfoList.clear();
            for (List<DeviceInfo> list : map.values()) {
                sortDev(list);
                devInfoList.addAll(list);
            }
        }
    }

    /**
     * Sorts by roomId only. sortDevAll runs it after sortDev, and the sort's stability keeps the
     * addr order inside each room.
     */
    public static void sortDevRoom(List<DeviceInfo> devInfoList) {
        try {
            Collections.sort(devInfoList, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo o1, DeviceInfo o2) {
                    return o1.roomId - o2.roomId;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from sub devices only: those whose did contains "_", grouped under the
     * part before the first underscore. Entries with a null did or no underscore are not carried
     * over. When expand is true, each group is preceded by the device that BLEControlHelper
     * returns for the parent did.
     */
    public static void sortAcAll(List<DeviceInfo> devInfoList, boolean expand) {
        List<DeviceInfo> sortList = new ArrayList<>();
        // Group sub devices ("<parentDid>_...") by their parent did
        Map<String, List<DeviceInfo>> map = new HashMap<>();
        for (DeviceInfo devInfo : devInfoList) {
            if (devInfo.did == null || !devInfo.did.contains("_")) {
                continue;
            }
            String[] array = devInfo.did.split("_");
            String parentDid = array[0];
            List<DeviceInfo> list = map.get(parentDid);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(devInfo);
            map.put(parentDid, list);
        }
        // Groups follow HashMap key order, which is neither sorted nor insertion order. Within a
        // group, devices keep their original relative order.
        Set<String> keySet = map.keySet();
        for (String did : keySet) {
            if (expand) {
                sortList.add(BLEControlHelper.getInstance().getDevById(did));
            }
            sortList.addAll(map.get(did));
        }
        devInfoList.clear();
        devInfoList.addAll(sortList);
    }

    /**
     * Orders room scenes by orderInRoom, ascending.
     */
    public static void sortScene(List<RoomSceneInfo> sceneList) {
        try {
            Collections.sort(sceneList, new Comparator<RoomSceneInfo>() {
                @Override
                public int compare(RoomSceneInfo o1, RoomSceneInfo o2) {
                    return o1.orderInRoom - o2.orderInRoom;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the new ordering through updateOrder and, unless skipped, posts EventDevChange(null)
     * for a full reload. A null list returns silently.
     */
    public static void devUpdateList(List<DeviceInfo> devInfoList, boolean skipChangeEvent) {
        try {
            if (devInfoList == null) {
                return;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            dao.updateOrder(devInfoList);
            if (!skipChangeEvent) {
                EventBus.getDefault().post(new EventDevChange(null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean devUpdate(DeviceInfo info) {
        return devUpdate(info, false);
    }

    /**
     * Full update path for one device: write the row, replace it in BLEControlHelper's in-memory
     * list, convert it and push it to the SDK with modifyDeviceInfo, then post EventDevChange.
     * Returns true only when all of those ran. Null input or any exception gives false, possibly
     * after some steps have already happened.
     */
    public static boolean devUpdate(DeviceInfo info, boolean skipEvent) {
        try {
            if (info == null) {
                return false;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dao = new BLEDeviceInfoDao(helper);
            dao.createOrUpdate(info);
            BLEControlHelper.getInstance().updateDev(info);
            BLEDeviceInfo cpDevInfo = DevConvertHelper.appDev2SdkDev(info);
            BLSBleLight.modifyDeviceInfo(cpDevInfo);
            if (!skipEvent) {
                EventBus.getDefault().post(new EventDevChange(info, true));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Persists group ordering through createOrUpdateOrder and, unlike groupCreateOrUpdate, posts
     * no event.
     */
    public static void groupUpdateList(List<FixedGroupInfo> groupList) {
        try {
            if (groupList == null) {
                return;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            dao.createOrUpdateOrder(groupList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one group and posts EventGroupChange carrying it. Returns false for null input or a
     * database error.
     */
    public static boolean groupCreateOrUpdate(FixedGroupInfo info) {
        try {
            if (info == null) {
                return false;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            dao.createOrUpdate(info);
            EventBus.getDefault().post(new EventGroupChange(info));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads every group and applies sortGroup. On exception the returned list may be the empty
     * starting list.
     */
    public static List<FixedGroupInfo> groupQueryAll() {
        List<FixedGroupInfo> list = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            list = dao.queryForAll();
            sortGroup(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<FixedGroupInfo> groupQueryByRoomId(int roomId) {
        return groupQueryByRoomId(roomId, false);
    }

    /**
     * Same lookup as groupQueryByRoomId(roomId), but keeps only groups that NewFixedGroupHelper
     * does not mark as room groups.
     */
    public static List<FixedGroupInfo> groupQueryByRoomIdWithoutDefault(int roomId) {
        List<FixedGroupInfo> result = new ArrayList<>();
        List<FixedGroupInfo> list = groupQueryByRoomId(roomId, false);
        if (list != null) {
            for (FixedGroupInfo fixedGroupInfo : list) {
                // Only keep custom groups.
                if (NewFixedGroupHelper.isRoomGroup(fixedGroupInfo)) {
                    continue;
                }
                result.add(fixedGroupInfo);
            }
        }
        return result;
    }

    /**
     * With skipFloor false, roomId 0 and floor ids get special handling. With skipFloor true, the
     * id is queried directly as a room.
     */
    public static List<FixedGroupInfo> groupQueryByRoomId(int roomId, boolean skipFloor) {
        if (!skipFloor) {
            if (roomId == 0) {
                List<FixedGroupInfo> list = new ArrayList<>();
                List<FixedGroupInfo> queryList = groupQueryAll();
                for (FixedGroupInfo fixedGroupInfo : queryList) {
                    // Only add custom groups and groups in current room.
                    if (NewFixedGroupHelper.isRoomGroup(fixedGroupInfo)) {
                        // roomId is 0 in this branch, so a room group survives only if the low
                        // byte of fixedId is 0. Example: 0x0300 (768) gives 768 % 256 = 0 and is
                        // kept; 0x0301 gives 1 and is skipped.
                        if (fixedGroupInfo.fixedId % 0x100 != roomId) {
                            continue;
                        }
                    }

                    list.add(fixedGroupInfo);
                }
                return list;
            }

            if (FloorManageHelper.isFloor(roomId)) {
                // Floor ids are handed to groupQueryByFloor, which converts them with getFloorId.
                return groupQueryByFloor(roomId);
            }
        }

        List<FixedGroupInfo> list = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            // The DAO's list replaces the empty one, and sortGroup then reorders it in place.
            list = dao.queryForRoom(roomId);
            sortGroup(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the groups stored under the floor derived from roomId, copies them into a new list and
     * sorts it with sortGroup.
     */
    public static List<FixedGroupInfo> groupQueryByFloor(int roomId) {
        List<FixedGroupInfo> list = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            List<FixedGroupInfo> queryList = dao.queryForFloor(FloorManageHelper.getFloorId(roomId));
            if (queryList != null) {
                list.addAll(queryList);
            }
            sortGroup(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes by group id and posts EventGroupChange(null) so listeners reload all groups. It does
     * not check whether the id existed.
     */
    public static boolean groupDelete(int groupId) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            dao.deleteById(groupId);
            EventBus.getDefault().post(new EventGroupChange(null));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans every group, removes did from containDidList and writes back only the groups that
     * contained it. Returns true even when none matched and false only on exception; doDeleteDev
     * calls it for each removed device.
     */
    public static boolean groupDeleteSubDevByDid(String did) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            List<FixedGroupInfo> list = dao.queryForAll();
            if (list != null) {
                for (FixedGroupInfo group : list) {
                    if (group.containDidList.contains(did)) {
                        group.containDidList.remove(did);
                        dao.update(group);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only relay panels are cleaned up; for any other type, or a null dao, it returns true without
     * doing work. Otherwise each type-44063 device has its bindDevices rebuilt without entries
     * whose did equals info.did and is saved, even if nothing was removed. Devices whose
     * bindDevices is null are left alone. The result is true in every case, errors included.
     */
    public static boolean syncBindDeleteByDid(BLEDeviceInfoDao dao, DeviceInfo info) {
        if (dao == null || !BLEControlHelper.isRelayPanel(info.getType())) {
            return true;
        }
        try {
            List<DeviceInfo> list = dao.queryForType(new int[]{44063});
            if (list != null) {
                for (DeviceInfo temp : list) {
                    DevExtendInfoBean extendInfoBean = temp.parseExtendInfo();
                    List<VBIndBean> keepList = new ArrayList<>();
                    if (extendInfoBean.bindDevices != null) {
                        for (VBIndBean bindDev : extendInfoBean.bindDevices) {
                            if (!bindDev.did.equals(info.did)) {
                                keepList.add(bindDev);
                            }
                        }
                        // A fresh ArrayList copy becomes the bindings. modifyExtend is called
                        // before createOrUpdate so the row is saved after the device has received
                        // the rebuilt extend info.
                        extendInfoBean.bindDevices = new ArrayList<>(keepList);
                        temp.modifyExtend(extendInfoBean);
                        dao.createOrUpdate(temp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the group for the id, or null on exception.
     */
    public static FixedGroupInfo groupQueryById(int groupId) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            FixedGroupInfoDao dao = new FixedGroupInfoDao(helper);
            return dao.queryForId(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the floor saved by saveCurrentFloorRoomId (32 when unset) and skipFloor true, so floor
     * entries among the rows are kept.
     */
    public static void roomQueryByFloor(Activity activity, List<RoomInfo> appRoomInfoList) {
        roomQueryByFloor(activity, appRoomInfoList, readCurrentFloorRoomId(), true);
    }

    /**
     * Clears the output, loads the rooms of the floor derived from floorRoomId sorted by order,
     * and puts room id 0 first. With skipFloor false, rows that FloorManageHelper classifies as
     * floors are left out.
     */
    public static void roomQueryByFloor(Activity activity, List<RoomInfo> appRoomInfoList, int floorRoomId, boolean skipFloor) {
        appRoomInfoList.clear();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);

            List<RoomInfo> roomInfoList = new ArrayList<>();
            dao.queryForFloor(FloorManageHelper.getFloorId(floorRoomId), roomInfoList);
            sortRoom(roomInfoList);

            appRoomInfoList.clear();
            RoomInfo allRoom = dao.queryForId(0);
            if (allRoom == null) {
                // activity is dereferenced only on this path, to name the id 0 room, which is then
                // saved so later calls find it.
                allRoom = new RoomInfo(0, activity.getString(R.string.device_room_all));
                dao.createOrUpdate(allRoom);
            }
            appRoomInfoList.add(allRoom);
            for (RoomInfo info : roomInfoList) {
                if (!skipFloor) {
                    if (FloorManageHelper.isFloor(info.getId())) {
                        continue;
                    }
                    appRoomInfoList.add(info);
                } else {
                    appRoomInfoList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts ascending by getOrder using subtraction; shared by the room queries.
     */
    private static void sortRoom(List<RoomInfo> list) {
        Collections.sort(list, new Comparator<RoomInfo>() {
            @Override
            public int compare(RoomInfo o1, RoomInfo o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
    }

    /**
     * Puts id 0 first: the stored room if the list has one, otherwise a new unsaved RoomInfo named
     * from resources. The other rooms are bucketed by FloorManageHelper.getFloorRoomId, each
     * bucket sorted by order, and the buckets appended in HashMap key order, so rooms of one floor
     * stay together.
     */
    private static void sortRoomAll(List<RoomInfo> roomList) {
        if (roomList == null) {
            return;
        }
        List<RoomInfo> temp = new ArrayList<>();
        RoomInfo allRoom = new RoomInfo(0, EAppUtils.getString(R.string.device_room_all));
        Map<Integer, List<RoomInfo>> orderMap = new HashMap<>();
        for (RoomInfo room : roomList) {
            if (room.getId() == 0) {
                allRoom = room;
            } else {
                int floorId = FloorManageHelper.getFloorRoomId(room.getId());
                List<RoomInfo> floorList = orderMap.get(floorId);
                if (floorList == null) {
                    floorList = new ArrayList<>();
                    floorList.add(room);
                    orderMap.put(floorId, floorList);
                } else {
                    floorList.add(room);
                }
            }
        }
        temp.add(allRoom);
        Set<Integer> floorSet = orderMap.keySet();
        for (Integer floorId : floorSet) {
            List<RoomInfo> floorList = orderMap.get(floorId);
            if (floorList != null) {
                sortRoom(floorList);
                temp.addAll(floorList);
            }
        }
        roomList.clear();
        roomList.addAll(temp);
    }

    /**
     * Appends all rooms to the cleared output and sorts it by order. When id 0 is missing it is
     * created, saved and added by hand; the rows were loaded before that create, so it is not
     * added twice. Where it lands after sorting depends on its order value.
     */
    public static void roomQueryAllFloor(List<RoomInfo> appRoomInfoList) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);

            List<RoomInfo> list = dao.queryForAll();
            sortRoom(list);

            appRoomInfoList.clear();
            RoomInfo allRoom = dao.queryForId(0);
            if (allRoom == null) {
                allRoom = new RoomInfo(0, EAppUtils.getString(R.string.device_room_all));
                dao.createOrUpdate(allRoom);
                appRoomInfoList.add(allRoom);
            }
            appRoomInfoList.addAll(list);
            sortRoom(appRoomInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all rooms, including floors and id 0, arranged by sortRoomAll.
     */
    public static List<RoomInfo> roomQueryAll() {
        List<RoomInfo> result = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            List<RoomInfo> list = dao.queryForAll();
            if (list != null) {
                result.addAll(list);
            }
            sortRoomAll(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the rooms other than id 0 and floor entries, sorted by order.
     */
    public static List<RoomInfo> roomQueryAllNorFloor() {
        List<RoomInfo> result = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            List<RoomInfo> list = dao.queryForAll();
            for (RoomInfo info : list) {
                if (info.getId() != 0) {
                    if (FloorManageHelper.isFloor(info.getId())) {
                        continue;
                    }
                    result.add(info);
                }
            }
            sortRoom(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True if any room in the collection has the id; false for a null collection.
     */
    private static boolean hasRoom(int roomId, Collection<RoomInfo> roomInfoList) {
        if (roomInfoList == null) {
            return false;
        }
        for (RoomInfo roomInfo : roomInfoList) {
            if (roomId == roomInfo.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Name for a room id: 0 gives the all-rooms string, and a negative room type from
     * FloorManageHelper gives the custom-room string. Otherwise the room type indexes the 12-entry
     * array from getDefaultRoomArray, so it must stay below 12.
     */
    public static String getRoomDefaultName(int roomId) {
        if (roomId == 0) {
            return EAppUtils.getString(R.string.device_room_all);
        }

        int roomType = FloorManageHelper.getRoomTypeByRoomId(roomId);
        if (roomType < 0) {
            return EAppUtils.getString(R.string.device_room_custom);
        }

        String[] roomNameArray = StorageHelper.getDefaultRoomArray(null);
        return roomNameArray[roomType];
    }

    /**
     * Returns the 12 default room names in a fixed index order, with index 0 being the all-rooms
     * name. Strings come from the given activity, else the top activity, else EAppUtils.getString.
     * getRoomDefaultName and roomQueryById rely on this index order.
     */
    public static String[] getDefaultRoomArray(Activity activity) {
        String[] defaultRoom = new String[12];
        Activity topActivity = activity;
        if (topActivity == null) {
            topActivity = EAppUtils.getTopActivity();
        }
        if (topActivity == null) {
            defaultRoom[0] = EAppUtils.getString(R.string.device_room_all);
            defaultRoom[1] = EAppUtils.getString(R.string.device_room_keting);
            defaultRoom[2] = EAppUtils.getString(R.string.device_room_zhuwo);
            defaultRoom[3] = EAppUtils.getString(R.string.device_room_ciwo);
            defaultRoom[4] = EAppUtils.getString(R.string.device_room_canting);
            defaultRoom[5] = EAppUtils.getString(R.string.device_room_shufang);
            defaultRoom[6] = EAppUtils.getString(R.string.device_room_kefang);
            defaultRoom[7] = EAppUtils.getString(R.string.device_room_yangtai);
            defaultRoom[8] = EAppUtils.getString(R.string.device_room_chufang);
            defaultRoom[9] = EAppUtils.getString(R.string.device_room_weisheng);
            defaultRoom[10] = EAppUtils.getString(R.string.device_room_xuanguan);
            defaultRoom[11] = EAppUtils.getString(R.string.device_room_tingyuan);
        } else {
            defaultRoom[0] = topActivity.getString(R.string.device_room_all);
            defaultRoom[1] = topActivity.getString(R.string.device_room_keting);
            defaultRoom[2] = topActivity.getString(R.string.device_room_zhuwo);
            defaultRoom[3] = topActivity.getString(R.string.device_room_ciwo);
            defaultRoom[4] = topActivity.getString(R.string.device_room_canting);
            defaultRoom[5] = topActivity.getString(R.string.device_room_shufang);
            defaultRoom[6] = topActivity.getString(R.string.device_room_kefang);
            defaultRoom[7] = topActivity.getString(R.string.device_room_yangtai);
            defaultRoom[8] = topActivity.getString(R.string.device_room_chufang);
            defaultRoom[9] = topActivity.getString(R.string.device_room_weisheng);
            defaultRoom[10] = topActivity.getString(R.string.device_room_xuanguan);
            defaultRoom[11] = topActivity.getString(R.string.device_room_tingyuan);
        }
        return defaultRoom;
    }

    /**
     * First six entries of the same list, in the same order; roomCreateDefault writes these as
     * rooms 0 to 5.
     */
    public static String[] getDefaultRoomArrayForFamily(Activity activity) {
        String[] defaultRoom = new String[6];
        Activity topActivity = activity;
        if (topActivity == null) {
            topActivity = EAppUtils.getTopActivity();
        }
        if (topActivity == null) {
            defaultRoom[0] = EAppUtils.getString(R.string.device_room_all);
            defaultRoom[1] = EAppUtils.getString(R.string.device_room_keting);
            defaultRoom[2] = EAppUtils.getString(R.string.device_room_zhuwo);
            defaultRoom[3] = EAppUtils.getString(R.string.device_room_ciwo);
            defaultRoom[4] = EAppUtils.getString(R.string.device_room_canting);
            defaultRoom[5] = EAppUtils.getString(R.string.device_room_shufang);
        } else {
            defaultRoom[0] = topActivity.getString(R.string.device_room_all);
            defaultRoom[1] = topActivity.getString(R.string.device_room_keting);
            defaultRoom[2] = topActivity.getString(R.string.device_room_zhuwo);
            defaultRoom[3] = topActivity.getString(R.string.device_room_ciwo);
            defaultRoom[4] = topActivity.getString(R.string.device_room_canting);
            defaultRoom[5] = topActivity.getString(R.string.device_room_shufang);
        }
        return defaultRoom;
    }

    /**
     * Seven names in order, from the floor_name_1f to the floor_name_7f resources.
     */
    public static List<String> getDefaultFloorNameList() {
        List<String> result = new ArrayList<>();
        result.add(EAppUtils.getString(R.string.floor_name_1f));
        result.add(EAppUtils.getString(R.string.floor_name_2f));
        result.add(EAppUtils.getString(R.string.floor_name_3f));
        result.add(EAppUtils.getString(R.string.floor_name_4f));
        result.add(EAppUtils.getString(R.string.floor_name_5f));
        result.add(EAppUtils.getString(R.string.floor_name_6f));
        result.add(EAppUtils.getString(R.string.floor_name_7f));
        return result;
    }

    /**
     * Returns the list entry with the same id, or roomInfo itself when no entry matches. Null only
     * when either argument is null.
     */
    private static RoomInfo getRoom(List<RoomInfo> roomInfoList, RoomInfo roomInfo) {
        if (roomInfoList == null || roomInfo == null) {
            return null;
        }
        for (RoomInfo info : roomInfoList) {
            if (info.getId() == roomInfo.getId()) {
                return info;
            }
        }
        return roomInfo;
    }

    /**
     * Saves room ordering through updateOrder and posts EventRoomListChange unless skipped.
     */
    public static void roomUpdateList(List<RoomInfo> roomInfoList, boolean skipChangeEvent) {
        try {
            if (roomInfoList == null) {
                return;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            dao.updateOrder(roomInfoList);
            if (!skipChangeEvent) {
                EventBus.getDefault().post(new EventRoomListChange());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the room changed before saving, then posts EventRoomChange for that room and
     * EventRoomListChange for lists.
     */
    public static void roomUpdate(RoomInfo roomInfo) {
        try {
            if (roomInfo == null) {
                return;
            }
            roomInfo.setChanged(true);
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            dao.createOrUpdate(roomInfo);
            EventBus.getDefault().post(new EventRoomChange(roomInfo));
            EventBus.getDefault().post(new EventRoomListChange());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes rooms with ids 0 to 5, named from getDefaultRoomArrayForFamily, through
     * createOrUpdate.
     */
    public static void roomCreateDefault() {
        String[] roomNameArray = getDefaultRoomArrayForFamily(null);
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            for (int i = 0; i < roomNameArray.length; i++) {
                RoomInfo room = new RoomInfo(i, roomNameArray[i]);
                dao.createOrUpdate(room);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the room with its changed flag set. For floorId 5 or less with roomType 0, it also
     * seeds room scenes from the default_room_scene XML resource. EventRoomListChange is posted in
     * both cases.
     */
    public static void roomCreate(int floorId, int roomType, RoomInfo roomInfo) {
        try {
            if (roomInfo == null) {
                return;
            }
            roomInfo.setChanged(true);
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            dao.createOrUpdate(roomInfo);

            if (floorId <= 5) {
                if (roomType == 0) {
                    // create default room scene
                    List<RoomSceneInfo> sceneList = new ArrayList<>();
                    XmlResourceParser parser = EAppUtils.getApp().getResources().getXml(R.xml.default_room_scene);
                    try {
                    // Walks the XML events; only "item" start tags whose room attribute equals
                    // floorId become scenes.
                    while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        int type = parser.getEventType();
                        if (type == XmlPullParser.START_TAG) {
                            String name = parser.getName();
                            if (name.equals("item")) {
                                int roomId = parser.getAttributeIntValue(null, "room", 0);
                                if (roomId == floorId) {
                                    RoomSceneInfo roomSceneInfo = new RoomSceneInfo();
                                    // The name attribute holds a string resource id, while the
                                    // icon is stored as plain text.
                                    roomSceneInfo.name = EAppUtils.getString(parser.getAttributeResourceValue(null, "name", -1));
                                    roomSceneInfo.image = parser.getAttributeValue(null, "icon");
                                    roomSceneInfo.roomId = roomInfo.getId();
                                    roomSceneInfo.backColor = parser.getAttributeIntValue(null, "id", 1);
                                    // Scene ids put the room id above the low 16 bits. Example:
                                    // roomId 2 with id attribute 3 gives 2 * 0x10000 + 3 = 131075.
                                    // loadDefaultSceneList uses the same formula.
                                    roomSceneInfo.sceneId = roomSceneInfo.roomId * 0x10000 + roomSceneInfo.backColor;
                                    roomSceneInfo.orderInRoom = parser.getAttributeIntValue(null, "order", 0);
                                    // Seeded scenes get type 3, while the in-memory defaults from
                                    // loadDefaultSceneList use type 0.
                                    roomSceneInfo.type = 3;
                                    sceneList.add(roomSceneInfo);
                                }
                            }
                        }
                        parser.next();
                    }
                    } finally {
                        // Closing in finally releases the parser even when parsing throws.
                        parser.close();
                    }
                    // Saved through the list form of updateRoomScene, which uses updateOrder and
                    // posts no EventRoomSceneChange.
                    updateRoomScene(sceneList);
                }
            }

            EventBus.getDefault().post(new EventRoomListChange());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes in this order: device rows filed under the room; for each room scene, its
     * device-scene rows and its SDK copy; then the room scenes, the room row, and finally
     * EventRoomListChange. Devices are removed with deleteForRoomId, so the per-device steps of
     * doDeleteDev do not run from here.
     */
    public static void roomDelete(RoomInfo roomInfo) {
        try {
            if (roomInfo == null) {
                return;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            BLEDeviceInfoDao dbDaoInfo = new BLEDeviceInfoDao(helper);
            dbDaoInfo.deleteForRoomId(roomInfo.getId());
            DBDeviceHelper sceneHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao daoScene = new RoomSceneInfoDao(sceneHelper);
            List<RoomSceneInfo> sceneList = new ArrayList<>();
            daoScene.queryForRoomId(roomInfo.getId(), sceneList);

            DBDeviceHelper sceneDevHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao daoSceneDevInfo = new DeviceSceneInfoDao(sceneDevHelper);
            for (RoomSceneInfo sceneInfo : sceneList) {
                daoSceneDevInfo.deleteForSceneId(sceneInfo.sceneId);
                BLSBleLight.removeRoomScene(sceneInfo.sceneId);
            }
            daoScene.deleteForRoomId(roomInfo.getId());

            DBDeviceHelper roomHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao daoRoom = new RoomInfoDao(roomHelper);
            daoRoom.deleteById(roomInfo.getId());

            EventBus.getDefault().post(new EventRoomListChange());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored room. For ids below 12 with no row, it returns an unsaved RoomInfo named
     * from getDefaultRoomArray. Null for a missing id of 12 or more, or on exception.
     */
    public static RoomInfo roomQueryById(Activity activity, int roomId) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomInfoDao dao = new RoomInfoDao(helper);
            RoomInfo room = dao.queryForId(roomId);
            if (room == null) {
                if (roomId < 12) {
                    String[] roomList = StorageHelper.getDefaultRoomArray(activity);
                    room = new RoomInfo(roomId, roomList[roomId]);
                }
            }
            return room;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes the list with fastjson into EPreferencesUtils under TAG_RECENT_COLOR.
     */
    public static void saveRecentColor(List<BaseCircleBean> recentColor) {
        String colorStr = JSON.toJSONString(recentColor);
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_RECENT_COLOR, colorStr);
    }

    /**
     * Clears the output and parses the stored JSON back as RecentColorBean items. When parsing
     * yields null, five defaults are built instead from fixed float values and the color_common_1
     * to color_common_5 resources.
     */
    public static void loadRecentColor(List<BaseCircleBean> recentColor) {
        String colorStr = EPreferencesUtils.getString(EAppUtils.getApp(), TAG_RECENT_COLOR);
        recentColor.clear();
        List<RecentColorBean> list = JSON.parseArray(colorStr, RecentColorBean.class);
        if (list != null) {
            recentColor.addAll(list);
        } else {
            recentColor.add(new RecentColorBean(0.00f, EAppUtils.getApp().getResources().getColor(R.color.color_common_1)));
            recentColor.add(new RecentColorBean(2.25f, EAppUtils.getApp().getResources().getColor(R.color.color_common_2)));
            recentColor.add(new RecentColorBean(-2.45f, EAppUtils.getApp().getResources().getColor(R.color.color_common_3)));
            recentColor.add(new RecentColorBean(1.14f, EAppUtils.getApp().getResources().getColor(R.color.color_common_4)));
            recentColor.add(new RecentColorBean(-1.14f, EAppUtils.getApp().getResources().getColor(R.color.color_common_5)));
        }
    }

    /**
     * The user name is the name of the current family in the global file.
     */
    public static String readUserName() {
        return readCurrentFamilyGlobal().name;
    }

    /**
     * Writes the language to the global file and applies it to the application context through
     * ELangUtils.attachBaseContext. Only then does it call apply, which writes asynchronously.
     */
    public static void saveLang(String lang) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(TAG_LANGUAGE, lang);
        ELangUtils.attachBaseContext(EAppUtils.getApp(), lang);
        editor.apply();
    }

    /**
     * The default is the phone language, with any value containing "zh" mapped to "zh-cn". A
     * language saved by saveLang takes precedence.
     */
    public static String readLang() {
        String lang = BLPhoneUtils.getLanguage();
        if (lang.contains("zh")) {
            lang = "zh-cn";
        }
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        String appLanguage = pref.getString(TAG_LANGUAGE, lang);
        ELogUtils.d("jyq_local", "appLanguage: " + appLanguage);
        return appLanguage;
    }

    /**
     * Wipes the EPreferencesUtils preferences, the in-memory device list, the database and the SDK
     * devices, then rebuilds the address queues. The add-device checkbox is read before the wipe
     * and written back after it, so that setting survives. With autoCreate, the global and family
     * files are also cleared when at most one family exists, and a default family is created.
     * Without it, the current family's key is restored as the self key.
     */
    public static void clearAll(boolean autoCreate) {
        boolean checkBox = readDevAddCheckBox();
        EPreferencesUtils.clearAll(EAppUtils.getApp());
        BLEControlHelper.getInstance().getDevList().clear();
        EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class).cleanDB();
        BLEControlHelper.getInstance().resetSendCnt();
        setDevAddCheckBox(checkBox);

        BLSBleLight.removeAllDevice();
        // The address queues are rebuilt only after removeAllDevice has cleared the SDK's devices.
        BLEFastconHelper.getInstance().initAddressQueueWithDevList();
        BLEFastconHelper.getInstance().initAddressQueueWithDevList4096();

        if (autoCreate) {
            try {
                List<FamilyBean> list = readAllFamilyList();
                if (list.size() <= 1) {
                    clearGlobal();
                }
                EBaseApplication.createDefaultFamily(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The wipe removed TAG_SELF_KEY; storing the global current family's key keeps this
            // family on the same key.
            saveSelfKey(StorageHelper.readCurrentFamilyGlobal().key);
        }

        // Restores the colour cache to the field initializer values.
        sRed = 255;
        sGreen = 255;
        sBlue = 255;
        sLightness = 0x7f;
        sRgbLightness = 0x7f;
        sColorTemp = 0x80;
        sAngle = 3.925f;
        sColorSelection = -1;
    }

    /**
     * Reads a family's preference file directly: index 0 uses "common_pref" and index 2 uses
     * "common_pref2". Returns the share key if present, else the self key, else null.
     */
    public static String readKeyInPref(FamilyBean family) {
        // Family 0 uses the base preference file, others append their index
        String prefName = "common_pref";
        if (family.index != 0) {
            prefName = "common_pref" + family.index;
        }
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String key = pref.getString(TAG_SHARE_KEY, null);
        String selfKey = pref.getString(TAG_SELF_KEY, null);
        if (key != null) {
            return key;
        } else {
            return selfKey;
        }
    }

    public static void saveShareKey(String key) {
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_SHARE_KEY, key);
    }

    /**
     * Returns "" when nothing is stored; switchFamily treats an empty value as absent.
     */
    public static String readShareKey() {
        return EPreferencesUtils.getString(EAppUtils.getApp(), TAG_SHARE_KEY, "");
    }

    /**
     * QR string, "" when unset.
     */
    public static String readFamilyQrString() {
        return EPreferencesUtils.getString(EAppUtils.getApp(), TAG_FAMILY_QR_STRING, "");
    }

    public static void saveFamilyUpdateTime(String time) {
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_FAMILY_UPDATE_TIME, time);
    }

    public static String readFamilyUpdateTime() {
        return EPreferencesUtils.getString(EAppUtils.getApp(), TAG_FAMILY_UPDATE_TIME, "");
    }

    public static void saveIftttCurCity(LocationBean city) {
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_IFTTT_CUR_CITY, JSON.toJSONString(city));
    }

    /**
     * Parses the stored city JSON, using "" as the default when nothing is stored.
     */
    public static LocationBean readIftttCurCity() {
        String json = EPreferencesUtils.getString(EAppUtils.getApp(), TAG_IFTTT_CUR_CITY, "");
        return JSON.parseObject(json, LocationBean.class);
    }

    /**
     * Builds a 4-byte key. Each byte is random.nextInt(999) + 1, a value from 1 to 999 cast to
     * byte, which keeps the low 8 bits (300 becomes 0x2C). The bytes are hex-encoded with
     * EConvertUtils.bytes2HexStr, saved as the self key and returned. The log line does not
     * include the key.
     */
    public static String genNewSelfKey() {
        byte[] key = new byte[4];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (random.nextInt(999) + 1);
        }
        String keyStr = EConvertUtils.bytes2HexStr(key);
        ELogUtils.i("jyq_key", "new key generated");
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_SELF_KEY, keyStr);
        return keyStr;
    }

    public static void saveSelfKey(String key) {
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_SELF_KEY, key);
    }

    /**
     * Returns the stored self key, generating and saving a new one on first use.
     */
    public static String readSelfKey() {
        String key = EPreferencesUtils.getString(EAppUtils.getApp(), TAG_SELF_KEY, null);
        if (key == null) {
            key = genNewSelfKey();
        }
        return key;
    }

    /**
     * True when a non-empty share key is stored in the per-family preferences.
     */
    public static boolean isPhoneB() {
        String value = EPreferencesUtils.getString(EAppUtils.getApp(), TAG_SHARE_KEY);
        return !TextUtils.isEmpty(value);
    }

    public static void saveShareTimeStamp(long timeStamp) {
        EPreferencesUtils.putLong(EAppUtils.getApp(), TAG_SHARE_TIMESTAMP, timeStamp);
    }

    public static long readShareTimeStamp() {
        return EPreferencesUtils.getLong(EAppUtils.getApp(), TAG_SHARE_TIMESTAMP, 0);
    }

    /**
     * The speed is stored per scene under TAG_SCENE_SPEED + sceneId.
     */
    public static void saveSceneSpeed(int sceneId, int speed) {
        EPreferencesUtils.putInt(EAppUtils.getApp(), TAG_SCENE_SPEED + sceneId, speed);
    }

    /**
     * The default depends on the scene: 41 when isJump is set, 11 otherwise.
     */
    public static int readSceneSpeed(SceneBean sceneBean) {
        return EPreferencesUtils.getInt(EAppUtils.getApp(), TAG_SCENE_SPEED + sceneBean.id, sceneBean.isJump ? 41 : 11);
    }

    public static void saveDazzleSpeed(int speed) {
        EPreferencesUtils.putInt(EAppUtils.getApp(), TAG_DAZZLE_SPEED, speed);
    }

    /**
     * Defaults to 50 when unset; readDazzleMode defaults to 1 and readCycleTimerDefaultInterval to
     * 5.
     */
    public static int readDazzleSpeed() {
        return EPreferencesUtils.getInt(EAppUtils.getApp(), TAG_DAZZLE_SPEED, 50);
    }

    public static void saveDazzleMode(int mode) {
        EPreferencesUtils.putInt(EAppUtils.getApp(), TAG_DAZZLE_MODE, mode);
    }

    public static int readDazzleMode() {
        return EPreferencesUtils.getInt(EAppUtils.getApp(), TAG_DAZZLE_MODE, 1);
    }

    public static void saveCycleTimerDefaultInterval(int interval) {
        EPreferencesUtils.putInt(EAppUtils.getApp(), TAG_CYCLE_TIMER_DEFAULT_INTERVAL, interval);
    }

    public static int readCycleTimerDefaultInterval() {
        return EPreferencesUtils.getInt(EAppUtils.getApp(), TAG_CYCLE_TIMER_DEFAULT_INTERVAL, 5);
    }

    /**
     * Stores the scene as JSON under a key suffixed with scene.id; a null scene is ignored.
     */
    public static void saveLightModeCfg(SceneNewBean scene) {
        if (scene == null) {
            return;
        }
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_LIGHT_MODE_CFG + scene.id, JSON.toJSONString(scene));
    }

    /**
     * Reads the configuration saved under the same id-suffixed key, using "" as the default.
     */
    public static SceneNewBean readLightModeCfg(int id) {
        String json = EPreferencesUtils.getString(EAppUtils.getApp(), TAG_LIGHT_MODE_CFG + id, "");
        return JSON.parseObject(json, SceneNewBean.class);
    }

    /**
     * Port stored per gateway did, 51812 when none is saved.
     */
    public static int readLanGwSharePort(String did) {
        return EPreferencesUtils.getInt(EAppUtils.getApp(), TAG_LAN_GW_SHARE_PORT + did, 51812);
    }

    /**
     * Wraps did and token in a CloudShareHelper.DidTokenBean and stores it as JSON; switchFamily
     * calls it with the target family's values.
     */
    public static void saveGatewayDidToken(String did, String token) {
        CloudShareHelper.DidTokenBean bean = new CloudShareHelper.DidTokenBean(did, token);
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_GATEWAY_DID_TOKEN, JSON.toJSONString(bean));
    }

    /**
     * Never returns null: whenever parsing yields null, a new empty DidTokenBean is returned. A
     * did longer than 32 characters is also replaced by an empty bean when its first 32 characters
     * fail hex decoding. Dids of 32 characters or fewer are returned without that check.
     */
    public static CloudShareHelper.DidTokenBean readGatewayDidToken() {
        CloudShareHelper.DidTokenBean bean = JSON.parseObject(EPreferencesUtils.getString(EAppUtils.getApp(), TAG_GATEWAY_DID_TOKEN, ""), CloudShareHelper.DidTokenBean.class);
        if (bean != null) {
            // Discard tokens whose did prefix is not valid hex
            if (bean.did.length() > 32) {
                if (EConvertUtils.hexStr2Bytes(bean.did.substring(0, 32)) == null) {
                    bean = new CloudShareHelper.DidTokenBean();
                }
            }
        } else {
            bean = new CloudShareHelper.DidTokenBean();
        }
        return bean;
    }

    /**
     * Saves the style to preferences and mirrors it into sMusicStyle; readMusicStyle reads the
     * preference, defaulting to 2.
     */
    public static void saveMusicStyle(int style) {
        EPreferencesUtils.putInt(EAppUtils.getApp(), TAG_MUSIC_STYLE, style);
        sMusicStyle = style;
    }

    /**
     * Posts EventMusicStyleChange after saving so listeners re-read the setting.
     */
    public static void saveGrooveStyle(boolean groove) {
        EPreferencesUtils.putBoolean(EAppUtils.getApp(), TAG_GROOVE_STYLE, groove);
        EventBus.getDefault().post(new EventMusicStyleChange());
    }

    public static void saveCurrentFloorRoomId(int floorRoomId) {
        saveCurrentFloorRoomId(floorRoomId, false);
    }

    /**
     * familyChanged selects the event: EventFamilyChanged(null, false) instead of
     * EventFloorChanged.
     */
    public static void saveCurrentFloorRoomId(int floorRoomId, boolean familyChanged) {
        EPreferencesUtils.putInt(EAppUtils.getApp(), TAG_CURRENT_FLOOR, floorRoomId);
        if (familyChanged) {
            EventBus.getDefault().post(new EventFamilyChanged(null, false));
        } else {
            EventBus.getDefault().post(new EventFloorChanged());
        }
    }

    /**
     * Falls back to 32 when no floor has been saved.
     */
    public static int readCurrentFloorRoomId() {
        return EPreferencesUtils.getInt(EAppUtils.getApp(), TAG_CURRENT_FLOOR, 32);
    }

    public static void saveShowDefaultSceneNotSupportFlag(boolean showFlag) {
        EPreferencesUtils.putBoolean(EAppUtils.getApp(), TAG_SHOW_DEFAULT_SCENE_NOT_SUPPORT, showFlag);
    }

    public static boolean readRemoteDebugEnable() {
        return EPreferencesUtils.getBoolean(EAppUtils.getApp(), TAG_REMOTE_DEBUG, false);
    }

    public static void saveRemoteDebugEnable(boolean enable) {
        EPreferencesUtils.putBoolean(EAppUtils.getApp(), TAG_REMOTE_DEBUG, enable);
    }

    public static boolean readShowDefaultSceneNotSupportFlag() {
        return EPreferencesUtils.getBoolean(EAppUtils.getApp(), TAG_SHOW_DEFAULT_SCENE_NOT_SUPPORT, true);
    }

    /**
     * True when no account region is saved in the global file, in which case readAccountRegion
     * falls back to AccountServerHelper's default.
     */
    public static boolean isAccountRegionNotSettle() {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        String host = pref.getString(TAG_REGION_ACCOUNT, null);
        return TextUtils.isEmpty(host);
    }

    /**
     * The account region lives in the global file so it survives family switches. An empty or
     * missing value resolves to AccountServerHelper's default host.
     */
    public static String readAccountRegion() {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        String host = pref.getString(TAG_REGION_ACCOUNT, null);
        if (TextUtils.isEmpty(host)) {
            host = AccountServerHelper.getInstance().getDefault().host;
        }
        ELogUtils.i("jyq_host_account", "read: " + host);
        return host;
    }

    /**
     * An empty argument stores AccountServerHelper's default host instead.
     */
    public static void saveAccountRegion(String server) {
        ELogUtils.i("jyq_host_account", "write: " + server);
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (TextUtils.isEmpty(server)) {
            editor.putString(TAG_REGION_ACCOUNT, AccountServerHelper.getInstance().getDefault().host);
        } else {
            editor.putString(TAG_REGION_ACCOUNT, server);
        }

        editor.apply();
    }

    /**
     * The region is read from the per-family preferences, and an empty value becomes the default
     * host. A host that ServerHelper.getByHost does not know is reset through saveRegion(null),
     * which also updates the SDK and posts EventHostChange, and then the default host is returned.
     */
    public static String readRegion() {
        String host = EPreferencesUtils.getString(EAppUtils.getApp(), TAG_REGION, null);
        ELogUtils.i("jyq_host", "read1: " + host + ", " + EPreferencesUtils.PREFERENCE_NAME);
        if (TextUtils.isEmpty(host)) {
            host = ServerHelper.getInstance().getDefault().host;
        }
        ELogUtils.i("jyq_host", "read2: " + host);
        if (ServerHelper.getInstance().getByHost(host) == null) {
            saveRegion(null);
            host = ServerHelper.getInstance().getDefault().host;
        }
        return host;
    }

    /**
     * Stores the host, or the default host when server is empty. Then passes the host and license
     * from ServerHelper.getCurrent() to BLSBleLight.setServerInfo and posts EventHostChange.
     */
    public static void saveRegion(String server) {
        ELogUtils.i("jyq_host", "write: " + server + ", " + EPreferencesUtils.PREFERENCE_NAME);
        if (TextUtils.isEmpty(server)) {
            EPreferencesUtils.putString(EAppUtils.getApp(), TAG_REGION, ServerHelper.getInstance().getDefault().host);
        } else {
            EPreferencesUtils.putString(EAppUtils.getApp(), TAG_REGION, server);
        }
        ServerInfo info = ServerHelper.getInstance().getCurrent();
        BLSBleLight.setServerInfo(info.host, info.license);

        EventBus.getDefault().post(new EventHostChange());
    }

    /**
     * Writes the family as JSON under its id in the family file using apply, and returns true
     * without waiting for the write.
     */
    public static boolean createOrUpdateInFamilyList(FamilyBean family) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_FAMILY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(family.id, JSON.toJSONString(family));
        editor.apply();
        return true;
    }

    /**
     * Returns the family stored under id, using "" as the default when none is stored.
     */
    public static FamilyBean readInFamilyList(String id) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_FAMILY, Context.MODE_PRIVATE);
        String familyJson = pref.getString(id, "");
        return JSON.parseObject(familyJson, FamilyBean.class);
    }

    /**
     * Removes the entry with commit, which writes synchronously, and returns whether the write
     * succeeded.
     */
    public static boolean deleteInFamilyList(FamilyBean family) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_FAMILY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(family.id);
        return editor.commit();
    }

    public static List<FamilyBean> readAllFamilyList() {
        return readAllFamilyList(true);
    }

    /**
     * Parses each value in the family file into a FamilyBean, skipping values that parse to null.
     * An empty file yields one FamilyBean.createDefault() when createDefaultFlag is set, otherwise
     * an empty list. The result is sorted by index, ascending.
     */
    public static List<FamilyBean> readAllFamilyList(boolean createDefaultFlag) {
        List<FamilyBean> result = new ArrayList<>();
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_FAMILY, Context.MODE_PRIVATE);
        Map<String, ?> familyList = pref.getAll();
        if (!familyList.isEmpty()) {
            for (Object familyJson : familyList.values()) {
                FamilyBean family = JSON.parseObject((String) familyJson, FamilyBean.class);
                if (family != null) {
                    result.add(family);
                }
            }
        } else if (createDefaultFlag) {
            ELogUtils.w("jyq_family", "readAllFamilyList--> createDefaultFamily");
            result.add(FamilyBean.createDefault());
        }
        Collections.sort(result, new Comparator<FamilyBean>() {
            @Override
            public int compare(FamilyBean o1, FamilyBean o2) {
                return o1.index - o2.index;
            }
        });
        return result;
    }

    public static FamilyBean readCurrentFamilyGlobal() {
        return readCurrentFamilyGlobal(EAppUtils.getApp());
    }

    /**
     * Reads the current family JSON from the global file, or uses FamilyBean.createDefault() when
     * none is saved; that default is not written back.
     */
    public static FamilyBean readCurrentFamilyGlobal(Application application) {
        SharedPreferences pref = application.getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        String json = pref.getString(TAG_FAMILY_CURRENT, null);
        FamilyBean familyBean = null;
        if (TextUtils.isEmpty(json)) {
            ELogUtils.w("jyq_family", "readCurrentFamilyGlobal--> createDefaultFamily");
            familyBean = FamilyBean.createDefault();
        } else {
            familyBean = JSON.parseObject(json, FamilyBean.class);
        }
        ELogUtils.w("jyq_family", "readCurrentFamilyGlobal--> " + familyBean.id);
        return familyBean;
    }

    /**
     * Read-modify-write: loads the current family (possibly the default), changes only its name
     * and saves it back.
     */
    public static void saveCurrentFamilyGlobal(String name) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        FamilyBean family = readCurrentFamilyGlobal();
        family.name = name;
        editor.putString(TAG_FAMILY_CURRENT, JSON.toJSONString(family));
        editor.apply();
    }

    /**
     * The account region is read before the clear and written back after it, so it survives; the
     * family list file is cleared as well. clearAll calls this only when at most one family is
     * stored.
     */
    public static void clearGlobal() {
        String region = readAccountRegion();
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

        saveAccountRegion(region);

        SharedPreferences pref2 = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_FAMILY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.clear();
        editor2.apply();
    }

    /**
     * Overwrites the current family JSON in the global file.
     */
    public static void saveCurrentFamilyGlobal(FamilyBean family) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(TAG_FAMILY_CURRENT, JSON.toJSONString(family));
        editor.apply();
    }

    /**
     * Steps run in this order: point EPreferencesUtils at the target family's index and save its
     * gateway token, re-init BLEControlHelper, push server info to the SDK, settle the family key,
     * store the family in the family list, and re-init the phone key and room default groups.
     * After that it optionally saves the family as current, posts events, and sends a device push.
     */
    public static void switchFamily(FamilyBean toFamily, boolean isList, boolean isDialog, boolean skipEvent, boolean skipSave, boolean syncSpfs) {
        if (toFamily.isNew) {
            // Keep the current language for the new family's preferences
            String lang = readLang();
            // readLang and saveLang use the global file directly, so the value read above is
            // unaffected by this switch. Saving it again re-applies it through
            // ELangUtils.attachBaseContext, and isNew is then cleared on this object.
            EPreferencesUtils.switchFamily(toFamily.index);
            StorageHelper.saveLang(lang);
            toFamily.isNew = false;
        } else {
            EPreferencesUtils.switchFamily(toFamily.index);
        }

        // This must come after EPreferencesUtils.switchFamily, because saveGatewayDidToken and the
        // later key reads and writes go through EPreferencesUtils.
        StorageHelper.saveGatewayDidToken(toFamily.did, toFamily.token);
        BLEControlHelper.getInstance().init();

        // When getCurrent returns null, the SDK's server info is left unchanged.
        ServerInfo info = ServerHelper.getInstance().getCurrent();
        if (info != null) {
            BLSBleLight.setServerInfo(info.host, info.license);
        }

        // A family without a key takes the share key, or else the self key (generated if missing).
        // A family with a key makes that key the self key. This runs before
        // createOrUpdateInFamilyList, so the stored copy includes the key, and before
        // initPhoneKey.
        if (TextUtils.isEmpty(toFamily.key)) {
            String key = readShareKey();
            if (TextUtils.isEmpty(key)) {
                key = readSelfKey();
            }
            toFamily.key = key;
        } else {
            saveSelfKey(toFamily.key);
        }

        createOrUpdateInFamilyList(toFamily);
        BLEControlHelper.getInstance().initPhoneKey();
        NewFixedGroupHelper.checkRoomDefaultGroup(null, true);

        // Events are posted only when skipSave and skipEvent are both false. isList then selects
        // EventRoomListChange; otherwise EventFamilyChanged carries isDialog.
        if (syncSpfs) {
            StorageHelper.saveCurrentFamilyGlobal(toFamily);
        }
        if (!skipSave) {
            if (!skipEvent) {
                if (isList) {
                    EventBus.getDefault().post(new EventRoomListChange());
                } else {
                    EventBus.getDefault().post(new EventFamilyChanged(null, isDialog));
                }
            }
        }

        // The device push is sent on each switch, whatever the flags.
        BLWebSocketHelper.sendDevPush(true);
    }

    /**
     * Wi-Fi passwords are stored in the global file under "ssid_" plus the SSID, so every family
     * shares them; "" when none is saved.
     */
    public static String readWifiPwdGlobal(String ssid) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        return pref.getString("ssid_" + ssid, "");
    }

    public static void saveWifiPwdGlobal(String ssid, String pwd) {
        SharedPreferences pref = EAppUtils.getApp().getSharedPreferences(PREFERENCE_NAME_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ssid_" + ssid, pwd);
        editor.apply();
    }

    public static void saveShareTime(String deadline) {
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_SHARE_TIME, deadline);
    }

    /**
     * The default is "0,0,15"; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    public static String readShareTime() {
        String defaultValue = String.format(Locale.ENGLISH, "%d,%d,%d", 0, 0, 15);
        return EPreferencesUtils.getString(EAppUtils.getApp(), TAG_SHARE_TIME, defaultValue);
    }

    public static void saveCodeTime(String deadline) {
        EPreferencesUtils.putString(EAppUtils.getApp(), TAG_SHARE_CODE_TIME, deadline);
    }

    /**
     * Same default as readShareTime, under a separate key.
     */
    public static String readCodeTime() {
        String defaultValue = String.format(Locale.ENGLISH, "%d,%d,%d", 0, 0, 15);
        return EPreferencesUtils.getString(EAppUtils.getApp(), TAG_SHARE_CODE_TIME, defaultValue);
    }

    public static void saveSharedTime(long time) {
        EPreferencesUtils.putLong(EAppUtils.getApp(), TAG_SHARED_TIME_LONG, time);
    }

    public static long readSharedTime() {
        return EPreferencesUtils.getLong(EAppUtils.getApp(), TAG_SHARED_TIME_LONG, 0);
    }

    public static boolean readGrooveStyle() {
        return EPreferencesUtils.getBoolean(EAppUtils.getApp(), TAG_GROOVE_STYLE, true);
    }

    public static int readMusicStyle() {
        return EPreferencesUtils.getInt(EAppUtils.getApp(), TAG_MUSIC_STYLE, 2);
    }

    /**
     * Applies the given alert first: an enabled alert with a non-zero id is stored or replaced,
     * and a disabled one is removed; null or id 0 changes nothing. It then joins each cached tip
     * with newlines in HashMap order, e.g. tips "A" and "B" give "A\nB", and an empty map gives
     * "".
     */
    public static String getCachedAlertMsg(EventAlert eventAlert) {
        if (sEventAlertMap == null) {
            sEventAlertMap = new HashMap<>();
        }
        if (eventAlert != null && eventAlert.id != 0) {
            if (eventAlert.enable) {
                sEventAlertMap.put(eventAlert.id, eventAlert);
            } else {
                sEventAlertMap.remove(eventAlert.id);
            }
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        Collection<EventAlert> values = sEventAlertMap.values();
        for (EventAlert item : values) {
            if (i > 0) {
                builder.append("\n");
            }
            builder.append(item.tip);
            i++;
        }
        return builder.toString();
    }

    /**
     * Only reads the map; nothing is added or removed.
     */
    public static boolean isAlertCached(int id) {
        return sEventAlertMap.containsKey(id);
    }

    /**
     * Returns the removed alert, or null when the id was not cached.
     */
    public static EventAlert delCachedAlert(int id) {
        return sEventAlertMap.remove(id);
    }

    /**
     * Per-family checkbox flag; clearAll preserves it across its wipe.
     */
    public static void setDevAddCheckBox(boolean check) {
        EPreferencesUtils.putBoolean(EAppUtils.getApp(), TAG_ADD_DEV_CHECKBOX, check);
    }

    public static boolean readDevAddCheckBox() {
        return EPreferencesUtils.getBoolean(EAppUtils.getApp(), TAG_ADD_DEV_CHECKBOX, false);
    }

    /**
     * Replaces the list's content with two unsaved scenes for the room, all on and all off. Their
     * ids follow roomId * 0x10000 + backColor, so roomId 5 gives 327681 and 327682. Both commands
     * come from BLSBleLight.generateLightCommandWithState with 0x80 as the second argument.
     */
    public static void loadDefaultSceneList(Activity activity, int roomId, List<RoomSceneInfo> defaultList) {
        defaultList.clear();

        RoomSceneInfo allOnScene = new RoomSceneInfo();
        allOnScene.name = activity.getString(R.string.common_all_on);
        allOnScene.image = "icon_scene_all_on";
        allOnScene.backColor = 1;
        allOnScene.sceneId = roomId * 0x10000 + allOnScene.backColor;
        allOnScene.command = BLSBleLight.generateLightCommandWithState(true, 0x80);
        allOnScene.orderInRoom = 0;
        allOnScene.roomId = roomId;
        allOnScene.type = 0;

        RoomSceneInfo allOffScene = new RoomSceneInfo();
        allOffScene.name = activity.getString(R.string.common_all_off);
        allOffScene.image = "icon_scene_all_off";
        allOffScene.backColor = 2;
        allOffScene.sceneId = roomId * 0x10000 + allOffScene.backColor;
        allOffScene.command = BLSBleLight.generateLightCommandWithState(false, 0x80);
        allOffScene.orderInRoom = 1;
        allOffScene.roomId = roomId;
        allOffScene.type = 0;

        defaultList.add(allOnScene);
        defaultList.add(allOffScene);
    }

    /**
     * Clears the caller's list and fills it with all room scenes, sorted by orderInRoom.
     */
    public static void queryRoomSceneAll(List<RoomSceneInfo> result) {
        if (result == null) {
            result = new ArrayList<>();
        } else {
            result.clear();
        }
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao dao = new RoomSceneInfoDao(helper);
            List<RoomSceneInfo> list = dao.queryForAll();
            if (list != null) {
                result.addAll(list);
            }
            sortScene(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same query, into a new list.
     */
    public static List<RoomSceneInfo> queryRoomSceneAll() {
        List<RoomSceneInfo> result = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao dao = new RoomSceneInfoDao(helper);
            List<RoomSceneInfo> list = dao.queryForAll();
            if (list != null) {
                result.addAll(list);
            }
            sortScene(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the list, appends the scenes of one room id and sorts them by orderInRoom.
     */
    public static void queryRoomSceneByRoomId(int roomId, List<RoomSceneInfo> result) {
        result.clear();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao dao = new RoomSceneInfoDao(helper);
            dao.queryForRoomId(roomId, result);
            sortScene(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by sceneId, not row id; null on exception.
     */
    public static RoomSceneInfo queryRoomSceneById(int id) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao dao = new RoomSceneInfoDao(helper);
            return dao.queryForSceneId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Single-scene save: sets isChanged, writes the row and posts EventRoomSceneChange. Null input
     * returns true without work; false comes only after an exception.
     */
    public static boolean updateRoomScene(RoomSceneInfo scene) {
        try {
            if (scene == null) {
                return true;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao dao = new RoomSceneInfoDao(helper);
            scene.isChanged = true;
            dao.createOrUpdate(scene);
            EventBus.getDefault().post(new EventRoomSceneChange(scene));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * List save through updateOrder. Unlike the single form, it neither sets isChanged nor posts
     * an event. Null input returns true.
     */
    public static boolean updateRoomScene(List<RoomSceneInfo> sceneList) {
        try {
            if (sceneList == null) {
                return true;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao dao = new RoomSceneInfoDao(helper);
            dao.updateOrder(sceneList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the scene row, then its device-scene rows by sceneId, then its SDK copy. It stops at
     * the first failure and returns false.
     */
    public static boolean deleteRoomScene(RoomSceneInfo scene) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            RoomSceneInfoDao dao = new RoomSceneInfoDao(helper);
            dao.delete(scene);
            deleteDevScene(scene.sceneId);
            BLSBleLight.removeRoomScene(scene.sceneId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean createOrUpdateDevScene(DeviceSceneInfo scene) {
        return createOrUpdateDevScene(scene, true);
    }

    /**
     * event controls whether EventSceneDevChange is posted after a successful write; the
     * one-argument form passes true.
     */
    public static boolean createOrUpdateDevScene(DeviceSceneInfo scene, boolean event) {
        try {
            if (scene == null) {
                return false;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.createOrUpdate(scene);
            if (event) {
                EventBus.getDefault().post(new EventSceneDevChange());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes each row in turn and posts one event at the end. An exception ends the loop with
     * earlier rows already saved.
     */
    public static boolean createOrUpdateDevScene(List<DeviceSceneInfo> sceneList, boolean event) {
        try {
            if (sceneList == null) {
                return false;
            }
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            for (DeviceSceneInfo scene : sceneList) {
                dao.createOrUpdate(scene);
            }
            if (event) {
                EventBus.getDefault().post(new EventSceneDevChange());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes each device-scene row for the scene id.
     */
    public static boolean deleteDevScene(int sceneId) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.deleteForSceneId(sceneId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes a scene's device rows except those whose device, looked up in BLEControlHelper's
     * in-memory list, is a toggle type. Rows whose device is not in that list are deleted.
     */
    public static boolean deleteDevSceneWithoutToggle(int sceneId) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            List<DeviceSceneInfo> list = new ArrayList<>();
            dao.queryForSceneId(sceneId, list);
            for (DeviceSceneInfo temp : list) {
                DeviceInfo device = BLEControlHelper.getInstance().getDevById(temp.did);
                if (device != null && BLEControlHelper.isToggleDevType(device.getType())) {
                    continue;
                }
                dao.deleteForRowId(temp.rowId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes all scene rows of one device; doDeleteDev calls it.
     */
    public static boolean deleteDevSceneByDid(String did) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.deleteForDid(did);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes one device's row for one scene.
     */
    public static boolean deleteDevSceneByDid(String did, int sceneId) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.deleteForDidAndSceneId(did, sceneId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the rows matching both the did and the given key value.
     */
    public static boolean deleteDevSceneByCycleScene(String did, int key) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.deleteForDidAndKey(did, key);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing and returns false for type 43919 and for toggle types other than super panels.
     * Otherwise, when any room scene exists, a super panel loses all its rows, and a relay super
     * panel also gets default extend info saved without an event. Other devices lose their rows
     * for scenes outside their own room, room 0 and one floor room. Returns true unless an
     * exception occurs.
     */
    public static boolean deleteDevSceneByDidAndRoom(DeviceInfo dev) {
        if (dev == null) {
            return false;
        }
        boolean isWaterAc = dev.getType() == 43919;
        boolean isToggleDev = BLEControlHelper.isToggleDevType(dev.getType()) && !BLEControlHelper.isSupperPanel(dev);
        if (!isWaterAc && !isToggleDev) {
            try {
                DBDeviceHelper roomHelper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
                RoomSceneInfoDao roomDao = new RoomSceneInfoDao(roomHelper);
                List<RoomSceneInfo> roomScenes = roomDao.queryForAll();
                if (roomScenes != null && !roomScenes.isEmpty()) {
                    // floorNo is getFloorId(dev.roomId) + 1, and the kept room comes from
                    // getRoomId(floorNo + 1), so getRoomId receives getFloorId + 2; e.g.
                    // getFloorId 0 passes 2.
                    int floorNo = FloorManageHelper.getFloorId(dev.roomId) + 1;
                    DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
                    DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
                    if (BLEControlHelper.isSupperPanel(dev)) {
                        dao.deleteForDid(dev.did);
                        if (BLEControlHelper.isRelaySupperPanel(dev)) {
                            dev.createDefaultExtend();
                            devCreateOrUpdate(dev, true);
                        }
                    } else {
                        for (RoomSceneInfo roomScene : roomScenes) {
                            if (roomScene.roomId != dev.roomId && roomScene.roomId != 0
                                    && roomScene.roomId != FloorManageHelper.getRoomId(floorNo + 1)) {
                                dao.deleteForDidAndSceneId(dev.did, roomScene.sceneId);
                            }
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes by database row id, not by scene id.
     */
    public static boolean deleteDevSceneById(int id) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.deleteForRowId(id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the rows matching both did and num.
     */
    public static boolean deleteForDidAndNum(String did, int num) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.deleteForDidAndNum(did, num);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the row for did and num, or null on exception.
     */
    public static DeviceSceneInfo queryForDidAndNum(String did, int num) {
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            return dao.queryForDidAndNum(did, num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills result with the scene's rows whose device is present in BLEControlHelper's list. A row
     * is flagged when its device is a toggle type and its command is empty. isToggleDev true keeps
     * only flagged rows, and false keeps only unflagged ones. The result is sorted by did; false
     * is returned on exception.
     */
    public static boolean queryDevScene(int sceneId, List<DeviceSceneInfo> result, boolean isToggleDev) {
        try {
            result.clear();
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            List<DeviceSceneInfo> list = new ArrayList<>();
            dao.queryForSceneId(sceneId, list);
            for (DeviceSceneInfo temp : list) {
                DeviceInfo device = BLEControlHelper.getInstance().getDevById(temp.did);
                if (device != null) {
                    boolean flag = BLEControlHelper.isToggleDevType(device) && (TextUtils.isEmpty(temp.command));
                    if (isToggleDev) {
                        if (flag) {
                            result.add(temp);
                        }
                    } else {
                        if (!flag) {
                            result.add(temp);
                        }
                    }
                }
            }
            sortSceneDev(result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the scene's rows unfiltered and unsorted.
     */
    public static List<DeviceSceneInfo> queryDevScene(int sceneId) {
        List<DeviceSceneInfo> result = new ArrayList<>();
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.queryForSceneId(sceneId, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the caller's list, then returns false for an empty did without querying. Otherwise it
     * fills the list with the device's rows.
     */
    public static boolean queryDevScene(String did, List<DeviceSceneInfo> result) {
        if (result == null) {
            result = new ArrayList<>();
        } else {
            result.clear();
        }
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.queryForDId(did, result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the single row for did and scene id, or null for an empty did or an exception.
     */
    public static DeviceSceneInfo queryDevScene(int sceneId, String did) {
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            return dao.queryForDidAndSceneId(did, sceneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bulk insert through createList; a null argument is turned into an empty list before the
     * call.
     */
    public static boolean createDevSceneList(List<DeviceSceneInfo> sceneInfo) {
        if (sceneInfo == null) {
            sceneInfo = new ArrayList<>();
        }
        try {
            DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class);
            DeviceSceneInfoDao dao = new DeviceSceneInfoDao(helper);
            dao.createList(sceneInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
