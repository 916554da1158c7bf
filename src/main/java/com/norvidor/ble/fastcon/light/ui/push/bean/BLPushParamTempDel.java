/*
 * Builds the body of a request that deletes push rules of a family gateway, as one LinkagesDelBean
 * per rule id. The device-list constructor reads the gateway did and token from storage and
 * collects every rule id of every device in list order. The other constructor takes the gateway
 * directly and collects the ruleid of each given rule. A null list still sets familyvt but leaves
 * linkages empty.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body deleting push rules of the family gateway.
 */
public class BLPushParamTempDel extends BLPushParamTempBase {
    /**
     * Each constructor starts from this empty, non-null list; duplicate rule ids are kept as
     * given.
     */
    public List<LinkagesDelBean> linkages = new ArrayList<>();

    public BLPushParamTempDel() {
    }

    /** The rules of the devices' notifications. */
    public BLPushParamTempDel(List<DeviceInfo> deviceInfoList) {
        this.familyvt = new FamilyVtBean(StorageHelper.readGatewayDidToken());
        if (deviceInfoList != null) {
            for (DeviceInfo dev : deviceInfoList) {
                for (String ruleId : dev.pushRuleId) {
                    linkages.add(new LinkagesDelBean(ruleId));
                }
            }
        }
    }

    public BLPushParamTempDel(CloudShareHelper.DidTokenBean familyData, List<LinkagesBean> deleteTemps) {
        this.familyvt = new FamilyVtBean(familyData);
        if (deleteTemps != null) {
            for (LinkagesBean bean : deleteTemps) {
                linkages.add(new LinkagesDelBean(bean.ruleid));
            }
        }
    }
}
