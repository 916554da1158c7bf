/*
 * Result carrying the status and message of BaseResult plus an arbitrary data payload.
 */
package com.norvidor.ble.fastcon.light.bean;

public class BaseResultWithData extends BaseResult {
    public Object data;

    public BaseResultWithData() {
        super();
    }

    public BaseResultWithData(int status, String msg) {
        super(status, msg);
    }

    public BaseResultWithData(Object data) {
        this.data = data;
    }

    public BaseResultWithData(BaseResult result) {
        super();
        // A null source becomes status -1 with message "fail"; otherwise status and message are
        // copied and data stays null.
        if (result == null) {
            this.status = -1;
            this.msg = "fail";
        } else {
            this.status = result.status;
            this.msg = result.msg;
        }
    }
}
