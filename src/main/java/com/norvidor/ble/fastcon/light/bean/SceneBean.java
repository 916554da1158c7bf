package com.norvidor.ble.fastcon.light.bean;

/**
 * A colour scene: the mode bytes sent to the light, and whether its colours jump.
 */
public class SceneBean extends BaseSceneBean {
    public byte[] mode;
    public boolean isJump;
}
