/*
 * Keeps the current family's data in the cloud service and relays gateway-specific records such as
 * family info, beacon whitelists, timers and UDP settings. A single instance registers with
 * EventBus when created, and device, room, group, scene and gateway events each start a background
 * upload. The upload reads the local stores through getPrivateData, which packs devices, groups,
 * scenes, rooms, family and member data into tagged Base64 JSON entries and also picks the request
 * URL. After a successful post, uploadToCloud saves the returned did and token into the current
 * family and then calls the per-gateway upload methods. Those methods, and the query methods,
 * first need a cached gateway did and token; without one they return at once and never call their
 * callback.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.bean.BLEGWTimerInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.FamilyMemberBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayDelete;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventSceneDevChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtilsV2;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云端存储帮助类
 * <p>
 * 将广播key，房间列表，设备列表上传至云端。
 */

public class DataUploadHelper {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    private volatile static DataUploadHelper instance;
    /**
     * Written by each getPrivateData call and read by uploadToCloud right afterwards, so a request
     * is always posted to the URL chosen while that same payload was built.
     */
    private String mUrl;
    private static final String URL_DATA_UPLOAD = "/appsync/group/opendevprivatedata/privatedata?action=add&dataver=v1";
    public static final String URL_DATA_QUERY = "/appsync/group/opendevprivatedata/privatedata?action=query&dataver=v1";
    private static final String URL_GATEWAY_DELETE = "/appsync/group/opendevprivatedata/privatedata?action=del&dataver=v1";
    /**
     * Holds the same path as URL_DATA_UPLOAD; getPrivateData picks this constant when no gateway
     * or cached token exists.
     */
    private static final String URL_APPLY_NEW_FAMILY = "/appsync/group/opendevprivatedata/privatedata?action=add&dataver=v1";

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second one inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static DataUploadHelper getInstance() {
        if (instance == null) {
            synchronized (DataUploadHelper.class) {
                if (instance == null) {
                    instance = new DataUploadHelper();
                }
            }
        }
        return instance;
    }

    public void init() {

    }

    /**
     * Registering here means the first getInstance call is what starts the event subscriptions;
     * the instance is never unregistered, so it receives events for the life of the process.
     */
    private DataUploadHelper() {
        EventBus.getDefault().register(this);
    }

