package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.bean.BaseResult;

import java.util.List;

/**
 * Answer listing past notifications.
 */
public class BLPushResultHistoryQuery extends BaseResult {
    public List<DataBean> data;

    /** One notification: when it was pushed and what it said. */
    public static class DataBean {
        public String pushtime;
        public String content;
    }
}
