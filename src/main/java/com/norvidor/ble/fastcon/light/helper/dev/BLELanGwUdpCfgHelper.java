/*
 * Packs LAN gateway UDP settings into nine bytes: byte 0 is 1 for client mode and stays 0 for
 * server mode, and ports are written high byte first.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

public class BLELanGwUdpCfgHelper {

    public static byte[] clientMode(int remotePort, String remoteIp) {
        byte[] bytes = new byte[9];
        bytes[0] = 1;
        bytes[1] = (byte) ((remotePort & 0xFF00) >> 8);
        bytes[2] = (byte) (remotePort & 0xFF);
        String[] ipArr = remoteIp.split("\\.");
        // An address that does not split into four parts leaves bytes 3 to 6 zero; a non-numeric
        // part throws NumberFormatException.
        if(ipArr.length == 4) {
            bytes[3] = (byte) (Integer.parseInt(ipArr[0]) & 0xFF);
            bytes[4] = (byte) (Integer.parseInt(ipArr[1]) & 0xFF);
            bytes[5] = (byte) (Integer.parseInt(ipArr[2]) & 0xFF);
            bytes[6] = (byte) (Integer.parseInt(ipArr[3]) & 0xFF);
        }
        return bytes;
    }

    public static byte[] serverMode(int serverPort1, int serverPort2) {
        byte[] bytes = new byte[9];
        // Bytes 3 to 6 stay zero, and the second port goes in bytes 7 and 8.
        bytes[1] = (byte) ((serverPort1 & 0xFF00) >> 8);
        bytes[2] = (byte) (serverPort1 & 0xFF);
        bytes[7] = (byte) ((serverPort2 & 0xFF00) >> 8);
        bytes[8] = (byte) (serverPort2 & 0xFF);
        return bytes;
    }


}
