package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.bean.BaseResult;

/**
 * Result of the request to open remote debugging.
 */
public class EventRemoteDebugOpenResult {
    public BaseResult result;

    public EventRemoteDebugOpenResult(BaseResult result) {
        this.result = result;
    }
}
