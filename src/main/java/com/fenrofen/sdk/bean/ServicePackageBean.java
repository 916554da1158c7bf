package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * One cloud storage package on sale.
 */
public class ServicePackageBean implements Serializable {
}
