/*
 * Groups device records by category, with one CameraInfo list per category, and flattens them on
 * request. Each list stays null until its setter is called, and getters hand back the stored
 * reference, so callers share and can change these lists. getAllList and getNoChimeSubDeviceList
 * build fresh lists from the categories, skipping any that are still null. getAllListSn turns the
 * flattened list into serial numbers. getAllListSn2 gets its serial numbers from SdkCacheUtil's
 * device cache and ignores this object's fields.
 */
package com.fenrofen.sdk.bean;

import android.text.TextUtils;

import com.fenrofen.sdk.utils.SdkCacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 摄像机管理类.
 */

public class FenrofenDevice implements Serializable {

    /**
     * Every category field below may be null. Readers that merge lists check each one before
     * calling addAll.
     */
    private List<CameraInfo> ipcs;//已有设备型号-摄像机
    private List<CameraInfo> doorBells;//已有设备型号-猫眼
    private List<CameraInfo> batteryCameras;//已有设备型号-电池相机
    private List<CameraInfo> voiceBells;//已有设备型号-可视门铃
    private List<CameraInfo> fourthGenerations;//已有设备型号-四代BLE门锁

    private List<CameraInfo> flightCameras;//飞行摄像机
    private List<CameraInfo> chimes;//门铃双模组
    private List<CameraInfo> nvrNeutrals;//NVR中性化
    private List<CameraInfo> bases;//基站单品
    private List<CameraInfo> newIoTDeviceList;//nb门铃
    private List<CameraInfo> picDoorbellInfos;//一键呼叫门铃
    private List<CameraInfo> jingleInfos;//智能门铃

    public List<CameraInfo> getJingleInfos() {
        return jingleInfos;
    }

    public void setJingleInfos(List<CameraInfo> jingleInfos) {
        this.jingleInfos = jingleInfos;
    }

    public List<CameraInfo> getPicDoorbellInfos() {
        return picDoorbellInfos;
    }

    public void setPicDoorbellInfos(List<CameraInfo> picDoorbellInfos) {
        this.picDoorbellInfos = picDoorbellInfos;
    }

    public List<CameraInfo> getNewIoTDeviceList() {
        return newIoTDeviceList;
    }

    public void setNewIoTDeviceList(List<CameraInfo> newIoTDeviceList) {
        this.newIoTDeviceList = newIoTDeviceList;
    }

    /**
     * Returns the nvrs list as stored. getAllList and getNoChimeSubDeviceList never read it.
     */
    public List<CameraInfo> getNvrs() {
        return nvrs;
    }

    public void setNvrs(List<CameraInfo> nvrs) {
        this.nvrs = nvrs;
    }

    /**
     * Declared after its accessors. It is still serialized with the other fields, but neither
     * merge method includes it.
     */
    private List<CameraInfo> nvrs;//已有设备型号-nvr

    public List<CameraInfo> getIpcs() {
        return ipcs;
    }

    public void setIpcs(List<CameraInfo> ipcs) {
        this.ipcs = ipcs;
    }

    public List<CameraInfo> getDoorBells() {
        return doorBells;
    }

    public void setDoorBells(List<CameraInfo> doorBells) {
        this.doorBells = doorBells;
    }

    public List<CameraInfo> getBatteryCameras() {
        return batteryCameras;
    }

    public void setBatteryCameras(List<CameraInfo> batteryCameras) {
        this.batteryCameras = batteryCameras;
    }

    public List<CameraInfo> getVoiceBells() {
        return voiceBells;
    }

    public void setVoiceBells(List<CameraInfo> voiceBells) {
        this.voiceBells = voiceBells;
    }

    public List<CameraInfo> getFourthGenerations() {
        return fourthGenerations;
    }

    public void setFourthGenerations(List<CameraInfo> fourthGenerations) {
        this.fourthGenerations = fourthGenerations;
    }

    public List<CameraInfo> getFlightCameras() {
        return flightCameras;
    }

    public void setFlightCameras(List<CameraInfo> flightCameras) {
        this.flightCameras = flightCameras;
    }

    public List<CameraInfo> getChimes() {
        return chimes;
    }

