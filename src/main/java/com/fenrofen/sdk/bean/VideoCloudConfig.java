package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Cloud recording settings of a camera.
 */
public class VideoCloudConfig implements Serializable {
}
