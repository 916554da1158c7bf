/*
 * Builds six-byte curtain motor commands for direction actions, limit settings, position
 * percentage and rotation. Each generator starts from zeros and fills only its own slots. 0xFF
 * goes in byte 1 when no position is sent, and also in byte 3 for the rotation commands.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

public class BLECurtainHelper {

    /**
     * Action codes written to byte 0 by genMotorCommand.
     */
    public static class CurtainMotorStatus {
        public static final int up = 0x01;
        public static final int down = 0x02;
        public static final int pause = 0x03;
        public static final int reverse = 0x0C;
        public static final int best = 0x80;
    }

    /**
     * Limit codes written to byte 4 by genLimitCommand.
     */
    public static class CurtainLimit {
        public static final int setUpper = 0x01;
        public static final int deleteUpper = 0x02;
        public static final int setLower = 0x03;
        public static final int reset = 0x80;
        public static final int deleteLower = 0x80;
        public static final int third = 0x80;
    }

    public static byte[] genMotorCommand(int action) {
        byte[] command = new byte[6];
        command[0] = (byte) action;
        // Byte 1 is where genPercentCommand carries the percentage; here it holds 0xFF instead.
        command[1] = (byte) 0xFF;
        return command;
    }

    public static byte[] genLimitCommand(int limit) {
        byte[] command = new byte[6];
        command[1] = (byte) 0xFF;
        command[4] = (byte) limit;
        return command;
    }

    public static byte[] genPercentCommand(int percent) {
        byte[] command = new byte[6];
        // percent keeps only its low byte; e.g. 50 gives {0, 50, 0, 0, 0, 0}.
        command[1] = (byte) percent;
        return command;
    }

    public static byte[] genRotateCommand(int selectRotate) {
        byte[] command = new byte[6];
        // Bytes 1 and 3 hold 0xFF, and the rotation goes in byte 5.
        command[1] = (byte) 0xFF;
        command[3] = (byte) 0xFF;
        command[5] = (byte) selectRotate;
        return command;
    }

    public static byte[] genPercentAndRotateCommand(int percent, int selectRotate) {
        byte[] command = new byte[6];
        // Same as genRotateCommand except that byte 1 carries the percentage.
        command[1] = (byte) percent;
        command[3] = (byte) 0xFF;
        command[5] = (byte) selectRotate;
        return command;
    }

}
