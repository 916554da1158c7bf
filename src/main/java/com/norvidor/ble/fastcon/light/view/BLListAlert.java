package com.norvidor.ble.fastcon.light.view;

public class BLListAlert {
}
