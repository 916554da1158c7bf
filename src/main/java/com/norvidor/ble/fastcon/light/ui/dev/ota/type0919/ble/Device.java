/*
 * Drives a firmware update of one light over the platform GATT, one write at a time. connect opens
 * the link. The gatt callback runs service discovery and only then reports STATE_CONNECTED; it
 * reports STATE_DISCONNECTED when the link drops. startOta needs the discovered update
 * characteristic. writeNext sends one packet, and onCharacteristicWrite advances index on each
 * acknowledged write and sends the next, so the block packets and the final CRC packet go strictly
 * in turn. running is shared by both paths, and once it is cleared, later write callbacks are
 * ignored.
 */
package com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;

import com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.fundation.OtaSetting;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.fundation.StatusCode;

import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * A 0919 light in update mode, over the platform GATT: connects (reported connected once its
 * services are known), then writes the firmware to the update characteristic in 16-byte
 * blocks, each [index (2 bytes), data], waiting for every write, and closes with
 * [0xFF, 0xFF, CRC32]. Progress and the outcome go to the DeviceStateCallback.
 */
@SuppressLint("MissingPermission")
public class Device {

    /**
     * characteristic() looks up these two. startOta reports NO_SERVICE when either is absent, for
     * example before discovery has finished.
     */
    static final UUID OTA_SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    static final UUID OTA_CHAR    = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
    /**
     * Firmware bytes per packet. Each packet puts a 2-byte index in front, so a full packet is 18
     * bytes.
     */
    private static final int BLOCK = 16;

    /** Connection state and update progress of the device. */
    public interface DeviceStateCallback {
        void onConnectionStateChange(@NonNull Device device, int status);

        void onOtaStateChanged(@NonNull Device device, @NonNull StatusCode statusCode);

        void onOtaProgressUpdate(int progress);
    }

    private final Context context;
    private BluetoothGatt gatt;
    private DeviceStateCallback callback;
    private byte[] firmware;
    /**
     * The next block to send. It equals blockCount once all data is acknowledged, which selects
     * the CRC packet in writeNext and SUCCESS in the write callback.
     */
    private int index;
    private int blockCount;
    /**
     * Cleared by stopOta, a failed write, a disconnect or success. While it is false, writeNext
     * and the write callback do nothing.
     */
    private boolean running;

    public Device(Context context) {
        this.context = context;
    }

    public void setDeviceStateCallback(DeviceStateCallback callback) {
        this.callback = callback;
    }

    public void connect(BluetoothDevice device) {
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public List<BluetoothGattService> getServices() {
        return gatt == null ? null : gatt.getServices();
    }

    public void startOta(OtaSetting setting) {
        BluetoothGattCharacteristic ch = characteristic();
        if (ch == null) {
            state(StatusCode.NO_SERVICE);
            return;
        }
        // The setting must carry firmware bytes, because their length is read on the next line.
        firmware = setting.getFirmwareData();
        // Rounds up. 100 bytes give (100 + 15) / 16 = 7 blocks, the last holding 4 bytes. Empty
        // firmware gives 0 blocks, so the first packet sent is the CRC packet.
        blockCount = (firmware.length + BLOCK - 1) / BLOCK;
        index = 0;
        running = true;
        state(StatusCode.STARTED);
        writeNext();
    }

    /** Stops sending; disconnects too when asked. */
    public void stopOta(boolean disconnect) {
        running = false;
        // Without disconnect, the link and gatt are kept, so startOta can run again on them. With
        // it, gatt is closed and nulled, and characteristic() finds nothing until connect is
        // called again.
        if (disconnect && gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private BluetoothGattCharacteristic characteristic() {
        BluetoothGattService service = gatt == null ? null : gatt.getService(OTA_SERVICE);
        return service == null ? null : service.getCharacteristic(OTA_CHAR);
    }

    private void state(StatusCode code) {
        if (callback != null) {
            callback.onOtaStateChanged(this, code);
        }
    }

    private void writeNext() {
        BluetoothGattCharacteristic ch = characteristic();
        if (!running || ch == null) {
            return;
        }
        byte[] packet;
        if (index < blockCount) {
            // The last block may be short: it holds firmware.length - index * 16 bytes.
            int size = Math.min(BLOCK, firmware.length - index * BLOCK);
            packet = new byte[2 + size];
            // The index is stored in two bytes, low byte first, so 300 gives 0x2C, 0x01. Past
            // 65535 the stored index wraps.
            packet[0] = (byte) index;
            packet[1] = (byte) (index >> 8);
            System.arraycopy(firmware, index * BLOCK, packet, 2, size);
        } else {
            // Once all blocks are sent, the packet is the marker 0xFF 0xFF followed by the CRC32
            // of the whole firmware, low byte first.
            CRC32 crc = new CRC32();
            crc.update(firmware);
            long v = crc.getValue();
            packet = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
        }
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        ch.setValue(packet);
        // false means the write was not queued, so no write callback follows, and the update ends
        // here.
        if (!gatt.writeCharacteristic(ch)) {
            running = false;
            state(StatusCode.WRITE_FAILED);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected is not reported yet. The callback waits for onServicesDiscovered so
                // that the update characteristic can be looked up.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                running = false;
                if (callback != null) {
                    callback.onConnectionStateChange(Device.this, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (callback != null) {
                // Sent whatever the discovery status is. startOta still checks for the
                // characteristic.
                callback.onConnectionStateChange(Device.this, BluetoothProfile.STATE_CONNECTED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (!running) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                running = false;
                state(StatusCode.WRITE_FAILED);
                return;
            }
            // After data block index is acknowledged, index advances and progress is index * 100 /
            // blockCount (3 of 7 gives 42). The next block then goes out, or the CRC packet once
            // index reaches blockCount. When index already equals blockCount, the acknowledged
            // write was the CRC packet.
            if (index < blockCount) {
                index++;
                if (callback != null) {
                    callback.onOtaProgressUpdate(index * 100 / blockCount);
                }
                writeNext();
            } else {
                running = false;
                state(StatusCode.SUCCESS);
            }
        }
    };
}
