package com.norvidor.ble.fastcon.light.bean;

/**
 * A timed brightness scene: start, interval, step and count of the steps, and the cold and warm
 * white levels.
 */
public class SceneNewBean extends BaseSceneBean {
    public int time;
    public int start;
    public int interval;
    public int step;
    public int count;
    public int cold;
    public int warm;
}
