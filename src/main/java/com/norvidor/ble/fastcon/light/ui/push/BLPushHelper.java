/*
 * Keeps the sensor devices of the current home registered with a server-side push-rule service,
 * and mirrors the rule ids the server returns onto cached device objects. A single instance is
 * created lazily; it subscribes to EventBus and loads per-category notification templates from XML
 * resources. setPushUid picks the push channel from the current server host and the matching
 * token, then registers. A successful registration runs refreshData, which rebuilds the sensor
 * cache from storage, and then queryAndUpdateTempInCurrentFamily, which fetches existing rules and
 * submits sensors that still lack one. Device-change and device-delete events go back through this
 * same path, so mDevList is shared by EventBus background threads and network callbacks.
 */
package com.norvidor.ble.fastcon.light.ui.push;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import cn.com.broadlink.bleconfig.util.EConvertUtils;
import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.SimpleCallback;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevDelete;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushCommonHeader;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultHistoryQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultSubscribeQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultTempQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushTempInfo;
import com.norvidor.ble.fastcon.light.ui.push.bean.LinkagesBean;
import com.norvidor.ble.fastcon.light.ui.push.bean.SubscribeBean;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All state lives in the one instance from getInstance; creating it also starts EventBus delivery,
 * because the constructor registers it.
 */
public class BLPushHelper {
    private static final String TAG = "BLPushHelper";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private volatile static BLPushHelper   instance;
    /**
     * These defaults equal the values of the "chn" branch of setPushUid and stay in force until a
     * server info is available there.
     */
    private                String          mPushType      = "alicloud";
    private                String          mPushSystem    = "android-alicloud";
    /**
     * Null until setPushUid copies the token of the selected channel; while it is empty,
     * registration and both template queries stop early.
     */
    private                String          mPushToken;
    private                String          mPushTagCode   = "eSmartHome_ali";
    private                String          mAliToken;
    private                String          mFcmToken;
    /**
     * Keyed by the TEMP_TYPE_* names used in initTempFromXml and getTempList; a key is missing
     * when its XML failed to parse.
     */
    private                Map<String, List<BLPushTempInfo>> mTempMap       = null;
    /**
     * Copy-on-write, so background event handlers and network callbacks can iterate a snapshot
     * while refreshData clears and refills the list. Only these cached objects carry pushSubKey
     * and the pushRuleId values merged in by updateDevRuleId.
     */
    private                List<DeviceInfo> mDevList       = new CopyOnWriteArrayList<>();
    private                List<RoomInfo>  mRoomList      = new CopyOnWriteArrayList<>();
    /**
     * Set only by the regUser callback; EventDevChange reads it to choose between a direct resync
     * and a fresh registration.
     */
    private                boolean mRegSuccess = false;

    /**
     * Templates are loaded eagerly here, so getTempList only reloads them if the map ends up
     * empty.
     */
    private BLPushHelper() {
        EventBus.getDefault().register(this);
        initTempFromXml();
    }

