package com.norvidor.ble.fastcon.light.util;

public class EMediaSyncUtils {
}
