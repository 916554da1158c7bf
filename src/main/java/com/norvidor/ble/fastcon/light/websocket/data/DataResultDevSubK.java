package com.norvidor.ble.fastcon.light.websocket.data;

import java.util.List;

/**
 * A sub-link ("subk") message from the cloud: the devices it names.
 */
public class DataResultDevSubK {
    public List<DataDevSubK> devList;
}
