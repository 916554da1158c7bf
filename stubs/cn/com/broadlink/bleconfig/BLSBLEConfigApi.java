package cn.com.broadlink.bleconfig;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfoV2;
import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

/**
 * Stand-in for the gateway-config SDK: no radio. The gateways in {@link #GATEWAYS} (put there by a
 * test or run) are the ones waiting for Wi-Fi; while configuration and the receive service run,
 * each reports itself once a second as given, and with state 5 once the mesh has told a device
 * whose did ends with its MAC its short address. {@link #CONFIG} is the last configuration sent.
 */
public class BLSBLEConfigApi {

    public static final List<BLEConfigCallbackInfo> GATEWAYS = new CopyOnWriteArrayList<>();
    public static volatile BLEConfigInfoV2 CONFIG;

    private static final long REPORT_MS = 1000;
    private static volatile boolean sReceiving;
    private static volatile Thread sConfig;

    public static void init(Context context) {
        // Nothing to set up: there is no radio.
    }

    public static void startBleReceiveService() {
        sReceiving = true;
    }

    public static void stopBleReceiveService() {
        sReceiving = false;
    }

    public static void stopSendCmd() {
        // The gateways found go on reporting; only the configuration broadcast ends.
    }

    public static void startDeviceConfigWithInfoV2(BLEConfigInfoV2 config, final long timeoutMs, final OnBLEConfigCallback callback) {
        stopDeviceConfig();
        CONFIG = config;
        sConfig = new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeoutMs;
                try {
                    while (System.currentTimeMillis() < end) {
                        if (sReceiving) {
                            for (BLEConfigCallbackInfo gw : GATEWAYS) {
                                callback.onConfigResult(addressed(gw)
                                        ? new BLEConfigCallbackInfo(gw.getType(), gw.getMac(), 5, gw.getToken(), 0) : gw);
                            }
                        }
                        Thread.sleep(Math.min(REPORT_MS, Math.max(1, end - System.currentTimeMillis())));
                    }
                    callback.onTimeout();
                } catch (InterruptedException e) {
                    callback.onStopped();
                }
            }
        });
        sConfig.start();
    }

    public static void stopDeviceConfig() {
        Thread t = sConfig;
        sConfig = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private static boolean addressed(BLEConfigCallbackInfo gw) {
        for (Map.Entry<String, Integer> e : BLEFastconHelper.SHORT_ADDRS.entrySet()) {
            if (gw.getMac() != null && e.getKey().toLowerCase().endsWith(gw.getMac().toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
