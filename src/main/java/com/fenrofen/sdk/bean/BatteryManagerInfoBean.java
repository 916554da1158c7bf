package com.fenrofen.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Battery history of a low-power camera, as the "dps" object of a history reply.
 */
public class BatteryManagerInfoBean implements Serializable {
    @SerializedName("dpsti")
    public BatteryManagerDpstiBean dpsti;
}
