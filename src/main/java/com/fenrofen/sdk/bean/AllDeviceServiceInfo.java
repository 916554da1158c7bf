/*
 * Serializable holder for four related lists of device services, devices and orders. Each list
 * starts empty, so a getter returns non-null until a setter is given null. Setters store the
 * passed reference, so later changes made by the caller show through here. Serializing an instance
 * also needs every element type to be Serializable.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllDeviceServiceInfo implements Serializable {

    /**
     * Initializers run on normal construction, so a new instance has empty lists ready for add.
     */
    private List<SingleDeviceServiceInfo> singleDeviceServiceInfoList = new ArrayList<>();
    private List<MoreDeviceServiceInfo> moreDeviceServiceInfoList = new ArrayList<>();
    private List<ServiceDevice> serviceDeviceList = new ArrayList<>();
    private List<ServiceOrderInfo> orderList = new ArrayList<>();




    public List<SingleDeviceServiceInfo> getSingleDeviceServiceInfoList() {
        return singleDeviceServiceInfoList;
    }

    public void setSingleDeviceServiceInfoList(List<SingleDeviceServiceInfo> singleDeviceServiceInfoList) {
        this.singleDeviceServiceInfoList = singleDeviceServiceInfoList;
    }

    public List<MoreDeviceServiceInfo> getMoreDeviceServiceInfoList() {
        return moreDeviceServiceInfoList;
    }

    public void setMoreDeviceServiceInfoList(List<MoreDeviceServiceInfo> moreDeviceServiceInfoList) {
        this.moreDeviceServiceInfoList = moreDeviceServiceInfoList;
    }

    public List<ServiceDevice> getServiceDeviceList() {
        return serviceDeviceList;
    }

    public void setServiceDeviceList(List<ServiceDevice> serviceDeviceList) {
        this.serviceDeviceList = serviceDeviceList;
    }

    public List<ServiceOrderInfo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<ServiceOrderInfo> orderList) {
        this.orderList = orderList;
    }
}
