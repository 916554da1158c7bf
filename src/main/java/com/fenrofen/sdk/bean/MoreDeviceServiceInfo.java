package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Cloud services bought for several cameras together.
 */
public class MoreDeviceServiceInfo implements Serializable {
}
