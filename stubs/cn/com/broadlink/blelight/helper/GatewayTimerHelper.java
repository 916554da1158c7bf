package cn.com.broadlink.blelight.helper;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.bean.BLEGWTimerGetResult;
import cn.com.broadlink.blelight.bean.BLEGWTimerInfo;
import cn.com.broadlink.blelight.bean.BLEGWTimerSetResult;
import cn.com.broadlink.blelight.bean.SimpleCallback;

/**
 * Stand-in for the BLE mesh SDK's gateway timers: each gateway (by did) keeps the timers written
 * to it in {@link #TIMERS}, up to {@link #MAX_TIMERS}, and answers on the main thread as the gateway
 * would; its list comes with its limits (period_limits: timers still free, most timers).
 */
public class GatewayTimerHelper {

    public static final Map<String, List<BLEGWTimerInfo>> TIMERS = new ConcurrentHashMap<>();
    /** The most timers a gateway holds. */
    public static final int MAX_TIMERS = 16;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void getTimerList(BLEDeviceInfo gateway, final SimpleCallback<BLEGWTimerGetResult> callback) {
        final BLEGWTimerGetResult result = new BLEGWTimerGetResult();
        if (gateway == null) {
            result.status = -1;
            result.msg = "no gateway";
        } else {
            BLSBleLight.record("gatewayTimerList", gateway.addr, gateway.did);
            result.timerlist = new ArrayList<>(timers(gateway));
            result.period_limits = Arrays.asList(MAX_TIMERS - result.timerlist.size(), MAX_TIMERS);
        }
        answer(callback, result);
    }

    public static void addTimer(BLEDeviceInfo gateway, BLEGWTimerInfo timer, SimpleCallback<BLEGWTimerSetResult> callback) {
        write(gateway, timer, callback, "add");
    }

    public static void modifyTimer(BLEDeviceInfo gateway, BLEGWTimerInfo timer, SimpleCallback<BLEGWTimerSetResult> callback) {
        write(gateway, timer, callback, "modify");
    }

    public static void deleteTimer(BLEDeviceInfo gateway, BLEGWTimerInfo timer, SimpleCallback<BLEGWTimerSetResult> callback) {
        write(gateway, timer, callback, "delete");
    }

    private static List<BLEGWTimerInfo> timers(BLEDeviceInfo gateway) {
        List<BLEGWTimerInfo> list = TIMERS.get(gateway.did);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<BLEGWTimerInfo>());
            TIMERS.put(gateway.did, list);
        }
        return list;
    }

    private static synchronized void write(BLEDeviceInfo gateway, BLEGWTimerInfo timer, SimpleCallback<BLEGWTimerSetResult> callback, String op) {
        BLSBleLight.setOnTimerCallback(callback);
        BLEGWTimerSetResult result = new BLEGWTimerSetResult();
        BLEGWTimerInfo old = null;
        if (gateway != null && timer != null) {
            BLSBleLight.record("gatewayTimer" + op, gateway.addr, JSON.toJSONString(timer));
            for (BLEGWTimerInfo t : timers(gateway)) {
                if (t.id == timer.id) {
                    old = t;
                }
            }
        }
        if (gateway == null || timer == null || (old == null) != op.equals("add")) {
            result.status = -1;
            result.msg = gateway == null || timer == null ? "no gateway or timer" : "timer " + (timer.id) + (old == null ? " not found" : " exists");
        } else if (op.equals("add") && timers(gateway).size() >= MAX_TIMERS) {
            result.status = -1;
            result.msg = "timer list full";
        } else {
            List<BLEGWTimerInfo> list = timers(gateway);
            list.remove(old);
            if (op.equals("add")) {
                int max = 0;
                for (BLEGWTimerInfo t : list) {
                    max = Math.max(max, t.id);
                }
                timer.id = max + 1;
            }
            if (!op.equals("delete")) {
                list.add(timer);
            }
            result.idlist = Collections.singletonList(timer.id);
        }
        answer(callback, result);
    }

    private static <T> void answer(final SimpleCallback<T> callback, final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                BLSBleLight.setOnTimerCallback(null);
                callback.onCallback(result);
            }
        });
    }
}
