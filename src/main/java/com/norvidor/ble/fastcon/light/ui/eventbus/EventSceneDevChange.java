package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the scenes stored on devices change; they get uploaded.
 */
public class EventSceneDevChange {
}
