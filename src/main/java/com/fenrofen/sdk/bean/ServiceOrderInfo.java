package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * One cloud service order.
 */
public class ServiceOrderInfo implements Serializable {
}
