package com.fenrofen.ble;

/**
 * Packet the native BLE codec fills when it builds or parses a pairing packet.
 */
public class MrNativeBlePacket {
}
