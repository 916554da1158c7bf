package com.norvidor.ble.fastcon.light.view.tablayout;

public class BLTabLayout {
}
