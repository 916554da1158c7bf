package cn.com.broadlink.base;

/**
 * Replacement for the base SDK's result (not served): the server's status (0 is success), its
 * message and error code.
 */
public class BLBaseResult {

    private int status;
    private String msg;
    private int error;

    public boolean succeed() {
        return status == 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }
}
