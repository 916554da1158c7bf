package com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.scanner;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A device found by the scan, with its signal strength.
 */
public class ExtendedBluetoothDevice {
    public final BluetoothDevice device;
    public final int rssi;

    public ExtendedBluetoothDevice(ScanResult result) {
        this.device = result.getDevice();
        this.rssi = result.getRssi();
    }
}
