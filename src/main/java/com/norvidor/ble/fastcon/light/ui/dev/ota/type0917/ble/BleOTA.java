/*
 * Runs the update in two steps. fileOpen unpacks the package beside itself and loads its .bin file
 * into memory, and start then sends that file on a worker thread. The worker writes each command
 * and polls lastAck, which the notify listener overwrites, for the matching answer. Data blocks
 * are written without waiting for answers. The shared thread field lets stop end the worker and
 * tells the worker whether it is still the current one.
 */
package com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.SystemClock;

import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.event.BleMessageEvent;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.util.FileHelper;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.util.ZipHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Firmware update of a 0917 light over the update service. Commands written, each answered on
 * the notify characteristic with [command, status]: 0x01 jump to the boot loader, 0x02 start
 * (firmware length, hardware code), 0x03 a block (index, bytes), 0x04 end (CRC32). Progress goes
 * out as BleMessageEvent: 5 file opened, 13 boot loader, 12 started, 11 sending, 7 percent,
 * 10 sent, 8 waiting for the restart, 4 done, 2 failed.
 */
public class BleOTA {

    /**
     * These are the type values of BleMessageEvent. The number carries a percent for
     * EVENT_PROGRESS and is 0 for every other event.
     */
    public static final int EVENT_FAILED = 2, EVENT_DONE = 4, EVENT_FILE_OPENED = 5, EVENT_PROGRESS = 7,
            EVENT_WAIT_RESTART = 8, EVENT_SENT = 10, EVENT_SENDING = 11, EVENT_STARTED = 12, EVENT_JUMPED = 13;
    private static final byte CMD_JUMP = 0x01, CMD_START = 0x02, CMD_DATA = 0x03, CMD_END = 0x04;
    /**
     * Each command waits up to 10 s for its answer before the step fails.
     */
    private static final long ACK_TIMEOUT = 10000;

    private final BleManager bleManager;
    private final int hwCode;
    private byte[] firmware;
    private volatile Thread thread;
    /**
     * Written by the notify callback and read by the worker; volatile so each poll sees the newest
     * answer. Only the latest answer is kept.
     */
    private volatile byte[] lastAck;

    public BleOTA(Context context, BleManager bleManager, BluetoothAdapter adapter, int hwCode) {
        this.bleManager = bleManager;
        this.hwCode = hwCode;
        bleManager.setOnReceiveListener(new BleManager.OnReceiveListener() {
            @Override
            public void onReceive(byte[] data) {
                lastAck = data;
            }
        });
    }

    private static void post(int type, int number) {
        EventBus.getDefault().post(new BleMessageEvent(type, number));
    }

    /** Unpacks the package and reads its .bin; tells EVENT_FILE_OPENED or EVENT_FAILED. */
    public void fileOpen(Context context, String zipPath) {
        try {
            // Unpacks into a bin folder next to the zip. The folder is wiped first so files from
            // an earlier package are not picked up.
            File unzip = new File(new File(zipPath).getParentFile(), "bin");
            if (unzip.exists()) {
                FileHelper.deleteRecursive(unzip);
            }
            ZipHelper.UnZipFolder(zipPath, unzip.getAbsolutePath());
            File[] files = unzip.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Only the first .bin in the listing is used, and the listing order is not
                    // sorted.
                    if (f.getName().endsWith(".bin")) {
                        byte[] data = new byte[(int) f.length()];
                        try (InputStream in = new FileInputStream(f)) {
                            int off = 0;
                            int n;
                            // read may return fewer bytes than asked for, so it loops until the
                            // file length is filled or the stream ends.
                            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                                off += n;
                            }
                        }
                        firmware = data;
                        post(EVENT_FILE_OPENED, 0);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(Logger.BLE_TAG, "fileOpen: " + e);
        }
        // Reached on any exception, on an unreadable folder, or when no .bin file is found.
        post(EVENT_FAILED, 0);
    }

