package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * A camera covered by a cloud service order.
 */
public class ServiceDevice implements Serializable {
}
