package com.norvidor.ble.fastcon.light.view.ringcolorview;

public class RingColorView {
}
