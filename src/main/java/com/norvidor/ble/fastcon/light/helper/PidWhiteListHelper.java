/*
 * Checks and maps device product IDs against a JSON list taken from build config. Both methods
 * share sCache, which is parsed lazily on first use. If the config value is null, or the parse
 * yields nothing, every pid is allowed and returned unchanged.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.BuildConfig;

import java.util.List;

public class PidWhiteListHelper {

    /**
     * Stays null until a parse succeeds, so a failed parse is retried on every call.
     */
    private static List<PidBean> sCache = null;

    /**
     * 设备是否可加入
     */
    public static boolean canAdd(int pid) {
        if (BuildConfig.PID_WHITE_LIST != null) {
            if (sCache == null) {
                try {
                    sCache = JSON.parseArray(BuildConfig.PID_WHITE_LIST, PidBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sCache == null) {
                return true;
            }
            for (PidBean bean : sCache) {
                if (bean.pid == pid) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 设备真实PID
     */
    public static int getBLPid(int pid) {
        if (BuildConfig.PID_WHITE_LIST != null) {
            if (sCache == null) {
                try {
                    sCache = JSON.parseArray(BuildConfig.PID_WHITE_LIST, PidBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sCache == null) {
                return pid;
            }
            for (PidBean bean : sCache) {
                if (bean.pid == pid) {
                    // The mapped id of the first matching entry is returned. Any pid not in the
                    // list falls through and is returned as is.
                    return bean.bl_pid;
                }
            }
        }
        return pid;
    }

    private static class PidBean{
        public int pid;
        public int bl_pid;
    }
}
