/*
 * Pairs a flag for the order type with the list of CameraInfo devices it applies to.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceDeviceCanBePurchased implements Serializable {
    private boolean tenOrder;//单台订单为true，其他为false
    /**
     * Starts as an empty list so getDeviceList returns non-null until a setter stores null. The
     * setter keeps the caller's reference.
     */
    private List<CameraInfo> deviceList = new ArrayList<>();

    public boolean isTenOrder() {
        return tenOrder;
    }

    public void setTenOrder(boolean tenOrder) {
        this.tenOrder = tenOrder;
    }

    public List<CameraInfo> getDeviceList() {
        return deviceList;


    }

    public void setDeviceList(List<CameraInfo> deviceList) {
        this.deviceList = deviceList;
    }
}
