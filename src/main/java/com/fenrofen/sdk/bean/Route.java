package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Network route a device is reached through.
 */
public class Route implements Serializable {
}
