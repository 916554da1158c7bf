package com.norvidor.ble.fastcon.light.bean;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;

import java.util.List;

/**
 * Devices of one kind (type) gathered under a name, in a room.
 */
public class AggBean {
    public String name;
    public int type;
    public List<DeviceInfo> list;
    public RoomInfo roomInfo;

    public AggBean(String name, int type, List<DeviceInfo> list) {
        this.name = name;
        this.type = type;
        this.list = list;
    }
}
