package com.norvidor.ble.fastcon.light.bean;

/**
 * Callback that hands one result back to the caller.
 */
public interface SimpleCallback<T> {
    void onCallback(T t);
}