    /**
     * BACKGROUND mode runs the handler off the main thread, and uploadAsync still starts its own
     * thread, so the slow network post never holds up EventBus delivery.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventRoomSceneChange changeEvent) {
        ELogUtils.i("qxd_upload", "EventRoomSceneChange");
        uploadAsync();
    }


    /**
     * Only uploads when the event's needUpload flag is set, so room list refreshes that came from
     * a download do not post the same data back.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventRoomListChange changeEvent) {
        ELogUtils.i("qxd_upload", "EventRoomListChange: " + changeEvent.needUpload);

        if (changeEvent.needUpload) {
            uploadAsync();
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventRoomChange changeEvent) {
        ELogUtils.i("qxd_upload", "EventRoomChange");
        uploadAsync();
    }

    /**
     * Passes the event on, unlike the other handlers, because uploadToCloud reads its mDevInfo and
     * needUpdatePush fields to decide whether to reset the gateway's UDP settings.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventDevChange changeEvent) {
        ELogUtils.i("qxd_upload", "EventDevChange.needUpload = " + changeEvent.needUpload);
        if (changeEvent.needUpload) {
            uploadAsync(changeEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventSceneDevChange event) {
        ELogUtils.i("qxd_upload", "EventSceneDevChange");
        uploadAsync();
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventGroupChange event) {
        ELogUtils.i("qxd_upload", "EventGroupChange");
        uploadAsync();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventGatewayDelete event) {
        ELogUtils.i("qxd_upload", "EventGatewayDelete");
        uploadAsync();
    }

    /**
     * Each call starts a new thread with no queue or merging, so a burst of events runs several
     * full uploads side by side.
     */
    public void uploadAsync() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadToCloud();
            }
        }.start();
    }

    /**
     * Same as uploadAsync(), but it keeps the event so the UDP push step in uploadToCloud can see
     * which device changed.
     */
    public void uploadAsync(EventDevChange changeEvent) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadToCloud(changeEvent);
            }
        }.start();

    }

    /**
     * 上传数据到云端。
     */
    public int uploadToCloud() {
        return uploadToCloud(null);
    }

    /**
     * Synchronous upload: returns -1 when StorageHelper.isPhoneB() skips it, -3 when the post
     * throws IOException, and 0 once the request completes, whatever status the server sends back.
     * Only a status of 0 goes on to the follow-up uploads to each gateway.
     */
    public int uploadToCloud(EventDevChange changeEvent) {

        ELogUtils.i("qxd_upload", "uploadToCloud");


        if (StorageHelper.isPhoneB()) {
            ELogUtils.w("qxd_upload", "phoneB no need to upload, skip.");
            return -1;
        }

        // getPrivateData must run before the post because it sets mUrl as a side effect.
        UploadBeanWrapper uploadBeanWrapper = getPrivateData();
        List<UploadBean> listPrivateData = new ArrayList<>();

        listPrivateData.add(uploadBeanWrapper.uploadBean);

        try {
            UploadHeader uploadHeader = new UploadHeader();
            String data = JSON.toJSONString(listPrivateData);

            // Blocking call on the caller's thread, which is why uploadAsync wraps this method in
            // a new thread.
            String result = EOkHttpUtils.getInstance().postJson(mUrl, uploadHeader, data);
            UploadResult uploadResult = JSON.parseObject(result, UploadResult.class);

            // Only the first data element is read; its did and token become the cached gateway
            // credentials that the other methods in this class check before sending anything.
            if (uploadResult != null && uploadResult.status == 0) {
                UploadResult.DataBean dataBean = uploadResult.data.get(0);
                // 保存网关的did, token
                StorageHelper.saveGatewayDidToken(dataBean.did, dataBean.token);


                // The new did and token go both into the saved family list and into the
                // current-family record, so the two copies stay the same.
                FamilyBean family = StorageHelper.readCurrentFamilyGlobal();
                family.did = dataBean.did;
                family.token = dataBean.token;
                StorageHelper.createOrUpdateInFamilyList(family);
                StorageHelper.saveCurrentFamilyGlobal(family);

                // 保存上次的同步时间
                StorageHelper.saveFamilyUpdateTime(dataBean.devVersion);

                // Beacon devices are gathered from the full device list that getPrivateData
                // loaded, and the same whitelist is then sent to every gateway.
                List<DeviceInfo> beaconDevices = new ArrayList<>();
                for (DeviceInfo item : uploadBeanWrapper.devList) {
                    if (BLEFastconHelper.isBeaconDev(item.getType())) {
                        beaconDevices.add(item);
                    }
                }

                // Family info is sent only to gateways whose isChanged flag is still false;
                // uploadFamilyInfoToGateway sets the flag after a successful post, so each gateway
                // gets it once.
                for (DeviceInfo gateway : uploadBeanWrapper.gatewayList) {
                    // 上传网关信息
                    if (!gateway.isChanged) {
                        uploadFamilyInfoToGateway(gateway);
                    }

                    // 上传信标设备白名单列表
                    if (!beaconDevices.isEmpty()) {
                        uploadBeaconDevToGateway(gateway, beaconDevices, null);
                    }
                }

                // A null UdpInfo makes uploadUdpInfoToGateway zero the gateway's UDP parameters
                // over BLE and upload an entry with no data.
                if (changeEvent != null) {
                    // 上传网关UDP信息
                    if (changeEvent.mDevInfo != null) {
                        if (changeEvent.needUpdatePush && BLEControlHelper.isGateway(changeEvent.mDevInfo)) {
                            uploadUdpInfoToGateway(changeEvent.mDevInfo, null, null);
                        }
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -3;
    }

    /**
     * Synchronous delete request that names the devlist and scenelist tags of the cached gateway
     * did; the response is ignored and IOException is only printed.
     */
    public void deleteGatewayFromCloud() {
        String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_GATEWAY_DELETE);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("qxd_upload", "cached token is null, no need to delete from cloud.");
            return;
        }

        List<DeleteBean> data = new ArrayList<>();
        data.add(new DeleteBean(didTokenBean.did, didTokenBean.token));

        UploadHeader header = new UploadHeader(didTokenBean.did);

        try {
            EOkHttpUtils.getInstance().postJson(url, header, JSON.toJSONString(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells one gateway which family it belongs to by sending a FamilyInfo under the default
     * ble_family tag. The cached did fills the familyId field.
     */
    public void uploadFamilyInfoToGateway(DeviceInfo gatewayInfo) {
        String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("uploadFamilyInfoToGateway", "cached token is null.");
            return;
        }

        ELogUtils.d("uploadFamilyInfoToGateway", "gateway: " + gatewayInfo.did);


        // Upload requests carry the cached gateway did in the header, converted by shortDid2Long;
        // only the no-argument UploadHeader carries the device ANDROID_ID instead.
        UploadHeader header = new UploadHeader(didTokenBean.did);
        FamilyDataBean familyDataBean = new FamilyDataBean(
                new FamilyInfo(didTokenBean.did, didTokenBean.token));
        FamilyGatewayBean data = new FamilyGatewayBean(gatewayInfo, familyDataBean);

        List<FamilyGatewayBean> gatewayList = new ArrayList<>();
        gatewayList.add(data);

        try {
            String json = EOkHttpUtils.getInstance().postJson(url, header, JSON.toJSONString(gatewayList));
            UploadResult result = JSON.parseObject(json, UploadResult.class);
            // Marking the gateway as changed and saving it stops uploadToCloud from sending the
            // family info to it again.
            if (result != null && result.status == 0) {
                gatewayInfo.isChanged = true;
                StorageHelper.devUpdate(gatewayInfo, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传定时任务
     */
    public void uploadTimer2SmartPad(DeviceInfo smartPad, List<BLEGWTimerInfo> list, SimpleCallback<Boolean> callback) {
        // Asynchronous upload of the pad's timer list under the ble_pad_timer tag. The callback
        // gets true only when the parsed result has status 0, and false on network failure or
        // IOException.
        String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("uploadTimer2SmartPad", "cached token is null.");
            return;
        }

        ELogUtils.d("uploadTimer2SmartPad", "gateway: " + smartPad.did);

        UploadHeader header = new UploadHeader(didTokenBean.did);
        // The timer list is serialised to JSON and Base64 encoded by FamilyDataBean; a null list
        // leaves data null.
        FamilyDataBean familyDataBean = new FamilyDataBean(list);
        familyDataBean.mtag = "ble_pad_timer";
        FamilyGatewayBean data = new FamilyGatewayBean(smartPad, familyDataBean);

        List<FamilyGatewayBean> gatewayList = new ArrayList<>();
        gatewayList.add(data);

        try {
            EOkHttpUtils.getInstance().postJsonAsync(url, header, JSON.toJSONString(gatewayList), new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    UploadResult result = EOkHttpUtils.parseObject(response, UploadResult.class);
                    if (callback != null) {
                        callback.onCallback(result != null && result.status == 0);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if (callback != null) {
                        callback.onCallback(false);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(false);
            }
        }
    }

    /**
     * 从智能面板下载定时任务
     */
    public void pullTimerFromSmartPad(DeviceInfo smartPad, SimpleCallback<List<BLEGWTimerInfo>> callback) {
        // Reads back what uploadTimer2SmartPad stored. The callback gets the parsed list, an empty
        // list when the server has no ble_pad_timer entry, or null for a non-zero status, a
        // network failure or an exception.
        String url = String.format("https://app-service-%s%s",
                StorageHelper.readRegion(), URL_DATA_QUERY);

        try {
            CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
            if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
                ELogUtils.w("pullTimerFromSmartPad", "cached token is null");
                return;
            }
            ELogUtils.d("pullTimerFromSmartPad", "smartPad: " + smartPad.did);

            // The query names the pad by pid, gateway did and the derived token from getToken,
            // while the header uses the cached did.
            String pid = EAppUtils.type2Pid(smartPad.getType());
            String did = BLEControlHelper.getGatewayDid(smartPad);
            String token = getToken(smartPad);

            DownloadParam body = new DownloadParam(pid, did, token, "ble_pad_timer");

            DownloadHeader header = new DownloadHeader("ble_pad_timer", didTokenBean.did);
            EOkHttpUtilsV2.getInstance().postJsonAsync(url, 5, header, JSON.toJSONString(body), new EOkHttpUtilsV2.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {

                    DownloadResult result = EOkHttpUtils.parseObject(response, DownloadResult.class);

                    // A status of 0 does not guarantee data; the inner try keeps a missing data
                    // element or list from stopping the callback, and leaves dataListBean null
                    // instead.
                    if (result.status == 0) {
                        DownloadResult.DataBean.DataListBean dataListBean = null;

                        try {
                            List<DownloadResult.DataBean.DataListBean> dataList = result.data.get(0).dataList;
                            // The loop does not break, so when several entries match, the last one
                            // wins; the tag match ignores case.
                            for (DownloadResult.DataBean.DataListBean item : dataList) {
                                if (item.mtag.equalsIgnoreCase("ble_pad_timer")) {
                                    dataListBean = item;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The stored value is Base64 of the JSON array, so it is decoded before
                        // parsing.
                        if (dataListBean != null) {
                            String base64 = dataListBean.data;
                            String timerJson = EEncryptUtils.base64Decode(base64);
                            List<BLEGWTimerInfo> list = JSON.parseArray(timerJson, BLEGWTimerInfo.class);
                            if (callback != null) {
                                callback.onCallback(list);
                            }
                            return;
                        } else {
                            // An empty list, unlike null, means the request worked but no timers
                            // are stored.
                            if (callback != null) {
                                callback.onCallback(new ArrayList<>());
                            }
                            return;
                        }
                    }

                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(null);
            }
        }
    }


    /**
     * Sends beacon devices to one gateway as a ble_whitelist entry. The callback gets the parsed
     * UploadResult, whatever its status, or null on failure.
     */
    public void uploadBeaconDevToGateway(DeviceInfo gatewayInfo, List<DeviceInfo> devList, SimpleCallback<BaseResult> callback) {
        String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("uploadFamilyInfoToGateway", "cached token is null, no need to delete from cloud.");
            return;
        }

        ELogUtils.d("uploadFamilyInfoToGateway", "gateway: " + gatewayInfo.did);

        UploadHeader header = new UploadHeader(didTokenBean.did);

        // BeaconDevBean groups the devices by type, so the entry holds one list per beacon model.
        FamilyDataBean familyDataBean = new FamilyDataBean(new BeaconDevBean(devList));
        familyDataBean.mtag = "ble_whitelist";
        FamilyGatewayBean data = new FamilyGatewayBean(gatewayInfo, familyDataBean);

        List<FamilyGatewayBean> gatewayList = new ArrayList<>();
        gatewayList.add(data);

        try {
            EOkHttpUtils.getInstance().postJsonAsync(url, header, JSON.toJSONString(gatewayList), new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    UploadResult result = EOkHttpUtils.parseObject(response, UploadResult.class);

                    if (callback != null) {
                        callback.onCallback(result);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(null);
            }
        }
    }

    /**
     * 存储UDP服务信息
     *
     * @param gatewayInfo
     */
    public void uploadUdpInfoToGateway(DeviceInfo gatewayInfo, UdpInfo udpInfo, SimpleCallback<BaseResult> callback) {
        // A negative port counts as no UDP service; for example port -1 turns udpInfo into null,
        // and the gateway is then sent mode 0, port 0 and address 0.
        if (udpInfo != null && udpInfo.port < 0) {
            udpInfo = null;
        }
        // The BLE command goes out before the cached-token check, so the gateway is updated
        // locally even when the cloud upload below is skipped.
        if (udpInfo == null) {
            BLEFastconHelper.getInstance().controlSetGatewayUdpParam(0, gatewayInfo.addr, 0, 0, 0, true);
        } else {
            BLEFastconHelper.getInstance().controlSetGatewayUdpParam(0, gatewayInfo.addr,
                    udpInfo.mode,
                    udpInfo.port,
                    EAppUtils.ipToInt(udpInfo.address),
                    true);
        }

        // Every send method builds its URL as app-service- plus the stored region plus the path,
        // so the region must be saved before any of them runs.
        String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("uploadFamilyInfoToGateway", "cached token is null, no need to delete from cloud.");
            return;
        }

        ELogUtils.d("uploadFamilyInfoToGateway", "gateway: " + gatewayInfo.did);

        UploadHeader header = new UploadHeader(didTokenBean.did);

        // With a null udpInfo the entry has the udp_service tag but no data field set.
        FamilyDataBean familyDataBean = new FamilyDataBean(udpInfo);
        familyDataBean.mtag = "udp_service";
        FamilyGatewayBean data = new FamilyGatewayBean(gatewayInfo, familyDataBean);

        List<FamilyGatewayBean> gatewayList = new ArrayList<>();
        gatewayList.add(data);

        try {
            EOkHttpUtils.getInstance().postJsonAsync(url, header, JSON.toJSONString(gatewayList), new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    UploadResult result = EOkHttpUtils.parseObject(response, UploadResult.class);

                    if (callback != null) {
                        callback.onCallback(result);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(null);
            }
        }
    }


    /**
     * Reads the gateway's stored UDP settings. The callback gets the parsed UdpInfo, or null when
     * there is no entry or on any failure.
     */
    public void queryUdpInfo(DeviceInfo gatewayInfo, SimpleCallback<UdpInfo> callback) {
        String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_QUERY);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("queryUdpInfo", "cached token is null");
            return;
        }

        ELogUtils.d("queryUdpInfo", "gateway: " + gatewayInfo.did);

        try {
            String pid = EAppUtils.type2Pid(gatewayInfo.getType());
            String did = BLEControlHelper.getGatewayDid(gatewayInfo);
            String token = getToken(gatewayInfo);

            // The three-argument DownloadParam asks only for the udp_service tag, which is why the
            // first returned entry is taken without checking its tag.
            DownloadParam body = new DownloadParam(pid, did, token);

            DownloadHeader header = new DownloadHeader("queryUdpInfo", didTokenBean.did);
            EOkHttpUtilsV2.getInstance().postJsonAsync(url, 5, header, JSON.toJSONString(body), new EOkHttpUtilsV2.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    DownloadResult result = EOkHttpUtils.parseObject(response, DownloadResult.class);

                    if (result.status == 0) {
                        DownloadResult.DataBean.DataListBean dataListBean = null;


                        try {
                            List<DownloadResult.DataBean.DataListBean> dataList = result.data.get(0).dataList;
                            // An empty list or missing data element throws here and is caught,
                            // which leaves dataListBean null and gives the callback null.
                            dataListBean = dataList.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (dataListBean != null) {
                            String base64 = dataListBean.data;
                            String jsonStr = EEncryptUtils.base64Decode(base64);
                            UdpInfo udpInfo = JSON.parseObject(jsonStr, UdpInfo.class);
                            if (callback != null) {
                                callback.onCallback(udpInfo);
                            }
                        } else {
                            if (callback != null) {
                                callback.onCallback(null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onCallback(null);
                        }
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(null);
            }
        }

    }

    /**
     * Returns an empty string, not null, for an unknown room id, so the room fields in upload
     * beans are never null because of a missing room.
     */
    public static String queryRoomNameById(int roomId) {
        RoomInfo roomInfo = StorageHelper.roomQueryById(null, roomId);
        if (roomInfo != null) {
            return roomInfo.getName();
        } else {
            return "";
        }
    }


    /**
     * Maps a device type to the category string sent to the cloud. Checks run in order and the
     * first match wins, so a type accepted by both isPanel and isRelayPanel is labelled PANEL. A
     * type that matches no check and no light case gives an empty string.
     */
    private static String type2CloudCat(int type) {
        if (BLEControlHelper.isPanel(type)) {
            return "PANEL";
        } else if (BLEFastconHelper.isSocket(type)) {
            return "SOCKET";
        } else if (BLEControlHelper.isRelayPanel(type)) {
            return "SWITCH";
        } else if (BLEControlHelper.isCurtain(type)) {
            return "CURTAIN";
        } else if (BLEControlHelper.isTempExclude(type)) {
            return "GATEWAY";
        } else if (type == 0xA9F1) {
            return "DOOR_SENSOR";
        } else if (type == 0xA9FC || type == 0xAB20) {
            return "PIR_SENSOR";
        } else if (type == 0xAB0F) {
            return "FLOOD_SENSOR";
        } else if (type == 0xABAF) {
            return "TEMPERATURE_HUMIDITY_SENSOR";
        } else if (BLEControlHelper.isSensor(type)) {
            return "SENSOR";
        } else if (BLEControlHelper.isAc(type)) {
            return "BLEAC";
        } else if (0xAC32 == type) {
            return "CAMERA";
        } else {
            // light
            switch (type) {
                // The light cases are reached only when every earlier check failed; for example
                // 0xA82A gives RGBCWLIGHT and 0xA8A0 gives RGBLIGHT.
                case 0xA829:
                case 0xAAE1:
                case 0xAAEF:
                case 0xAC1C:
                case 0xAE39: {
                    return "LIGHT";
                }

                case 0xA82A:
                case 0xACCB: {
                    return "RGBCWLIGHT";
                }

                case 0xA82B:
                case 0xAABD:
                case 0xAAEA:
                case 0xADCD:
                case 0xADCF: {
                    return "CWLIGHT";
                }

                case 0xA8A0: {
                    return "RGBLIGHT";
                }

                case 0xA8A1: {
                    return "RGBWLIGHT";
                }

            }
        }

        return "";
    }


    /**
     * Kind 1 takes its category from the group's device type through type2CloudCat; kinds 2 to 7
     * map to fixed strings; any other kind gives an empty string.
     */
    private static String groupKind2CloudCat(FixedGroupInfo groupInfo) {
        switch (groupInfo.kind) {
            case 1: {
                // 按群组内设备的实际类型分类
                return type2CloudCat(BLEControlHelper.parseGroupType(groupInfo));
            }

            case 2: {
                return "CURTAIN";
            }

            case 3: {
                return "SWITCH";
            }

            case 4: {
                return "AC";
            }

            case 5: {
                return "GATEWAY";
            }

            case 6: {
                return "PANEL";
            }

            case 7: {
                return "SENSOR";
            }

        }

        return "";
    }


    /**
     * Entry for a gateway in the devlist payload; aeskey carries the device's raw stored token,
     * not the value derived by getToken.
     */
    public static class GatewayDev {
        // 网关设备did
        public String did;
        // 网关设备pid
        public String pid;
        // 设备名
        public String devname;
        // 房间名
        public String room;
        // 房间ID
        public int roomId;
        // aeskey
        public String aeskey;

        // 固件版本号
        public String version;


        /**
         * Both flags start at fixed values and no constructor here changes them.
         */
        public int devicetypeflag = 0;
        public int terminalid = 1;

        public GatewayDev() {
        }


        /**
         * The room name is looked up from roomId at build time, so renaming a room changes later
         * uploads.
         */
        public GatewayDev(DeviceInfo dev) {
            this.did = BLEControlHelper.getGatewayDid(dev);
            this.pid = EAppUtils.type2Pid(dev.getType());
            this.devname = dev.name;
            this.room = queryRoomNameById(dev.roomId);
            this.roomId = dev.roomId;
            this.aeskey = dev.token;
            this.version = dev.version;

        }
    }


    // 群组类型设备
    public static class VGroup {
        /**
         * Both categories default to SWITCH and none of the constructors change them.
         */
        public String category = "SWITCH";
        public String blecategory = "SWITCH";
        // 名称
        public String name;
        // 通道号
        public String channel;
        // 通道号, int类型
        public int groupId;
        // 名称
        public String groupname = "";

        public VGroup() {
        }

        /**
         * The index passed in becomes both the channel string and groupId, for example index 2
         * gives channel "2" and groupId 2; the bean's own name is used.
         */
        public VGroup(int groupId, VGroupBean vgroupBean) {
            this.name = vgroupBean.name;
            this.channel = String.valueOf(groupId);
            this.groupId = groupId;
        }

        public VGroup(String name, int groupId) {
            this.name = name;
            this.channel = String.valueOf(groupId);
            this.groupId = groupId;
        }
    }

    /**
     * 虚拟群组设备
     */
    public static class UploadGroup {
        // 群组 id
        public Integer groupId;
        // 群组 名称
        public String groupName;
        // 所属 房间 id
        public Integer roomId;
        // 所属 房间 名称
        public String roomName;
        // 群组 分类
        public String blecatetory;

        // 隐藏云同步标识
        public boolean ignoreflag;

        /**
         * Group entry for the grouplist tag; the category comes from groupKind2CloudCat, so an
         * unknown kind is sent as an empty string.
         */
        public UploadGroup(FixedGroupInfo groupInfo) {
            this.groupId = groupInfo.fixedId;
            this.groupName = groupInfo.name;
            this.roomId = groupInfo.roomId;
            this.roomName = queryRoomNameById(groupInfo.roomId);
            this.blecatetory = groupKind2CloudCat(groupInfo);
            this.ignoreflag = groupInfo.ignore;
        }

    }


    /**
     * Extends GatewayDev so a sub-device entry also carries the gateway's did and pid next to its
     * own sdid and spid.
     */
    public static class UploadDev extends GatewayDev {
        /**
         * Declares its own devicetypeflag that hides the inherited field of the same name; both
         * start at 0.
         */
        public int devicetypeflag = 0;
        // 子设备did
        public String sdid;
        // 子设备pid
        public String spid;
        //广播key
        public String bletoken;

        // 设备地址
        public String shortaddr;

        // 子设备大类
        public String blecatetory;

        public int cnt;

        // 扩展属性
        public String extendInfo;

        // 隐藏云同步标识
        public boolean ignoreflag;

        public List<VGroup> vGroups = new ArrayList<>();

        public List<DeviceSceneInfo> sceneInfo = new ArrayList<>();

        public String bledevtype;

        public UploadDev() {

        }


        /**
         * A null gateway leaves did and pid null, which happens in getPrivateData when no gateway
         * is stored.
         */
        public UploadDev(DeviceInfo gateway, DeviceInfo subDev) {
            if (gateway != null) {
                this.did = BLEControlHelper.getGatewayDid(gateway);
                this.pid = EAppUtils.type2Pid(gateway.getType());
            }
            // The short device did is stretched by shortDid2Long so it has the same form as the
            // gateway dids.
            this.sdid = EAppUtils.shortDid2Long(subDev.did);
            this.spid = EAppUtils.type2Pid(subDev.getType());
            this.devname = subDev.name;
            // Every entry repeats the current broadcast key as hex, read again for each device.
            this.bletoken = EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey());
            this.shortaddr = String.valueOf(subDev.addr);
            this.blecatetory = type2CloudCat(subDev.getType());
            this.room = queryRoomNameById(subDev.roomId);
            this.roomId = subDev.roomId;
            this.version = subDev.version;
            this.cnt = subDev.cnt;
            this.extendInfo = subDev.extendInfo;

            this.ignoreflag = subDev.ignore;

            // 群控组
            if (BLEControlHelper.isRelayPanelOrSocket(subDev.getType())) {
                // Only relay panels and sockets get virtual groups, numbered by their position in
                // the parsed list starting at 0.
                List<VGroupBean> groupBeans = subDev.parseVGroup();
                List<VGroup> vGroupList = new ArrayList<>();
                for (int i = 0; i < groupBeans.size(); i++) {
                    vGroupList.add(new VGroup(i, groupBeans.get(i)));
                }
                this.vGroups.addAll(vGroupList);
            }
            // Fills sceneInfo in place with the stored scenes of this device's did.
            StorageHelper.queryDevScene(subDev.did, sceneInfo);
        }

        /**
         * Entry that presents a fixed group as a device. getPrivateData passes the cached did as
         * the mac argument, so the sdid stays the same for the same did and fixedId.
         */
        public UploadDev(DeviceInfo gateway, FixedGroupInfo groupInfo, String mac) {
            if (gateway != null) {
                this.did = BLEControlHelper.getGatewayDid(gateway);
                this.pid = EAppUtils.type2Pid(gateway.getType());
            }
            // The string is joined before hashing, for example mac "AB12" and fixedId 5 hash
            // "AB125".
            this.sdid = EAppUtils.shortDid2Long(EEncryptUtils.SHA1(mac + groupInfo.fixedId));
            this.spid = EAppUtils.type2Pid(NewFixedGroupHelper.getGroupKindType(groupInfo.kind));
            this.devname = groupInfo.name;
            this.bletoken = EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey());
            this.blecatetory = groupKind2CloudCat(groupInfo);
            this.room = queryRoomNameById(groupInfo.roomId);
            this.roomId = groupInfo.roomId;
            this.bledevtype = "GROUP";
            this.ignoreflag = groupInfo.ignore;
            // Only the low byte of the fixed id is kept, for example fixedId 300 gives shortaddr
            // "44".
            this.shortaddr = String.valueOf(groupInfo.fixedId % 256);
            // Replaces the empty list that the field starts with.
            this.vGroups = null;
        }

    }

    // 子设备上传信息封装类
    public static class UploadBeanWrapper {
        // 上传数据体封装
        public UploadBean uploadBean = new UploadBean();

        // 所有设备列表
        public List<DeviceInfo> devList = new ArrayList<>();
        // 所有 群组 列表
        public List<FixedGroupInfo> groupList = new ArrayList<>();
        // 所有场景列表
        public List<RoomSceneInfo> roomSceneList = new ArrayList<>();
        // 所有房间列表
        public List<RoomInfo> roomList = new ArrayList<>();
        // 所有网关设备列表
        public List<DeviceInfo> gatewayList = new ArrayList<>();
    }

    /**
     * The no-argument constructor fills uuid from the device's ANDROID_ID and leaves did null; the
     * gateway constructor fills did and leaves uuid null.
     */
    public static class UploadHeader {
        public String uuid;


        public String messageId;
        public String did;

        public UploadHeader() {
            this.uuid = Settings.System.getString(EAppUtils.getApp().getContentResolver(), Settings.System.ANDROID_ID);
            // messageId is made unique per millisecond only, so two headers built in the same
            // millisecond share it.
            this.messageId = "UploadHeader-" + System.currentTimeMillis();
        }


        public UploadHeader(String gatewayDid) {
            this.did = EAppUtils.shortDid2Long(gatewayDid);
            this.messageId = "UploadHeader-" + System.currentTimeMillis();
        }
    }


    /**
     * One tagged entry in an upload payload: the JSON of the bean, Base64 encoded. The no-argument
     * constructor only sets the devlist tag and leaves data for the caller to fill.
     */
    public static class UploadSubBean {
        // 数据标签
        public String mtag;

        // 数据
        public String data;

        // 默认0
        public int validTime = 0;

        public UploadSubBean() {
            this.mtag = "devlist";
        }


        /**
         * An ArrayList argument selects this overload, which does the same as the Object one.
         */
        public UploadSubBean(String mtag, ArrayList<? extends Object> bean) {
            this.mtag = mtag;
            this.data = EEncryptUtils.base64Encode(JSON.toJSONString(bean));
        }

        // 输入不同的mtag与object，生成UploadSubBean
        public UploadSubBean(String mtag, Object bean) {
            this.mtag = mtag;
            this.data = EEncryptUtils.base64Encode(JSON.toJSONString(bean));
        }

    }

    /**
     * Credentials for one gateway in the vtsubtoken list; the token is the value derived by
     * getToken, not the raw one.
     */
    public static class UploadGatewayBean {
        // 网关设备的did
        public String did;
        // 网关设备的pid
        public String pid;
        // 网关设备的token
        public String token;

        public String type = "blenet";

        public UploadGatewayBean(DeviceInfo device) {
            this.did = BLEControlHelper.getGatewayDid(device);
            this.pid = EAppUtils.type2Pid(device.getType());
            this.token = getToken(device);
        }
    }

    /**
     * One step in a cloud scene: the gateway did in its long form and the scene id as a string;
     * content is always an empty JSON object.
     */
    public static class SceneModule {
        // 原子操作did
        public String did;
        // 原子操作sdid，即场景id
        public String sdid;
        // 原子操作的内容，固定为空字典
        public String content = "{}";

        public SceneModule(String did, int groupId) {
            this.did = EAppUtils.shortDid2Long(did);
            this.sdid = String.valueOf(groupId);
        }
    }


    /**
     * A scene as uploaded under scenelist, holding exactly one step that points at the chosen
     * gateway.
     */
    public static class SceneModuleWrap {
        // 原子操作列表
        public List<SceneModule> moduledev = new ArrayList<>();

        // 云同步的场景id
        public String moduleid;
        // 场景名称
        public String name;
        // 广播key
        public String bletoken;
        // 与场景关联的房间名
        public String room;
        public int roomId;

        public String image;

        public int backColor;

        // 云同步屏蔽状态
        public boolean ignoreflag;


        /**
         * The scene id appears twice, as the step's sdid and as moduleid, for example sceneId 12
         * gives both "12".
         */
        public SceneModuleWrap(String gatewayDid, RoomSceneInfo info) {
            this.moduledev.add(new SceneModule(gatewayDid, info.sceneId));
            this.moduleid = String.valueOf(info.sceneId);
            this.name = info.name;
            this.bletoken = EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey());
            this.room = queryRoomNameById(info.roomId);
            this.roomId = info.roomId;
            this.image = info.image;
            this.backColor = info.backColor;
            this.ignoreflag = info.ignore;
        }
    }


    /**
     * A null RoomInfo leaves roomName null and roomId 0.
     */
    public static class UploadRoomBean {
        // 房间名
        public String roomName;
        // 房间ID
        public int roomId = 0;

        public UploadRoomBean() {

        }

        public UploadRoomBean(RoomInfo roomInfo) {
            if (roomInfo == null) {
                return;
            }
            this.roomName = roomInfo.getName();
            this.roomId = roomInfo.getId();
        }
    }

    /**
     * Family header uploaded under familyInfo. updateTime is in whole seconds, and the room list
     * comes from roomQueryAll, not from the floor query used by getPrivateData.
     */
    public static class UploadFamilyBean {
        // 数据更新时间戳（秒）
        public int updateTime = 0;
        // 家庭名
        public String name;
        // 房间信息
        public List<UploadRoomBean> roomlist = new ArrayList<>();

        public UploadFamilyBean() {
            this.updateTime = (int) (System.currentTimeMillis() / 1000);
            this.name = StorageHelper.readCurrentFamilyGlobal().name;
            List<RoomInfo> roomInfos = StorageHelper.roomQueryAll();
            for (RoomInfo roomInfo : roomInfos) {
                this.roomlist.add(new UploadRoomBean(roomInfo));
            }
        }
    }

    /**
     * Top-level upload item. It is filled either with a gateway did and token or with a uuid-based
     * token, but not both.
     */
    public static class UploadBean {
        public String did;
        public String pid;
        public List<UploadGatewayBean> vtsubtoken;
        public String token;
        // 设备、群组、场景属性list
        public List<UploadSubBean> dataList = new ArrayList<>();

        public String uuidtoken;

        public UploadBean() {
            this.vtsubtoken = new ArrayList<>();

        }

        /**
         * Registered-family form: the cached did in long form, the fixed pid, the cached token,
         * one credential per gateway and all data entries.
         */
        public UploadBean(String gatewayDid, String token, List<UploadGatewayBean> gatewayList, List<UploadSubBean> uploadSubBeans) {
            this.vtsubtoken = new ArrayList<>();

            this.did = EAppUtils.shortDid2Long(gatewayDid);
            this.pid = "000000000000000000000000c7aa0000";
            this.token = token;
            this.dataList.addAll(uploadSubBeans);

            this.vtsubtoken.addAll(gatewayList);
        }

        /**
         * No-gateway form: did and pid are empty strings, the gateway credential list ends up
         * null, and the given data list is used as it is, not copied.
         */
        public UploadBean(String uuidtoken, List<UploadSubBean> uploadSubBeans) {
            this.vtsubtoken = new ArrayList<>();

            this.uuidtoken = uuidtoken;
            this.dataList = uploadSubBeans;
            this.vtsubtoken = null;
            this.did = "";
            this.pid = "";
        }


    }

    /**
     * updateTime is set in seconds when the object is built, for example 1234567 ms gives 1234.
     */
    public static class FamilyInfo {
        // 所属的区域编号
        public String familyId;
        // 所属区域标识
        public String token;
        // 时间标识
        public long updateTime;


        public FamilyInfo(String familyId, String token) {
            this.familyId = familyId;
            this.token = token;
            this.updateTime = System.currentTimeMillis() / 1000; // seconds
        }
    }

    /**
     * Gateway-side entry; the tag defaults to ble_family and callers change mtag for timers,
     * whitelist and UDP data. A null object leaves data null.
     */
    public static class FamilyDataBean {
        // 数据类型，默认为ble_family
        public String mtag = "ble_family";
        // 经过base64处理后的json字符串
        public String data;
        // 默认为0
        public int validTime = 0;

        public FamilyDataBean(Object familyInfo) {
            if (familyInfo != null) {
                this.data = EEncryptUtils.base64Encode(JSON.toJSONString(familyInfo));
            }
        }

        public FamilyDataBean(String mTag, Object familyInfo) {
            this.mtag = mTag;
            if (familyInfo != null) {
                this.data = EEncryptUtils.base64Encode(JSON.toJSONString(familyInfo));
            }
        }


    }

    /**
     * Targets one gateway with one data entry, choosing between the raw and the derived token as
     * shown below.
     */
    public static class FamilyGatewayBean {
        // the did of gateway device.
        public String did;
        // the pid of gateway device.
        public String pid;

        public List<FamilyDataBean> dataList = new ArrayList<>();

        public String token;

        public FamilyGatewayBean(DeviceInfo dev, FamilyDataBean familyDataBean) {
            this.did = BLEControlHelper.getGatewayDid(dev);
            this.pid = EAppUtils.type2Pid(dev.getType());

            // A did containing "_vt" sends the stored token as it is; any other did sends the
            // value derived by getToken.
            if (did != null && did.contains("_vt")) {
                this.token = dev.token;
            } else {
                this.token = getToken(dev);
            }

            this.dataList.add(familyDataBean);
        }


        /**
         * Targets the cached family did itself, with the fixed pid and the cached token unchanged,
         * as uploadFamilyMember does.
         */
        public FamilyGatewayBean(String did, String token, FamilyDataBean familyDataBean) {
            this.did = EAppUtils.shortDid2Long(did);
            this.pid = "000000000000000000000000c7aa0000";
            this.token = token;
            this.dataList.add(familyDataBean);
        }

        /**
         * isSingle forces the derived token even for "_vt" dids.
         */
        public FamilyGatewayBean(DeviceInfo dev, FamilyDataBean familyDataBean, boolean isSingle) {
            this.did = BLEControlHelper.getGatewayDid(dev);
            this.pid = EAppUtils.type2Pid(dev.getType());

            if (did != null && did.contains("_vt") && !isSingle) {
                this.token = dev.token;
            } else {
                this.token = getToken(dev);
            }

            this.dataList.add(familyDataBean);
        }
    }

    private static class DeleteBean {
        public String did;
        public String pid;

        /**
         * The delete request asks for exactly these two tags to be removed.
         */
        public String[] mtagList = new String[]{
                "devlist", "scenelist"
        };


        public DeleteBean() {
        }

        public String token;


        public DeleteBean(String did, String token) {
            this.pid = "000000000000000000000000c7aa0000";
            this.did = EAppUtils.shortDid2Long(did);
            this.token = token;
        }
    }

    /**
     * data is read only at index 0 by uploadToCloud, and only after status is 0.
     */
    public static class UploadResult extends BaseResult {
        public static class DataBean {
            // the latest did
            public String did;
            // the latest token
            public String token;
            // 最近同步时间
            public String devVersion;
        }

        public List<DataBean> data;
    }


    /**
     * Whitelist payload with one ListBean per device type; entries follow HashMap key order, not
     * the order of the input devices.
     */
    public static class BeaconDevBean {
        public static class ListBean {
            // 型号
            public String n;

            // 设备did列表
            public List<String> m = new ArrayList<>();
            // 设备地址列表
            public List<Integer> s = new ArrayList<>();

            public Integer c;
            public Integer p;
            public Integer nt;

            public Integer dt;

            public List<Integer> l;

            /**
             * m and s are parallel lists, so index i in both refers to the same device. n is set
             * only for type 0xACF2 and a non-empty list; the other fields get the same fixed
             * values whatever the input.
             */
            public ListBean(List<DeviceInfo> list, int type) {
                if (list != null && !list.isEmpty()) {
                    for (DeviceInfo item : list) {
                        this.m.add(item.did);
                        this.s.add(item.addr);
                    }

                    if (type == 0xACF2) {
                        this.n = "XL0801";
                    }
                }

                c = 1;
                p = 3600;
                nt = 9;
                dt = 255;
                l = new ArrayList<>();
                l.add(0x000B);
                l.add(0x0005);
                l.add(0x0002);
                l.add(0x0003);
            }
        }

        public List<ListBean> list = new ArrayList<>();

        /**
         * Groups devices by getType(), for example types A, B, A give the lists [A1, A2] and [B1].
         */
        public BeaconDevBean(List<DeviceInfo> deviceInfos) {
            Map<Integer, List<DeviceInfo>> map = new HashMap<>();

            for (DeviceInfo item : deviceInfos) {
                if (map.containsKey(item.getType())) {
                    map.get(item.getType()).add(item);
                } else {
                    List<DeviceInfo> list = new ArrayList<>();
                    list.add(item);
                    map.put(item.getType(), list);
                }
            }

            for (Integer type : map.keySet()) {
                ListBean bean = new ListBean(map.get(type), type);
                this.list.add(bean);
            }
        }
    }

    /**
     * UDP service settings passed between components as a Parcelable and stored in the cloud as
     * JSON.
     */
    public static class UdpInfo implements Parcelable {
        public String address;
        public int mode;
        /**
         * Defaults apply only to the no-argument constructor and to JSON fields that are missing;
         * the three-argument constructor keeps sharePort at its default.
         */
        public int port = 8080;
        public int sharePort = 51812;

        public UdpInfo(String address, int mode, int port) {
            this.address = address;
            this.mode = mode;
            this.port = port;
        }

        public UdpInfo() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; adding a field means
         * changing both methods the same way.
         */
        protected UdpInfo(Parcel in) {
            address = in.readString();
            mode = in.readInt();
            port = in.readInt();
            sharePort = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeInt(mode);
            dest.writeInt(port);
            dest.writeInt(sharePort);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UdpInfo> CREATOR = new Creator<UdpInfo>() {
            @Override
            public UdpInfo createFromParcel(Parcel in) {
                return new UdpInfo(in);
            }

            @Override
            public UdpInfo[] newArray(int size) {
                return new UdpInfo[size];
            }
        };
    }


    /**
     * Query body naming one device and the tags to fetch.
     */
    public static class DownloadParam {
        public static class DevListBean {
            public String pid;
            public String did;
            public String token;

            public List<String> mtagList;

            /**
             * The three-argument form always asks for udp_service.
             */
            public DevListBean(String pid, String did, String token) {
                this.pid = pid;
                this.did = did;
                this.token = token;
                this.mtagList = new ArrayList<>();
                mtagList.add("udp_service");
            }

            public DevListBean(String pid, String did, String token, String mTag) {
                this.pid = pid;
                this.did = did;
                this.token = token;
                this.mtagList = new ArrayList<>();
                mtagList.add(mTag);
            }
        }


        public List<DevListBean> devList;

        public DownloadParam(String pid, String did, String token) {
            this.devList = new ArrayList<>();
            this.devList.add(new DevListBean(pid, did, token));
        }


        public DownloadParam(String pid, String did, String token, String mTag) {
            this.devList = new ArrayList<>();
            this.devList.add(new DevListBean(pid, did, token, mTag));
        }
    }

    /**
     * The messageId joins the flag and the time with no separator, for example flag "queryUdpInfo"
     * at 1234 ms gives "Android_queryUdpInfo1234".
     */
    public static class DownloadHeader {
        public String did;
        public String messageId;


        public DownloadHeader(String flag, String did) {
            this.messageId = "Android_" + flag + System.currentTimeMillis();

            this.did = did;
        }
    }

    /**
     * data defaults to an empty list, but after parsing it can still be empty, which the callers
     * catch when they read index 0.
     */
    public static class DownloadResult extends BaseResult {
        public static class DataBean {
            public String did;

            public String devversion;

            public static class DataListBean {
                public String mtag;
                public Integer validTime;
                public String data;

                public String updateTime;
            }

            public List<DataListBean> dataList = new ArrayList<>();
        }

        public List<DataBean> data = new ArrayList<>();

        public DownloadResult(int errorId, String errorMsg) {
            super(errorId, errorMsg);
        }

        public DownloadResult() {
            super();
        }
    }


    /**
     * Uploads one family member under the key built from getFamilyMemberPrefix and the member
     * uuid, addressed to the cached family did. The callback gets the parsed result or a result
     * carrying -1 and the error message.
     */
    public void uploadFamilyMember(FamilyMemberBean familyMemberBean, SimpleCallback<BaseResult> callback) {
        String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("uploadFamilyMember", "cached token is null.");
            return;
        }

        UploadHeader header = new UploadHeader(didTokenBean.did);
        // Same key format as the member entry in getPrivateData, for example uuid "abc" gives
        // "FamilyControl_abc".
        FamilyDataBean familyDataBean = new FamilyDataBean(
                getFamilyMemberPrefix() + familyMemberBean.uuid,
                familyMemberBean);
        FamilyGatewayBean data = new FamilyGatewayBean(didTokenBean.did, didTokenBean.token, familyDataBean);

        List<FamilyGatewayBean> gatewayList = new ArrayList<>();
        gatewayList.add(data);

        try {
            EOkHttpUtilsV2.getInstance().postJsonAsync(url,
                    5, header,
                    JSON.toJSONString(gatewayList),
                    new EOkHttpUtilsV2.HttpCallback() {

                @Override
                public void success(Call call, Response response) throws IOException {
                    UploadResult result = EOkHttpUtils.parseObject(response, UploadResult.class);

                    if (callback != null) {
                        callback.onCallback(result);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCallback(new CloudShareHelper.FamilyPrivateDataResult(-1, e.getMessage()));
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(new DownloadResult(-1, e.getMessage()));
            }
        }
    }

    /**
     * Shared by uploadFamilyMember and getPrivateData so both build member tags the same way.
     */
    public static String getFamilyMemberPrefix() {
        return "FamilyControl_";
    }


    /**
     * Returns null for a null device; otherwise derives the token from the device's gateway did
     * and its stored token.
     */
    private static String getToken(DeviceInfo devInfo) {
        if (devInfo == null) {
            return null;
        }

        ELogUtils.w("qxd_gateway_http", BLEControlHelper.getGatewayDid(devInfo));

        return getToken(BLEControlHelper.getGatewayDid(devInfo), devInfo.token);
    }

    /**
     * Derives a 20-byte token shown as 40 hex characters: bytes 0 to 3 are 01 00 00 00, and bytes
     * 4 to 19 are the MD5 of the did bytes XORed byte by byte with the first 16 token bytes. Any
     * exception, such as a token under 16 bytes, gives an empty string.
     */
    public static String getToken(String gatewayDid, String token) {
        try {
            if (gatewayDid == null) {
                gatewayDid = "";
            }

            // The "_vt" marker is not part of the hex did, so it is removed before the hex is
            // converted to bytes.
            gatewayDid = gatewayDid.replace("_vt", "");
            byte[] didArray = EConvertUtils.hexStr2Bytes(gatewayDid);

            byte[] md5 = EEncryptUtils.md5(didArray);

            byte[] tokenArray = EConvertUtils.hexStr2Bytes(token);

            // 01000000
            byte[] unknownToken = EConvertUtils.hexStr2Bytes("01");
            // The prefix from the code is a single byte, so the other three header bytes stay
            // zero.
            byte[] headerArray = new byte[4];
            for (int i = 0; i < unknownToken.length; i++) {
                headerArray[i] = unknownToken[i];
            }

            byte[] finalTokenArray = new byte[16 + headerArray.length];
            for (int i = 0; i < headerArray.length; i++) {
                finalTokenArray[i] = headerArray[i];
            }

            // Worked step: if md5[0] is 0xAB and tokenArray[0] is 0x0F, byte 4 becomes 0xA4.
            for (int i = headerArray.length; i < finalTokenArray.length; i++) {
                int raw = md5[i - headerArray.length];
                raw ^= tokenArray[i - headerArray.length];
                finalTokenArray[i] = (byte) raw;
            }

            return EConvertUtils.bytes2HexStr(finalTokenArray);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Builds the uuid token used when no gateway and no cached credentials exist: the plain text
     * joins uuid, six random characters and the time in seconds. It is sent both as a SHA-256
     * digest and AES-encrypted with a key and IV taken from a second digest.
     */
    private String generateUploadToken(String uuid) {
        String random = getRandomString(6);
        String temp = uuid + "/" + random + "/" + String.valueOf(System.currentTimeMillis() / 1000);

        String s1 = EEncryptUtils.SHA256(temp);
        // 以 SHA256(随机字符串 + 盐值) 派生 key 与 iv，AES 加密 temp 后再 Base64
        String s2 = BLCommonTools.SHA256(random + "YOUR_UPLOAD_TOKEN_SALT");
        // The first 32 hex characters of s2 give the 16-byte key and the next 32 give the 16-byte
        // IV.
        byte[] keyByte = EConvertUtils.hexStr2Bytes(s2.substring(0, 32));
        byte[] ivByte = EConvertUtils.hexStr2Bytes(s2.substring(32, 64));
        String s3 = EEncryptUtils.base64Encode(EEncryptUtils.aesNoPadding(ivByte, keyByte, temp));
        // 每个块 = 2 + random(6 bytes) + 64hex + base64 = 72 + len(base64)

        return "01" + random + s1 + s3;
    }

    /**
     * Loads every store and builds the upload bean, and also sets mUrl. It registers a family
     * through the uuid token only when there is neither a cached did and token nor a gateway with
     * a token.
     */
    public UploadBeanWrapper getPrivateData() {
        UploadBeanWrapper beanWrapper = new UploadBeanWrapper();

        // 所有子设备
        StorageHelper.devQueryAll(beanWrapper.devList);

        // Only gateways and smart pads with a non-empty token count as gateways, so one without a
        // token is left out of the credential list and of the per-gateway uploads.
        for (DeviceInfo deviceInfo : beanWrapper.devList) {
            if (BLEControlHelper.isGatewayOrSmartPad(deviceInfo) && !TextUtils.isEmpty(deviceInfo.token)) {
                beanWrapper.gatewayList.add(deviceInfo);
            }
        }

        // 所有 群组 列表
        beanWrapper.groupList = StorageHelper.groupQueryAll();
        // 所有场景列表
        StorageHelper.queryRoomSceneAll(beanWrapper.roomSceneList);
        // 所有房间列表
        StorageHelper.roomQueryAllFloor(beanWrapper.roomList);

        // 选一个首选的在线网关
        DeviceInfo onlineGatewayDevInfo = null;
        // 设备列表（网关与子设备）
        List<GatewayDev> devEntries = new ArrayList<>();
        // Each gateway adds a GatewayDev entry to devlist before any sub-device.
        for (DeviceInfo gatewayDevInfo : beanWrapper.gatewayList) {
            devEntries.add(new GatewayDev(gatewayDevInfo));

            BLEDeviceInfo bleDeviceInfo = BLSBleLight.queryDeviceInfoWithDid(gatewayDevInfo.did);
            // The first gateway the SDK reports with onlineState 0 is chosen; later online
            // gateways do not replace it.
            if (onlineGatewayDevInfo == null && bleDeviceInfo != null && bleDeviceInfo.onlineState == 0) {
                onlineGatewayDevInfo = DevConvertHelper.sdkDev2AppDev(bleDeviceInfo);
            }
        }

        // With none online, the first stored gateway is used; with no gateways it stays null and
        // entries get a null gateway did.
        if (onlineGatewayDevInfo == null && !beanWrapper.gatewayList.isEmpty()) {
            onlineGatewayDevInfo = beanWrapper.gatewayList.get(0);
        }

        // 子设备，排除 isTempExclude 类型
        for (DeviceInfo subDeviceInfo : beanWrapper.devList) {
            // Devices whose type passes isTempExclude are left out of the sub-device entries.
            if (!BLEControlHelper.isTempExclude(subDeviceInfo.getType())) {
                devEntries.add(new UploadDev(onlineGatewayDevInfo, subDeviceInfo));
            }
        }

        // 虚拟群组 列表
        List<UploadGroup> groupEntries = new ArrayList<>();

        // 是否已缓存 did 与 token
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        boolean isTokenExist = !(TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token));

        // Groups are added to devlist only when credentials are cached, because the cached did is
        // part of their sdid; every group still goes into grouplist.
        for (FixedGroupInfo fixedGroupInfo : beanWrapper.groupList) {
            if (isTokenExist) {
                devEntries.add(new UploadDev(onlineGatewayDevInfo, fixedGroupInfo, didTokenBean.did));
            }

            groupEntries.add(new UploadGroup(fixedGroupInfo));
        }

        // Each list is serialised and encoded now, so changes made to the lists after this line
        // are not uploaded.
        UploadSubBean groupListBean = new UploadSubBean("grouplist", groupEntries);
        UploadSubBean devListBean = new UploadSubBean("devlist", devEntries);

        // 场景list
        List<SceneModuleWrap> sceneEntries = new ArrayList<>();
        for (RoomSceneInfo info : beanWrapper.roomSceneList) {
            // Scenes of type 0 are never uploaded.
            if (info.type == 0) {
                continue;
            }

            // 关联房间内没有设备时跳过
            if (info.roomId > 0) {
                // A scene tied to a room is dropped when that room has no devices; scenes with
                // roomId 0 or less are always kept.
                if (StorageHelper.devQueryByRoom(info.roomId).isEmpty()) {
                    continue;
                }
            }

            sceneEntries.add(new SceneModuleWrap(BLEControlHelper.getGatewayDid(onlineGatewayDevInfo), info));
        }
        UploadSubBean sceneListBean = new UploadSubBean("scenelist", sceneEntries);

        // 区域信息 (本次家庭的基本信息)
        UploadFamilyBean uploadFamilyBean = new UploadFamilyBean();
        UploadSubBean familyInfoBean = new UploadSubBean("familyInfo", uploadFamilyBean);

        // This data string is stored as it is, without the Base64 step the other UploadSubBean
        // constructors apply.
        String shareData = ShareDataHelper.generateSingle(false);
        UploadSubBean familyShareBean = new UploadSubBean();
        familyShareBean.mtag = "family_share";
        familyShareBean.data = shareData;

        // Registers the phone itself as a member with permission 1 and validTime 0.
        FamilyMemberBean familyMemberBean = new FamilyMemberBean();
        familyMemberBean.name = FamilyMemberHelper.getPhoneName();
        familyMemberBean.uuid = UUIDHelper.UUID;
        familyMemberBean.permission = 1;
        familyMemberBean.validTime = 0;
        UploadSubBean memberBean = new UploadSubBean(getFamilyMemberPrefix() + UUIDHelper.UUID, familyMemberBean);


        // Tag order in the payload is devlist, grouplist, scenelist, familyInfo, family_share and
        // then the member entry.
        List<UploadSubBean> dataList = new ArrayList<>();
        dataList.add(devListBean);
        dataList.add(groupListBean);
        dataList.add(sceneListBean);
        dataList.add(familyInfoBean);
        dataList.add(familyShareBean);
        dataList.add(memberBean);

        List<UploadGatewayBean> gatewayTokens = new ArrayList<>();
        for (DeviceInfo gatewayItem : beanWrapper.gatewayList) {
            gatewayTokens.add(new UploadGatewayBean(gatewayItem));
        }

        UploadHeader uploadHeader = new UploadHeader();

        // With gateways but no cached credentials, the did and token passed here are empty; the
        // response of this first upload is what uploadToCloud saves as the new credentials.
        if (isTokenExist || !beanWrapper.gatewayList.isEmpty()) {
            beanWrapper.uploadBean = new UploadBean(didTokenBean.did, didTokenBean.token, gatewayTokens, dataList);
            mUrl = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        } else {
            beanWrapper.uploadBean = new UploadBean(generateUploadToken(uploadHeader.uuid), dataList);
            mUrl = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_APPLY_NEW_FAMILY);
        }

        return beanWrapper;
    }

    //生成随机字符串
    public static String getRandomString(int length) {
        // nextInt(62) picks an index across the 62 characters with equal chance; a length of 0
        // returns an empty string.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
