package com.norvidor.ble.fastcon.light.ui.push.bean;

/**
 * Base of the push-rule request bodies: the family gateway they act for.
 */
public abstract class BLPushParamTempBase {
    public FamilyVtBean familyvt;
}
