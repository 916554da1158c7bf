package com.norvidor.ble.fastcon.light.ui.share;

/**
 * Reported when the receiver has taken every block of the shared data.
 */
public class BeanShareDataRes {
}
