package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Preset points of a PTZ camera.
 */
public class PrefabricationPointBean implements Serializable {

    /** PTZ position data of a camera, as the settings carry it. */
    public static class PtzDTO implements Serializable {
    }
}
