package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Region of interest set on a camera's picture.
 */
public class RoiInfo implements Serializable {
}
