package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Cloud services bought for one camera.
 */
public class SingleDeviceServiceInfo implements Serializable {
}
