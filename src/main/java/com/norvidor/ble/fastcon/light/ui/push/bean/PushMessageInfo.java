/*
 * Holds a received push message: the raw data string, the msg status text and a parsed JSONObject
 * view of data. setData keeps the two in step by parsing on every call. setMsgInfo can replace the
 * parsed view alone.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PushMessageInfo {


    /**
     * data : {"hint":"您的cat_eye开锁成功，请注意！","timestamp":"2020-10-19 16:00:01","type":"ruleNotify","devDid":"00000000000019a65b82b303ac370e28"}
     */

    private String data;
    /**
     * msg : ok
     */

    private String msg;

    private JSONObject msgInfo;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
        // The string is parsed immediately, so text that is not JSON makes setData throw, and only
        // after data has already been assigned.
        setMsgInfo(JSON.parseObject(data));
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The return type is Object, so callers have to cast to JSONObject to read fields.
     */
    public Object getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(JSONObject msgInfo) {
        this.msgInfo = msgInfo;
    }

}
