package com.norvidor.ble.fastcon.light.bean;

/**
 * Result of a server call or a step: status 0 is success, msg says what happened otherwise.
 */
public class BaseResult {
    public int status;
    public String msg;

    public BaseResult() {
    }

    public BaseResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * A null result is a failure.
     */
    public static boolean isSuccess(BaseResult result) {
        return result != null && result.status == 0;
    }
}
