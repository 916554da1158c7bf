/*
 * Wraps Nordic's BleManager for one update session. The support check caches the update service's
 * write and notify characteristics. initialize turns on notifications and hands each payload to
 * the one receive listener. write sends commands without response. The MTU granted through setMTU
 * fixes the payload size that BleOTA cuts its blocks to. The MAC is only stored and returned.
 */
package com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.UUID;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.MtuCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Connection to a 0917 light for the firmware update (Nordic's BLE library): the update
 * service's write and notify characteristics, writes to the light and its answers to BleOTA.
 */
public class BleManager extends no.nordicsemi.android.ble.BleManager {

    /**
     * The light must offer this service with both characteristics, or isRequiredServiceSupported
     * reports it as unsupported.
     */
    static final UUID OTA_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_WRITE   = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_NOTIFY  = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    /** Told each notification of the light. */
    interface OnReceiveListener {
        void onReceive(byte[] data);
    }

    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private OnReceiveListener receiveListener;
    /**
     * Starts at the BLE default ATT MTU of 23, a 20-byte payload, until a larger MTU is granted.
     */
    private int mtu = 23;
    private String deviceMac;

    public BleManager(@NonNull Context context) {
        super(context);
    }

    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        // onServicesInvalidated clears both fields between connections, so both characteristics
        // must be found again here.
        BluetoothGattService service = gatt.getService(OTA_SERVICE);
        if (service != null) {
            writeCharacteristic = service.getCharacteristic(OTA_WRITE);
            notifyCharacteristic = service.getCharacteristic(OTA_NOTIFY);
        }
        return writeCharacteristic != null && notifyCharacteristic != null;
    }

    @Override
    protected void initialize() {
        // The callback is set before notifications are enabled, so answers to the first commands
        // reach the listener.
        setNotificationCallback(notifyCharacteristic).with(new DataReceivedCallback() {
            @Override
            public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                // Empty notifications are dropped, and with no listener set every answer is lost.
                if (receiveListener != null && data.getValue() != null) {
                    receiveListener.onReceive(data.getValue());
                }
            }
        });
        enableNotifications(notifyCharacteristic).enqueue();
    }

    @Override
    protected void onServicesInvalidated() {
        // Clearing these makes write return false until the service is found on a new connection.
        writeCharacteristic = null;
        notifyCharacteristic = null;
    }

    /** Asks for this MTU; writes are cut to fit the MTU the light grants. */
    public void setMTU(int mtu) {
        requestMtu(mtu).with(new MtuCallback() {
            @Override
            public void onMtuChanged(@NonNull BluetoothDevice device, int granted) {
                // Only the granted value is stored; writes use the old MTU until this callback
                // runs.
                BleManager.this.mtu = granted;
            }
        }).enqueue();
    }

    int getPayloadSize() {
        // Subtracts the 3-byte ATT header of a write. For example, an MTU of 247 leaves 244 bytes.
        return mtu - 3;
    }

    public void setDeviceMac(String mac) {
        deviceMac = mac;
    }

    String getDeviceMac() {
        return deviceMac;
    }

    void setOnReceiveListener(OnReceiveListener listener) {
        receiveListener = listener;
    }

    /** Queues a write without response; false when not connected to the update service. */
    boolean write(byte[] data) {
        if (writeCharacteristic == null || !isConnected()) {
            return false;
        }
        // true means only that the write was queued; BleOTA learns of success from the light's
        // answers.
        writeCharacteristic(writeCharacteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE).enqueue();
        return true;
    }
}
