/*
 * Server answer whose subList holds one entry per subscription of this phone, each known only by
 * its subkey.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.bean.BaseResult;

import java.util.List;

/**
 * Answer listing this phone's subscriptions.
 */
public class BLPushResultSubscribeQuery extends BaseResult {
    public List<SubListBean> subList;

    /** One subscription. */
    public static class SubListBean {
        public String subkey;
    }
}
