package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Asks the main screen to show the devices page.
 */
public class EventGotoDevPage {
}
