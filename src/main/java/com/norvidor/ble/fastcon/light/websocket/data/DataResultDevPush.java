package com.norvidor.ble.fastcon.light.websocket.data;

public class DataResultDevPush {
}
