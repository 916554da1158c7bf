package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * One disk of a neutral-brand NVR.
 */
public class NvrNeutralDisk implements Serializable {
}