    /**
     * Acts only when needUpdatePush is set. Once registered, it rebuilds the cache and resyncs
     * rules. Otherwise it retries registration, and a successful registration runs the same two
     * steps.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventDevChange event) {
        ELogUtils.i(TAG, "EventDevChange.needUpdatePush=" + event.needUpdatePush);
        if (event.needUpdatePush) {
            if (mRegSuccess) {
                refreshData();
                queryAndUpdateTempInCurrentFamily();
            } else {
                setPushUid("EventDevChange");
            }
        }
    }

    /**
     * Always re-registers; the reason string matches neither ignore check in setPushUid, so the
     * channel filter never skips it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventFamilyChanged event) {
        setPushUid("EventFamilyChanged");
    }

    /**
     * Rule ids exist only on the cached copies, so each deleted sensor is looked up by did in
     * mDevList. Only sensors with at least one rule id go to deleteTemp. The callback refreshes
     * and resyncs whatever the delete result was.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventDevDelete event) {
        ELogUtils.i(TAG, "EventDevDelete");
        if (event.devList != null) {
            List<DeviceInfo> devList = new ArrayList<>();
            for (DeviceInfo devInfo : event.devList) {
                if (BLEControlHelper.isSensor(devInfo.getType())) {
                    DeviceInfo info = getDevFromCache(devInfo.did);
                    if (info != null && info.pushRuleId != null && !info.pushRuleId.isEmpty()) {
                        devList.add(info);
                    }
                }
            }
            if (!devList.isEmpty()) {
                BLPushAPIHelper.getInstance().deleteTemp(devList, new SimpleCallback<BLPushResultTempQuery>() {
                    @Override
                    public void onCallback(BLPushResultTempQuery cmdBody) {
                        refreshData();
                        queryAndUpdateTempInCurrentFamily();
                    }
                });
            }
        }
    }

    /**
     * Matches did ignoring case and returns null when the device is not cached.
     */
    private DeviceInfo getDevFromCache(String did) {
        if (mDevList == null) {
            return null;
        }
        for (DeviceInfo info : mDevList) {
            if (info.did.equalsIgnoreCase(did)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock after the first creation,
     * and the inner check stops two racing threads from both constructing.
     */
    public static BLPushHelper getInstance() {
        if (instance == null) {
            synchronized (BLPushHelper.class) {
                if (instance == null) {
                    instance = new BLPushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so two callers cannot interleave the clear and refill steps. In phoneB mode the
     * cache is left as it is and nothing is refreshed.
     */
    public synchronized void refreshData() {
        if (StorageHelper.isPhoneB()) {
            ELogUtils.w(TAG, "refreshData ignore because phoneB");
            return;
        }

        if (mDevList == null) {
            mDevList = new CopyOnWriteArrayList<>();
        } else {
            mDevList.clear();
        }
        if (mRoomList == null) {
            mRoomList = new CopyOnWriteArrayList<>();
        } else {
            mRoomList.clear();
        }
        // Rooms must be loaded before the device loop, because queryRoomNameById reads mRoomList.
        mRoomList.addAll(StorageHelper.roomQueryAll());

        // The gateway did is an input to every pushSubKey, so all keys change if the gateway
        // changes.
        String gwDid = StorageHelper.readGatewayDidToken().did;
        for (DeviceInfo devInfo : StorageHelper.devQueryAll()) {
            // Only sensor types are cached, so non-sensor devices never get push rules or
            // subscription entries.
            if (BLEControlHelper.isSensor(devInfo.getType())) {
                devInfo.roomName = queryRoomNameById(devInfo.roomId);
                devInfo.pushSubKey = parseSubKey(gwDid, devInfo);
                mDevList.add(devInfo);
            }
        }
    }

    /**
     * Rebuilds the whole map, one key for each of the five sensor template resources.
     */
    private void initTempFromXml() {
        if (mTempMap == null) {
            mTempMap = new HashMap<>();
        } else {
            mTempMap.clear();
        }
        readTempFromXml(R.xml.push_temp_sensor_door, "TEMP_TYPE_DOOR");
        readTempFromXml(R.xml.push_temp_sensor_water, "TEMP_TYPE_WATER");
        readTempFromXml(R.xml.push_temp_sensor_mmc, "TEMP_TYPE_MMC");
        readTempFromXml(R.xml.push_temp_sensor_human, "TEMP_TYPE_HUMAN");
        readTempFromXml(R.xml.push_temp_sensor_sos, "TEMP_TYPE_SOS");
    }

    /**
     * Walks the parser events. Each <item> start tag becomes one BLPushTempInfo. Text attributes
     * go through getStringByResId, and numeric attributes default to 0 when absent. The map entry
     * is written only after the whole document parses; on an exception that key stays absent and
     * getTempList returns null for it. The parser is closed in finally on both paths.
     */
    private void readTempFromXml(int xmlRid, String keyName) {
        List<BLPushTempInfo> temps = new ArrayList<>();
        XmlResourceParser xmlParser = EAppUtils.getApp().getResources().getXml(xmlRid);
        try {
            while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlResourceParser.START_TAG) {
                    if (xmlParser.getName().equals("item")) {
                        BLPushTempInfo temp = new BLPushTempInfo();
                        temp.content = EAppUtils.getStringByResId(xmlParser.getAttributeValue(null, "content"));
                        temp.dev_name = EAppUtils.getStringByResId(xmlParser.getAttributeValue(null, "dev_name"));
                        temp.title = EAppUtils.getStringByResId(xmlParser.getAttributeValue(null, "title"));
                        temp.ikey = xmlParser.getAttributeValue(null, "ikey");
                        temp.trend_type = xmlParser.getAttributeIntValue(null, "trend_type", 0);
                        temp.ref_value = xmlParser.getAttributeIntValue(null, "ref_value", 0);
                        temps.add(temp);
                    }
                }
                // Must run for every event, not just items, or the loop would never reach
                // END_DOCUMENT.
                xmlParser.next();
            }
            mTempMap.put(keyName, temps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xmlParser.close();
        }
    }

    /**
     * The reason string lets setPushUid drop this call when the current server uses the other
     * channel.
     */
    public void setFcmToken(String fcmToken) {
        mFcmToken = fcmToken;
        setPushUid("setFcmToken");
    }

    /**
     * The reason "mAliToken" is what setPushUid checks to skip registration on non-"chn" hosts.
     */
    public void setAliToken(String aliToken) {
        mAliToken = aliToken;
        setPushUid("mAliToken");
    }

    /**
     * Selects the channel by host, then registers. For example, if the host contains "chn" and
     * reason is "setFcmToken", the fields switch to the alicloud set and mPushToken becomes
     * mAliToken, but the method returns without registering. With no server info the previous
     * channel fields and token are reused unchanged.
     */
    public void setPushUid(String reason) {
        if (StorageHelper.isPhoneB()) {
            ELogUtils.w(TAG, "setPushUid ignore because phoneB");
            return;
        }

        ServerInfo serverInfo = ServerHelper.getInstance().getCurrent();
        if (serverInfo != null) {
            // The server host and license are handed to the BLE library before each registration
            // attempt, even when the attempt is later skipped.
            BLSBleLight.setServerInfo(serverInfo.host, serverInfo.license);
            if (serverInfo.host.contains("chn")) {
                mPushType = "alicloud";
                mPushSystem = "android-alicloud";
                mPushTagCode = "eSmartHome_ali";
                mPushToken = mAliToken;
                if ("setFcmToken".equals(reason)) {
                    ELogUtils.w(TAG, "setPushUid IGNORE >> " + reason);
                    return;
                }
            } else {
                mPushType = "gcm";
                mPushSystem = "android-google";
                mPushTagCode = "eSmartHome_google";
                mPushToken = mFcmToken;
                if ("mAliToken".equals(reason)) {
                    ELogUtils.w(TAG, "setPushUid IGNORE >> " + reason);
                    return;
                }
            }
        }
        ELogUtils.i(TAG, "setPushUid >> " + reason);
        // An empty token ends the attempt without touching mRegSuccess, so an earlier success flag
        // survives.
        if (TextUtils.isEmpty(mPushToken)) {
            return;
        }
        //注册
        BLPushAPIHelper.getInstance().regUser(new SimpleCallback<BaseResult>() {
            @Override
            public void onCallback(BaseResult result) {
                if (BaseResult.isSuccess(result)) {
                    mRegSuccess = true;
                    refreshData();
                    queryAndUpdateTempInCurrentFamily();
                } else {
                    mRegSuccess = false;
                }
            }
        });
    }

    /**
     * Removes the current family's notify rules using a caller-supplied authCode and helper
     * identity. A guard failure calls back false at once and returns false. Otherwise it returns
     * true right away and the callback reports the outcome later.
     */
    public boolean queryAndDeleteTempInCurrentFamily(String authCode, CloudShareHelper.DidTokenBean helperInfo, final SimpleCallback<Boolean> callback) {
        if (StorageHelper.isPhoneB()) {
            ELogUtils.w(TAG, "queryAndDeleteTempInCurrentFamily ignore because phoneB");
            if (callback != null) {
                callback.onCallback(false);
            }
            return false;
        }

        if (TextUtils.isEmpty(mPushToken)) {
            ELogUtils.w(TAG, "queryAndDeleteTempInCurrentFamily return false, because push token null");
            if (callback != null) {
                callback.onCallback(false);
            }
            return false;
        }
        if (TextUtils.isEmpty(authCode)) {
            ELogUtils.w(TAG, "queryAndDeleteTempInCurrentFamily return false, because authCode null");
            if (callback != null) {
                callback.onCallback(false);
            }
            return false;
        }

        BLPushCommonHeader commonHeader = new BLPushCommonHeader(authCode);
        BLPushAPIHelper.getInstance().queryCurFamilyTempList(commonHeader, helperInfo, new SimpleCallback<BLPushResultTempQuery>() {
            @Override
            public void onCallback(BLPushResultTempQuery cmdBody) {
                if (BaseResult.isSuccess(cmdBody)) {
                    if (cmdBody.linkages == null) {
                        //no data
                        if (callback != null) {
                            callback.onCallback(true);
                        }
                        return;
                    }
                    //过滤掉非法数据
                    List<LinkagesBean> sourceList = new ArrayList<>();
                    // Entries with no actions are skipped; only those whose first action type is
                    // "notify", ignoring case, are kept.
                    for (LinkagesBean l : cmdBody.linkages) {
                        if (l.actions == null || l.actions.isEmpty()) {
                            continue;
                        }
                        if (l.actions.get(0).type.equalsIgnoreCase("notify")) {
                            sourceList.add(l);
                        }
                    }
                    ELogUtils.w(TAG, "http get temp size => " + sourceList.size());
                    List<LinkagesBean> endList = new ArrayList<>();
                    for (LinkagesBean l : sourceList) {
                        // Rules whose serialized actions mention "ios" are kept out of the delete
                        // set, matching the filter in updateDevRuleId.
                        if (JSON.toJSONString(l.actions).contains("ios")) {
                            continue;
                        }
                        endList.add(l);
                    }

                    ELogUtils.w(TAG, "to delete temp size => " + endList.size());
                    if (endList.size() > 0) {
                        // The header built for the query is reused, so it gets a new messageId and
                        // a timestamp in seconds before the second request.
                        commonHeader.messageId = "android_ble_push_" + System.currentTimeMillis();
                        commonHeader.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                        // The callback reports true whatever the delete response holds; only a
                        // failed query reports false.
                        BLPushAPIHelper.getInstance().deleteTempWithLinks(commonHeader, helperInfo, endList, new SimpleCallback<BLPushResultTempQuery>() {
                            @Override
                            public void onCallback(BLPushResultTempQuery cmdBody) {
                                if (callback != null) {
                                    callback.onCallback(true);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onCallback(true);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(false);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Fetches the family's rules and hands a successful response to afterTempQuery; a failed query
     * is dropped silently. dataList only feeds the log line: two door sensors with N templates
     * each log a supposed size of 2N.
     */
    private boolean queryAndUpdateTempInCurrentFamily() {
        if (StorageHelper.isPhoneB()) {
            ELogUtils.w(TAG, "queryAndUpdateTempInCurrentFamily ignore because phoneB");
            return false;
        }

        if (TextUtils.isEmpty(mPushToken)) {
            ELogUtils.w(TAG, "queryAndUpdateTempInCurrentFamily return false, because push token null");
            return false;
        }

        BLPushAPIHelper.getInstance().queryCurFamilyTempList(new SimpleCallback<BLPushResultTempQuery>() {
            @Override
            public void onCallback(BLPushResultTempQuery cmdBody) {
                if (BaseResult.isSuccess(cmdBody)) {
                    int linksSize = cmdBody.linkages == null ? 0 : cmdBody.linkages.size();
                    List<BLPushTempInfo> dataList = new ArrayList<>();
                    for (DeviceInfo dv : mDevList) {
                        List<BLPushTempInfo> tempList = BLPushHelper.getInstance().getTempList(dv.getType());
                        if (tempList != null) {
                            dataList.addAll(tempList);
                        }
                    }
                    ELogUtils.w(TAG, "http get temp size => " + linksSize + ", supposed size= > " + dataList.size());
                    afterTempQuery(cmdBody);
                }
            }
        });
        return true;
    }

    /**
     * Existing rule ids are merged first, so sensors that already have rules are not sent again.
     * If the family's autoPushSubscribe flag is set, every cached sensor is submitted. Otherwise
     * only sensors without a rule id are. For example, with three sensors of which one has a rule
     * id, two are sent.
     */
    private void afterTempQuery(BLPushResultTempQuery cmdBody) {
        //更新Link Id

        if (cmdBody.linkages != null) {
            for (LinkagesBean l : cmdBody.linkages) {
                updateDevRuleId(l);
            }
        }

        List<DeviceInfo> targetDevList = new ArrayList<>();
        FamilyBean familyInfo = StorageHelper.readCurrentFamilyGlobal();
        if (familyInfo != null && familyInfo.autoPushSubscribe) {
            // The flag is cleared and saved to both the family list and the current-family record
            // before the request, so the full resubmission happens once per flag even if the
            // request fails.
            familyInfo.autoPushSubscribe = false;
            StorageHelper.createOrUpdateInFamilyList(familyInfo);
            StorageHelper.saveCurrentFamilyGlobal(familyInfo);
            targetDevList.addAll(mDevList);
        } else {
            for (DeviceInfo devInfo : mDevList) {
                if (devInfo.pushRuleId == null || devInfo.pushRuleId.isEmpty()) {
                    targetDevList.add(devInfo);
                }
            }
        }

        // Only the target sensor list is sent; rule ids returned in the response are merged into the
        // cached devices.
        BLPushAPIHelper.getInstance().addOrUpdateTemp(targetDevList, new SimpleCallback<BLPushResultTempQuery>() {
            @Override
            public void onCallback(BLPushResultTempQuery cmdBody) {
                // Failed responses change nothing, so those sensors stay without rule ids and are
                // picked up on the next afterTempQuery.
                if (BaseResult.isSuccess(cmdBody)) {
                    if (cmdBody.linkages != null) {
                        for (LinkagesBean l : cmdBody.linkages) {
                            updateDevRuleId(l);
                        }
                    }
                }
            }
        });
    }

    /**
     * History uses its own key per cached sensor, the first 32 characters of the SHA256 of gateway
     * did plus addr, not pushSubKey. All cached sensors are included, and the sensor type is
     * passed on to the API.
     */
    public void queryHistory(int targetSensorType, SimpleCallback<BLPushResultHistoryQuery> callback) {
        List<String> subkeys = new ArrayList<>();
        String gwDid = StorageHelper.readGatewayDidToken().did;
        for (DeviceInfo devInfo : mDevList) {
            subkeys.add(EEncryptUtils.SHA256(gwDid + devInfo.addr).substring(0, 32));
        }
        BLPushAPIHelper.getInstance().queryHistory(subkeys, targetSensorType, callback);
    }

    /**
     * Builds one SubscribeBean per cached sensor, marked subscribed when the server list holds its
     * pushSubKey. The callback is not called when the query fails or callback is null.
     */
    public void querySubscribe(SimpleCallback<List<SubscribeBean>> callback) {
        BLPushAPIHelper.getInstance().querySubscribe(new SimpleCallback<BLPushResultSubscribeQuery>() {
            @Override
            public void onCallback(BLPushResultSubscribeQuery cmdBody) {
                if (BaseResult.isSuccess(cmdBody) && callback != null) {
                    if (mDevList != null) {
                        List<SubscribeBean> list = new ArrayList<>();
                        for (DeviceInfo devInfo : mDevList) {
                            list.add(new SubscribeBean(devInfo.name, devInfo.pushSubKey, devInfo.roomName, devInfo.roomId, isContain(cmdBody.subList, devInfo.pushSubKey)));
                        }
                        callback.onCallback(list);
                    }
                }
            }
        });
    }

    /**
     * Null-safe and case-insensitive; entries with a null subkey never match.
     */
    private boolean isContain(List<BLPushResultSubscribeQuery.SubListBean> subList, String subKey) {
        if (subList == null) {
            return false;
        }
        for (BLPushResultSubscribeQuery.SubListBean subListBean : subList) {
            if (subListBean.subkey != null && subListBean.subkey.equalsIgnoreCase(subKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins type and token with an underscore, so type "gcm" and token "abc" give "gcm_abc"; a
     * null token gives "gcm_null".
     */
    public String getPushUid() {
        return String.format(Locale.ENGLISH, "%s_%s", mPushType, mPushToken);
    }

    public String getPushType() {
        return mPushType;
    }

    public String getPushToken() {
        return mPushToken;
    }

    public String getPushSystem() {
        return mPushSystem;
    }

    public String getPushTagCode() {
        return mPushTagCode;
    }

    /**
     * Reloads templates if the map is missing or empty, then maps the device type code to a
     * template key. Codes 43808 and 43516 share the human list. Unknown codes return null, which
     * callers skip. The list returned is the one stored in the map, so changes to it show for
     * every caller.
     */
    public List<BLPushTempInfo> getTempList(int type) {
        if (mTempMap == null || mTempMap.isEmpty()) {
            initTempFromXml();
        }
        if (type == 43505) {
            return mTempMap.get("TEMP_TYPE_DOOR");
        } else if (type == 43791) {
            return mTempMap.get("TEMP_TYPE_WATER");
        } else if (type == 43951) {
            return mTempMap.get("TEMP_TYPE_MMC");
        } else if (type == 43808 || type == 43516) {
            return mTempMap.get("TEMP_TYPE_HUMAN");
        } else if (type == 44207) {
            return mTempMap.get("TEMP_TYPE_SOS");
        } else {
            return null;
        }
    }

    /**
     * Sub key is the hex form of the MD5 over gateway did, the MAC derived from the device did,
     * and addr; updateDevRuleId and isContain compare against it ignoring case.
     */
    public static String parseSubKey(String gwDid, DeviceInfo devInfo) {
        ELogUtils.i(TAG, "parseSubKey.familyId = " + gwDid);
        return EConvertUtils.bytes2HexStr(EEncryptUtils.MD5(gwDid + EAppUtils.did2Mac(devInfo.did) + devInfo.addr));
    }

    /**
     * Linear search of the cached rooms; when no id matches, the device_room_all string resource
     * is used instead.
     */
    private String queryRoomNameById(int roomId) {
        for (RoomInfo room : mRoomList) {
            if (room.getId() == roomId) {
                return room.getName();
            }
        }
        return EAppUtils.getString(R.string.device_room_all);
    }

    /**
     * Attaches a server rule id to the cached sensor whose pushSubKey equals the linkage's first
     * subkey, ignoring case; only that first subkey is checked. A rule id already present is not
     * added twice, and true is returned on the first match. Linkages with no subkeys or with "ios"
     * actions are ignored.
     */
    private boolean updateDevRuleId(LinkagesBean linkage) {
        if (linkage.subkeys == null || linkage.subkeys.isEmpty()) {
            return false;
        }

        if (JSON.toJSONString(linkage.actions).contains("ios")) {
            ELogUtils.w(TAG, "LinkagesBean is ios temp, ignore => " + linkage.ruleid);
            return false;
        }

        if (mDevList == null) {
            refreshData();
        }

        for (DeviceInfo devInfo : mDevList) {
            if (devInfo.pushSubKey != null && devInfo.pushSubKey.equalsIgnoreCase(linkage.subkeys.get(0))) {
                if (devInfo.pushRuleId == null) {
                    devInfo.pushRuleId = new ArrayList<>();
                }
                if (!devInfo.pushRuleId.contains(linkage.ruleid)) {
                    devInfo.pushRuleId.add(linkage.ruleid);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored token even when the current server uses the other channel.
     */
    public String getFcmToken() {
        return mFcmToken;
    }

}
