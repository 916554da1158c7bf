package com.norvidor.ble.fastcon.light.bean;

/**
 * Callback that hands one result back; it returns true when it has handled the result.
 */
public interface SimpleCallback<T> {
    boolean onCallback(T t);
}
