package com.norvidor.ble.fastcon.light.util.rxjava;

public class RxThreadSwitcher {
}
