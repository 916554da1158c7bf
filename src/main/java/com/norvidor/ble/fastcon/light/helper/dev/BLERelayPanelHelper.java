/*
 * Builds two-byte relay panel commands. Byte 0 is a mask of the relays to apply, and byte 1 holds
 * the on bits for those relays.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

import java.util.List;

public class BLERelayPanelHelper {

    public static class RelayState {
        public RelayState(String name, boolean state, int num) {
            this.name = name;
            this.state = state;
            this.num = num;
        }

        public String name;
        public boolean state;
        public int num;
    }

    public static byte[] genRelayPanelAllCommand(boolean onOff) {
        byte[] cmd = new byte[2];
        // 0xFF in byte 0 selects all eight relays; byte 1 sets them all on or all off.
        cmd[0] = (byte) 0xff;
        cmd[1] = onOff ? (byte) 0xff : (byte) 0x00;
        return cmd;
    }

    public static byte[] genRelayPanelCommand(int num, boolean on) {
        byte[] command = new byte[2];
        // num is a bit index, so only 0 to 7 fit; e.g. num 2 gives {0x04, 0x04} for on or {0x04,
        // 0x00} for off.
        command[0] = (byte) (1 << num);
        command[1] = on ? command[0] : (byte) 0x00;
        return command;
    }

    public static byte[] genRelayPanelCommand(List<RelayState> relayStates) {
        byte[] command = new byte[2];
        // A null list gives {0, 0}, which selects no relay.
        if (null == relayStates) {
            return command;
        }
        byte relayApplyCtrlBit = 0x00;
        byte relayPowerCtrlBit = 0x00;
        // Bits are only ever OR-ed in, so with duplicate nums any entry that is on leaves that
        // relay on.
        for (RelayState relayState : relayStates) {
            relayApplyCtrlBit |= (1 << relayState.num);
            if (relayState.state) {
                relayPowerCtrlBit |= (1 << relayState.num);
            }
        }
        command[0] = relayApplyCtrlBit;
        command[1] = relayPowerCtrlBit;
        return command;
    }

}
