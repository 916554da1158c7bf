/*
 * Builds a timer condition rule whose expression is a single map of time zone, loops, time and
 * date, replacing whatever the inherited expr list held.
 */
package com.fenrofen.sdk.scene.bean.condition.rule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TimerRule extends Rule{

    private TimerRule(String timeZoneId, String loops, String time, String date) {
        this.expr.clear();
        Map<String, Object> map = new HashMap<String, Object>();
        // An empty or null id drops the time zone key, as the three-argument factory always does;
        // the other three keys are always put, even when null.
        if (!TextUtils.isEmpty(timeZoneId)) {
            map.put("timeZoneId", timeZoneId);
        }
        map.put("loops", loops);
        map.put("time", time);
        map.put("date", date);
        this.expr.add(map);
    }

    public static TimerRule newInstance(String timeZoneId, String loops, String time, String date) {
        return new TimerRule(timeZoneId, loops, time, date);
    }

    public static TimerRule newInstance(String loops, String time, String date) {
        return new TimerRule(null, loops, time, date);
    }
}
