/*
 * Builds the request body that carries linkage rules plus the familyvt gateway token inherited
 * from BLPushParamTempBase. The list constructor is the main builder. For every device, it takes
 * BLPushHelper's templates for that device type and makes one LinkagesBean per template. It fills
 * each with a localized message, a rule id, a hashed key and the gateway's did as family and
 * gateway id. The other constructors wrap a ready-made list or a single linkage.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;

import java.util.ArrayList;
import java.util.List;

public class BLPushParamTemp extends BLPushParamTempBase {

    /**
     * linkages : [{"characteristicinfo":{"events":[{"dev_name":"卧室中央灯","trend_type":2,"ref_value":1,"idev_did":"544A00001234","ikey":"Power","pid":"272A756D","type":0}],"conditionsinfo":{}},"linkageversion":2,"familyid":"192.168.1.131:1234@test1","subkeys":["10cb7b62a87c6d5ad0749659"],"locationinfo":"2","actions":[{"type":"notify","order":1,"data":"{\"content\":{\"local\":{\"content\":\"卧室中央灯1打开了\",\"tagcode\":\"qfgeSs\"},\"alicloud\":{\"content\":\"卧室中央灯1打开了\",\"tagcode\":\"qfgeSs\",\"flag\":4}},\"touser\":{\"touserrole\":\"subuser\",\"touserdids\":[\"000000000000bb482d11eeb70f294902\"]}}"}],"ruleid":"1611471569306_653","ruletype":1,"rulename":"卧室中央灯1开关规则","enable":1}]
     */
    public List<LinkagesBean> linkages;

    public BLPushParamTemp() {
        this.linkages = new ArrayList<>();
        this.familyvt = new FamilyVtBean(StorageHelper.readGatewayDidToken());
        // The list created above is dropped, so this constructor sends only familyvt, with
        // linkages left null.
        this.linkages = null;
    }

    public BLPushParamTemp(CloudShareHelper.DidTokenBean gatewayDidToken, List<LinkagesBean> linkages) {
        this.linkages = new ArrayList<>();
        // The caller's list is kept as-is and not copied, so later changes to it show up in this
        // object.
        this.linkages = linkages;
        this.familyvt = new FamilyVtBean(gatewayDidToken);
    }

    public BLPushParamTemp(LinkagesBean linkagesBean) {
        this.linkages = new ArrayList<>();
        this.familyvt = new FamilyVtBean(StorageHelper.readGatewayDidToken());
        this.linkages.clear();
        this.linkages.add(linkagesBean);
    }

    /**
     * If deviceInfoList is null, this returns early with an empty linkages list and familyvt not
     * set by this constructor.
     */
    public BLPushParamTemp(List<DeviceInfo> deviceInfoList) {
        this.linkages = new ArrayList<>();
        if (deviceInfoList == null) {
            return;
        }
        CloudShareHelper.DidTokenBean gatewayDidToken = StorageHelper.readGatewayDidToken();
        LinkagesBean linkagesBean;
        // The gateway did is used as familyid, as the hash prefix and as gatewayid for every
        // event.
        String familyid = gatewayDidToken.did;
        for (DeviceInfo deviceInfo : deviceInfoList) {
            String subkeys = deviceInfo.pushSubKey;
            String pid = EAppUtils.type2Pid(deviceInfo.getType());
            // The key is the first 32 characters of the SHA256 result of the gateway did followed
            // by the device address.
            String ikey = EEncryptUtils.SHA256(familyid + deviceInfo.addr).substring(0, 32);
            String ref_value_name = EAppUtils.did2Mac(deviceInfo.did);
            String gatewaypid = "000000000000000000000000c7aa0000";
            String gatewayid = familyid;
            List<BLPushTempInfo> tempInfoList = BLPushHelper.getInstance().getTempList(deviceInfo.getType());
            // Device types without templates are skipped and add no linkage.
            if (tempInfoList == null) {
                continue;
            }
            for (int i = 0; i < tempInfoList.size(); i++) {
                BLPushTempInfo tempInfo = tempInfoList.get(i);
                String content = "";
                // Both branches fill the same two slots in opposite order. With template "%s %s
                // on", room "Bedroom" and name "Lamp", zh-cn gives "Bedroom Lamp on"; any other
                // language gives "Lamp Bedroom on".
                if ("zh-cn".equalsIgnoreCase(StorageHelper.readLang())) {
                    content = String.format(tempInfo.content, deviceInfo.roomName, deviceInfo.name);
                } else {
                    content = String.format(tempInfo.content, deviceInfo.name, deviceInfo.roomName);
                }
                String title = tempInfo.title;
                // Rule ids line up with templates by index. For example, with 2 stored ids and 3
                // templates, the third linkage gets an empty ruleid.
                String rulename = deviceInfo.pushRuleId.size() > i ? deviceInfo.pushRuleId.get(i) : "";
                String dev_name = tempInfo.dev_name;
                String ikeyCode = tempInfo.ikey;
                int ref_value = tempInfo.ref_value;
                int trend_type = tempInfo.trend_type;
                // The arguments land by position, not by local name. The local rulename becomes
                // ruleid, dev_name becomes rulename and the event's dev_name, the hash becomes
                // idev_did, and ikeyCode becomes ikey.
                linkagesBean = new LinkagesBean(familyid, rulename, subkeys, content, title, dev_name, ikey, ikeyCode, pid, Integer.valueOf(ref_value), ref_value_name, gatewaypid, gatewayid, Integer.valueOf(trend_type));
                linkages.add(linkagesBean);
            }
        }
        // familyvt is set only after the loop, and only when the device list was not null.
        this.familyvt = new FamilyVtBean(gatewayDidToken);
    }

}