    public void setChimes(List<CameraInfo> chimes) {
        this.chimes = chimes;
    }

    public List<CameraInfo> getNvrNeutrals() {
        return nvrNeutrals;
    }

    public void setNvrNeutrals(List<CameraInfo> nvrNeutrals) {
        this.nvrNeutrals = nvrNeutrals;
    }

    public List<CameraInfo> getBases() {
        return bases;
    }

    public void setBases(List<CameraInfo> bases) {
        this.bases = bases;
    }

    /**
     * Appends twelve of the thirteen category lists in a fixed order, leaving out nvrs, and skips
     * any that are null. The result is a new ArrayList, so changing it does not touch the fields,
     * but its elements are the same CameraInfo objects. Duplicates across categories are kept. If
     * every list is null, the result is an empty list, never null.
     */
    public List<CameraInfo> getAllList() {
        List<CameraInfo> list = new ArrayList<>();
        if (ipcs != null) {
            list.addAll(ipcs);
        }
        if (doorBells != null) {
            list.addAll(doorBells);
        }
        if (batteryCameras != null) {
            list.addAll(batteryCameras);
        }
        if (voiceBells != null) {
            list.addAll(voiceBells);
        }
        if (fourthGenerations != null) {
            list.addAll(fourthGenerations);
        }
        if (flightCameras != null) {
            list.addAll(flightCameras);
        }
        if (chimes != null) {
            list.addAll(chimes);
        }
        if (nvrNeutrals != null) {
            list.addAll(nvrNeutrals);
        }
        if (bases != null) {
            list.addAll(bases);
        }
        if (newIoTDeviceList != null) {
            list.addAll(newIoTDeviceList);
        }

        if (picDoorbellInfos != null) {
            list.addAll(picDoorbellInfos);
        }
        if (jingleInfos != null) {
            list.addAll(jingleInfos);
        }
        return list;
    }

    /**
     * Maps getAllList one-to-one, keeping order and duplicates. A null serial number is added as
     * null rather than skipped.
     */
    public ArrayList<String> getAllListSn() {
        List<CameraInfo> list = getAllList();
        ArrayList<String> calist = new ArrayList<>();
        for (CameraInfo camerainfo : list) {
            calist.add(camerainfo.getSnNum());
        }
        return calist;
    }


    public ArrayList<String> getAllListSn2() {
        // Reads the cached device list from the SdkCacheUtil singleton, not the fields of this
        // object. The loop needs that call to return a non-null list.
        List<CameraInfo> list = SdkCacheUtil.getInstance().getMyDevices();//生成规则和我的设备一样
        ArrayList<String> calist = new ArrayList<>();
        for (CameraInfo camerainfo : list) {
            calist.add(camerainfo.getSnNum());
        }
         return calist;
    }


    /**
     * Merges only the first eight categories, in the same order as getAllList. Chimes are
     * included, while bases, newIoTDeviceList, picDoorbellInfos, jingleInfos and nvrs are not.
     */
    public List<CameraInfo> getNoChimeSubDeviceList() {
        List<CameraInfo> list = new ArrayList<>();
        if (ipcs != null) {
            list.addAll(ipcs);
        }
        if (doorBells != null) {
            list.addAll(doorBells);
        }
        if (batteryCameras != null) {
            list.addAll(batteryCameras);
        }
        if (voiceBells != null) {
            list.addAll(voiceBells);
        }
        if (fourthGenerations != null) {
            list.addAll(fourthGenerations);
        }
        if (flightCameras != null) {
            list.addAll(flightCameras);
        }
        if (chimes != null) {
            list.addAll(chimes);
        }
        if (nvrNeutrals != null) {
            list.addAll(nvrNeutrals);
        }

        List<CameraInfo> useList = new ArrayList<>();
        for (CameraInfo info : list) {
            // Drops a device that has a non-empty relay license ID unless it is marked as a
            // friend. For example, an ID of "A1" with asFriend false is skipped, "A1" with
            // asFriend true is kept, and an empty or null ID is always kept.
            if (!TextUtils.isEmpty(info.getRelayLicenseID()) && !info.isAsFriend()) {
                continue;
            }
            useList.add(info);
        }
        return useList;

    }
}
