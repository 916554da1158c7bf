package cn.com.broadlink.blelight.helper;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLECycleSceneGetDetailResult;
import cn.com.broadlink.blelight.bean.BLECycleSceneGetResult;
import cn.com.broadlink.blelight.bean.BLECycleSceneInfo;
import cn.com.broadlink.blelight.bean.BLECycleSceneSetResult;
import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.bean.SimpleCallback;

/**
 * Stand-in for the BLE mesh SDK's gateway cycle scenes: each gateway (by did) keeps the cycle
 * scenes written to it in {@link #SCENES}, notes the one it runs in {@link #RUNNING} (0 = stopped)
 * and answers on the main thread as the gateway would.
 */
public class GatewayCycleSceneHelper {

    public static final Map<String, List<BLECycleSceneInfo>> SCENES = new ConcurrentHashMap<>();
    public static final Map<String, Integer> RUNNING = new ConcurrentHashMap<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void getList(BLEDeviceInfo gateway, SimpleCallback<BLECycleSceneGetResult> callback) {
        BLECycleSceneGetResult result = new BLECycleSceneGetResult();
        result.status = gateway == null ? -1 : 0;
        if (gateway != null) {
            result.list = new ArrayList<>(scenes(gateway));
        }
        answer(callback, result);
    }

    public static void getDetail(BLEDeviceInfo gateway, int idx, SimpleCallback<BLECycleSceneGetDetailResult> callback) {
        BLECycleSceneGetDetailResult result = new BLECycleSceneGetDetailResult();
        result.data = gateway == null ? null : find(gateway, idx);
        result.status = result.data == null ? -1 : 0;
        answer(callback, result);
    }

    /** Stores the scene under its index, replacing the one there; index 0 gets the next free index. */
    public static synchronized void addOrUpdate(BLEDeviceInfo gateway, BLECycleSceneInfo info, SimpleCallback<BLECycleSceneSetResult> callback) {
        BLECycleSceneSetResult result = new BLECycleSceneSetResult();
        if (gateway == null || info == null) {
            result.status = -1;
        } else {
            List<BLECycleSceneInfo> list = scenes(gateway);
            BLECycleSceneInfo old = find(gateway, info.idx);
            if (old != null) {
                list.remove(old);
            } else if (info.idx == 0) {
                int max = 0;
                for (BLECycleSceneInfo s : list) {
                    max = Math.max(max, s.idx);
                }
                info.idx = max + 1;
            }
            list.add(info);
            BLSBleLight.record("cycleSceneAddOrUpdate", gateway.addr, JSON.toJSONString(info));
        }
        answer(callback, result);
    }

    public static void delete(BLEDeviceInfo gateway, int idx, SimpleCallback<BLECycleSceneSetResult> callback) {
        BLECycleSceneSetResult result = new BLECycleSceneSetResult();
        BLECycleSceneInfo old = gateway == null ? null : find(gateway, idx);
        if (old == null) {
            result.status = -1;
        } else {
            scenes(gateway).remove(old);
            BLSBleLight.record("cycleSceneDelete", gateway.addr, String.valueOf(idx));
        }
        answer(callback, result);
    }

    /** Runs the scene with the index; index 0 stops the one running. */
    public static void execute(BLEDeviceInfo gateway, int idx, SimpleCallback<BLECycleSceneSetResult> callback) {
        BLECycleSceneSetResult result = new BLECycleSceneSetResult();
        if (gateway == null || (idx != 0 && find(gateway, idx) == null)) {
            result.status = -1;
        } else {
            RUNNING.put(gateway.did, idx);
            BLSBleLight.record("cycleSceneExecute", gateway.addr, String.valueOf(idx));
        }
        answer(callback, result);
    }

    private static List<BLECycleSceneInfo> scenes(BLEDeviceInfo gateway) {
        List<BLECycleSceneInfo> list = SCENES.get(gateway.did);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            SCENES.put(gateway.did, list);
        }
        return list;
    }

    private static BLECycleSceneInfo find(BLEDeviceInfo gateway, int idx) {
        for (BLECycleSceneInfo s : scenes(gateway)) {
            if (s.idx == idx) {
                return s;
            }
        }
        return null;
    }

    private static <T> void answer(final SimpleCallback<T> callback, final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(result);
            }
        });
    }
}
