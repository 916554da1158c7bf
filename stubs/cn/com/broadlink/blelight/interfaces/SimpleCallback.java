package cn.com.broadlink.blelight.interfaces;

/** Stand-in for the BLE mesh SDK: a one-value callback. */
public interface SimpleCallback<T> {
    void onCallback(T value);
}
