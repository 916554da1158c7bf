/*
 * Collects the locally stored devices, fixed groups and scenes, shapes them into one gateway
 * record owned by a virtual device, and posts it as JSON to the permanent private-data endpoint of
 * the stored region. uploadToCloud needs a cached gateway did and token before it does anything.
 * It builds the gateway, sub-device and scene lists through the DataUploadHelper bean
 * constructors, then queues the request on EOkHttpUtils asynchronously. Its int result only says
 * whether the request was queued; the server's answer reaches the caller solely through the
 * callback.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.text.TextUtils;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BaiduHotelUploadHelper {

    private static final String URL_DATA_UPLOAD = "/appsync/group/opendevprivatedata/privatedata?action=add&dataver=v1";

    /**
     * Returns -1 when no gateway did or token is cached, -3 when queuing the request throws, and 0
     * once it is queued. The callback later gets what EOkHttpUtils.parseObject returns for the
     * response, or null on a network failure or a queuing error.
     */
    public static int uploadToCloud(String did, final SimpleCallback<BaseResult> callback) {
        ELogUtils.i("jyq_baidu_hotel", "uploadToCloud");
        final String url = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);

        CloudShareHelper.DidTokenBean tokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(tokenBean.did) || TextUtils.isEmpty(tokenBean.token)) {
            ELogUtils.w("jyq_baidu_hotel", "cached token is null.");
            return -1;
        }

        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        List<FixedGroupInfo> fixedGroupInfoList = new ArrayList<>();
        List<RoomSceneInfo> sceneInfoList = new ArrayList<>();
        List<RoomInfo> roomInfoList = new ArrayList<>();

        StorageHelper.devQueryAll(deviceInfoList);
        fixedGroupInfoList = StorageHelper.groupQueryAll();
        StorageHelper.queryRoomSceneAll(sceneInfoList);
        StorageHelper.roomQueryAllFloor(roomInfoList);

        // Only gateway or smart-pad devices that already hold a token enter the gateway list. The
        // first of them in storage order is passed to every sub-device, group and scene bean, and
        // null is passed when none qualifies.
        List<DataUploadHelper.GatewayDev> gatewayDevList = new ArrayList<>();
        DeviceInfo firstGatewayDevInfo = null;
        for (DeviceInfo deviceInfo : deviceInfoList) {
            if (BLEControlHelper.isGatewayOrSmartPad(deviceInfo) && !TextUtils.isEmpty(deviceInfo.token)) {
                gatewayDevList.add(new DataUploadHelper.GatewayDev(deviceInfo));
                if (firstGatewayDevInfo == null) {
                    firstGatewayDevInfo = deviceInfo;
                }
            }
        }

        List<DataUploadHelper.UploadDev> uploadDevList = new ArrayList<>();
        // Every stored device, gateways included, becomes a sub-device entry unless isTempExclude
        // rejects its type.
        for (DeviceInfo deviceInfo : deviceInfoList) {
            if (!BLEControlHelper.isTempExclude(deviceInfo.getType())) {
                uploadDevList.add(new DataUploadHelper.UploadDev(firstGatewayDevInfo, deviceInfo));
            }
        }

        final boolean isCloudUnbind = TextUtils.isEmpty(tokenBean.did) || TextUtils.isEmpty(tokenBean.token);
        // Fixed groups are added as sub-devices too, each tagged with the gateway did taken from
        // the cached token.
        for (FixedGroupInfo groupInfo : fixedGroupInfoList) {
            if (!isCloudUnbind) {
                uploadDevList.add(new DataUploadHelper.UploadDev(firstGatewayDevInfo, groupInfo, tokenBean.did));
            }
        }

        List<DataUploadHelper.SceneModuleWrap> sceneWrapList = new ArrayList<>();
        // Scenes of type 0 are dropped, and so is a scene bound to a room (roomId above 0) whose
        // room has no stored devices. A scene with roomId 0 or below skips the room check; for
        // example, roomId 3 with an empty room is skipped, while roomId 0 is uploaded.
        for (RoomSceneInfo sceneInfo : sceneInfoList) {
            if (sceneInfo.type == 0) {
                continue;
            }

            if (sceneInfo.roomId > 0) {
                List<DeviceInfo> roomDevices = StorageHelper.devQueryByRoom(sceneInfo.roomId);
                if (roomDevices.isEmpty()) {
                    continue;
                }
            }
            sceneWrapList.add(new DataUploadHelper.SceneModuleWrap(firstGatewayDevInfo == null ? null : firstGatewayDevInfo.did, sceneInfo));
        }


        // The record belongs to a virtual device whose did is the argument plus _vt. Its token is
        // the hex MD5 of the did wrapped in a fixed prefix and suffix, so the same did always
        // yields the same token.
        DeviceInfo deviceBean = new DeviceInfo();
        deviceBean.did = did + "_vt";

        String pwd = "12drt" + did + "85##";
        byte[] md5Out = EEncryptUtils.md5(pwd);
        deviceBean.token = EConvertUtils.bytes2HexStr(md5Out);

        UploadPayloadBean payloadBean = new UploadPayloadBean(StorageHelper.readCurrentFamilyGlobal().name, gatewayDevList, uploadDevList, sceneWrapList);
        DataUploadHelper.FamilyDataBean familyDataBean = new DataUploadHelper.FamilyDataBean(did, payloadBean);
        DataUploadHelper.FamilyGatewayBean familyGatewayBean = new DataUploadHelper.FamilyGatewayBean(deviceBean, familyDataBean, true);
        familyGatewayBean.pid = "00000000000000000000000483d0100";

        List<DataUploadHelper.FamilyGatewayBean> familyGatewayBeanList = new ArrayList<>();
        familyGatewayBeanList.add(familyGatewayBean);

        // fastjson writes public fields, so the body is a JSON array holding this single gateway
        // record.
        String body = JSON.toJSONString(familyGatewayBeanList);

        try {
            CloudShareHelper.UploadHeader header = new CloudShareHelper.UploadHeader();
            EOkHttpUtils.getInstance().postJsonAsync(url, header, body, new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    DataUploadHelper.UploadResult resultBean = EOkHttpUtils.parseObject(response, DataUploadHelper.UploadResult.class);
                    if (callback != null) {
                        callback.onCallback(resultBean);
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
            return -3;
        }
        return 0;
    }

    /**
     * Payload nested in the family data, written under the names hotel, devlist, subdevlist and
     * scenelist. The constructor replaces the default empty lists with the caller's lists.
     */
    private static class UploadPayloadBean {
        /**酒店名称*/
        public String hotel;
        /**网关列表*/
        public List<DataUploadHelper.GatewayDev> devlist = new ArrayList<>();
        /**子设备列表*/
        public List<DataUploadHelper.UploadDev> subdevlist = new ArrayList<>();
        /**场景列表*/
        public List<DataUploadHelper.SceneModuleWrap> scenelist = new ArrayList<>();

        public UploadPayloadBean(String hotel, List<DataUploadHelper.GatewayDev> devlist, List<DataUploadHelper.UploadDev> subdevlist, List<DataUploadHelper.SceneModuleWrap> scenelist) {
            this.hotel = hotel;
            this.devlist = devlist;
            this.subdevlist = subdevlist;
            this.scenelist = scenelist;
        }
    }

}