    /** Sends the firmware on its own thread; skipJump when the light already runs its boot loader. */
    public synchronized void start(final boolean skipJump) {
        // Ignored while a transfer runs or before firmware is loaded, so one start call never
        // launches a second worker.
        if (thread != null || firmware == null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = transfer(skipJump);
                boolean current;
                synchronized (BleOTA.this) {
                    // After stop, the field no longer points at this worker, so the worker neither
                    // clears a newer worker's field nor reports failure.
                    current = thread == Thread.currentThread();
                    if (current) {
                        thread = null;
                    }
                }
                // A stopped transfer ends silently; the success events are posted inside transfer.
                if (!ok && current) {
                    post(EVENT_FAILED, 0);
                }
            }
        }, "ble_ota");
        thread.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        // Clearing the field makes running() false at the worker's next check. The interrupt flag,
        // which running() also checks, is set as well.
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** Whether the transfer thread runs. */
    public boolean getThreadFlag() {
        return thread != null;
    }

    private boolean running() {
        // Becomes false once stop clears the field or the thread is interrupted. The worker checks
        // it between polls and between blocks.
        return thread != null && !Thread.currentThread().isInterrupted();
    }

    /** Writes a command and waits for the light's answer to it; true when the status is 0. */
    private boolean command(byte[] cmd) {
        // Cleared before the write so an answer to an earlier command is not taken for this one.
        lastAck = null;
        if (!bleManager.write(cmd)) {
            return false;
        }
        long end = SystemClock.uptimeMillis() + ACK_TIMEOUT;
        while (running() && SystemClock.uptimeMillis() < end) {
            byte[] ack = lastAck;
            // An answer counts only if its first byte echoes this command. For example, [0x02,
            // 0x00] means start succeeded and [0x02, 0x01] means it failed; any other answer keeps
            // the polling going.
            if (ack != null && ack.length >= 2 && ack[0] == cmd[0]) {
                return ack[1] == 0;
            }
            // Polls every 20 ms until the answer arrives, the timeout passes or stop is called.
            SystemClock.sleep(20);
        }
        return false;
    }

    private boolean transfer(boolean skipJump) {
        if (!skipJump) {
            if (!command(new byte[]{CMD_JUMP})) {
                return false;
            }
            post(EVENT_JUMPED, 0);
        }
        int len = firmware.length;
        // The start command carries the length as 4 little-endian bytes and the hardware code as
        // 2. For example, a length of 0x012345 is sent as 45 23 01 00.
        if (!command(new byte[]{CMD_START, (byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24),
                (byte) hwCode, (byte) (hwCode >> 8)})) {
            return false;
        }
        post(EVENT_STARTED, 0);
        post(EVENT_SENDING, 0);
        // Each block packet is a 3-byte header plus data, so it fits the payload. An MTU of 23
        // gives 20 - 3 = 17 data bytes per block.
        int block = Math.max(1, bleManager.getPayloadSize() - 3);
        // Rounds up so the last, shorter block is counted. For example, 100 bytes in 17-byte
        // blocks gives 6 blocks, and the last holds 15 bytes.
        int count = (len + block - 1) / block;
        int lastPercent = -1;
        for (int i = 0; i < count; i++) {
            if (!running()) {
                return false;
            }
            int size = Math.min(block, len - i * block);
            byte[] packet = new byte[3 + size];
            packet[0] = CMD_DATA;
            // The block index goes in 2 little-endian bytes.
            packet[1] = (byte) i;
            packet[2] = (byte) (i >> 8);
            System.arraycopy(firmware, i * block, packet, 3, size);
            if (!bleManager.write(packet)) {
                return false;
            }
            // Blocks are not answered one by one here; instead, a fixed 20 ms pause paces the
            // writes.
            SystemClock.sleep(20);
            // The percentage of blocks sent, posted only when it changes. With 6 blocks it runs
            // 16, 33, 50, 66, 83, 100.
            int percent = (i + 1) * 100 / count;
            if (percent != lastPercent) {
                lastPercent = percent;
                post(EVENT_PROGRESS, percent);
            }
        }
        CRC32 crc = new CRC32();
        crc.update(firmware);
        // The CRC32 of the whole firmware is sent low byte first in the end command. The step
        // succeeds only if the light answers with status 0.
        long value = crc.getValue();
        if (!command(new byte[]{CMD_END, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)})) {
            return false;
        }
        post(EVENT_SENT, 0);
        post(EVENT_WAIT_RESTART, 0);
        // Sent, waiting for restart and done are posted together once end is accepted. Nothing
        // here waits for the light to restart.
        post(EVENT_DONE, 0);
        return true;
    }
}
