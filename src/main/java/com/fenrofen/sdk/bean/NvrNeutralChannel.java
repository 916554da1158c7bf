package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * One channel of a neutral-brand NVR.
 */
public class NvrNeutralChannel implements Serializable {
}
