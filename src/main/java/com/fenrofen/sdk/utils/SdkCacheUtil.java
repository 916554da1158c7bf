package com.fenrofen.sdk.utils;

import com.fenrofen.sdk.bean.CameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory cache of the user's camera list as last loaded from the cloud.
 */
public class SdkCacheUtil {
    private static final SdkCacheUtil INSTANCE = new SdkCacheUtil();
    private final List<CameraInfo> mMyDevices = new ArrayList<>();

    public static SdkCacheUtil getInstance() {
        return INSTANCE;
    }

    /** A copy of the cached list. */
    public synchronized List<CameraInfo> getMyDevices() {
        return new ArrayList<>(mMyDevices);
    }

    public synchronized void setMyDevices(List<CameraInfo> devices) {
        mMyDevices.clear();
        if (devices != null) {
            mMyDevices.addAll(devices);
        }
    }
}
