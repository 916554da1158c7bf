package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: a one-result callback for gateway and cloud calls. */
public interface SimpleCallback<T> {
    void onCallback(T result);
}
