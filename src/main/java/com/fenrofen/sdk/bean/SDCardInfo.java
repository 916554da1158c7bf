/*
 * Serializable holder of a camera's SD card state, with only getters and setters.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * State of a camera's SD card: status (1 inserted) and capacities as the camera reports them.
 */
public class SDCardInfo implements Serializable {
    /**
     * Reads 0 until set.
     */
    private int sdStatus;
    /**
     * Capacities stay as the camera's text, units included; parse them before any arithmetic.
     */
    private String sdCapacity;
    private String sdRemainingCapacity;

    public int getSdStatus() {
        return sdStatus;
    }

    public void setSdStatus(int sdStatus) {
        this.sdStatus = sdStatus;
    }

    public String getSdCapacity() {
        return sdCapacity;
    }

    public void setSdCapacity(String sdCapacity) {
        this.sdCapacity = sdCapacity;
    }

    public String getSdRemainingCapacity() {
        return sdRemainingCapacity;
    }

    public void setSdRemainingCapacity(String sdRemainingCapacity) {
        this.sdRemainingCapacity = sdRemainingCapacity;
    }
}
